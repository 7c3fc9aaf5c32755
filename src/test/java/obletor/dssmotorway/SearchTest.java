/*
 * Exercises the keyword search tile of HomeV2. search() starts a fresh activity, waits for the
 * full list, types a keyword and fires the search action; open() taps a filtered row and returns
 * the view of the fragment that replaced the list. Camera, toll plaza and rest area results are
 * each followed into their own screen. The view helpers and the image-reset call come from
 * CctvTest, and the backend's recorded requests show which toll image each choice loaded.
 */
package obletor.dssmotorway;

import static obletor.dssmotorway.CctvTest.BASE;
import static obletor.dssmotorway.CctvTest.forgetImages;
import static obletor.dssmotorway.CctvTest.shown;
import static obletor.dssmotorway.CctvTest.tap;
import static obletor.dssmotorway.CctvTest.text;
import static obletor.dssmotorway.CctvTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import obletor.dssmotorway.fragment.FragmentCCTV;
import obletor.dssmotorway.fragment.FragmentCost;
import obletor.dssmotorway.fragment.FragmentRestArea;

public class SearchTest extends AppTestBase {
    /**
     * Both fields are replaced on each search() call, so row() and open() always act on the latest
     * search.
     */
    private HomeV2 home;
    private ListView list;

    @Test
    public void keywordListsMatchingRows() {
        search("krabang");
        // Matching ignores case: the lower-case keyword finds rows spelled "Krabang" in a camera,
        // a toll plaza and a rest area, in that order.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("CCTV M7 km 25 Lat Krabang", row(0));
        assertEquals("ลาดกระบัง Lat Krabang", row(1));
        assertEquals("ศูนย์บริการทางหลวงลาดกระบัง Lat Krabang Service Area", row(2));
    }

    @Test
    public void cameraResultOpensItsVideo() {
        search("pattaya");
        // The first "pattaya" row is a camera, so the tap opens FragmentCCTV, whose dialog becomes
        // visible asynchronously.
        View cctv = open(0, FragmentCCTV.class);
        waitUntil(() -> cctv.findViewById(R.id.layoutCCTVDialog).getVisibility() == View.VISIBLE);
        assertEquals("CCTV M7 km 119 Pattaya", text(cctv, R.id.txtCCTVName));
        cctv.findViewById(R.id.btnFullscreen).performClick();
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoFullScreen.class.getName(), video.getComponent().getClassName());
        // The full-screen intent carries the stream address as the "url" extra, built on the
        // shared BASE address.
        assertEquals(BASE + "video/cctv105.mp4", video.getStringExtra("url"));
    }

    @Test
    public void tollResultShowsThatPlazaByVehicleClass() {
        forgetImages();
        search("krabang");
        View toll = open(1, FragmentCost.class);
        // Which image loaded is read from the backend's request log. Across the four paths below,
        // the first part of the file name changes when another plaza is chosen and the second part
        // changes when another vehicle class is chosen.
        waitUntil(() -> backend.requests().contains("/dssapi/mobile/tollimage/th/203_4.png"));
        assertEquals(View.VISIBLE, toll.findViewById(R.id.layoutTollDialog).getVisibility());
        toll.findViewById(R.id.btnSixWheel).performClick();
        waitUntil(() -> backend.requests().contains("/dssapi/mobile/tollimage/th/203_6.png"));

        // Choosing another plaza returns to the _4 image, even though the six-wheel class was
        // selected just before.
        tap(toll, "พัทยา Pattaya");
        waitUntil(() -> backend.requests().contains("/dssapi/mobile/tollimage/th/211_4.png"));
        toll.findViewById(R.id.btnTenWheel).performClick();
        waitUntil(() -> backend.requests().contains("/dssapi/mobile/tollimage/th/211_10.png"));

        // An error reply without data leaves the plaza map empty and usable.
        backend.replies().put("/dssapi/mobile/toll", "{\"status\":\"Failed\"}");
        // The finally block clears the error reply so the next search gets the normal data even if
        // an assert fails.
        try {
            search("krabang");
            View empty = open(1, FragmentCost.class);
            // The hidden progress bar marks that the failed reply has been handled; only after
            // that does the plaza's absence mean anything.
            waitUntil(() -> empty.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertFalse(shown(empty, "พัทยา Pattaya"));
        } finally {
            backend.replies().clear();
        }

        // Leaving before the answer: the backend holds it until the screen is gone.
        search("krabang");
        AsyncTask<?, ?, ?> left;
        // The backend's lock is held while the screen opens, its tollAPI task is taken by
        // reflection and the back press is processed; after the lock is released, the task must
        // still finish with its fragment gone.
        synchronized (backend) {
            open(1, FragmentCost.class);
            left = ReflectionHelpers.getField(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout), "tollAPI");
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitUntil(() -> left.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void restAreaResultOpensItsDetails() {
        search("krabang");
        View restArea = open(2, FragmentRestArea.class);
        waitUntil(() -> restArea.findViewById(R.id.layoutRestAreaDialog).getVisibility() == View.VISIBLE);
        assertEquals("ศูนย์บริการทางหลวงลาดกระบัง Lat Krabang Service Area", text(restArea, R.id.txtRestAreaName));
        assertEquals("ขาออก กม. 22 ปั๊มน้ำมัน ร้านอาหาร ห้องน้ำ / Outbound km 22: fuel, food, toilets",
                text(restArea, R.id.txtRestAreaDetail));
    }

    /** Opens the search tile and searches the keyword from the keyboard's search action. */
    private void search(String keyword) {
        // A new HomeV2 on each call discards any screen that an earlier open() left on top.
        home = Robolectric.buildActivity(HomeV2.class).setup().get();
        View screen = tile(home, 8).getView();
        list = screen.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 22);
        EditText input = screen.findViewById(R.id.inputKeyword);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The count is first awaited at 22 and then below 22, so a keyword matching all 22 rows
        // would never end this wait.
        waitUntil(() -> list.getAdapter().getCount() < 22);
    }

    private String row(int position) {
        // Reads laid-out child views rather than the adapter, so a position only works for rows
        // currently on screen.
        return text(list.getChildAt(position), R.id.txtTitle);
    }

    private View open(int position, Class<? extends Fragment> screen) {
        // The child view at the position is passed as the clicked view. Idling then commits the
        // fragment the click put into frame_layout, and the class assert catches a row that opened
        // a different screen.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertEquals(screen, top.getClass());
        return top.getView();
    }
}
