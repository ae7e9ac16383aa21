/*
 * Checks that a user with no stored flag is sent on to LoginActivity, both from MainActivity and,
 * when soft_type is offline, from OfflineActivity, each of which finishes itself. Checks that the
 * login stores the number as flag and moves on only for a number that passes its check.
 */
package cn.wellevex.tideglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The start routes a new user to the login, and the login keeps only a good number.
 */
public class StartTest extends AppTest {

    @Test
    public void newUserLandsOnLogin() {
        Activity main = start();
        assertTrue(main instanceof MainActivity);
        assertTrue(main.isFinishing());
        assertTrue(next(main) instanceof LoginActivity);

        settings().edit().putString("soft_type", "offline").commit();
        Activity offline = start();
        assertTrue(offline instanceof OfflineActivity);
        assertTrue(offline.isFinishing());
        assertTrue(next(offline) instanceof LoginActivity);
    }

    @Test
    public void loginStoresOnlyAGoodNumber() {
        LoginActivity login = next(start());
        // An empty number, a number that is too short and one starting with 23 are each rejected
        // with a toast, with nothing stored. The toast is reset so that the next wait sees a fresh
        // one.
        for (String wrong : new String[]{"", "12345", "23812345678"}) {
            login.edt_tel.setText(wrong);
            login.btn_tel.performClick();
            waitFor(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            assertEquals("", settings().getString("flag", ""));
            assertFalse(login.isFinishing());
        }
        login.txt_policy.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());

        login.edt_tel.setText(FLAG);
        login.btn_tel.performClick();
        assertEquals(FLAG, settings().getString("flag", ""));
        assertTrue(login.isFinishing());
        assertTrue(next(login) instanceof MainActivity);
    }
}
