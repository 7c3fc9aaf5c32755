/*
 * Shows a driving route between two points on a map and works out motorway toll fares for three
 * vehicle classes. onCreateView builds the hard-coded plaza polygons, fare table and plaza names
 * once, wires up the views and map, and then starts a RoutingAPI request. The JSON reply is stored
 * in routeResult and handed to callbackRoutingAPI by whichever arrives second, the request
 * listener or onMapReady. callbackRoutingAPI decodes the route line and records which plaza
 * polygons it enters, in order. It adds fixed cash fares for plazas 0 and 1 and a table fare
 * between the first and last remaining plazas, then fills the price labels and the per-plaza rows
 * later passed to FragmentTollFare. The host activity must be HomeV2, whose refresh listener
 * re-applies the chosen language to the labels.
 */
package obletor.dssmotorway.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import obletor.dssmotorway.HomeV2;
import obletor.dssmotorway.R;
import obletor.dssmotorway.connection.RoutingAPI;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRoutingResult extends Fragment {

    /**
     * Inflated once and reused: later onCreateView calls return this same view, so the map, lists
     * and route request are not rebuilt.
     */
    View rootView;
    private String TAG = this.getClass().getSimpleName();
    /**
     * This instance's map, set when it becomes ready.
     */
    private GoogleMap googleMap;
    private MapView mMapView;

    /**
     * Indices into tollPolygonList of the plazas the route enters, in the order the route first
     * reaches them and without repeats. callbackRoutingAPI rebuilds it on each run and then strips
     * out 0 and 1.
     */
    private List<Integer> passToll = new ArrayList<>();

    private Location myLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private double myLatitude = 0;
    private double myLongitude = 0;
    private Marker marker;

    private ArrayList<Marker> markerArray;
    private ArrayList<String> idList, latitudeList, longitudeList, nameList;
    private ArrayList<Integer> imageList;
    private ArrayList<String> tollList_th, tollList_en;
    private ArrayList<String> typeList;
    private float anchorX = 0, anchorY = 0;
    /**
     * Pixel size of the scaled toll marker bitmap, 40 by 40; the destination icon uses the 40 wide
     * by 60 high pair below.
     */
    private int height = 40, width = 40;
    private int destinationheight = 60, destinationwidth = 40;
    private boolean isSelectOrigin = true;
    private AppPreference appPreference;
    /**
     * Rows handed to FragmentTollFare, one per plaza charge, in the form
     * kind,name,4-wheel,6-wheel,10-wheel, where kind is cash, get_card or return_cash. They are
     * filled only when a route crosses at least one plaza.
     */
    private String[] passTollBundle_th, passTollBundle_en;

    private TextView txtOrigin;
    private TextView txtDestination;
    private TextView btnTollFare;
    private TextView txtDistance;
    private TextView txtTraveltime;
    private TextView txtResult4WheelsLabel, txtResult4WheelsPrice;
    private TextView txtResult6WheelsLabel, txtResult6WheelsPrice;
    private TextView txtResult10WheelsLabel, txtResult10WheelsPrice;
    private TextView txtResultCost;

    private ProgressBar progressBar;
    private LatLng originLatLng, destinationLatLng;
    private double originLatitude = 0, originLongitude = 0;
    private double destinationLatitude = 0, destinationLongitude = 0;
    private String originName = "", destinationName = "";

    private RoutingAPI routingAPI;
    private String startAddress = "", startAddressLatitude = "", startAddressLongitude = "";
    private String endAddress = "", endAddressLatitude = "", endAddressLongitude = "";
    private String distance = "", duration = "";
    private String overviewPolyline = "";
    /**
     * Raw reply of the route request, kept so onMapReady can draw a reply that arrived before the
     * map was ready.
     */
    private String routeResult;
    /**
     * Pipe-separated lat,lng pairs; the other coordinate strings below use the same a,b|c,d
     * layout.
     */
    private String all_en_lamp_str = "13.739974,100.649270|14.182334,100.640759|13.994573,100.711070|13.924838,100.706242|13.815274,100.676977|13.771234,100.690973|13.731116,100.717412|13.691925,100.829197|13.567202,100.948653|13.549845,101.000143|13.396546,101.047447|13.346581,101.029205|13.331339,100.989382|13.112174,100.986389|12.957982,100.975215";
    private String compassNorth = "14.253502,100.072848";
    private String compassEast = "13.132356,101.325952";
    private String north = "14.419803,100.570452";
    private String south = "13.486930,100.606782";
    private String west = "14.184601,100.242950";
    private String east = "12.825332,100.997224";
    /**
     * Fare table built by initPrice, with rows separated by '|' and fields by ','.
     */
    private String price = "";

    private String toll_location_str = "";
    private String toll_icon_th = "";
    private String toll_icon_en = "";
    private String poly_bbo_str = "";
    private String all_m7_toll = "";
    private String all_m7_out_toll = "";
    private String toll_tc = "";
    private String toll_ty = "";
    /**
     * Set by findDistance from a comparison of straight-line distances to the north reference
     * point.
     */
    private boolean directToBkk = false;
    /**
     * Plaza outlines, first as raw coordinate strings and then as parsed LatLng lists. A polygon's
     * position in either list is the plaza index used by passToll and by the toll_icon entries.
     */
    ArrayList<String[]> tollPolygonArray = new ArrayList<>();
    ArrayList<List<LatLng>> tollPolygonList = new ArrayList<>();

    public FragmentRoutingResult() {
    }

    /**
     * onCreate reads the arguments under the keys originLatitude, originLongitude,
     * destinationLatitude, destinationLongitude, originName and destinationName.
     */
    public static FragmentRoutingResult newInstance(Bundle bundle) {
        FragmentRoutingResult fragment = new FragmentRoutingResult();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without arguments, onCreate skips both reading coordinates and registering the HomeV2
     * refresh listener, so origin and destination stay at 0,0.
     */
    public static FragmentRoutingResult newInstance() {
        FragmentRoutingResult fragment = new FragmentRoutingResult();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults apply per key: a missing coordinate reads as 0 and a missing name as the
            // empty string.
            originLatitude = getArguments().getDouble("originLatitude", 0);
            originLongitude = getArguments().getDouble("originLongitude", 0);
            destinationLatitude = getArguments().getDouble("destinationLatitude", 0);
            destinationLongitude = getArguments().getDouble("destinationLongitude", 0);
            originName = getArguments().getString("originName", "");
            destinationName = getArguments().getString("destinationName", "");
            ((HomeV2) getActivity()).setFragmentRefreshListener(new HomeV2.FragmentRefreshListener() {
                @Override
                public void onRefresh() {
                    updatelanguage();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        // This guard limits initialisation to the first inflation. Without it, the toll polygons
        // would be appended to tollPolygonList a second time and a second route request would
        // start.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_routing_result, container, false);
            // Gets the MapView from the XML layout and creates it
            mMapView = (MapView) rootView.findViewById(R.id.mapView);
            // The MapView must receive the fragment's lifecycle calls: onCreate here, then
            // onResume, onPause, onDestroy and onLowMemory in the overrides below.
            mMapView.onCreate(savedInstanceState);

            // Move the map's built-in control (view id 2 next to view id 1) to the bottom
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) mMapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2")).getLayoutParams();
            // Passing 0 removes any existing bottom-alignment rule before it is set again to TRUE.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // position on left bottom
            params.setMargins(8, 0, 0, 8);

            super.onCreate(savedInstanceState);

            mMapView.onResume();

            if (getArguments() != null) {
                Log.d(TAG, "Get Bundle 0: ");
            }

            // The order matters. Polygons, prices and plaza names must be loaded before a reply
            // reaches callbackRoutingAPI. initValue creates appPreference and the lists, and
            // initUI finds the views the reply is written into, so connectRoutingAPI comes last.
            initTollPolygon();
            initPrice();
            initAllToll();
            initValue();
            initUI(rootView);
            setUI();
            setListener();
            connectRoutingAPI();
        }

        return rootView;
    }

    /**
     * Switches the default locale and the app resources to English when the stored preference is
     * "en", and to Thai for any other value, then re-reads the labels from resources. Distance and
     * duration come from the last route reply, so before a reply they show as empty. It needs
     * appPreference and the views, which exist only after onCreateView; the getContext check only
     * skips the work while the fragment is detached.
     */
    public void updatelanguage() {

        if (getContext() != null) {

            Log.d(TAG, "Language RoutingResult " + appPreference.getLanguage());
            if (appPreference.getLanguage().equals("en")) {
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                // A fresh Configuration carrying only the locale is applied through
                // updateConfiguration.
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
            } else { // change to thai
                Locale locale = new Locale("th");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
            }

            // The labels are set again because resource strings resolve against the configuration
            // just applied.
            btnTollFare.setText(R.string.routing_result_btn_fare);
            txtResult4WheelsLabel.setText(R.string.routing_result_4_wheels_label);
            txtResult6WheelsLabel.setText(R.string.routing_result_6_wheels_label);
            txtResult10WheelsLabel.setText(R.string.routing_result_10_wheels_label);


            // With distance "12" and duration "1.30", these lines show the distance label, 12 and
            // the km unit, then the travel-time label, 1.30 and the hour unit.
            txtDistance.setText(getText(R.string.routing_result_txt_distance).toString() + " " + distance + " " + getText(R.string.routing_distance_km).toString());
            txtTraveltime.setText(getText(R.string.routing_result_txt_travel_time).toString() + " " + duration + " " + getText(R.string.routing_duration_hr));

            txtResultCost.setText(getText(R.string.routing_result_cost));


        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Empties the marker and coordinate lists. The markers themselves stay on the map until
     * googleMap.clear() runs.
     */
    private void clearDataList() {
        markerArray.clear();
        idList.clear();
        latitudeList.clear();
        longitudeList.clear();
        typeList.clear();
    }

    // Each entry: in-toll,out-toll,4-wheel fare,6-wheel fare,10-wheel fare
    private void initPrice() {
        // 66 rows cover every pair of closed-system plazas 1 to 12 with in below out.
        // callbackRoutingAPI matches a pair in either order, so a trip from 4 to 1 uses row 1,4
        // and adds 45, 75 and 110. The last row has no trailing '|', so splitting yields no empty
        // element.
        price = "1,2,25,45,60|1,3,30,45,70|1,4,45,75,110|1,5,55,90,130|1,6,60,100,140|1,7,80,130,190|1,8,100,160,235|1,9,105,170,245|1,10,115,185,265|1,11,125,200,290|1,12,130,210,305" + "|";
        price += "2,3,10,15,20|2,4,25,45,65|2,5,35,55,80|2,6,40,65,95|2,7,60,100,145|2,8,80,130,190|2,9,85,135,195|2,10,95,150,220|2,11,105,170,245|2,12,110,180,260" + "|";
        price += "3,4,15,25,40|3,5,25,40,55|3,6,30,50,70|3,7,50,80,120|3,8,70,115,165|3,9,75,120,170|3,10,85,135,195|3,11,95,150,220|3,12,100,160,235" + "|";
        price += "4,5,10,15,20|4,6,10,20,30|4,7,30,50,75|4,8,50,85,120|4,9,55,90,130|4,10,65,105,160|4,11,75,120,175|4,12,80,130,190" + "|";
        price += "5,6,10,15,20|5,7,25,40,60|5,8,45,70,105|5,9,45,75,110|5,10,55,95,135|5,11,70,110,160|5,12,75,120,175" + "|";
        price += "6,7,20,30,45|6,8,40,60,90|6,9,40,65,100|6,10,50,85,120|6,11,60,100,145|6,12,70,110,160" + "|";
        price += "7,8,15,30,40|7,9,20,35,50|7,10,30,50,70|7,11,40,65,100|7,12,45,75,110"+ "|";
        price += "8,9,10,15,20|8,10,10,20,30|8,11,20,35,55|8,12,30,45,65" + "|";
        price += "9,10,15,20,35|9,11,25,40,60|9,12,30,50,70" + "|";
        price += "10,11,10,20,25|10,12,15,25,35" + "|";
        price += "11,12,10,15,20";
    }

    // Toll entries: latitude,longitude,name,fare index
    private void initAllToll() {
        // There are fourteen entries, one per polygon in initTollPolygon and in the same order,
        // because callbackRoutingAPI indexes these arrays by polygon index. It reads only the
        // latitude, longitude and name fields. For entries 1 to 13 the fourth field equals
        // position minus one, the same shift the fare lookup applies.
        toll_icon_th = "13.973434,100.713222,ธัญบุรี,0|13.745828,100.702768,ทับช่าง,0|13.669964,100.843680,ลาดกระบัง,1|13.582970,100.951555,บางบ่อ,2|13.557623,100.993457,บางปะกง,3|13.410032,101.047147,พนัสนิคม,4|13.346087,101.029022,บ้านบึง,5|13.303697,100.996390,บางพระ,6|13.117620,100.985128,หนองขาม,7|12.965973,100.980054,โป่ง,8|12.949842,100.936667,พัทยา,9|12.847135,100.976963,ห้วยใหญ่,10|12.754386,100.995756,เขาชีโอน,11|12.725977,101.015348,อู่ตะเภา,12";
        toll_icon_en = "13.973434,100.713222,Thanyaburi,0|13.745828,100.702768,Tab Change,0|13.669964,100.843680,Lat Krabang,1|13.582970,100.951555,Bang Bo,2|13.557623,100.993457,Bang Pakong,3|13.410032,101.047147,Phanat Nikhom,4|13.346087,101.029022,Ban Bueng,5|13.303697,100.996390,Bang Phra,6|13.117620,100.985128,Nong Kham,7|12.965973,100.980054,Pong,8|12.949842,100.936667,Pattaya,9|12.847135,100.976963,Huai Yai,10|12.754386,100.995756,Kao She-ohn,11|12.725977,101.015348,U-Tapao,12";
        poly_bbo_str = "13.649044,100.735542|13.576002,100.949711|13.556869,100.955929|13.498553,100.927363|13.510938,100.691575";
        toll_tc = "13.768988,100.691879|13.768020,100.692444|13.770730,100.690916|13.771778,100.690385";
        toll_ty = "13.973601,100.712943|13.972966,100.712954|13.972299,100.712932|13.971643,100.712932|13.972341,100.712932|13.973163,100.712953|13.973704,100.712943|13.962386,100.712778|13.943026,100.710738|13.934111,100.708442|13.992807,100.711586|13.985152,100.713167|13.943039,100.710731|13.945095,100.711253|13.992259,100.711802|13.991174,100.712255|13.988707,100.713033";
    }

    private void initTollPolygon() {
        // Each array outlines one plaza as lat,lng strings; b0 to b13 become indices 0 to 13,
        // matching the toll_icon_th and toll_icon_en entries. A trailing comma in an array
        // initializer adds no element.
        String[] b0 = {"13.992778,100.711386","13.992975,100.711895","13.989833,100.713149","13.987530,100.713539","13.978055,100.713455","13.978006,100.712861","13.988238,100.712946","13.993156,100.711149",};
        String[] b1 = {"13.776617,100.686600","13.777567,100.688458","13.751253,100.702884","13.737478,100.703520","13.737478,100.701613","13.749781,100.701662",};
        String[] b2 = {"13.698939,100.825180","13.699150,100.825949","13.674752,100.838029","13.662608,100.855854","13.662153,100.855423","13.673278,100.838448",};
        String[] b3 = {"13.593056,100.952066","13.592567,100.953721","13.567103,100.949906","13.567523,100.948107",};
        String[] b4 = {"13.565111,100.988335","13.552563,100.998515","13.551828,100.997813","13.564875,100.986769",};
        String[] b5 = {"13.417220,101.046402","13.417194,101.047467","13.404715,101.047866","13.404585,101.046695",};
        String[] b6 = {"13.357596,101.035044","13.356983,101.036147","13.335734,101.022969","13.336450,101.021656",};
        String[] b7 = {"13.308299,100.992641","13.307930,101.002815","13.294862,100.993715",};
        String[] b8 = {"13.123610,100.981444","13.124421,100.987663","13.113119,100.988384","13.113173,100.979778",};
        String[] b9 = {"12.981928,100.986377","12.967329,100.981473","12.960937,100.977592","12.961348,100.976750","12.968355,100.980570","12.979788,100.984812",};
        String[] b10 = {"12.944743,100.922332","12.948172,100.930233","12.951299,100.941082","12.950585,100.941391","12.947553,100.930722","12.944060,100.922283",};
        String[] b11 = {"12.845397,100.973353","12.849076,100.979731","12.848475,100.980060","12.844992,100.973672",};
        String[] b12 = {"12.753513,100.992828","12.755404,100.997716","12.755041,100.997866","12.753133,100.993107",};
        String[] b13 = {"12.726308,101.014784","12.726638,101.015271","12.719521,101.020311","12.719125,101.019735",};
        tollPolygonArray.add(b0);
        tollPolygonArray.add(b1);
        tollPolygonArray.add(b2);
        tollPolygonArray.add(b3);
        tollPolygonArray.add(b4);
        tollPolygonArray.add(b5);
        tollPolygonArray.add(b6);
        tollPolygonArray.add(b7);
        tollPolygonArray.add(b8);
        tollPolygonArray.add(b9);
        tollPolygonArray.add(b10);
        tollPolygonArray.add(b11);
        tollPolygonArray.add(b12);
        tollPolygonArray.add(b13);

        Log.d(TAG, "Size : " + tollPolygonArray.size());
        // Parses each outline into LatLng points, keeping the order. The list is appended to, so
        // this must run only once per instance.
        for (int i = 0; i < tollPolygonArray.size(); i++) {
            List<LatLng> list = new ArrayList<>();
            String[] pa = tollPolygonArray.get(i);
            for (int j = 0; j < pa.length; j++) {
                String[] coordinates = pa[j].split(",");
                list.add(new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])));
            }
            tollPolygonList.add(list);
            Log.d(TAG, "Add to tollPolygonList");
        }
    }

    private void initValue() {
        // Pan mode shifts the window content instead of resizing it when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // appPreference must exist before updatelanguage runs, because that method reads the
        // language from it.
        appPreference = new AppPreference(getActivity());
        markerArray = new ArrayList<Marker>();
        idList = new ArrayList<String>();
        latitudeList = new ArrayList<String>();
        longitudeList = new ArrayList<String>();
        typeList = new ArrayList<String>();
    }

    private void initUI(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtOrigin = (TextView) view.findViewById(R.id.txtOrigin);
        txtDestination = (TextView) view.findViewById(R.id.txtDestination);
        btnTollFare = (TextView) view.findViewById(R.id.btnTollFare);
        txtDistance = (TextView) view.findViewById(R.id.txtDistance);
        txtTraveltime = (TextView) view.findViewById(R.id.txtTravelTime);

        txtResult4WheelsLabel = (TextView) view.findViewById(R.id.txt_result_4_wheels_label);
        txtResult4WheelsPrice = (TextView) view.findViewById(R.id.txt_result_4_wheels_price);
        txtResult6WheelsLabel = (TextView) view.findViewById(R.id.txt_result_6_wheels_label);
        txtResult6WheelsPrice = (TextView) view.findViewById(R.id.txt_result_6_wheels_price);
        txtResult10WheelsLabel = (TextView) view.findViewById(R.id.txt_result_10_wheels_label);
        txtResult10WheelsPrice = (TextView) view.findViewById(R.id.txt_result_10_wheels_price);
        txtResultCost =  (TextView) view.findViewById(R.id.txt_result_cost);

        // The map arrives asynchronously. Once ready, it is centred on the configured route centre
        // and zoom, and any route reply that came first is replayed. googleMap stays null until
        // then, and the request listener checks for that.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                Log.d(TAG, "onMapReady");
                LatLng routeCenterLatLng = new LatLng(MyConfiguration.ROUTE_LAT, MyConfiguration.ROUTE_LON);
                CameraPosition cp = new CameraPosition.Builder().target(routeCenterLatLng).zoom(MyConfiguration.ROUTE_ZOOM).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
                if (routeResult != null) {
                    callbackRoutingAPI(routeResult);
                }
            }
        });
    }

    private void setListener() {
        // The button passes the rows built by callbackRoutingAPI to FragmentTollFare in both
        // languages.
        btnTollFare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putStringArray("tollPassList_th", passTollBundle_th);
                bundle.putStringArray("tollPassList_en", passTollBundle_en);
                displayFragment(FragmentTollFare.newInstance(bundle));
            }
        });
    }

    private void setUI() {

    }

    /**
     * Logs the "result" extra. Any exception thrown while reading it, such as when data is null,
     * is caught and ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            String result = data.getStringExtra("result");
            Log.d(TAG, "data: " + result);
        } catch (Exception e) {

        }
    }


    /**
     * Adds the new fragment on top in frame_layout instead of replacing this one. The transaction
     * is recorded on the back stack under the fragment's class name, so Back removes it and shows
     * this screen again. getActivity() must be non-null, so the fragment has to be attached.
     */
    public void displayFragment(Fragment baseFragment) {
        Log.d(TAG, "Fragment Tag: " + baseFragment.getClass().getSimpleName());
        String backStateName = baseFragment.getClass().getSimpleName();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.frame_layout, baseFragment);
        transaction.addToBackStack(backStateName);
        transaction.commit();
    }

    /**
     * Moves the marker in a straight line in latitude and longitude over 500 ms, stepping about
     * every 16 ms on the handler's thread. At 250 ms elapsed, t is 0.5 and the marker sits
     * halfway. At the end it is hidden or shown according to hideMarker. googleMap must be ready,
     * since its projection supplies the start point.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Hides the soft keyboard for the focused view. When nothing has focus a fresh View is used
     * instead; because it is not attached to a window, its window token is null.
     */
    public static void hideKeyboard(Activity context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View focusedView = context.getCurrentFocus();
        if (focusedView == null)
            focusedView = new View(context);
        inputMethodManager.hideSoftInputFromWindow(
                focusedView.getWindowToken(), 0);
    }

    /**
     * Builds the request from the origin and destination read in onCreate, turned into text by
     * string concatenation, so 13.7 becomes "13.7". Departure time, mode and key come from
     * MyConfiguration. The reply reaches the listener below as one string.
     */
    private void connectRoutingAPI() {
        Log.d(TAG, "Start API");
        routingAPI = new RoutingAPI();
        routingAPI.setOrigin(originLatitude + "", originLongitude + "");
        routingAPI.setDestination(destinationLatitude + "", destinationLongitude + "");
        routingAPI.setDepartureTime(MyConfiguration.ROUTING_API_DEPARTURE_TIME);
        routingAPI.setMode(MyConfiguration.ROUTING_API_MODE);
        routingAPI.setKey(MyConfiguration.ROUTING_API_KEY);

        routingAPI.setListener(new RoutingAPI.RoutingAPIListener() {
            @Override
            public void onRoutingAPIPreExecuteConcluded() {

            }

            @Override
            public void onRoutingAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "1 connectRoutingAPI: " + result);
                // A route that arrives before the map is ready is drawn by onMapReady; one that
                // arrives after the screen was left is dropped.
                routeResult = result;
                if (isAdded() && googleMap != null) {
                    callbackRoutingAPI(result);
                }
            }
        });
        routingAPI.execute("");
    }

    /**
     * Parses the route reply and redraws the map: origin and destination markers, plaza markers
     * and the route line, plus the distance, time and fare labels. Only the first route is read.
     * googleMap and the views must already exist, which both call sites ensure. A JSONException is
     * printed and ends the run part way, leaving whatever was already drawn.
     */
    private void callbackRoutingAPI(String result) {
        // Splitting gives one entry per plaza in each language, indexed by polygon index below.
        String[] tollIconTh = toll_icon_th.split("\\|");
        String[] tollIconEn = toll_icon_en.split("\\|");

        Log.d(TAG,"Count : "+tollIconTh.length);
        // Clearing first means a repeated run starts from an empty map.
        googleMap.clear();

        Bitmap tollMarkerBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.poi_toll);
        // Scaled once to 40 by 40 pixels and reused for every plaza marker in this run.
        tollMarkerBitmap = Bitmap.createScaledBitmap(tollMarkerBitmap, width, height, false);

        try {
            JSONObject rootObj = new JSONObject(result);
            JSONArray routesArr = rootObj.getJSONArray("routes");
            JSONObject routesObj = routesArr.getJSONObject(0);
            JSONArray legsArr = routesObj.getJSONArray("legs");
            // With one leg, distance and duration are numeric values in metres and seconds. For
            // example, 12345 m becomes "12" km after truncation. 5400 s is 90 minutes, so h is 1,
            // m is 30 and duration becomes "1.30". 3900 s gives 65 minutes and "1.05", where the
            // added zero keeps two minute digits.
            if (legsArr.length() == 1) {
                distance = legsArr.optJSONObject(0).optJSONObject("distance").optString("value");
                Double d = Double.parseDouble(distance) / 1000;
                distance = d.intValue() + "";
                txtDistance.setText(getText(R.string.routing_result_txt_distance).toString() + " " + distance + " " + getText(R.string.routing_distance_km).toString());
                duration = legsArr.optJSONObject(0).optJSONObject("duration").optString("value");
                Double minutes = Double.parseDouble(duration) / 60;
                int h = (int) (minutes / 60);
                int m = (int) (minutes % 60);
                if (m < 10) {
                    duration = h + ".0" + m;
                } else {
                    duration = h + "." + m;
                }
                txtTraveltime.setText(getText(R.string.routing_result_txt_travel_time).toString() + " " + duration + " " + getText(R.string.routing_duration_hr));

                startAddress = legsArr.optJSONObject(0).optString("start_address");
                endAddress = legsArr.optJSONObject(0).optString("end_address");
            } else {
                // With more than one leg, the readable text fields of the second leg end up in
                // distance and duration. The addresses run from the first leg's start to the
                // second leg's end. The distance and time labels are not set in this branch.
                if (legsArr.length() > 1) {
                    distance = legsArr.optJSONObject(0).optJSONObject("distance").optString("text");
                    duration = legsArr.optJSONObject(0).optJSONObject("duration").optString("text");

                    distance = legsArr.optJSONObject(1).optJSONObject("distance").optString("text");
                    duration = legsArr.optJSONObject(1).optJSONObject("duration").optString("text");

                    startAddress = legsArr.optJSONObject(0).optString("start_address");
                    endAddress = legsArr.optJSONObject(1).optString("end_address");
                }
            }

            txtOrigin.setText(startAddress);

            txtDestination.setText(endAddress);

            BitmapDescriptor originMarkerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.origin);
            googleMap.addMarker(new MarkerOptions().position(new LatLng(originLatitude, originLongitude)).title("Origin").snippet(startAddress).icon(originMarkerIcon));

            // The destination icon is scaled to 40 wide by 60 high pixels.
            Bitmap destinationMarkerIconBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.destination2)).getBitmap();
            destinationMarkerIconBitmap = Bitmap.createScaledBitmap(destinationMarkerIconBitmap, destinationwidth, destinationheight, false);
            googleMap.addMarker(new MarkerOptions().position(new LatLng(destinationLatitude, destinationLongitude)).title("Destination").snippet(endAddress).icon(BitmapDescriptorFactory.fromBitmap(destinationMarkerIconBitmap)));


            JSONObject overviewPolylineObj = routesArr.optJSONObject(0).optJSONObject("overview_polyline");
            // The encoded polyline is decoded into one point list, used both for plaza detection
            // and for drawing.
            overviewPolyline = overviewPolylineObj.optString("points");

            List<LatLng> polyline = PolyUtil.decode(overviewPolyline);


            PolylineOptions line = new PolylineOptions().width(5).color(Color.BLUE).geodesic(true);
            Log.d(TAG, "Marker : " + polyline.size());

            passToll = new ArrayList<>();

            // Collect the toll plazas whose polygon the route passes through
            for (int i = 0; i < polyline.size(); i++) {
                LatLng latLng = polyline.get(i);
                line.add(latLng);

                // Each point is tested only against plazas not yet recorded, so passToll holds
                // each plaza once, in the order the route first reaches it. A route entering
                // polygon 2 and then 5 gives [2, 5]. The true flag makes polygon edges follow
                // great-circle arcs.
                for (int p = 0; p < tollPolygonList.size(); p++) {
                    List<LatLng> polygon = tollPolygonList.get(p);
                    if (!passToll.contains(p)) {
                        boolean answer = PolyUtil.containsLocation(latLng.latitude, latLng.longitude, polygon, true);
                        if (answer) {
                            passToll.add(p);
                            Log.d(TAG, "PassToll : " + p);
                        }
                    }
                }
            }

            if (passToll.size() > 0) {

                String afterToll0 = "";
                String afterTollEn0 = "";

                int w4 = 0;
                int w6 = 0;
                int w10 = 0;
                // 99 marks "no closed-system plaza". If fewer than two closed-system plazas
                // remain, in and out stay 99, the lookup uses 98/98, nothing in the table matches
                // and no distance fare is added.
                int in = 99;
                int out = 99;

                tollList_th = new ArrayList<>();
                tollList_en = new ArrayList<>();

                List<String> afterTollList_th = new ArrayList<>();
                List<String> afterTollList_en = new ArrayList<>();

                boolean isForward = false;

                // Direction is judged from the first and last plaza reached, with increasing
                // indices counting as forward; [0, 3, 7] is forward and [7, 3, 0] is not. It only
                // decides whether the cash rows come before or after the closed-system rows.
                int first = passToll.get(0);
                int last = passToll.get(passToll.size()-1);

                if(first < last){
                    isForward = true;
                }else{
                    isForward = false;
                }


                // Open-system toll plazas 0 and 1 are paid in cash with a fixed fare
                for (int i = 0; i < passToll.size(); i++) {
                    // Each cash plaza adds 30, 50 and 70 to the three totals. Its marker title
                    // uses the English name whatever the language setting.
                    if (passToll.get(i) == 0) {
                        w4 = w4 + 30;
                        w6 = w6 + 50;
                        w10 = w10 + 70;
                        String[] tollStr = tollIconTh[0].split(",");
                        String[] tollStrEn = tollIconEn[0].split(",");
                        Log.d(TAG, "xxx : " + tollIconTh[0].toString());
                        markerArray.add(googleMap.addMarker(new MarkerOptions()
                                .title(getText(R.string.toll_fare_txt_cash).toString() + " " + tollStrEn[2].toString())
                                .position(new LatLng(Double.parseDouble(tollStr[0]), Double.parseDouble(tollStr[1])))
                                .icon(BitmapDescriptorFactory.fromBitmap(tollMarkerBitmap))
                                .flat(true)));

                        String tollTh = "cash"+ "," + tollStr[2].toString() + "," + "30฿" + "," + "50฿" + "," + "70฿";
                        String tollEn = "cash"+ ","  + tollStrEn[2].toString()  + "," + "30฿" + "," + "50฿" + "," + "70฿";
                        if(isForward){
                            tollList_th.add(tollTh);
                            tollList_en.add(tollEn);
                        }else{
                            afterTollList_th.add(tollTh);
                            afterTollList_en.add(tollEn);
                        }
                    } else if (passToll.get(i) == 1) {
                        w4 = w4 + 30;
                        w6 = w6 + 50;
                        w10 = w10 + 70;
                        String[] tollStr = tollIconTh[1].split(",");
                        String[] tollStrEn = tollIconEn[1].split(",");
                        Log.d(TAG, "xxx : " + tollIconTh[1].toString());
                        markerArray.add(googleMap.addMarker(new MarkerOptions()
                                .title(getText(R.string.toll_fare_txt_cash).toString() + " " + tollStrEn[2].toString())
                                .position(new LatLng(Double.parseDouble(tollStr[0]), Double.parseDouble(tollStr[1])))
                                .icon(BitmapDescriptorFactory.fromBitmap(tollMarkerBitmap))
                                .flat(true)));

                        String tollTh = "cash" +  "," + tollStr[2].toString() + "," + "30฿" + "," + "50฿" + "," + "70฿";
                        String tollEn = "cash" +  "," + tollStrEn[2].toString()  +  "," + "30฿" + "," + "50฿" + "," + "70฿";
                        if(isForward){
                            tollList_th.add(tollTh);
                            tollList_en.add(tollEn);
                        }else{
                            afterTollList_th.add(tollTh);
                            afterTollList_en.add(tollEn);
                        }


                    }
                }


                // Plazas 0 and 1 are taken out so that only closed-system plazas remain for the
                // card-in and card-out pair. Since passToll has no repeats, each loop removes at
                // most one element; [0, 3, 7] becomes [3, 7].
                boolean isPass0 = false;
                for (int t = 0; t < passToll.size(); t++) {

                    if (!isPass0) {
                        if (passToll.get(t) == 0) {
                            passToll.remove(t);
                            isPass0 = true;
                        }
                    }

                }

                boolean isPass1 = false;
                for (int t = 0; t < passToll.size(); t++) {

                    if (!isPass1) {
                        if (passToll.get(t) == 1) {
                            passToll.remove(t);
                            isPass1 = true;
                        }
                    }

                }

                // Closed system: card taken at the first plaza, fare paid at the last
                if (passToll.size() > 1) {
                    Log.d(TAG, "Close System");
                    in = passToll.get(0);
                    String[] tollStr = tollIconTh[passToll.get(0)].split(",");
                    String[] tollStrEn = tollIconEn[passToll.get(0)].split(",");
                    // The card-in marker takes its position from the English entry, which holds
                    // the same coordinates as the Thai one.
                    markerArray.add(googleMap.addMarker(new MarkerOptions()
                            .title(getText(R.string.toll_fare_txt_get_card).toString() + " " + tollStrEn[2].toString())
                            .position(new LatLng(Double.parseDouble(tollStrEn[0]), Double.parseDouble(tollStrEn[1])))
                            .icon(BitmapDescriptorFactory.fromBitmap(tollMarkerBitmap))
                            .flat(true)));

                    // The get_card row carries zero fares because the charge is listed on the
                    // return_cash row.
                    String tollTh = "get_card" + ","  + tollStr[2].toString() + "," + "0฿" + "," + "0฿" + "," + "0฿";
                    String tollEn = "get_card" + "," + tollStrEn[2].toString() + "," + "0฿" + "," + "0฿" + "," + "0฿";
                    tollList_th.add(tollTh);
                    tollList_en.add(tollEn);

                    Log.d(TAG, "Card In " + (in - 1));
                    out = passToll.get(passToll.size() - 1);
                    String[] tollStr2 = tollIconTh[passToll.get(passToll.size() - 1)].split(",");
                    String[] tollStr2En = tollIconEn[passToll.get(passToll.size() - 1)].split(",");
                    markerArray.add(googleMap.addMarker(new MarkerOptions()
                            .title(getText(R.string.toll_fare_txt_return_cash).toString() + " " + tollStr2En[2].toString())
                            .position(new LatLng(Double.parseDouble(tollStr2[0]), Double.parseDouble(tollStr2[1])))
                            .icon(BitmapDescriptorFactory.fromBitmap(tollMarkerBitmap))
                            .flat(true)));

                    // Remembered so the return_cash row built after the fare lookup carries the
                    // exit plaza's name.
                    afterToll0 = tollStr2[2].toString();
                    afterTollEn0 = tollStr2En[2].toString();

                    Log.d(TAG, "Card Out " + (out - 1));
                }

                btnTollFare.setEnabled(true);
                btnTollFare.setText(getText(R.string.routing_result_btn_fare).toString());
                txtResult4WheelsLabel.setText(getText(R.string.routing_result_4_wheels_label).toString());
                txtResult6WheelsLabel.setText(getText(R.string.routing_result_6_wheels_label).toString());
                txtResult10WheelsLabel.setText(getText(R.string.routing_result_10_wheels_label).toString());

                Log.d(TAG, "IN " + (in - 1) + " Out " + (out - 1));

                // The lookup subtracts one from both plaza indices to reach the table's numbering.
                // In 3 and out 7 search for 2,6 or 6,2 and match row 2,6, adding 40, 65 and 95.
                // The loop stops at the first match.
                String[] price_arr = price.split("\\|");
                boolean isFound = false;
                for (int i = 0; i < price_arr.length && !isFound; i++) {
                    String[] tripArr = price_arr[i].split(",");
                    int curIn = Integer.parseInt(tripArr[0]);
                    int curOut = Integer.parseInt(tripArr[1]);
                    Log.d(TAG, "curIn " + tripArr[0] + "-" + (in - 1) + " curOut " + tripArr[1] + "-" + (out - 1));


                    if ((curIn == (in - 1) && curOut == (out - 1)) || (curIn == (out - 1) && curOut == (in - 1))) {
                        isFound = true;
                        w4 = w4 + Integer.parseInt(tripArr[2]);
                        w6 = w6 + Integer.parseInt(tripArr[3]);
                        w10 = w10 + Integer.parseInt(tripArr[4]);
                        Log.d(TAG, "W4 " + w4 + " W6 " + w6);

                        String tollTh = "return_cash"+ "," + afterToll0 + "," + Integer.parseInt(tripArr[2]) + "฿," + Integer.parseInt(tripArr[3]) + "฿,"+ Integer.parseInt(tripArr[4]) + "฿";
                        String tollEn = "return_cash"+ ","  + afterTollEn0   + ","+ Integer.parseInt(tripArr[2]) + "฿," + Integer.parseInt(tripArr[3]) + "฿," + Integer.parseInt(tripArr[4]) + "฿";
                        tollList_th.add(tollTh);
                        tollList_en.add(tollEn);
                        Log.d(TAG, "Toll List Size : " + tollList_th.size() + " " + tollTh);
                        Log.d(TAG, "Toll List Size : " + tollList_en.size() + " " + tollEn);

                    }
                }

                // On a reverse trip the cash rows collected earlier are appended after the
                // closed-system rows, so there they come last.
                if(!isForward){
                    for (int i = 0; i < afterTollList_th.size() ; i++) {
                        tollList_th.add(afterTollList_th.get(i));
                        tollList_en.add(afterTollList_en.get(i));
                    }
                }

                // Copies the rows into arrays for the Bundle built by the fare button.
                passTollBundle_th = new String[tollList_th.size()];
                passTollBundle_en = new String[tollList_en.size()];

                for (int i = 0; i < tollList_th.size(); i++) {
                    passTollBundle_th[i] = tollList_th.get(i);
                    passTollBundle_en[i] = tollList_en.get(i);
                }

                // Totals are the cash fares plus any table fare. Plazas [0, 3, 7] give 30 + 40 =
                // 70 for four wheels, 50 + 65 = 115 for six and 70 + 95 = 165 for ten.
                String t4 = " " + w4 + "฿";
                String t6 = " " + w6 + "฿";
                String t10 = " " + w10 + "฿";

                txtResult4WheelsPrice.setText(t4);
                txtResult6WheelsPrice.setText(t6);
                txtResult10WheelsPrice.setText(t10);

            } else {
                // No plaza was crossed: the button is disabled and shows the off-motorway text,
                // and all three prices read 0.
                btnTollFare.setEnabled(false);
                btnTollFare.setText(getText(R.string.routing_result_btn_fare_out_off_motorway).toString());
                txtResult4WheelsLabel.setText(getText(R.string.routing_result_4_wheels_label).toString());
                txtResult6WheelsLabel.setText(getText(R.string.routing_result_6_wheels_label).toString());
                txtResult10WheelsLabel.setText(getText(R.string.routing_result_10_wheels_label).toString());
                String t4 = " 0฿";
                String t6 = " 0฿";
                String t10 = " 0฿";

                txtResult4WheelsPrice.setText(t4);
                txtResult6WheelsPrice.setText(t6);
                txtResult10WheelsPrice.setText(t10);

                Log.d(TAG,"OtherWay");
            }
            // The route is drawn after the fare work, whether or not any plaza was crossed.
            drawPolyLineOnMap(polyline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the given points as one blue polyline 10 pixels wide. googleMap must already be ready.
     */
    public void drawPolyLineOnMap(List<LatLng> list) {
        PolylineOptions polyOptions = new PolylineOptions();
        polyOptions.color(Color.BLUE);
        polyOptions.width(10);
        polyOptions.addAll(list);

        googleMap.addPolyline(polyOptions);
    }

    /**
     * Computes the bearing from the current location to the destination, in degrees east of true
     * north between -180 and 180, then shifts it by 90 and only logs it.
     */
    private void findDirection(Location currentLocation, Location destinationLocation) {
        float bearTo = currentLocation.bearingTo(destinationLocation);
        bearTo = bearTo + 90;
        Log.d(TAG, "bearTo: " + bearTo);
    }

    /**
     * Renders the drawable at its intrinsic size onto an ARGB_8888 bitmap and wraps it as a marker
     * icon. A drawable with no intrinsic size reports -1, which createBitmap rejects with an
     * IllegalArgumentException.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Sets directToBkk by comparing straight-line distances in metres to the north reference
     * point: true when the current location is farther from it than the destination. On that
     * branch it also turns the fixed point list below into Location objects and measures each
     * one's distance to the current location.
     */
    private void findDistance(Location currentLocation, Location destinationLocation) {
        String[] north_arr = north.split(",");
        Location north_location = new Location("North");
        north_location.setLatitude(Double.parseDouble(north_arr[0]));
        north_location.setLongitude(Double.parseDouble(north_arr[1]));

        String[] south_arr = south.split(",");
        Location south_location = new Location("South");
        south_location.setLatitude(Double.parseDouble(south_arr[0]));
        south_location.setLongitude(Double.parseDouble(south_arr[1]));

        String[] east_arr = east.split(",");
        Location east_location = new Location("East");
        east_location.setLatitude(Double.parseDouble(east_arr[0]));
        east_location.setLongitude(Double.parseDouble(east_arr[1]));

        String[] west_arr = west.split(",");
        Location west_location = new Location("West");
        west_location.setLatitude(Double.parseDouble(west_arr[0]));
        west_location.setLongitude(Double.parseDouble(west_arr[1]));


        float currentToNorth = currentLocation.distanceTo(north_location);
        currentLocation.distanceTo(east_location);
        float destinationToNorth = destinationLocation.distanceTo(north_location);
        destinationLocation.distanceTo(east_location);
        new Location("Nearest Point");

        if (currentToNorth > destinationToNorth) {
            directToBkk = true;

            String all_polygon_str = "12.944547,100.908626|12.975616,100.983682|13.125175,100.984944|13.325796,100.990346|13.355289,101.034441|13.415426,101.046857|13.562227,100.989439|13.570373,100.949384|13.711588,100.819324|13.729216,100.736991";
            String[] all_polygon_str_arr = all_polygon_str.split("\\|");

            Log.d(TAG, "all_polygon_str_arr.len: " + all_polygon_str_arr.length);
            ArrayList<Location> allLocationList = new ArrayList<>();
            for (int i = 0; i < all_polygon_str_arr.length; i++) {
                Log.d(TAG, "x: " + all_polygon_str_arr[i]);

                String[] tmpLatLongLocation = all_polygon_str_arr[i].split(",");
                Location tmpLocation = new Location("First Point");
                tmpLocation.setLatitude(Double.parseDouble(tmpLatLongLocation[0]));
                tmpLocation.setLongitude(Double.parseDouble(tmpLatLongLocation[1]));
                allLocationList.add(tmpLocation);

                float tmpDistance = tmpLocation.distanceTo(currentLocation);
                if (999 > tmpDistance) {

                }
            }
        } else {
            directToBkk = false;
        }

        Log.d(TAG, "Direct to BKK: " + directToBkk);

    }


    /**
     * Puts a plain marker at every plaza in toll_icon_th, titled with its Thai name. googleMap
     * must be ready and initAllToll must already have run.
     */
    private void addTollToMap() {

        String[] tollStr = toll_icon_th.split("\\|");
        for (int i = 0; i < tollStr.length; i++) {
            double markerLat = Double.parseDouble(tollStr[i].split(",")[0]);
            double markerLong = Double.parseDouble(tollStr[i].split(",")[1]);
            LatLng markerlatLng = new LatLng(markerLat, markerLong);
            googleMap.addMarker(new MarkerOptions().position(markerlatLng).title(tollStr[i].split(",")[2]));
        }
    }


}
