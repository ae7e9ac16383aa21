package cn.wellevex.tideglobal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.wellevex.classes.StaticClass;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.TideServer;

/**
 * Starts the server stand-in for each test, points the app at it and clears the shared state that
 * outlives a test in the same class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String FLAG = "13812345678";
    TideServer server;

    @Before
    public void startServer() throws Exception {
        server = new TideServer();
        StaticClass.server = server.url();
        StaticClass.flag = "";
        StaticClass.port = "";
        StaticClass.is_vip = 0;
        StaticClass.latitude = 0;
        StaticClass.lngitude = 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * Launches FirstActivity and the screen that it opens.
     */
    static Activity start() {
        return next(Robolectric.buildActivity(FirstActivity.class).setup().get());
    }

    /**
     * Builds the activity that the given one started last.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Runs the main looper until the condition holds, while the app's workers go on.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        fail("timed out");
    }

    /**
     * The showing alert dialog with this message, or null.
     */
    static AlertDialog dialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The texts of a view tree, in order.
     */
    static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }
}
