/*
 * Exercises HomeV2, the app's home screen: the banner slider's built-in and server banners, its
 * two-second auto-advance across pause, resume and re-creation, and how it copes with error or
 * late banner replies. It also checks which screen each grid tile opens, the language menu, and
 * the map, rest-area and news screens. Banner requests are captured by overriding the AsyncTask
 * executor, so each test decides when they run and on which thread. The home field is shared by
 * clickTile and openTile: it is built on first use and replaced directly by the banner tests.
 */
package obletor.dssmotorway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import obletor.dssmotorway.fragment.FragmentCCTV;
import obletor.dssmotorway.fragment.FragmentIncidentReport;
import obletor.dssmotorway.fragment.FragmentMMap;
import obletor.dssmotorway.fragment.FragmentRestArea;
import obletor.dssmotorway.fragment.FragmentRouting;
import obletor.dssmotorway.fragment.FragmentSearch;
import obletor.dssmotorway.fragment.FragmentWebView;
import obletor.dssmotorway.utils.MyConfiguration;

public class HomeTest extends AppTestBase {
    /**
     * Null at the start of each test. clickTile builds it on demand.
     */
    private HomeV2 home;

    @Test
    public void bannerSliderShowsBuiltInThenServerBanners() throws Exception {
        List<Runnable> heldRequests = new ArrayList<>();
        // Every AsyncTask is captured in heldRequests instead of being run, so the banner fetch
        // waits until the test forwards it.
        ShadowPausedAsyncTask.overrideExecutor(heldRequests::add);
        ActivityController<HomeV2> first = Robolectric.buildActivity(HomeV2.class).setup();
        home = first.get();
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Before any reply the pager shows the two built-in images, b1 and b2.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(R.mipmap.b1, shadowOf(page(pager, 0)).getCreatedFromResId());
        assertEquals(R.mipmap.b2, shadowOf(page(pager, 1)).getCreatedFromResId());

        // Forwarding the held tasks to the real thread pool runs them off the main looper, so
        // their effect is awaited with waitUntil.
        heldRequests.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        // The banner names saved under banner_name in PREF_NAME show the server reply has been
        // handled.
        waitUntil(() -> home.getSharedPreferences("PREF_NAME", 0).getStringSet("banner_name", null) != null);
        assertEquals(new HashSet<>(Arrays.asList("m7_safety", "m7_mpass")),
                home.getSharedPreferences("PREF_NAME", 0).getStringSet("banner_name", null));
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // A decoded size of 1080 by 609 on both pages shows the server images replaced the
            // built-in ones.
            assertEquals(1080, page(pager, i).getWidth());
            assertEquals(609, page(pager, i).getHeight());
        }

        // However often the slider was started, each tick, every 2 s, moves one page on.
        List<long[]> moves = watchMoves(pager);
        // Three moves are recorded so the check below can measure two gaps between them.
        waitUntil(() -> moves.size() >= 3);
        for (int i = 0; i < 3; i++) {
            // With two pages, (i + 1) % 2 expects positions 1, 0, 1.
            assertEquals((i + 1) % 2, moves.get(i)[1]);
        }
        for (int i = 1; i < 3; i++) {
            // Accepting gaps between 1500 and 3000 ms around the 2 s tick allows for scheduling
            // delays but rejects ticks bunched closer together.
            long gap = moves.get(i)[0] - moves.get(i - 1)[0];
            assertTrue(gap > 1500 && gap < 3000);
        }

        // Home left on page 1 and opened again: the new slider's first tick goes from page 0 to 1.
        first.pause().stop().destroy();
        // Requests held from the first activity are dropped, so only the second one's are
        // forwarded.
        heldRequests.clear();
        ActivityController<HomeV2> again = Robolectric.buildActivity(HomeV2.class).setup();
        home = again.get();
        ViewPager second = home.findViewById(R.id.viewPager);
        // The listener is attached before the banners load, so the first tick is recorded.
        List<long[]> secondMoves = watchMoves(second);
        heldRequests.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitUntil(() -> second.getAdapter().getCount() == 2);
        // Timing starts once two pages are loaded. The first tick must follow within 3 s.
        long loaded = System.currentTimeMillis();
        waitUntil(() -> secondMoves.size() >= 1);
        // Landing on position 1 shows the new slider started from page 0, not from the page the
        // old one was left on.
        assertEquals(1, secondMoves.get(0)[1]);
        assertTrue(secondMoves.get(0)[0] - loaded < 3000);

        // Paused again within 5 s of resuming: the slider keeps still until Home resumes.
        again.pause().resume().pause();
        // Idling 12 s of looper time flushes any delayed tick. Moves are cleared afterwards, so
        // only later ticks count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        secondMoves.clear();
        // Three seconds of wall-clock time pass, then idle() delivers anything posted meanwhile.
        // An empty list shows no tick ran while paused.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(secondMoves.isEmpty());
        again.resume();
        // After resuming, looper time is advanced 6 s before waiting for a tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitUntil(() -> secondMoves.size() >= 1);
    }

    @Test
    public void bannerErrorOrLateReplyKeepsHomeRunning() {
        List<Runnable> heldRequests = new ArrayList<>();
        // Again every AsyncTask is held back, this time to be run directly on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(heldRequests::add);
        // An error reply without banners: the built-in ones stay.
        backend.replies().put("/dssapi/mobile/banner", "{\"status\":\"Failed\"}");
        try {
            home = Robolectric.buildActivity(HomeV2.class).setup().get();
            // Runnable::run runs each task on the test thread, unlike forwarding to the pool, and
            // idle() then delivers its result.
            heldRequests.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The override is removed even on failure, so other tests see the normal banner reply.
            backend.replies().remove("/dssapi/mobile/banner");
        }
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The first page is still the built-in b1 image.
        assertEquals(R.mipmap.b1, shadowOf(page(pager, 0)).getCreatedFromResId());

        // Home left before the banners came: their reply is dropped, with no crash.
        heldRequests.clear();
        // This activity goes through its whole lifecycle to destroy before its captured requests
        // are run.
        Robolectric.buildActivity(HomeV2.class).setup().pause().stop().destroy();
        // Running the replies after destroy passes as long as nothing throws.
        heldRequests.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records the time and position of each page the pager moves to. */
    private static List<long[]> watchMoves(ViewPager pager) {
        List<long[]> moves = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each entry is {milliseconds, position}.
                moves.add(new long[] {System.currentTimeMillis(), position});
            }
        });
        return moves;
    }

    @Test
    public void tilesOpenTheirScreens() {
        // Tile positions run in parallel with the expected fragment classes.
        int[] tiles = {0, 2, 3, 8};
        Class<?>[] screens = {FragmentCCTV.class, FragmentIncidentReport.class, FragmentRouting.class, FragmentSearch.class};
        for (int i = 0; i < tiles.length; i++) {
            openTile(tiles[i], screens[i]);
        }
    }

    @Test
    public void mPassAndMFlowTilesConfirmThenOpenTheirWebPages() {
        int[] titles = {R.string.m_pass_dialog_txt_title, R.string.m_flow_dialog_txt_title};
        String[] urls = {MyConfiguration.MPASS, MyConfiguration.MFLOW};
        for (int i = 0; i < 2; i++) {
            // Tiles 6 and 7 are the M-Pass and M-Flow tiles. Each shows a confirm dialog first.
            clickTile(6 + i);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(home.getString(titles[i]), ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
            // OK must start a VIEW intent for the configured URL and dismiss the dialog.
            dialog.findViewById(R.id.btnOK).performClick();
            Intent web = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(urls[i], web.getDataString());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void languageSwitchRefreshesOpenScreens() {
        openTile(3, FragmentRouting.class);
        TextView origin = home.findViewById(R.id.inputOrigin);
        // Thai hint before the menu switch, English after.
        assertEquals("ต้นทาง", origin.getHint().toString());
        shadowOf(home).clickMenuItem(R.id.menu_language);
        assertEquals("Origin", origin.getHint().toString());

        // The home screen under it has switched too.
        home.onBackPressed();
        waitUntil(() -> true);
        GridView grid = home.findViewById(R.id.gridView);
        // imageList is read by reflection from the grid adapter. Its first entry switches to the
        // English image and back to the Thai one on the second switch.
        assertEquals(R.mipmap.btn1en, ((List<?>) ReflectionHelpers.getField(grid.getAdapter(), "imageList")).get(0));
        shadowOf(home).clickMenuItem(R.id.menu_language);
        assertEquals(R.mipmap.btn1, ((List<?>) ReflectionHelpers.getField(grid.getAdapter(), "imageList")).get(0));
    }

    @Test
    public void motorwayMapCentresOnMotorway() {
        MapView mapView = openTile(1, FragmentMMap.class).getView().findViewById(R.id.mapView);
        CameraPosition[] camera = new CameraPosition[1];
        // The assertions read camera[0] right away, so they rely on the callback running before
        // getMapAsync returns.
        mapView.getMapAsync(map -> camera[0] = map.getCameraPosition());
        // The camera must sit on the configured default centre and zoom, to within 1e-9.
        assertEquals(MyConfiguration.DEFAULT_LAT, camera[0].target.latitude, 1e-9);
        assertEquals(MyConfiguration.DEFAULT_LON, camera[0].target.longitude, 1e-9);
        assertEquals(MyConfiguration.DEFAULT_ZOOM, camera[0].zoom, 1e-9);
    }

    @Test
    public void restAreaMarkerShowsDetailsAndIsLogged() {
        // Tile 4 opens the rest-area map.
        View root = openTile(4, FragmentRestArea.class).getView();
        MapView mapView = root.findViewById(R.id.mapView);
        String name = "จุดพักรถบางปะกง Bang Pakong Rest Area";
        ArrayList<View> markers = new ArrayList<>();
        waitUntil(() -> {
            mapView.findViewsWithText(markers, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !markers.isEmpty();
        });
        // The count is taken before the tap, so the tap must add exactly one rest-area log for id
        // 302.
        int logged = restAreaLogs("302");
        markers.get(0).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layoutRestAreaDialog).getVisibility());
        assertEquals(name, ((TextView) root.findViewById(R.id.txtRestAreaName)).getText().toString());
        assertEquals("ขาเข้า กม. 52 ห้องน้ำ ร้านกาแฟ / Inbound km 52: toilets, coffee",
                ((TextView) root.findViewById(R.id.txtRestAreaDetail)).getText().toString());
        // Logging happens asynchronously, so the test waits for the count to rise.
        waitUntil(() -> restAreaLogs("302") == logged + 1);
    }

    @Test
    public void newsTileLoadsNewsPage() {
        // Tile 5 opens a web fragment that must load the NEWS URL.
        WebView webView = openTile(5, FragmentWebView.class).getView().findViewById(R.id.webView);
        assertEquals(MyConfiguration.NEWS, shadowOf(webView).getLastLoadedUrl());
    }

    private void clickTile(int position) {
        // The activity is built only if no test step has built one yet.
        if (home == null) {
            home = Robolectric.buildActivity(HomeV2.class).setup().get();
        }
        GridView grid = home.findViewById(R.id.gridView);
        // The tile is clicked with a real item view from the adapter, using the position as both
        // position and id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        waitUntil(() -> true);
    }

    private Fragment openTile(int position, Class<?> screen) {
        clickTile(position);
        // frame_layout holds whichever screen fragment is current.
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertEquals(screen, shown.getClass());
        return shown;
    }

    private static Bitmap page(ViewPager pager, int index) {
        // index is a child index, not an adapter position, and each child must be an ImageView
        // holding a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) pager.getChildAt(index)).getDrawable()).getBitmap();
    }

    /**
     * Counts the backend log entries whose type is the rest-area log type and whose id matches.
     */
    private static int restAreaLogs(String id) {
        int count = 0;
        for (JSONObject log : backend.logs().values()) {
            // optString returns "" for a missing field, so entries without type or id never match.
            if (MyConfiguration.LOG_RESTAREA.equals(log.optString("type")) && id.equals(log.optString("id"))) {
                count++;
            }
        }
        return count;
    }
}
