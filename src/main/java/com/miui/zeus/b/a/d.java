package com.miui.zeus.b.a;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.zeus.utils.d_2;
import com.miui.zeus.utils.f_2;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;

import java.io.Closeable;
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
 * Crash recorder singleton: reports each crash through the analytics tracker and, when r is on,
 * appends it to a per-day local file.
 */
class d {
    private static final String a_4 = "CrashMonitorRecorder";

    //analytics tracker name
    private static final String b_3 = "systemadsolution_crash";

    //param keys
    private static final String c = "exception";
    private static final String d = "version";
    private static final String e_3 = "package_name";
    private static final String f = "time";
    private static final String g = "sha1";
    private static final String h = "miui_name";
    private static final String i = "module_name";
    // event id used for tracking
    private static final String j = "com.miui.systemAdSolution";
    private static final String k = "debug";
    private static final String l = ":";

    // size limit of one crash file and number of crash files kept
    private static final long m = 1024 * 1024;
    private static final int n = 30;
    private static final String o = "zeus/monitor/crash/";

    private static volatile d p;

    // debug mode: also write crashes to local files
    private boolean r;
    private Context q;
    // cached SHA-1 of the installed apk
    private String s;
    // true when crash files are kept in internal storage
    private boolean t;
    /**
     * One file per day named by yyyyMMdd digits; all crashes of a day share it until it reaches m
     * bytes.
     */
    private DateFormat u = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static d a() {
        if (p == null) {
            synchronized(d.class) {
                if (p == null) {
                    p = new d();
                }
            }
        }
        return p;
    }

    private d() {
        q = f_2.a();
    }

    public void a(String exception, String moduleName) {
        com.miui.zeus.utils.b.a.b();
        // Null or empty input returns before anything is sent or written.
        if (TextUtils.isEmpty(exception)) {
            return;
        }

        //upload event via analytics
        CustomAction action = Actions.newCustomAction();
        action.addParam(c, exception);
        action.addParam(d, com.miui.zeus.utils.b.a.d(q));
        action.addParam(e_3, q.getPackageName());
        action.addParam(f, System.currentTimeMillis());
        // c() hashes the whole apk on the first successful call; later calls reuse the cached
        // value.
        action.addParam(g, c());
        action.addParam(h, com.miui.zeus.utils.b.a.f());
        action.addParam(i, moduleName);
        action.addParam(k, "" + com.miui.zeus.utils.b.a.o());

        Analytics analytics = Analytics.getInstance(q);
        analytics.setDebugOn(r);
        analytics.getTracker(b_3).track(j, action);

        //save to local store
        b(exception, moduleName);
    }

    /**
     * Local files are written only when r is true; otherwise this returns after the early checks.
     */
    private void b(String exception, String moduleName) {
        if (q == null || TextUtils.isEmpty(exception)) {
            return;
        }

        if (!r) {
            return;
        }

        File crashDir = b();
        String crashFileName = u.format(new Date());
        File crashFile = new File(crashDir, crashFileName);

        // Rotation runs before the write, so a full file is renamed away and this record starts a
        // fresh file under the bare date name.
        a(crashDir, crashFileName, crashFile);

        //cleanup old files
        a(crashDir);

        // t is set only by b() and never reset, so it stays true once internal storage was chosen.
        if (t && crashFile.exists()) {
            com.miui.zeus.utils.h.a.d(crashFile);
        }

        // Each record is one "key:value" line per field followed by a dashed separator line.
        final StringBuffer withSeparatorBuffer = new StringBuffer();
        {
            StringBuffer logBuffer = new StringBuffer();
            a(logBuffer, c, exception);
            a(logBuffer, d, com.miui.zeus.utils.b.a.d(q));
            a(logBuffer, e_3, q.getPackageName());
            a(logBuffer, f, System.currentTimeMillis());
            a(logBuffer, g, c());
            a(logBuffer, h, com.miui.zeus.utils.b.a.f());
            a(logBuffer, i, moduleName);
            a(logBuffer, k, com.miui.zeus.utils.b.a.o());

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
            com.miui.zeus.a.e.b(a_4, "saveCrash", e);
        } finally {
            com.miui.zeus.utils.h.b.a((Closeable) raFile);
        }
    }

    /**
     * Keeps the n newest files by modification time and deletes the rest, e.g. 35 files leaves 30
     * and deletes the 5 oldest.
     */
    private void a(File crashDir) {
        File[] crashes = crashDir.listFiles();
        if (crashes != null && crashes.length > n) {
            // newest first
            Arrays.sort(crashes, new Comparator() {

                @Override
                public int compare(Object object, Object object2) {
                    return a((File) object, (File) object2);
                }

                public int a(File f1, File f2) {
                    Long modifiedTime1 = f1.lastModified();
                    Long modifiedTime2 = f2.lastModified();
                    // Comparing second to first sorts newest first, so indexes n and beyond are
                    // the oldest.
                    return modifiedTime2.compareTo(modifiedTime1);
                }
            });

            for (int i = n; i < crashes.length; i++) {
                crashes[i].delete();
            }
        }
    }

    /**
     * Acts only once the file has reached m bytes. With date@1 and date@3 present, the full file
     * becomes date@4: highest index plus one, gaps are not reused.
     */
    private void a(File dir, final String crashFileName, File crashFile) {
        if (crashFile.length() >= m) {
            // rename the full file to the next free "@index" name
            File[] children = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Requiring "@" leaves the bare current-day file out of the count.
                    return filename.startsWith(crashFileName) && filename.contains("@");
                }
            });

            if (d_2.b(children)) {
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
     * External storage under o plus the package name when write permission is granted and media is
     * mounted; otherwise o under the app's files dir, which also sets t.
     */
    private File b() {
        boolean hasPermission =
                (q.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, q.getPackageName())
                        == PackageManager.PERMISSION_GRANTED);

        String state = Environment.getExternalStorageState();
        boolean sdcardOK = Environment.MEDIA_MOUNTED.equals(state);

        File rootDir;
        String fullDirPath;
        if (hasPermission && sdcardOK) {
            fullDirPath = o + q.getPackageName() + "/";
            rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fullDirPath);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
        } else {
            // if no permission or cant access sdcard, use internal storage
            rootDir = new File(q.getFilesDir(), o);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            com.miui.zeus.utils.h.a.c(rootDir);
            t = true;
        }

        return rootDir;
    }

    /**
     * Writes "key:value\n"; append(Object) writes a null value as "null".
     */
    private void a(StringBuffer buffer, String key, Object value) {
        buffer.append(key);
        buffer.append(l);
        buffer.append(value).append("\n");
    }

    /**
     * Lowercase hex SHA-1 of the installed apk: 20 digest bytes give 40 chars, e.g. byte 0x3f
     * gives "3f". Returns null on failure, and the next call tries again.
     */
    private String c() {
        if (!TextUtils.isEmpty(s)) {
            return s;
        }

        FileInputStream fis = null;
        String apkPath = q.getPackageResourcePath();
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
                s = resultBuffer.toString();
                return s;
            } catch (Exception e) {
                com.miui.zeus.a.e.b(a_4, "getApkSHA1", e);
            } finally {
                com.miui.zeus.utils.h.b.a((Closeable) fis);
            }
        }
        return null;
    }

    /**
     * Switches local file recording and analytics debug mode; takes effect from the next crash
     * reported.
     */
    public void a(boolean debugOn) {
        this.r = debugOn;
    }

}
