/*
 * Checks two ways alerts reach the user. The first test opens the notifications menu on HomeV2 and
 * waits for a three-row list. It taps the second row and follows the started intent into
 * Notification, then retargets that same intent at Notification_list. It asserts that each screen
 * draws the incident marker and image. The second test feeds a data push into
 * MtrafficFirebaseService and captures what the service relays on the local broadcast bus.
 */
package obletor.dssmotorway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class NotificationTest extends AppTestBase {

    @Test
    public void notificationsListOpensTappedItemDetail() {
        HomeV2 home = Robolectric.buildActivity(HomeV2.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_noti);
        waitUntil(() -> true);
        // The list lives in whatever fragment the menu tap put into frame_layout; getView()
        // returns that fragment's view only once the fragment has been attached.
        ListView list = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // getView with a null convertView inflates a fresh row for position 1, the second item, so
        // the check does not depend on the list having been laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("งานซ่อมผิวทาง กม. 75", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("30/07/2026", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());

        // The click runs the list's item-click listener, which starts an activity; the shadow
        // records that intent instead of launching it, so the test reads it back and builds the
        // screen by hand.
        list.performItemClick(row, 1, 1);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(Notification.class.getName(), detail.getComponent().getClassName());
        Notification notification = Robolectric.buildActivity(Notification.class, detail).setup().get();
        assertEquals("ปิดช่องทางซ้าย 22:00-05:00 ขาเข้า มุ่งหน้ากรุงเทพฯ",
                ((TextView) notification.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("22:00", notification.getTitle().toString());
        assertEquals(View.GONE, notification.findViewById(R.id.distanceDialog).getVisibility());
        // Without the location permission the incident marker and image still show, on either screen.
        showsIncident(notification);
        // setClass rewrites the component of the same intent object, so Notification_list receives
        // exactly the extras that Notification got; the intent is not used again after this.
        showsIncident(Robolectric.buildActivity(Notification_list.class, detail.setClass(home, Notification_list.class)).setup().get());
    }

    /**
     * Nothing is asserted directly; the check rests on the condition given to waitUntil, that the
     * incident image has a drawable and that the map's view with id 1 holds exactly one child.
     */
    private static void showsIncident(Activity screen) {
        ViewGroup markers = screen.findViewById(R.id.mapView).findViewById(1);
        ImageView image = screen.findViewById(R.id.imageViewIncident);
        waitUntil(() -> image.getDrawable() != null && markers.getChildCount() == 1);
    }

    @Test
    public void pushMessageIsRelayedAsLocalBroadcast() {
        // Filled by the receiver and read only through the waitUntil condition and the asserts
        // after it.
        List<Intent> received = new ArrayList<>();
        // Registered on the application's LocalBroadcastManager for action "MyData"; the service
        // has to post to this same instance for the intent to arrive here.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("MyData"));

        // The push's data keys are renamed on the way through: warningID arrives as roomid,
        // roomName as roomname and type as msgtype, as the asserts below check.
        Robolectric.setupService(MtrafficFirebaseService.class).onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("type", "CHAT").addData("warningID", "501").addData("roomName", "อุบัติเหตุ กม. 32").build());
        waitUntil(() -> received.size() == 1);
        assertEquals("501", received.get(0).getStringExtra("roomid"));
        assertEquals("อุบัติเหตุ กม. 32", received.get(0).getStringExtra("roomname"));
        assertEquals("CHAT", received.get(0).getStringExtra("msgtype"));
    }
}
