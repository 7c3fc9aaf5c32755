/*
 * Drives the incident chat screen end to end under Robolectric. A staff user reaches room 501
 * through the home grid, the incident report's map and its chat button. The test then reads the
 * stored history, sends a message, adds a server-side message and has a simulated push reload the
 * room. Rows are read by binding a fresh view holder at each position, so assertions see exactly
 * what the adapter would display. The backend's message list and reply overrides are held in a
 * static field that outlives the test, so the finally block puts them back as they were.
 */
package obletor.dssmotorway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.stfalcon.chatkit.messages.MessageInput;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import obletor.dssmotorway.chat.DefaultMessagesActivity;
import obletor.dssmotorway.utils.AppPreference;

public class ChatTest extends AppTestBase {
    /**
     * One string with three uses: it is searched as a marker's content description on the map, it
     * is checked against the chat activity's title, and it is sent as roomName in each push.
     */
    private static final String ROOM = "อุบัติเหตุ กม. 32 Accident km 32";

    @Test
    public void staffRoomShowsHistorySendsAndReloadsOnPush() throws Exception {
        // This is the backend's live list. Sends and reloads go through it, and the seeded count
        // lets the finally block drop only the entries this test added.
        List<JSONObject> messages = backend.chatMessages();
        int seeded = messages.size();
        // Opened with no extras, as the static open method does: the screen stays empty and a touch or a
        // push leaves it alone.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultMessagesActivity.open(from);
        // The intent the static open method started is replayed into a real activity, so its empty
        // state is set up and then touched at (1,1).
        Robolectric.buildActivity(DefaultMessagesActivity.class, shadowOf(from).getNextStartedActivity()).setup().get()
                .onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        try {
            RecyclerView list = openRoom();
            // Room 501 starts with two messages. Position 0 is the newest, so the 08:31 row comes
            // before the 08:17 one.
            waitUntil(() -> list.getAdapter().getItemCount() == 2);
            // Rows read as text|sender|time.
            assertEquals("ถึงที่เกิดเหตุแล้ว ปิดช่องทางขวา|patrol7|08:31", row(list, 0));
            assertEquals("รับแจ้งอุบัติเหตุ กม. 32 ส่งรถกู้ภัยแล้ว|control|08:17", row(list, 1));

            MessageInput input = list.getRootView().findViewById(R.id.input);
            input.getInputEditText().setText("Tow truck on the way");
            input.getButton().performClick();
            waitUntil(() -> list.getAdapter().getItemCount() == 3);
            // Once the adapter shows three rows, the last entry in the backend list is the message
            // just posted.
            JSONObject sent = messages.get(messages.size() - 1);
            assertEquals("staff", sent.getString("name"));
            assertEquals("501", sent.getString("roomid"));
            // Outgoing rows show no sender. The time is characters 11 to 16 of strdate: for
            // "2026-07-31 09:05:00" that is "09:05".
            assertEquals("Tow truck on the way||" + sent.getString("strdate").substring(11, 16), row(list, 0));

            // This message is written straight into the backend list, so the screen can only show
            // it after the push below makes it reload. chat_id carries on from the list size plus
            // one.
            messages.add(new JSONObject().put("chat_id", messages.size() + 1).put("roomid", "501").put("name", "patrol9")
                    .put("message", "Right lane reopened").put("type", "text").put("strdate", "2026-07-31 09:05:00"));
            push();
            // The test waits on the newest row's text rather than on a row count.
            waitUntil(() -> row(list, 0).startsWith("Right lane reopened"));
            assertEquals("Right lane reopened|patrol9|09:05", row(list, 0));

            // A reload answered without data, then a send answered without msgtime2: the text still shows.
            backend.replies().put("/dssapi/mobile/chat", "{\"status\":\"Failed\"}");
            backend.replies().put("/dssapi/mobile/chatsend", "{}");
            // The count is taken before the failing reload. Growing by exactly one after the send
            // shows the empty reply neither cleared nor duplicated rows.
            int shown = list.getAdapter().getItemCount();
            push();
            // Idling lets the push reload and its failed reply be handled before the send starts.
            shadowOf(Looper.getMainLooper()).idle();
            input.getInputEditText().setText("Lane cleared");
            input.getButton().performClick();
            waitUntil(() -> list.getAdapter().getItemCount() == shown + 1);
            assertTrue(row(list, 0).startsWith("Lane cleared||"));
        } finally {
            // Clearing the sublist removes exactly the entries appended after the seeded ones.
            messages.subList(seeded, messages.size()).clear();
            backend.replies().remove("/dssapi/mobile/chat");
            backend.replies().remove("/dssapi/mobile/chatsend");
        }
    }

    private static void push() {
        // The data-only message uses type "chat", carries the room id as warningID and the title
        // as roomName. It is handed straight to onMessageReceived of a service that Robolectric
        // creates.
        Robolectric.setupService(MtrafficFirebaseService.class).onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("type", "chat").addData("warningID", "501").addData("roomName", ROOM).build());
    }

    /** Staff user: incidents tile, map tab, tap the incident, its chat button. */
    private static RecyclerView openRoom() {
        // The user and the STAFF level are saved before HomeV2 is built, so the incident screen it
        // opens shows the chat button.
        AppPreference preference = new AppPreference(RuntimeEnvironment.getApplication());
        preference.setUser("staff");
        preference.setLevel("STAFF");
        HomeV2 home = Robolectric.buildActivity(HomeV2.class).setup().get();
        ((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 2, 2);
        // Idling commits the fragment transaction, so frame_layout holds the report screen.
        shadowOf(Looper.getMainLooper()).idle();
        View report = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        report.findViewById(R.id.btnMap).performClick();
        ArrayList<View> markers = new ArrayList<>();
        waitUntil(() -> {
            // findViewsWithText appends to the list it is given, so the same list is reused on
            // each poll until the marker appears.
            report.findViewById(R.id.mapView).findViewsWithText(markers, ROOM, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !markers.isEmpty();
        });
        // Tapping the marker selects the incident. The chat button then opens that incident's
        // room.
        markers.get(0).performClick();
        report.findViewById(R.id.btnChat).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("501", intent.getStringExtra("roomid"));
        // The started intent is turned into a real activity, whose title must be the room name.
        DefaultMessagesActivity room = Robolectric.buildActivity(DefaultMessagesActivity.class, intent).setup().get();
        assertEquals(ROOM, room.getTitle().toString());
        return room.findViewById(R.id.messagesList);
    }

    /** Text, sender (incoming only) and time of the row at a position, 0 being the newest. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder is created and bound for each call instead of reading on-screen children,
        // so any position can be read whether or not it is laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // Layouts without a messageSender view give an empty middle field.
        TextView sender = holder.itemView.findViewById(R.id.messageSender);
        return text(holder.itemView, R.id.messageText) + "|" + (sender == null ? "" : sender.getText()) + "|"
                + text(holder.itemView, R.id.messageTime);
    }

    private static String text(View root, int id) {
        // The view with the given id must exist and be a TextView, or the cast or the call fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
