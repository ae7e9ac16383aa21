package cn.wellevex.tideglobal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * README's start command, not a test: launches FirstActivity against the server stand-in, follows
 * the screens that it opens and prints the one it lands on.
 */
public class AppStart extends AppTest {

    @Test
    public void launch() throws Exception {
        Activity activity = AppTest.start();
        while (true) {
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            if (intent == null || intent.getComponent() == null) {
                break;
            }
            activity = next(activity);
        }
        final Activity shown = activity;
        waitFor(() -> true);
        Thread.sleep(1000);
        waitFor(() -> true);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        for (String text : texts(shown.getWindow().getDecorView())) {
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
    }
}
