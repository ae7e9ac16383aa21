package com.miui.zeus.b.a;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Crash recorder singleton: reports each crash through the analytics tracker and, in debug mode,
 * appends it to a per-day local file.
 */
class d {
    private static final String TAG = "CrashMonitorRecorder";

    //analytics tracker name
    private static final String TRACKER_NAME = "systemadsolution_crash";

    //param keys
    private static final String KEY_EXCEPTION = "exception";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_TIME = "time";
    private static final String KEY_SHA1 = "sha1";
    private static final String KEY_MIUI_NAME = "miui_name";
    private static final String KEY_MODULE_NAME = "module_name";
    // event id used for tracking
    private static final String EVENT_ID = "com.miui.systemAdSolution";
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_VALUE_SEPARATOR = ":";

    // size limit of one crash file and number of crash files kept
    private static final long MAX_FILE_SIZE = 1024 * 1024;
    private static final int MAX_FILE_COUNT = 30;
    private static final String CRASH_DIR = "zeus/monitor/crash/";

    private static volatile d sInstance;

    // debug mode: also write crashes to local files
    private boolean mDebugOn;
    private Context mContext;
    // cached SHA-1 of the installed apk
    private String mApkSha1;
    // true when crash files are kept in internal storage
    private boolean mInternalStorage;
    /**
     * One file per day named by yyyyMMdd digits; all crashes of a day share it until it reaches
     * MAX_FILE_SIZE bytes.
     */
    private DateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static d a() {
        if (sInstance == null) {
            synchronized(d.class) {
                if (sInstance == null) {
                    sInstance = new d();
                }
            }
        }
        return sInstance;
    }

    private d() {
        mContext = com.miui.zeus.utils.f.a();
    }

    public void a(String exception, String moduleName) {
        com.miui.zeus.utils.b.a.b();
        // Null or empty input returns before anything is sent or written.
        if (TextUtils.isEmpty(exception)) {
            return;
        }

        //upload event via analytics
        CustomAction action = Actions.newCustomAction();
        action.addParam(KEY_EXCEPTION, exception);
        action.addParam(KEY_VERSION, com.miui.zeus.utils.b.a.d(mContext));
        action.addParam(KEY_PACKAGE_NAME, mContext.getPackageName());
        action.addParam(KEY_TIME, System.currentTimeMillis());
        // getApkSha1() hashes the whole apk on the first successful call; later calls reuse the
        // cached value.
        action.addParam(KEY_SHA1, getApkSha1());
        action.addParam(KEY_MIUI_NAME, com.miui.zeus.utils.b.a.f());
        action.addParam(KEY_MODULE_NAME, moduleName);
        action.addParam(KEY_DEBUG, "" + com.miui.zeus.utils.b.a.o());

        Analytics analytics = Analytics.getInstance(mContext);
        analytics.setDebugOn(mDebugOn);
        analytics.getTracker(TRACKER_NAME).track(EVENT_ID, action);

        //save to local store
        saveCrash(exception, moduleName);
    }

    /**
     * Local files are written only in debug mode; otherwise this returns after the early checks.
     */
    private void saveCrash(String exception, String moduleName) {
        if (mContext == null || TextUtils.isEmpty(exception)) {
            return;
        }

        if (!mDebugOn) {
            return;
        }

        File crashDir = getCrashDir();
        String crashFileName = mDateFormat.format(new Date());
        File crashFile = new File(crashDir, crashFileName);

        // Rotation runs before the write, so a full file is renamed away and this record starts a
        // fresh file under the bare date name.
        renameFullFile(crashDir, crashFileName, crashFile);

        //cleanup old files
        deleteOldFiles(crashDir);

        // mInternalStorage is set only by getCrashDir() and never reset, so it stays true once
        // internal storage was chosen.
        if (mInternalStorage && crashFile.exists()) {
            com.miui.zeus.utils.h.a.d(crashFile);
        }

        // Each record is one "key:value" line per field followed by a dashed separator line.
        final StringBuffer withSeparatorBuffer = new StringBuffer();
        {
            StringBuffer logBuffer = new StringBuffer();
            appendField(logBuffer, KEY_EXCEPTION, exception);
            appendField(logBuffer, KEY_VERSION, com.miui.zeus.utils.b.a.d(mContext));
            appendField(logBuffer, KEY_PACKAGE_NAME, mContext.getPackageName());
            appendField(logBuffer, KEY_TIME, System.currentTimeMillis());
            appendField(logBuffer, KEY_SHA1, getApkSha1());
            appendField(logBuffer, KEY_MIUI_NAME, com.miui.zeus.utils.b.a.f());
            appendField(logBuffer, KEY_MODULE_NAME, moduleName);
            appendField(logBuffer, KEY_DEBUG, com.miui.zeus.utils.b.a.o());

            withSeparatorBuffer.append(logBuffer);
            withSeparatorBuffer.append("----------------------------------------------\n");
        }

        // Write2File
        RandomAccessFile raFile = null;
        try {
            raFile = new RandomAccessFile(crashFile, "rw");
            // Seeking to the current length makes "rw" append instead of overwriting from the
            // start.
            raFile.seek(raFile.length());
            raFile.write(withSeparatorBuffer.toString().getBytes());
        } catch (Exception e) {
            com.miui.zeus.a.e.b(TAG, "saveCrash", e);
        } finally {
            com.miui.zeus.utils.h.b.a(raFile);
        }
    }

    /**
     * Keeps the MAX_FILE_COUNT newest files by modification time and deletes the rest, e.g. 35
     * files leaves 30 and deletes the 5 oldest.
     */
    private void deleteOldFiles(File crashDir) {
        File[] crashes = crashDir.listFiles();
        if (crashes != null && crashes.length > MAX_FILE_COUNT) {
            // newest first
            Arrays.sort(crashes, new Comparator() {

                @Override
                public int compare(Object object, Object object2) {
                    return newestFirst((File) object, (File) object2);
                }

                public int newestFirst(File f1, File f2) {
                    Long modifiedTime1 = f1.lastModified();
                    Long modifiedTime2 = f2.lastModified();
                    // Comparing second to first sorts newest first, so indexes MAX_FILE_COUNT and
                    // beyond are the oldest.
                    return modifiedTime2.compareTo(modifiedTime1);
                }
            });

            for (int i = MAX_FILE_COUNT; i < crashes.length; i++) {
                crashes[i].delete();
            }
        }
    }

    /**
     * Acts only once the file has reached MAX_FILE_SIZE bytes. With date@1 and date@3 present, the
     * full file becomes date@4: highest index plus one, gaps are not reused.
     */
    private void renameFullFile(File dir, final String crashFileName, File crashFile) {
        if (crashFile.length() >= MAX_FILE_SIZE) {
            // rename the full file to the next free "@index" name
            File[] children = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Requiring "@" leaves the bare current-day file out of the count.
                    return filename.startsWith(crashFileName) && filename.contains("@");
                }
            });

            if (com.miui.zeus.utils.d.b(children)) {
                crashFile.renameTo(new File(dir, crashFileName + "@1"));
            } else {
                int maxIndex = 0;
                for (File file : children) {
                    String[] temps = file.getName().split("@");
                    // Suffixes that are not all digits are ignored when finding the highest index.
                    if (temps.length > 1 && TextUtils.isDigitsOnly(temps[1])) {
                        int index = Integer.valueOf(temps[1]);
                        if (index > maxIndex) {
                            maxIndex = index;
                        }
                    }
                }
                crashFile.renameTo(new File(dir, crashFileName + "@" + (maxIndex + 1)));
            }
        }
    }

    /**
     * External storage under CRASH_DIR plus the package name when write permission is granted and
     * media is mounted; otherwise CRASH_DIR under the app's files dir, which also sets
     * mInternalStorage.
     */
    private File getCrashDir() {
        boolean hasPermission =
                (mContext.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mContext.getPackageName())
                        == PackageManager.PERMISSION_GRANTED);

        String state = Environment.getExternalStorageState();
        boolean sdcardOK = Environment.MEDIA_MOUNTED.equals(state);

        File rootDir;
        String fullDirPath;
        if (hasPermission && sdcardOK) {
            fullDirPath = CRASH_DIR + mContext.getPackageName() + "/";
            rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fullDirPath);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
        } else {
            // if no permission or cant access sdcard, use internal storage
            rootDir = new File(mContext.getFilesDir(), CRASH_DIR);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            com.miui.zeus.utils.h.a.c(rootDir);
            mInternalStorage = true;
        }

        return rootDir;
    }

    /**
     * Writes "key:value\n"; append(Object) writes a null value as "null".
     */
    private void appendField(StringBuffer buffer, String key, Object value) {
        buffer.append(key);
        buffer.append(KEY_VALUE_SEPARATOR);
        buffer.append(value).append("\n");
    }

    /**
     * Lowercase hex SHA-1 of the installed apk: 20 digest bytes give 40 chars, e.g. byte 0x3f
     * gives "3f". Returns null on failure, and the next call tries again.
     */
    private String getApkSha1() {
        if (!TextUtils.isEmpty(mApkSha1)) {
            return mApkSha1;
        }

        FileInputStream fis = null;
        String apkPath = mContext.getPackageResourcePath();
        File file = new File(apkPath);
        if (file.exists()) {
            char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
                    '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            try {
                fis = new FileInputStream(file);
                // Reads in 512 KiB chunks so the whole apk is never held in memory.
                byte[] buffer = new byte[1024 * 512];
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    md.update(buffer, 0, len);
                }

                byte[] byteDigest = md.digest();
                StringBuffer resultBuffer = new StringBuffer(byteDigest.length
                        * 2);
                for (int i = 0; i < byteDigest.length; i++) {
                    byte byteValue = byteDigest[i];
                    // Masking before the shift keeps negative bytes from sign-extending into a
                    // negative index; 0xf0 & b gives 0 to 240, and shifting gives 0 to 15.
                    resultBuffer.append(hexDigits[(byteValue & 0xf0) >> 4]);
                    resultBuffer.append(hexDigits[byteValue & 0xf]);
                }
                mApkSha1 = resultBuffer.toString();
                return mApkSha1;
            } catch (Exception e) {
                com.miui.zeus.a.e.b(TAG, "getApkSHA1", e);
            } finally {
                com.miui.zeus.utils.h.b.a(fis);
            }
        }
        return null;
    }

    /**
     * Switches local file recording and analytics debug mode; takes effect from the next crash
     * reported.
     */
    public void a(boolean debugOn) {
        this.mDebugOn = debugOn;
    }

}
