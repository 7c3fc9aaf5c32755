/*
 * Drives the routing feature end to end through HomeV2. openRouting confirms the route alert and
 * returns the FragmentRouting view; choose opens an input's drop-down and picks a source row;
 * pickOnMap centres the shared map on given coordinates and confirms the pick. After btnSearch,
 * top() idles the main looper and returns the fragment in frame_layout with its type, so tests can
 * read FragmentRoutingResult or FragmentTollFare. The tests cover fares and toll rows, current
 * location with place search and swap, an off-motorway route, an empty directions reply, and
 * leaving before the reply arrives.
 */
package obletor.dssmotorway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import obletor.dssmotorway.fragment.FragmentRouting;
import obletor.dssmotorway.fragment.FragmentRoutingResult;
import obletor.dssmotorway.fragment.FragmentTollFare;

public class RouteTest extends AppTestBase {
    /**
     * Set by openRouting and read by every other instance helper, so each test has to call
     * openRouting first.
     */
    private HomeV2 home;

    @Test
    public void mapPicksGiveDistanceTimeFaresAndTollRows() {
        View routing = openRouting();
        // Thap Chang plaza lies between two vertices of the motorway line.
        pickOnMap(routing, R.id.inputOrigin, 13.744, 100.699);
        // With only the origin set, the search button stays hidden.
        assertEquals(View.GONE, routing.findViewById(R.id.btnSearch).getVisibility());
        pickOnMap(routing, R.id.inputDestination, 12.9236, 100.8825);
        // The origin label shows the "choose from map" text rather than coordinates; the
        // coordinates appear only later, in the result's txtOrigin.
        assertEquals(home.getString(R.string.routing_txt_choose_from_map), text(routing, R.id.inputOrigin));
        routing.findViewById(R.id.btnSearch).performClick();

        View result = top(FragmentRoutingResult.class).getView();
        // The result fills in asynchronously, so the wait keys on the distance text before the
        // exact values are compared.
        waitUntil(() -> text(result, R.id.txtDistance).contains(" 119 "));
        assertEquals(home.getString(R.string.routing_result_txt_distance) + " 119 " + home.getString(R.string.routing_distance_km),
                text(result, R.id.txtDistance));
        // These totals equal the sums of the toll rows below: 30 + 0 + 105 = 135, 50 + 0 + 170 =
        // 220 and 70 + 0 + 245 = 315.
        assertEquals(" 135฿", text(result, R.id.txt_result_4_wheels_price));
        assertEquals(" 220฿", text(result, R.id.txt_result_6_wheels_price));
        assertEquals(" 315฿", text(result, R.id.txt_result_10_wheels_price));
        assertEquals(home.getString(R.string.routing_result_txt_travel_time) + " 1.19 " + home.getString(R.string.routing_duration_hr),
                text(result, R.id.txtTravelTime));
        // The origin is printed with five decimals, so 13.744, 100.699 from pickOnMap becomes
        // 13.74400,100.69900, followed by a nearby-place text.
        assertTrue(text(result, R.id.txtOrigin).startsWith("13.74400,100.69900 near"));

        result.findViewById(R.id.btnTollFare).performClick();
        ListView rows = top(FragmentTollFare.class).getView().findViewById(R.id.listView);
        List<String> shown = new ArrayList<>();
        // getView with no convertView inflates every adapter row, including any the list has not
        // laid out. Each row is flattened to one pipe-separated string, so one assertion compares
        // the order and all six columns.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.add(text(row, R.id.txtTollNumber) + "|" + text(row, R.id.txtTollName) + "|" + text(row, R.id.txtCashOrCard)
                    + "|" + text(row, R.id.txt4WheelCost) + "|" + text(row, R.id.txt6WheelCost) + "|" + text(row, R.id.txt10WheelCost));
        }
        String plaza = home.getString(R.string.routing_result_txt_toll);
        assertEquals(Arrays.asList(
                plaza + " 1|ทับช่าง|" + home.getString(R.string.toll_fare_txt_cash) + "|30฿|50฿|70฿",
                plaza + " 2|ลาดกระบัง|" + home.getString(R.string.toll_fare_txt_get_card) + "|0฿|0฿|0฿",
                plaza + " 3|พัทยา|" + home.getString(R.string.toll_fare_txt_return_cash) + "|105฿|170฿|245฿"), shown);
        // The card icon stands out on the orange "get card" badge and on the green card badge.
        View getCard = rows.getAdapter().getView(1, null, rows);
        View returnCash = rows.getAdapter().getView(2, null, rows);
        // color() compares the badge background with the icon's centre pixel. The "get card" row
        // uses the first id pair and the "return cash" row uses the ids ending in 2.
        assertNotEquals(color(getCard.findViewById(R.id.layoutCashOrCard)), color(getCard.findViewById(R.id.imgCashOrCard)));
        assertNotEquals(color(returnCash.findViewById(R.id.layoutCashOrCard2)), color(returnCash.findViewById(R.id.imgCashOrCard2)));
    }

    @Test
    public void currentLocationAndPlaceSearchThenSwap() {
        // The permission grant and the last-known GPS fix are set before openRouting, so the
        // current-location choice has a position to use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.346087);
        here.setLongitude(101.029022);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        View routing = openRouting();
        // Row 0 of the drop-down is the current-location choice; idling the looper lets its posted
        // work update the input label.
        choose(routing, R.id.inputOrigin, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.routing_txt_current_location), text(routing, R.id.inputOrigin));

        // Row 2 starts a place search for a result instead of filling the field directly.
        choose(routing, R.id.inputDestination, 2);
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        // The intent HomeV2 started is replayed into a real AutocompleteActivity. Its private
        // geocoder field is pulled out by reflection so that its shadow can be told which address
        // to return.
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        Address krabang = new Address(Locale.US);
        krabang.setFeatureName("Lat Krabang");
        krabang.setLatitude(13.669964);
        krabang.setLongitude(100.843680);
        shadowOf((Geocoder) ReflectionHelpers.getField(places, "geocoder")).setFromLocation(Collections.singletonList(krabang));
        // The activity's layout is reached by position: the first child is the query field and the
        // second is the result list.
        ViewGroup content = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) content.getChildAt(0)).setText("krabang");
        ListView found = (ListView) content.getChildAt(1);
        waitUntil(() -> found.getAdapter().getCount() == 1);
        // Picking the single result sets the activity's result; receiveResult hands that code and
        // intent back to HomeV2 as if the search activity had returned.
        found.performItemClick(null, 0, 0);
        shadowOf(home).receiveResult(search.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals(home.getString(R.string.routing_txt_search_txt) + " Lat Krabang", text(routing, R.id.inputDestination));

        // Swap exchanges both the labels and the points behind them, as the result's origin and
        // destination below confirm: Lat Krabang becomes the start and the GPS fix becomes the
        // end.
        routing.findViewById(R.id.imgSwap).performClick();
        assertEquals(home.getString(R.string.routing_txt_search_txt) + " Lat Krabang", text(routing, R.id.inputOrigin));
        assertEquals(home.getString(R.string.routing_txt_current_location), text(routing, R.id.inputDestination));
        routing.findViewById(R.id.btnSearch).performClick();
        View result = top(FragmentRoutingResult.class).getView();
        waitUntil(() -> text(result, R.id.txtDistance).contains(" 50 "));
        assertTrue(text(result, R.id.txtOrigin).startsWith("13.66996,100.84368 near"));
        // 13.346087 and 101.029022 round to 13.34609 and 101.02902 at five decimals.
        assertTrue(text(result, R.id.txtDestination).startsWith("13.34609,101.02902 near"));
        assertEquals(" 55฿", text(result, R.id.txt_result_4_wheels_price));
    }

    @Test
    public void routeOffTheMotorwayHasNoFares() {
        View routing = openRouting();
        pickOnMap(routing, R.id.inputOrigin, 13.7563, 100.5018);
        pickOnMap(routing, R.id.inputDestination, 13.7400, 100.5300);
        routing.findViewById(R.id.btnSearch).performClick();
        View result = top(FragmentRoutingResult.class).getView();
        TextView fare = result.findViewById(R.id.btnTollFare);
        // The button starts disabled, so the wait is for the route's answer, the new label.
        String offMotorway = home.getString(R.string.routing_result_btn_fare_out_off_motorway);
        waitUntil(() -> offMotorway.equals(fare.getText().toString()));
        // Off the motorway the fare button stays disabled and the four-wheel fare is zero, so
        // there is no toll list to open.
        assertFalse(fare.isEnabled());
        assertEquals(" 0฿", text(result, R.id.txt_result_4_wheels_price));
    }

    @Test
    public void noRouteOrLeavingBeforeTheAnswerKeepsTheAppRunning() {
        View routing = openRouting();
        pickOnMap(routing, R.id.inputOrigin, 13.744, 100.699);
        pickOnMap(routing, R.id.inputDestination, 12.9236, 100.8825);
        // The reply for the directions path is replaced by an empty route list. The finally block
        // clears it so that later requests get the usual replies even if an assertion fails.
        backend.replies().put("/maps/api/directions/json", "{\"routes\":[],\"status\":\"ZERO_RESULTS\"}");
        try {
            routing.findViewById(R.id.btnSearch).performClick();
            // The fragment's private routingAPI task is read by reflection so the test can wait
            // for it to complete, because an empty reply leaves the distance blank and gives no
            // visible change to wait on.
            AsyncTask<?, ?, ?> none = ReflectionHelpers.getField(top(FragmentRoutingResult.class), "routingAPI");
            waitUntil(() -> none.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals("", text(top(FragmentRoutingResult.class).getView(), R.id.txtDistance));
        } finally {
            backend.replies().clear();
        }

        // The backend holds the answer until the screen is left.
        home.onBackPressed();
        // Declared outside the lock so the captured task can be awaited after the lock is
        // released.
        AsyncTask<?, ?, ?> left;
        // Holding the backend's monitor for the whole block makes the search start, the task get
        // captured and the back press land before the reply. The wait after the block then checks
        // that the task still completes once the result screen is gone.
        synchronized (backend) {
            routing.findViewById(R.id.btnSearch).performClick();
            left = ReflectionHelpers.getField(top(FragmentRoutingResult.class), "routingAPI");
            // The back press pops the result fragment, so FragmentRouting is on top again while
            // the request is still pending.
            home.onBackPressed();
            assertEquals(FragmentRouting.class, top(Fragment.class).getClass());
        }
        waitUntil(() -> left.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Builds a new HomeV2 on each call, so every test starts from a fresh activity. Grid position
     * 3 opens an alert that must be confirmed. The looper is idled before the dialog is read, and
     * again after the positive button so the dialog has closed and FragmentRouting is committed.
     */
    private View openRouting() {
        home = Robolectric.buildActivity(HomeV2.class).setup().get();
        ((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.route_alert_title), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        return top(FragmentRouting.class).getView();
    }

    /**
     * Row 1 of the drop-down switches the input to map picking. The shared static googleMap is
     * then centred on the point at zoom 9, and btnChooseLocation takes that centre as the input's
     * location, as the result's five-decimal coordinates show.
     */
    private void pickOnMap(View routing, int input, double lat, double lng) {
        choose(routing, input, 1);
        FragmentRouting.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(9).build()));
        routing.findViewById(R.id.btnChooseLocation).performClick();
    }

    /**
     * A bare ACTION_DOWN on the input is enough to show the listView drop-down, and the visibility
     * assert fails fast if it did not open. Both inputs share that list, and the row picks the
     * source: 0 is current location, 1 is the map and 2 is place search.
     */
    private void choose(View routing, int input, int row) {
        routing.findViewById(input).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ListView list = routing.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(null, row, row);
    }

    /**
     * Idles the main looper first so pending fragment transactions are committed; the cast then
     * throws ClassCastException if a different fragment is on top, which works as an extra check.
     */
    private <T extends Fragment> T top(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
    }

    /** A badge's background colour, or the colour at the middle of an icon. */
    private static int color(View view) {
        if (view instanceof ImageView) {
            // Only BitmapDrawable icons work here; any other drawable makes the cast throw. For a
            // 48 by 48 bitmap the sampled pixel is (24, 24).
            Bitmap icon = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        }
        // The badge must have a plain ColorDrawable background; any other background drawable
        // makes this cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * with that id exists under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
