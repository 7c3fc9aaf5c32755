/*
 * Covers the start-up paths from LandingPage: the version on the splash, an unreachable server,
 * the first run through the tutorial and location permission, the return from the settings page,
 * and launches from a notification. Activities are not launched for real; next() waits for the
 * intent an activity started, and each following screen is built from that intent. AppPreference
 * values written during a test, such as the tutorial skip flag and the user name, are read back by
 * later LandingPage instances.
 */
package obletor.dssmotorway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import obletor.dssmotorway.chat.DefaultMessagesActivity;
import obletor.dssmotorway.utils.AppPreference;

public class StartTest extends AppTestBase {

    @Test
    public void splashShowsVersionThenTutorial() {
        LandingPage landing = Robolectric.buildActivity(LandingPage.class).setup().get();
        assertEquals("1.0", ((TextView) landing.findViewById(R.id.txtVersion)).getText().toString());
        // A first start goes from the splash to the tutorial.
        assertEquals(HowToPlay.class.getName(), next(landing).getComponent().getClassName());
    }

    @Test
    public void noServerShowsErrorAndExitDialog() throws Exception {
        // Stopping the shared backend makes the splash's requests fail. The finally block starts a
        // new backend on the same port and reassigns the field, so later tests have a server
        // again.
        backend.stop();
        try {
            LandingPage landing = Robolectric.buildActivity(LandingPage.class).setup().get();
            View error = landing.findViewById(R.id.showerror);
            waitUntil(() -> error.getVisibility() == View.VISIBLE);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(landing.getString(R.string.dialog_exit_txt_title),
                    ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
            // With no server the splash does not move on: no next activity is queued.
            assertNull(shadowOf(landing).getNextStartedActivity());
            // Cancel only closes the dialog; nothing here asserts that the activity finishes.
            dialog.findViewById(R.id.btnCancel).performClick();
            assertFalse(dialog.isShowing());
        } finally {
            backend = Backend.start(port);
        }
    }

    @Test
    public void firstRunGoesThroughTutorialAndPermissionToHome() {
        LandingPage landing = Robolectric.buildActivity(LandingPage.class).setup().get();
        HowToPlay howToPlay = Robolectric.buildActivity(HowToPlay.class, next(landing)).setup().get();
        TextView text = howToPlay.findViewById(R.id.txtHowToPlay);
        assertEquals(howToPlay.getString(R.string.howtoplay_page_1), text.getText().toString());
        howToPlay.findViewById(R.id.btnNext).performClick();
        assertEquals(howToPlay.getString(R.string.howtoplay_page_2), text.getText().toString());
        howToPlay.findViewById(R.id.btnNext).performClick();
        // The third Next click finishes HowToPlay, so the tutorial has three steps; after the
        // second click the test only checks that the activity is not yet finishing.
        assertFalse(howToPlay.isFinishing());
        howToPlay.findViewById(R.id.btnNext).performClick();
        assertTrue(howToPlay.isFinishing());
        LocationPermission permission = Robolectric.buildActivity(LocationPermission.class, next(howToPlay)).setup().get();

        // Declining still reaches HomeV2, and the permission screen finishes itself.
        permission.findViewById(R.id.btnNoPermit).performClick();
        assertEquals(HomeV2.class.getName(), next(permission).getComponent().getClassName());
        assertTrue(permission.isFinishing());
    }

    @Test
    public void permissionYesOpensSettingsAndLaterStartGoesHome() {
        ActivityController<LocationPermission> controller = Robolectric.buildActivity(LocationPermission.class).setup();
        LocationPermission permission = controller.get();
        permission.findViewById(R.id.btnYesPermit).performClick();
        // Yes opens this app's system details page, identified by a package: URI, instead of
        // asking for the permission in place.
        Intent settings = next(permission);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + permission.getPackageName(), settings.getDataString());
        // The skip flag is still false after the yes tap alone.
        assertFalse(new AppPreference(permission).getSkipHowToPlay());

        // Pausing then resuming plays the return from the settings page; the resume is what sends
        // the user on to HomeV2.
        controller.pause().resume();
        assertEquals(HomeV2.class.getName(), next(permission).getComponent().getClassName());

        // A later start now goes straight to HomeV2 and skips the tutorial, so the earlier steps
        // left state that a new LandingPage reads.
        LandingPage landing = Robolectric.buildActivity(LandingPage.class).setup().get();
        assertEquals(HomeV2.class.getName(), next(landing).getComponent().getClassName());
    }

    @Test
    public void notificationTapOpensAlertOrChatRoom() {
        // Type ALERT with a detail extra routes the launch to Notification, which shows the detail
        // as its title text.
        Intent alert = new Intent().putExtra("type", "ALERT").putExtra("detail", "ปิดช่องทางซ้าย กม. 75");
        LandingPage landing = Robolectric.buildActivity(LandingPage.class, alert).setup().get();
        Intent detail = shadowOf(landing).getNextStartedActivity();
        assertEquals(Notification.class.getName(), detail.getComponent().getClassName());
        Notification notification = Robolectric.buildActivity(Notification.class, detail).setup().get();
        assertEquals("ปิดช่องทางซ้าย กม. 75", ((TextView) notification.findViewById(R.id.notification_title)).getText().toString());
        ImageView image = notification.findViewById(R.id.imageViewIncident);
        waitUntil(() -> image.getDrawable() != null);
        // The splash finishes after forwarding, so it does not stay beneath the detail screen.
        assertTrue(landing.isFinishing());

        // The user name is stored before this launch, and it comes back as the room's "username"
        // extra.
        new AppPreference(landing).setUser("staff");
        // Without a type extra, warningID and roomName open the chat room and are passed on as
        // roomid and roomname.
        Intent chat = new Intent().putExtra("warningID", "501").putExtra("roomName", "อุบัติเหตุ กม. 32");
        landing = Robolectric.buildActivity(LandingPage.class, chat).setup().get();
        Intent room = shadowOf(landing).getNextStartedActivity();
        assertEquals(DefaultMessagesActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("501", room.getStringExtra("roomid"));
        assertEquals("อุบัติเหตุ กม. 32", room.getStringExtra("roomname"));
        assertEquals("staff", room.getStringExtra("username"));
    }

    private static Intent next(Activity from) {
        // Waits with peek so the intent stays queued, then removes it and returns it, so a later
        // next() only sees the following start.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }
}
