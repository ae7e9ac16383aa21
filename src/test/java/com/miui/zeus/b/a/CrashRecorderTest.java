/*
 * Tests what d.a() produces when it is given exception text and a module name. It adds an event to
 * the systemadsolution_crash tracker of the in-memory analytics and appends a record to a file
 * named by today's date. Every test first clears d's static sInstance by reflection and calls
 * a(true) before recording. The file tests pre-fill the crash directory to check where records go,
 * how a full file is moved aside and how many files are kept.
 */
package com.miui.zeus.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;
import com.xiaomi.analytics.Tracker;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The crash recorder reports to analytics and keeps a day's file, rotated when full and cleaned
 * up to the 30 newest.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashRecorderTest {
    /**
     * The expected name of today's record file, as year, month and day digits.
     */
    static final String TODAY = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    File dir;

    @Before
    public void newRecorder() throws Exception {
        // the singleton holds the application of the test that made it
        Field instance = d.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The null receiver works because the field is static. Without this reset, one test's
        // instance would carry over into the next.
        instance.set(null, null);
        // The internal-storage crash directory, which the external-storage test expects to stay
        // unused.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zeus/monitor/crash/");
    }

    /**
     * The Analytics stub keeps one static instance and one Tracker per name, so this returns the
     * same tracker every time and its actions pile up across tests.
     */
    static Tracker tracker() {
        return Analytics.getInstance(RuntimeEnvironment.getApplication()).getTracker("systemadsolution_crash");
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void reportsTheCrashAndAppendsItToTheDaysFile() throws Exception {
        // Counts are taken relative to before, since earlier tests may already have added actions
        // to the shared tracker. The empty message, sent before a(true), must add none.
        int before = tracker().actions.size();
        d.a().a("", "tide");
        assertEquals(before, tracker().actions.size());

        d.a().a(true);
        d.a().a("java.lang.IllegalStateException: first", "tide");
        d.a().a("java.lang.IllegalStateException: second", "tide");
        assertEquals(before + 2, tracker().actions.size());
        assertEquals("com.miui.systemAdSolution", tracker().eventIds.get(before));
        CustomAction action = tracker().actions.get(before);
        assertEquals("java.lang.IllegalStateException: first", action.params.get("exception"));
        assertEquals("1.0.3", action.params.get("version"));
        assertEquals("cn.wellevex.tideglobal", action.params.get("package_name"));
        assertEquals("tide", action.params.get("module_name"));

        String record = read(new File(dir, TODAY));
        // Each record is a set of key:value lines with exception first, ending in a dash line. The
        // two calls leave two records in one file, so splitting on "exception:" gives 3 parts, and
        // 3 minus 1 is 2.
        assertTrue(record.startsWith("exception:java.lang.IllegalStateException: first\nversion:1.0.3\npackage_name:cn.wellevex.tideglobal\n"));
        assertTrue(record.contains("module_name:tide\n"));
        assertTrue(record.endsWith("----------------------------------------------\n"));
        assertEquals(2, record.split("exception:").length - 1);
    }

    @Test
    public void recordsUnderExternalStorageWhenAllowedAndMounted() throws Exception {
        // With write permission granted and external storage mounted, the record goes to a package
        // folder on external storage, and no internal day file is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        d.a().a(true);
        d.a().a("java.lang.IllegalStateException: boom", "tide");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "zeus/monitor/crash/cn.wellevex.tideglobal/" + TODAY).exists());
        assertFalse(new File(dir, TODAY).exists());
    }

    @Test
    public void aFullFileTakesTheNextIndex() throws Exception {
        // Today's file is set to exactly 1024 * 1024 bytes, and files @1 and @3 already exist. The
        // full file must move to @4, one past the highest index rather than into the gap at @2,
        // and a new day file must start with the new record.
        dir.mkdirs();
        try (RandomAccessFile full = new RandomAccessFile(new File(dir, TODAY), "rw")) {
            full.setLength(1024 * 1024);
        }
        new File(dir, TODAY + "@1").createNewFile();
        new File(dir, TODAY + "@3").createNewFile();
        d.a().a(true);
        d.a().a("java.lang.IllegalStateException: boom", "tide");
        assertEquals(1024 * 1024, new File(dir, TODAY + "@4").length());
        assertTrue(read(new File(dir, TODAY)).startsWith("exception:java.lang.IllegalStateException: boom\n"));
    }

    @Test
    public void onlyThe30NewestFilesStay() throws Exception {
        dir.mkdirs();
        long now = System.currentTimeMillis();
        // File i is modified 35 - i minutes ago, so i = 0 is the oldest. Recording must delete i
        // from 0 to 4 and keep the other 30, and together with today's new file that leaves 31.
        for (int i = 0; i < 35; i++) {
            File old = new File(dir, "2025010" + i);
            old.createNewFile();
            old.setLastModified(now - (35 - i) * 60000L);
        }
        d.a().a(true);
        d.a().a("java.lang.IllegalStateException: boom", "tide");
        for (int i = 0; i < 5; i++) {
            assertFalse(new File(dir, "2025010" + i).exists());
        }
        assertTrue(new File(dir, "20250105").exists());
        assertEquals(31, dir.listFiles().length);
    }
}
