/*
 * Tests the incident screen opened from grid tile 2 of HomeV2: its list and map, the marker detail
 * panel, an error reply, leaving before the reply, the confirm-first hotline, and the history and
 * chat buttons shown only to staff. Screen, row and marker helpers are statically imported from
 * CctvTest. Reply overrides on the backend are cleared in finally blocks so later steps see the
 * normal data.
 */
package obletor.dssmotorway;

import static obletor.dssmotorway.CctvTest.shown;
import static obletor.dssmotorway.CctvTest.tap;
import static obletor.dssmotorway.CctvTest.text;
import static obletor.dssmotorway.CctvTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import obletor.dssmotorway.chat.DefaultMessagesActivity;
import obletor.dssmotorway.fragment.FragmentWebView;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;

public class IncidentTest extends AppTestBase {

    @Test
    public void listAndMapShowIncidents() {
        HomeV2 home = Robolectric.buildActivity(HomeV2.class).setup().get();
        View screen = tile(home, 2).getView();
        ListView list = screen.findViewById(R.id.listView);
        // The test waits until at least two rows are laid out before reading them.
        waitUntil(() -> list.getChildCount() >= 2);
        assertEquals("อุบัติเหตุ กม. 32 Accident km 32", text(list.getChildAt(0), R.id.txtTitle));
        assertEquals("รถชนท้าย ปิดช่องทางขวา", text(list.getChildAt(0), R.id.txtHeadTitle));
        // Dates show as dd/MM/yyyy and times as HH:mm.
        assertEquals("30/07/2026", text(list.getChildAt(1), R.id.txtDate));
        assertEquals("22:00", text(list.getChildAt(1), R.id.txtTime));
        // With no user saved, history and chat stay hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btnHistory).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnChat).getVisibility());

        screen.findViewById(R.id.btnMap).performClick();
        // Map mode hides the list.
        assertEquals(View.GONE, list.getVisibility());
        View map = screen.findViewById(R.id.mapView);
        waitUntil(() -> shown(map, "Road works km 75"));
        tap(map, "Road works km 75");
        // Tapping a marker fills the detail panel, which reuses the CCTV dialog's view ids.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutCCTVDialog).getVisibility());
        assertEquals("งานซ่อมผิวทาง กม. 75 Road works km 75", text(screen, R.id.txtCCTVName));
        assertEquals("ปิดช่องทางซ้าย 22:00-05:00", text(screen, R.id.txtCCTVDescription));

        // An error reply without data leaves the screen empty and usable.
        backend.replies().put("/dssapi/mobile/incidentlist", "{\"status\":\"Failed\"}");
        try {
            View empty = tile(Robolectric.buildActivity(HomeV2.class).setup().get(), 2).getView();
            // The progress bar going away marks the failed request as handled.
            waitUntil(() -> empty.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals(0, ((ListView) empty.findViewById(R.id.listView)).getChildCount());
        } finally {
            // clear() drops every reply override, not just the incident list.
            backend.replies().clear();
        }

        // Leaving before the answer: the backend holds it until the screen is gone.
        HomeV2 other = Robolectric.buildActivity(HomeV2.class).setup().get();
        AsyncTask<?, ?, ?> left;
        synchronized (backend) {
            // incidentAPI is read by reflection while the backend's monitor is held, so its task
            // can be watched after the screen has left.
            left = ReflectionHelpers.getField(tile(other, 2), "incidentAPI");
            other.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // FINISHED shows the task still completed once released, after its screen was gone.
        waitUntil(() -> left.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void hotlineCallsOnlyAfterConfirm() {
        HomeV2 home = Robolectric.buildActivity(HomeV2.class).setup().get();
        View screen = tile(home, 2).getView();
        screen.findViewById(R.id.btnCall).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is read through its decor view by title.
        assertEquals(home.getString(R.string.home_dialog_contact_txt_title), text(dialog.getWindow().getDecorView(), R.id.txtTitle));
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancel starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Without the phone-call permission the dialer opens with the number.
        screen.findViewById(R.id.btnCall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + MyConfiguration.INCIDENT_NUMBER, dial.getDataString());

        // With CALL_PHONE granted, the same confirm starts ACTION_CALL instead of ACTION_DIAL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.btnCall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + MyConfiguration.INCIDENT_NUMBER, call.getDataString());
    }

    @Test
    public void staffGetsHistoryAndChat() {
        // The STAFF level is saved before HomeV2 is built, so the screen shows both staff buttons.
        AppPreference preference = new AppPreference(RuntimeEnvironment.getApplication());
        preference.setUser("staff");
        preference.setLevel("STAFF");
        HomeV2 home = Robolectric.buildActivity(HomeV2.class).setup().get();
        View screen = tile(home, 2).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnHistory).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnChat).getVisibility());

        screen.findViewById(R.id.btnMap).performClick();
        View map = screen.findViewById(R.id.mapView);
        waitUntil(() -> shown(map, "Breakdown km 105"));
        tap(map, "Breakdown km 105");
        // The chat intent targets DefaultMessagesActivity and carries the tapped incident's room
        // id and the saved username.
        screen.findViewById(R.id.btnChat).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(DefaultMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("503", chat.getStringExtra("roomid"));
        assertEquals("staff", chat.getStringExtra("username"));

        screen.findViewById(R.id.btnHistory).performClick();
        // Idling commits the transaction that replaces the report with a web fragment loading
        // INCIDENT_HISTORY.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentWebView history = (FragmentWebView) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        WebView web = history.getView().findViewById(R.id.webView);
        assertEquals(MyConfiguration.INCIDENT_HISTORY, shadowOf(web).getLastLoadedUrl());
    }
}
