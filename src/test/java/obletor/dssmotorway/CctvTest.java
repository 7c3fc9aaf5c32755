/*
 * Drives the home screen's first tile, the CCTV map, end to end against the test backend. Each
 * test builds HomeV2, opens the tile and waits for markers whose content descriptions match
 * backend titles. It then taps markers and filters to check dialogs, overlays, favourites, started
 * activities, and the image and data requests the backend logs. Static helpers do the tile
 * opening, filtering, marker lookup and main-looper idling that every test shares.
 */
package obletor.dssmotorway;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.highsoft.highcharts.common.hichartsclasses.HIOptions;
import com.highsoft.highcharts.core.HIChartView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;

import obletor.dssmotorway.chat.DefaultMessagesActivity;
import obletor.dssmotorway.utils.AppPreference;

/**
 * Extending AppTestBase means the backend is already running and dss.server points at it before
 * any app class, MyConfiguration included, is loaded.
 */
public class CctvTest extends AppTestBase {
    /**
     * Equals MyConfiguration.DOMAIN for this port, so URLs the app builds can be compared as whole
     * strings.
     */
    static final String BASE = "http://localhost:" + port + "/dssapi/mobile/";

    @Test
    public void cameraMarkerOpensDialogAndFullscreenVideo() {
        HomeV2 home = Robolectric.buildActivity(HomeV2.class).setup().get();
        View cctv = tile(home, 0).getView();
        // Markers appear only after the backend answers, so the test waits for one before checking
        // the rest.
        waitUntil(() -> shown(cctv, "CCTV M7 km 119 Pattaya"));
        for (String camera : new String[]{"km 10 Thap Chang", "km 25 Lat Krabang", "km 50 Bang Pakong", "km 88 Bang Phra"}) {
            assertTrue(camera, shown(cctv, "CCTV M7 " + camera));
        }

        tap(cctv, "CCTV M7 km 10 Thap Chang");
        assertEquals(View.VISIBLE, cctv.findViewById(R.id.layoutCCTVDialog).getVisibility());
        assertEquals("CCTV M7 km 10 Thap Chang", text(cctv, R.id.txtCCTVName));
        // The description is the string resource, a space, then the camera's direction text from
        // the backend.
        assertEquals(home.getString(R.string.cctv_dialog_txt_description) + " มุ่งหน้าชลบุรี", text(cctv, R.id.txtCCTVDescription));

        cctv.findViewById(R.id.btnFullscreen).performClick();
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoFullScreen.class.getName(), video.getComponent().getClassName());
        assertEquals(BASE + "video/cctv101.mp4", video.getStringExtra("url"));
        VideoFullScreen full = Robolectric.buildActivity(VideoFullScreen.class, video).setup().get();
        // The full-screen activity is built from the very intent the map started, so this checks
        // the URL is passed on to the player.
        assertEquals(BASE + "video/cctv101.mp4", shadowOf((VideoView) full.findViewById(R.id.videoView1)).getVideoPath());

        tap(cctv, "CCTV M7 km 50 Bang Pakong");
        assertEquals("CCTV M7 km 50 Bang Pakong", text(cctv, R.id.txtCCTVName));
        // Tapping a second camera replaces the dialog's contents; for this camera the description
        // view is hidden.
        assertEquals(View.GONE, cctv.findViewById(R.id.txtCCTVDescription).getVisibility());
    }

    @Test
    public void starredCameraIsFavouriteOnReopen() {
        HomeV2 home = Robolectric.buildActivity(HomeV2.class).setup().get();
        View cctv = tile(home, 0).getView();
        waitUntil(() -> shown(cctv, "CCTV M7 km 25 Lat Krabang"));
        tap(cctv, "CCTV M7 km 25 Lat Krabang");
        // The star is stored, so it must still hold after the map screen is left and rebuilt.
        cctv.findViewById(R.id.btnFavorite).performClick();

        home.onBackPressed();
        // Opening the tile again gives a fresh fragment, so the favourite filter below reads
        // stored state, not the old screen.
        View again = tile(home, 0).getView();
        waitUntil(() -> shown(again, "CCTV M7 km 10 Thap Chang"));
        filter(again, R.id.favorite_camera);
        assertTrue(shown(again, "CCTV M7 km 25 Lat Krabang"));
        assertFalse(shown(again, "CCTV M7 km 10 Thap Chang"));
        assertFalse(shown(again, "CCTV M7 km 119 Pattaya"));
        filter(again, R.id.all_camera_icon);
        assertTrue(shown(again, "CCTV M7 km 10 Thap Chang"));
    }

    @Test
    public void incidentAndTravelTimeOverlays() throws Exception {
        HomeV2 home = Robolectric.buildActivity(HomeV2.class).setup().get();
        View cctv = tile(home, 0).getView();
        waitUntil(() -> shown(cctv, "CCTV M7 km 10 Thap Chang"));
        // Incident markers stay hidden until the incident overlay is picked.
        assertFalse(shown(cctv, "Accident km 32"));

        filter(cctv, R.id.incident_iconlist);
        // Logged out, this incident is not shown; staffOpensIncidentChatFromMap sees it with a
        // STAFF user.
        assertFalse(shown(cctv, "Breakdown km 105"));
        tap(cctv, "Accident km 32");
        assertEquals(View.VISIBLE, cctv.findViewById(R.id.layoutIncidentDialog).getVisibility());
        assertEquals("อุบัติเหตุ กม. 32 Accident km 32", text(cctv, R.id.txtIncidentTitle));
        assertEquals("รถชนท้าย ปิดช่องทางขวา", text(cctv, R.id.txtIncidentDescription));
        // The chat button stays hidden for a user who is not staff.
        assertEquals(View.GONE, cctv.findViewById(R.id.btnIncidentChat).getVisibility());

        filter(cctv, R.id.traveltime_iconlist);
        // Choosing travel times removes the incident markers: one overlay at a time.
        assertFalse(shown(cctv, "Accident km 32"));
        tap(cctv, "VMS M7 ขาเข้า Inbound 100");
        // Expected minutes come from the backend's own answer, in whole minutes by integer
        // division: 750 seconds would show as 12.
        JSONObject sign = new JSONObject(new String(new URL(BASE + "cctv").openStream().readAllBytes(), UTF_8))
                .getJSONObject("data").getJSONArray("vms").getJSONObject(1);
        assertEquals("กม. 100", text(cctv, R.id.txtVmsKmTitle));
        assertEquals("บางปะกง Bang Pakong", text(cctv, R.id.bilplink1));
        assertEquals(sign.getInt("time_seconds_1") / 60 + " นาที", text(cctv, R.id.bilplink_data1));
        assertEquals("ลาดกระบัง Lat Krabang", text(cctv, R.id.bilplink2));
        assertEquals(sign.getInt("time_seconds_2") / 60 + " นาที", text(cctv, R.id.bilplink_data2));
        assertEquals(View.GONE, cctv.findViewById(R.id.bilplink3).getVisibility());

        // A refresh shows the signs of the new answer, not the names of the first load.
        JSONObject answer = new JSONObject(new String(new URL(BASE + "cctv").openStream().readAllBytes(), UTF_8));
        answer.getJSONObject("data").getJSONArray("vms").getJSONObject(1).put("vms_name", "VMS M7 Renamed");
        // Overrides the backend's reply for this path; the finally block clears it so later tests
        // see the usual data.
        backend.replies().put("/dssapi/mobile/cctv", answer.toString());
        try {
            // Changing the language reloads the map data from the backend.
            shadowOf(home).clickMenuItem(R.id.menu_language);
            // The marker title is the sign's name followed by a space and 100, so the new name can
            // only come from the new answer.
            waitUntil(() -> shown(cctv, "VMS M7 Renamed 100"));
        } finally {
            backend.replies().clear();
        }
    }

    @Test
    public void tollOverlayShowsPlazaImageByVehicleClass() {
        // Called before HomeV2 is built, so the map's first image load already starts from empty
        // caches and an empty request log.
        forgetImages();
        HomeV2 home = Robolectric.buildActivity(HomeV2.class).setup().get();
        View cctv = tile(home, 0).getView();
        waitUntil(() -> shown(cctv, "CCTV M7 km 10 Thap Chang"));
        filter(cctv, R.id.toll_iconlist);
        tap(cctv, "ลาดกระบัง Lat Krabang");
        assertEquals(View.VISIBLE, cctv.findViewById(R.id.layoutTollDialog).getVisibility());
        waitUntil(() -> backend.requests().contains("/dssapi/mobile/tollimage/th/203_4.png"));
        cctv.findViewById(R.id.btnTenWheel).performClick();
        // Choosing the ten-wheel class loads another image whose name differs only in its last
        // number.
        waitUntil(() -> backend.requests().contains("/dssapi/mobile/tollimage/th/203_10.png"));
    }

    @Test
    public void staffOpensIncidentChatFromMap() {
        // Written before HomeV2 is built, so the activity starts with this user and level.
        AppPreference preference = new AppPreference(RuntimeEnvironment.getApplication());
        preference.setUser("staff");
        preference.setLevel("STAFF");
        HomeV2 home = Robolectric.buildActivity(HomeV2.class).setup().get();
        View cctv = tile(home, 0).getView();
        waitUntil(() -> shown(cctv, "CCTV M7 km 10 Thap Chang"));
        filter(cctv, R.id.incident_iconlist);
        tap(cctv, "Breakdown km 105");
        assertEquals(View.VISIBLE, cctv.findViewById(R.id.btnIncidentChat).getVisibility());
        cctv.findViewById(R.id.btnIncidentChat).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(DefaultMessagesActivity.class.getName(), chat.getComponent().getClassName());
        // Both extras must reach the chat screen: the incident's room id from the backend data and
        // the user name from preferences.
        assertEquals("503", chat.getStringExtra("roomid"));
        assertEquals("staff", chat.getStringExtra("username"));
    }

    @Test
    public void statisticsMarkerOpensStatViewOrSaysNoData() {
        HomeV2 home = Robolectric.buildActivity(HomeV2.class).setup().get();
        View cctv = tile(home, 0).getView();
        waitUntil(() -> shown(cctv, "CCTV M7 km 10 Thap Chang"));
        // Starring a camera leaves the other markers working.
        tap(cctv, "CCTV M7 km 10 Thap Chang");
        cctv.findViewById(R.id.btnFavorite).performClick();
        filter(cctv, R.id.stat_iconlist);
        // A station marker; its title is what StatView must show as the location title.
        tap(cctv, "ทล.7 ขาออก 30");
        // StatView starts only after the station's data arrives, so the test waits for the intent.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        StatView stat = Robolectric.buildActivity(StatView.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("ทล.7 ขาออก 30", ((TextView) stat.findViewById(R.id.location_title)).getText().toString());
        assertEquals("ลาดกระบัง - บางบ่อ (L7-030)", ((TextView) stat.findViewById(R.id.location_detail)).getText().toString());
        HIOptions gauge = ((HIChartView) stat.findViewById(R.id.sp_gauge)).getOptions();
        // Station 401 runs at 99-110 km/h all day: service level A, the band from 10 to 12.
        assertEquals(11, gauge.getSeries().get(0).getData().get(0));
        assertTrue(gauge.getTitle().getText().contains("ความเร็ว "));

        tap(cctv, "ทล.7 ขาออก 110");
        // A station without data shows a toast and starts no activity.
        waitUntil(() -> "ไม่มีข้อมูล".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Clicks home tile n and returns the screen it opened. */
    static Fragment tile(HomeV2 home, int n) {
        // Waits for all nine tiles before clicking, then idles the main looper so the fragment
        // transaction commits before the lookup.
        GridView grid = home.findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
        grid.performItemClick(grid.getChildAt(n), n, n);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Drops Glide's caches of earlier tests and the backend's request log, so image loads reach the backend anew. */
    static void forgetImages() {
        Glide.tearDown();
        backend.requests().clear();
    }

    /** Clicks a filter in the map's bottom sheet (opened with its button). */
    static void filter(View screen, int id) {
        // The sheet is a dialog, so its buttons are found through the latest dialog, not the
        // screen.
        screen.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static boolean shown(View screen, String title) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively on containment, so a title that is part of
        // a longer marker title also counts as shown.
        screen.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return !found.isEmpty();
    }

    static void tap(View screen, String title) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Clicks the first match; if none is found, get(0) throws and the test fails.
        found.get(0).performClick();
        // Runs the work the click posted, so dialogs are filled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
