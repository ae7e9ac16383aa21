/*
 * Drives MainActivity and PortActivity under Robolectric to check the day cards built for a saved
 * port, the mask that hides later days from non-members, the extra days loaded on scrolling and
 * the port picker's distance order, favourites and result. Each test writes its settings before
 * start(), because the activity reads them as it starts. The tests wait on waitForCards before
 * reading any card, since the cards are not complete when start() returns.
 */
package cn.wellevex.tideglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;

import cn.wellevex.classes.DayLayout;
import cn.wellevex.classes.LunarCalendar;
import cn.wellevex.classes.SmartScrollView;
import cn.wellevex.classes.Times;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The day cards of the stored port, and the port picker.
 */
public class OnlineTest extends AppTest {
    /**
     * The saved port as JSON. The header is expected to join the port, province, country and land
     * names with single spaces.
     */
    static final String PORT = "{\"place_id\":\"1001\",\"port_name\":\"吴淞\",\"province_name\":\"上海\",\"country_name\":\"中国\",\"land_name\":\"亚洲\"}";

    /**
     * Both keys are committed before start(). The picker test stores only flag, and the activity
     * then opens PortActivity for a result instead of loading cards.
     */
    static MainActivity startWithPort() {
        settings().edit().putString("flag", FLAG).putString("port", PORT).commit();
        return (MainActivity) start();
    }

    /**
     * Cards are the children of layout_days in order, and the first test checks that index 0 holds
     * today's date.
     */
    static View card(MainActivity main, int day) {
        return main.layout_days.getChildAt(day);
    }

    /**
     * Polls until exactly count cards exist and each one shows a non-empty date. A card that has
     * been added but not yet filled keeps the wait going, so a count of 2 * DAYS passes only once
     * the second batch is filled too.
     */
    static void waitForCards(MainActivity main, int count) {
        waitFor(() -> {
            if (main.layout_days.getChildCount() != count) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                if (text(card(main, i), R.id.txt_date).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * No membership is registered, so cards 0 to 2 show tides, while card 3 shows the mask, and
     * clicking the mask opens a dialog.
     */
    @Test
    public void nonMemberSeesThreeDaysAndTheMask() {
        MainActivity main = startWithPort();
        waitForCards(main, MainActivity.DAYS);
        assertEquals("吴淞 上海 中国 亚洲", main.txt_port.getText().toString());
        View today = card(main, 0);
        assertEquals(Times.getFormatTimes("yyyy-MM-dd"), text(today, R.id.txt_date));
        assertEquals(new LunarCalendar(Calendar.getInstance()).toString(), text(today, R.id.txt_daten));
        assertTrue(text(today, R.id.txt_week).startsWith("星期"));
        assertTrue(text(today, R.id.txt_type0).endsWith("潮"));
        // Times must be whole hours such as "06:00", and heights must be digits only.
        assertTrue(text(today, R.id.txt_time0).matches("\\d\\d:00"));
        assertTrue(text(today, R.id.txt_height0).matches("\\d+"));

        assertEquals(View.VISIBLE, card(main, 2).findViewById(R.id.layout_tide).getVisibility());
        assertEquals(View.GONE, card(main, 2).findViewById(R.id.txt_mask).getVisibility());
        assertEquals(View.GONE, card(main, 3).findViewById(R.id.layout_tide).getVisibility());
        card(main, 3).findViewById(R.id.txt_mask).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void memberSeesEveryDay() {
        // The membership is registered before start, so the first load already sees it and card 6,
        // which is past the non-member limit, shows its tides.
        server.member(FLAG, "2027-12-31");
        MainActivity main = startWithPort();
        waitForCards(main, MainActivity.DAYS);
        assertEquals(View.VISIBLE, card(main, 6).findViewById(R.id.layout_tide).getVisibility());
        assertEquals(View.GONE, card(main, 6).findViewById(R.id.txt_mask).getVisibility());
    }

    @Test
    public void scrollingToTheEndAddsDays() {
        MainActivity main = startWithPort();
        waitForCards(main, MainActivity.DAYS);
        // Scrolls so that the bottom of the list meets the bottom of the view. For example, a list
        // bottom of 3000 and a view height of 800 give y 2200. Reaching the end should load a
        // second batch of DAYS cards.
        main.scroll_days.scrollTo(0, main.layout_days.getBottom() - main.scroll_days.getHeight());
        waitForCards(main, 2 * MainActivity.DAYS);

        // Scrolling back to 0 must report top exactly once, with neither center nor bottom.
        List<String> calls = new ArrayList<>();
        main.scroll_days.setOnScrollListener(new SmartScrollView.OnScrollListener() {
            public void onScrollTop() {
                calls.add("top");
            }

            public void onScrollCenter() {
                calls.add("center");
            }

            public void onScrollBottom() {
                calls.add("bottom");
            }
        });
        main.scroll_days.scrollTo(0, 0);
        assertEquals("[top]", calls.toString());
    }

    @Test
    public void pickAPortNearestFirstAndKeepFavourites() {
        // Only flag is stored, so with no port the activity opens the picker. The granted
        // fine-location permission and the last known GPS fix at 24.4, 118.1 let the activity save
        // the latitude and let the picker sort ports by distance.
        settings().edit().putString("flag", FLAG).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.4);
        here.setLongitude(118.1);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = (MainActivity) start();
        assertEquals("24.4", settings().getString("latitude", ""));
        // The request is kept so that it can be answered below with receiveResult, as the system
        // would do when PortActivity returns.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        PortActivity ports = next(main);
        waitFor(() -> ports.layout_ports.getChildCount() == 5);
        View nearest = ports.layout_ports.getChildAt(0);
        assertEquals("厦门 福建 中国 亚洲", text(nearest, R.id.txt_port));
        // Distances read like "12.5km", and each one must be no less than the one before it, so
        // the list is nearest first.
        double last = 0;
        for (int i = 0; i < 5; i++) {
            String distance = text(ports.layout_ports.getChildAt(i), R.id.txt_distance);
            assertTrue(distance.endsWith("km"));
            double km = Double.parseDouble(distance.replace("km", ""));
            assertTrue(km >= last);
            last = km;
        }

        // Two long clicks on the same port must still leave a single favourite.
        nearest.performLongClick();
        nearest.performLongClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ports.layout_favourate.getChildCount());
        assertEquals("厦门 福建 中国 亚洲", text(ports.layout_favourate.getChildAt(0), R.id.txt_port));
        ports.layout_favourate.getChildAt(0).performLongClick();
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // With no favourites left, the list shows one placeholder row.
        assertEquals("[暂无数据]", texts(ports.layout_favourate).toString());

        // A plain click finishes the picker. The main activity then gets result code 0 with an
        // empty intent and still shows the chosen port, so the choice reaches it by some route
        // other than the intent.
        nearest.performClick();
        assertTrue(ports.isFinishing());
        shadowOf(main).receiveResult(pick, 0, new Intent());
        assertEquals("厦门 福建 中国 亚洲", main.txt_port.getText().toString());
        waitForCards(main, MainActivity.DAYS);
    }
}
