/*
 * Lets the user pick a route origin and destination on a map and then opens a routing result
 * screen with both points. The user sets each point from the current device location, from the map
 * centre under an overlay pin, or from a Places autocomplete search. onCreateView builds the view
 * once, then runs initValue, initUI, setListener and updatelanguage in that order, because each
 * step relies on objects the one before it created. The isSelectOrigin flag is set by touching the
 * origin or destination field, and it decides which endpoint the next pick writes. A routing log
 * entry is opened when the view is first built, and its returned id is used in onDestroy to close
 * it.
 */
package obletor.dssmotorway.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import obletor.dssmotorway.HomeV2;
import obletor.dssmotorway.R;
import obletor.dssmotorway.adapter.FragmentRoutingAdapter;
import obletor.dssmotorway.connection.CompleteLogAPI;
import obletor.dssmotorway.connection.LogAPI;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each endpoint is kept in three forms: a LatLng, a separate latitude/longitude pair of doubles,
 * and a display name. The search button reads only the LatLng fields, while swap reads the names
 * and moves all three forms together.
 */
public class FragmentRouting extends Fragment {
    View rootView;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * These fields hold 0.0 until initValue fills them. That happens at once with the configured
     * defaults when location permission is missing. Otherwise it happens later, when the
     * last-location listener fires.
     */
    private double myLatitude = 0.0;
    private double myLongitude = 0.0;
    private Location myLocation;
    private TextView inputOrigin,inputDestination,btnChooseLocation;
    private ProgressBar progressBar;
    private ImageView centerMarker,btnSearch,btnSwap,btnCurrentLocation;
    /**
     * Both fields stay null until a pick writes them. Each pick handler and onActivityResult test
     * both for null before showing the search button.
     */
    private LatLng originLatLng,destinationLatLng;
    LatLng latlong;
    /**
     * Each marker is created on the first pick of its endpoint and moved with setPosition after
     * that. Swap is the exception: it clears the map and builds both markers again.
     */
    private Marker destinationMarker,originMarker;
    private ListView listView;
    private String originName,destinationName;
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 12;
    private MapView mMapView;
    private Marker marker;
    /**
     * startActivityForResult in list row 2 passes this code, and onActivityResult handles only
     * results that carry it.
     */
    int AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * The field is static, so every instance shares it. It stays null until onMapReady runs. Every
     * click handler that adds markers or reads the camera uses it without a null check.
     */
    public static GoogleMap googleMap;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * These lists are created in initValue and emptied by clearDataList. nameList and imageList,
     * created in onCreateView, hold the three list rows shown by the adapter.
     */
    private ArrayList<String> idList,typeList,latitudeList,longitudeList,nameList;
    private ArrayList<Marker> markerArray;
    private ArrayList<Integer> imageList;
    private FragmentRoutingAdapter adapter;
    private LogAPI logAPI;
    /**
     * The field stays empty until the log API replies with an insert_id. onDestroy completes the
     * log only when it is non-empty, then resets it, so the completion is sent at most once per
     * id.
     */
    private String log_insert_id="";
    private String TAG = this.getClass().getSimpleName();
    private int destinationheight = 60;
    private int destinationwidth = 40;
    private int originheight = 60;
    private int originwidth = 60;
    /**
     * The default is true, so a list choice made before either field is touched writes the origin.
     */
    private boolean isSelectOrigin=true;
    private double originLatitude=0.0,originLongitude=0.0;
    private double destinationLatitude=0.0,destinationLongitude=0.0;
    private AppPreference appPreference;

    /**
     * The instance is created without an arguments bundle. All state is built in onCreateView.
     */
    public static FragmentRouting newInstance() {
        FragmentRouting myFragment = new FragmentRouting();
        return myFragment;
    }

    /**
     * The dialog is built and shown on every call, including calls that reuse the view already
     * built. Everything inside the rootView check runs only on the first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(getText(R.string.route_alert_title).toString())
                .setMessage(getText(R.string.route_alert_detail).toString())
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.mipmap.m_traffic_logo_01)
                .show();
        Log.d(TAG,"onCreateView");
        appPreference = new AppPreference(getActivity());
        // Coming back from the back stack gives a fresh onCreateView on the same fragment
        // instance. This check makes that call return the view it already has, instead of creating
        // the map again and opening a second log entry.
        if (rootView == null) {
            // Any stored language other than "en" selects Thai. The locale is applied before the
            // layout is inflated, so strings set in the layout resolve in that language.
            if(appPreference.getLanguage().equals("en")){
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
            }else{
                Locale locale = new Locale("th");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
            }
            nameList = new ArrayList<String>();
            imageList = new ArrayList<Integer>();
            rootView = inflater.inflate(R.layout.fragment_routing, container, false);
            mMapView = (MapView) rootView.findViewById(R.id.mapView);
            // MapView needs its lifecycle calls forwarded by hand. onCreate must come before
            // getMapAsync in initUI, and the same view's onResume, onPause, onDestroy and
            // onLowMemory are forwarded below.
            mMapView.onCreate(savedInstanceState);
            // This finds the view with id 1 inside the map view and moves to its parent. It then
            // takes that parent's child with id 2 and changes its layout rules, so the child is
            // pinned to the parent's bottom edge.
            final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)
                    ((View) mMapView.findViewById(Integer.parseInt("1")).getParent())
                            .findViewById(Integer.parseInt("2"))
                            .getLayoutParams();
            // Clearing the bottom rule and adding it back leaves ALIGN_PARENT_BOTTOM set to TRUE.
            // setMargins takes pixels, so this gives 8 px on the left and 8 px at the bottom.
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(8,0,0,8);
            mMapView.onResume();
            // The order matters. initUI reads mMapView, which was set above. setListener attaches
            // to views found by initUI. updatelanguage uses the adapter and listView that initUI
            // created.
            initValue();
            initUI(rootView);
            setUI();
            setListener();
            connectBannerAPI();
            updatelanguage();
            // The id "-" and the coordinates are sent as they stand at this moment. With
            // permission granted the coordinates may still be 0.0, because the last location
            // arrives later through a listener.
            connectLogAPI_Routing("-",""+myLatitude,""+myLongitude,appPreference.getName());
            ((HomeV2) getActivity()).setFragmentRefreshListener(new HomeV2.FragmentRefreshListener() {
                @Override
                public void onRefresh() {
                    // This method will be triggered from the Activity
                    Log.d(TAG,"Routing Update");
                    updatelanguage();
                }
            });
        }
        // This runs on every onCreateView, reused views included. The search button then appears
        // only after a pick sets it visible again.
        btnSearch.setVisibility(View.GONE);
        return rootView;
    }
    /**
     * The getContext check skips the whole update once the fragment is detached. Both branches add
     * the same three resources; they differ only in which locale is applied before getText
     * resolves the strings. Row order 0, 1, 2 (current location, choose from map, search) must
     * match the switch in the list click handler.
     */
    public void updatelanguage(){
        Log.d(TAG,"Language Routing "+appPreference.getLanguage());
        if(getContext() != null){
            nameList.clear();
            imageList.clear();
            if(appPreference.getLanguage().equals("en")){
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
                nameList.add(getText(R.string.routing_txt_current_location).toString());
                nameList.add(getText(R.string.routing_txt_choose_from_map).toString());
                nameList.add(getText(R.string.routing_txt_search).toString());
            }else{
                Locale locale = new Locale("th");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
                nameList.add(getText(R.string.routing_txt_current_location).toString());
                nameList.add(getText(R.string.routing_txt_choose_from_map).toString());
                nameList.add(getText(R.string.routing_txt_search).toString());
            }
            imageList.add(R.mipmap.origin);
            imageList.add(R.mipmap.destination2);
            imageList.add(R.mipmap.search);
            adapter.setNameList(nameList);
            adapter.setImageList(imageList);
            // Setting the adapter again and invalidating the views makes rows already on screen
            // show the new labels right away.
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.invalidateViews();
            inputOrigin.setHint(R.string.routing_origin_label);
            inputDestination.setHint(R.string.routing_destination_label);
        }
    }
    /**
     * This applies the process default locale, last set by onCreateView or updatelanguage, back
     * onto the context's resources. The fragment then keeps its language if the resources changed
     * while it was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
        Locale locale = Locale.getDefault();
        Locale.setDefault(locale);
        Configuration configuration = getContext().getResources().getConfiguration();
        configuration.locale = locale;
        getContext().getResources().updateConfiguration(configuration, getContext().getResources().getDisplayMetrics());
        // This second onResume keeps the map running when the fragment comes back. The first, in
        // onCreateView, starts the map as soon as it is built.
        mMapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
        mMapView.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The completion call happens only when the earlier log request returned an id. Resetting
        // the field stops a repeat call with the same id.
        if(!log_insert_id.equals("")) {
            connectCompleteLogAPI(log_insert_id);
            log_insert_id = "";
        }
        mMapView.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
    /**
     * Clearing markerArray only drops the list's references, and the markers stay on the map.
     * nameList and imageList are not touched here.
     */
    private void clearDataList() {
        markerArray.clear();
        idList.clear();
        latitudeList.clear();
        longitudeList.clear();
        typeList.clear();
    }
    /**
     * ADJUST_PAN makes the window pan, not resize, when the keyboard opens. The permission check
     * counts as denied only when both fine and coarse location are missing; then the configured
     * default coordinates are used.
     */
    private void initValue(){
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            myLatitude = MyConfiguration.DEFAULT_LAT;
            myLongitude = MyConfiguration.DEFAULT_LON;
        }else{
            // The listener is tied to the activity, so it is dropped when the activity stops. A
            // null last location leaves the coordinates at 0.0.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Last known location can be null.
                            if (location != null) {
                                myLocation = location;
                                myLatitude = location.getLatitude();
                                myLongitude = location.getLongitude();
                            }
                        }
                    });
        }
        // These lists must exist before clearDataList is called, because it clears them without
        // null checks.
        markerArray = new ArrayList<>();
        idList = new ArrayList<>();
        latitudeList = new ArrayList<>();
        longitudeList = new ArrayList<>();
        typeList = new ArrayList<>();
    }
    /**
     * This binds the views and creates the adapter that updatelanguage fills. It also hides the
     * centre pin, which stays hidden until list row 1 is chosen.
     */
    private void initUI(View root){
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        inputOrigin = (TextView) root.findViewById(R.id.inputOrigin);
        inputDestination = (TextView) root.findViewById(R.id.inputDestination);
        listView = (ListView) root.findViewById(R.id.listView);
        adapter = new FragmentRoutingAdapter(getActivity());
        btnChooseLocation = (TextView) root.findViewById(R.id.btnChooseLocation);
        centerMarker = (ImageView) root.findViewById(R.id.centerMarker);
        btnSearch = (ImageView) root.findViewById(R.id.btnSearch);
        btnSwap = (ImageView) root.findViewById(R.id.imgSwap);
        btnCurrentLocation = (ImageView) root.findViewById(R.id.imgArrow);
        centerMarker.setVisibility(View.GONE);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // The map is stored and the camera is moved to the default position before the
                // permission check. The map is therefore placed even when the early return below
                // skips the my-location layer and traffic.
                googleMap = mMap;
                LatLng location = new LatLng(MyConfiguration.DEFAULT_LAT, MyConfiguration.DEFAULT_LON);
                CameraPosition camPos = new CameraPosition.Builder()
                        .target(location)
                        .zoom(MyConfiguration.DEFAULT_ZOOM)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
                Log.d(TAG,"onMapReady");
                // Without fine or coarse permission the callback stops here. The my-location dot
                // and traffic stay off until the view is built again.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                googleMap.setTrafficEnabled(true);

                LatLng location1 = new LatLng(MyConfiguration.DEFAULT_LAT, MyConfiguration.DEFAULT_LON);
                CameraPosition camPos1 = new CameraPosition.Builder()
                        .target(location1)
                        .zoom(MyConfiguration.DEFAULT_ZOOM)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos1));

                googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                    }
                });
            }
        });
    }
    private void setUI(){}
    /**
     * Both touch listeners return false, so the touch still reaches the field for focus and
     * typing. They record which endpoint is being edited and show the list of three input modes.
     */
    private void setListener(){
        inputOrigin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isSelectOrigin=true;
                listView.setVisibility(View.VISIBLE);
                return false;
            }
        });
        inputDestination.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isSelectOrigin=false;
                listView.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Adding event listener for when clicking on the list item.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Log.d(TAG, "Click from list");
                btnChooseLocation.setVisibility(View.GONE);
                centerMarker.setVisibility(View.GONE);
                switch (position){
                    case 0:
                        // requestPermissions returns at once, so the check below sees the state
                        // from before the user answers. Without permission this branch stores only
                        // the default coordinates and leaves the fields, markers and list
                        // unchanged.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                        Log.d(TAG, "PASS");
                        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            myLatitude = MyConfiguration.DEFAULT_LAT;
                            myLongitude = MyConfiguration.DEFAULT_LON;
                        }else{
                            mFusedLocationClient.getLastLocation()
                                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                                        @Override
                                        public void onSuccess(Location location) {
                                            // Last known location can be null.
                                            if (location != null) {
                                                myLocation = location;
                                                myLatitude = location.getLatitude();
                                                myLongitude = location.getLongitude();
                                                listView.setVisibility(View.GONE);
                                                btnSearch.setVisibility(View.VISIBLE);
                                                hideKeyboard(getActivity());
                                                if(!isSelectOrigin) {
                                                    destinationLatitude = myLocation.getLatitude();
                                                    destinationLongitude = myLocation.getLongitude();
                                                    destinationLatLng = new LatLng(destinationLatitude, destinationLongitude);
                                                    Log.d(TAG, "Destination GET LOCATION " + originLatitude + "," + originLongitude);
                                                    inputDestination.setText(getText(R.string.routing_txt_current_location).toString());
                                                    destinationName = getText(R.string.routing_txt_current_location).toString();
                                                    if (destinationMarker == null) {
                                                        // The destination marker uses the default anchor.
                                                        // The origin marker below is anchored at its centre
                                                        // (0.5, 0.5), so its icon sits centred on the point.
                                                        destinationMarker = googleMap.addMarker(new MarkerOptions().position(destinationLatLng).title(getText(R.string.routing_txt_current_location).toString()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.destination2)));
                                                    } else {
                                                        destinationMarker.setPosition(destinationLatLng);
                                                        destinationLatitude = destinationLatLng.latitude;
                                                        destinationLongitude = destinationLatLng.longitude;
                                                    }
                                                    // For zooming automatically to the location of the marker
                                                    CameraPosition camPos = new CameraPosition.Builder()
                                                            .target(new LatLng(destinationLatitude, destinationLongitude))
                                                            .zoom(MyConfiguration.DEFAULT_ZOOM)
                                                            .build();
                                                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
                                                }else{
                                                    // The origin branch mirrors the destination branch.
                                                    // It sets all three forms of the origin plus the
                                                    // field text, then centres the camera on it at the
                                                    // default zoom.
                                                    originLatitude = myLocation.getLatitude();
                                                    originLongitude = myLocation.getLongitude();
                                                    originLatLng = new LatLng(originLatitude, originLongitude);
                                                    Log.d(TAG, "Destination GET LOCATION " + originLatitude + "," + originLongitude);
                                                    inputOrigin.setText(getText(R.string.routing_txt_current_location).toString());
                                                    originName = getText(R.string.routing_txt_current_location).toString();
                                                    if (originMarker == null) {
                                                        originMarker = googleMap.addMarker(new MarkerOptions().position(originLatLng).title(getText(R.string.routing_txt_current_location).toString()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.origin)).anchor(0.5f, 0.5f));
                                                    } else {
                                                        originMarker.setPosition(originLatLng);
                                                        originLatitude = originLatLng.latitude;
                                                        originLongitude = originLatLng.longitude;
                                                    }
                                                    // For zooming automatically to the location of the marker
                                                    CameraPosition camPos = new CameraPosition.Builder()
                                                            .target(new LatLng(originLatitude, originLongitude))
                                                            .zoom(MyConfiguration.DEFAULT_ZOOM)
                                                            .build();
                                                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
                                                }
                                            }
                                        }
                                    });
                        }
                        break;
                    // No coordinates are stored here. The point is read from the camera target
                    // when btnChooseLocation is pressed, so the user first pans the map under the
                    // centre pin.
                    case 1:
                        listView.setVisibility(View.GONE);
                        hideKeyboard(getActivity());
                        btnChooseLocation.setVisibility(View.VISIBLE);
                        centerMarker.setVisibility(View.VISIBLE);
                        btnSearch.setVisibility(View.GONE);
                        break;
                    // The Places client is set up only once per process, and isInitialized guards
                    // any later call.
                    case 2:
                        Log.d(TAG, "Place Search start");
                        if (!Places.isInitialized()) {
                            Places.initialize(getContext(), "YOUR_PLACES_API_KEY");
                        }
                        // Only NAME and LAT_LNG are requested, and those are the only Place fields
                        // onActivityResult reads.
                        List<Place.Field> fields = Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG);
                        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(getContext());
                        // The result comes back through onActivityResult. The list and pick
                        // controls are hidden at once, so a cancelled search leaves the fields as
                        // they were.
                        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
                        listView.setVisibility(View.GONE);
                        btnChooseLocation.setVisibility(View.GONE);
                        centerMarker.setVisibility(View.GONE);

                        break;
                }
            }
        });
        btnChooseLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera target is the map centre, which is the point under the overlay pin.
                // Panning to 13.75, 100.50 and pressing the button stores that pair for the
                // endpoint chosen by isSelectOrigin.
                CameraPosition cameraPosition = googleMap.getCameraPosition();
                LatLng center = cameraPosition.target;
                if(isSelectOrigin) {
                    // The field shows the choose-from-map label, not a place name. originName is
                    // not set here.
                    inputOrigin.setText(getText(R.string.routing_txt_choose_from_map).toString());
                    originLatLng = center;
                    if (originMarker == null) {
                        BitmapDescriptor smallMarkerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.origin);
                        originMarker = googleMap.addMarker(new MarkerOptions().position(originLatLng).title("Marker Title").snippet("Marker Description").icon(smallMarkerIcon));
                        originLatitude = originLatLng.latitude;
                        originLongitude = originLatLng.longitude;
                    } else {
                        originMarker.setPosition(originLatLng);
                        originLatitude = originLatLng.latitude;
                        originLongitude = originLatLng.longitude;
                    }
                }else{
                    inputDestination.setText(getText(R.string.routing_txt_choose_from_map).toString());
                    destinationLatLng = center;
                    if (destinationMarker == null) {
                        BitmapDescriptor smallMarkerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.destination2);
                        destinationMarker = googleMap.addMarker(new MarkerOptions().position(destinationLatLng).title("Marker Title").snippet("Marker Description").icon(smallMarkerIcon));
                        destinationLatitude = destinationLatLng.latitude;
                        destinationLongitude = destinationLatLng.longitude;
                    } else {
                        destinationMarker.setPosition(destinationLatLng);
                        destinationLatitude = destinationLatLng.latitude;
                        destinationLongitude = destinationLatLng.longitude;
                    }
                }
                centerMarker.setVisibility(View.GONE);
                btnChooseLocation.setVisibility(View.GONE);
                // The search button shows only once both LatLng fields are set, whichever way each
                // one was picked.
                if(originLatLng != null && destinationLatLng != null) {
                    btnSearch.setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "lat: " + center.latitude + ", lng: " + center.longitude);
            }
        });
        btnSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names are written only by the current-location and search paths. An endpoint
                // picked only from the map keeps a null name, and the swap does nothing.
                if(originName != null && !originName.equals("") && destinationName != null && !destinationName.equals("")) {
                    // clear removes every marker from the map. That is why both markers are built
                    // again with addMarker below instead of being moved with setPosition.
                    googleMap.clear();
                    // The destination values are copied to temporaries before the origin
                    // overwrites them. Each endpoint then takes the other's coordinates, name and
                    // LatLng, and a new marker is drawn with its own role's icon.
                    double tmpLat = destinationLatitude;
                    double tmpLong= destinationLongitude;
                    String tmpName = destinationName;
                    LatLng tmpLatLng =destinationLatLng;
                    destinationLatitude = originLatitude;
                    destinationLongitude = originLongitude;
                    destinationName = originName;
                    destinationLatLng = originLatLng;
                    destinationMarker = googleMap.addMarker(new MarkerOptions().position(destinationLatLng).title(destinationName).icon(BitmapDescriptorFactory.fromResource(R.mipmap.destination2)));
                    originLatitude = tmpLat;
                    originLongitude = tmpLong;
                    originName = tmpName;
                    originLatLng = tmpLatLng;
                    originMarker = googleMap.addMarker(new MarkerOptions().position(originLatLng).title(originName).icon(BitmapDescriptorFactory.fromResource(R.mipmap.origin)));
                    // The displayed texts are swapped separately, because they can differ from the
                    // stored names, for example the search prefix set in onActivityResult.
                    CharSequence tmpText = inputOrigin.getText();
                    inputOrigin.setText(inputDestination.getText());
                    inputDestination.setText(tmpText);
                }
            }
        });
        // This button always writes the origin, whatever isSelectOrigin holds. Its success path
        // matches the origin branch of list row 0.
        btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                Log.d(TAG, "PASS");
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                // When both permissions are missing, a dialog explains the need and its OK button
                // requests fine location again. The list is hidden in that case too.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.location_permissiosfsn_title)
                            .setMessage(R.string.location_permission_body)
                            .setPositiveButton(R.string.location_permission_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                                }
                            })
                            .create();
                    alertDialog.show();
                    listView.setVisibility(View.GONE);
                }else {
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // Last known location can be null.
                                    if (location != null) {
                                        myLocation = location;
                                        myLatitude = location.getLatitude();
                                        myLongitude = location.getLongitude();
                                        listView.setVisibility(View.GONE);
                                        btnSearch.setVisibility(View.VISIBLE);
                                        hideKeyboard(getActivity());
                                        originLatitude = myLocation.getLatitude();
                                        originLongitude = myLocation.getLongitude();
                                        originLatLng = new LatLng(originLatitude, originLongitude);
                                        Log.d(TAG, "Destination GET LOCATION " + originLatitude + "," + originLongitude);
                                        inputOrigin.setText(getText(R.string.routing_txt_current_location).toString());
                                        originName = getText(R.string.routing_txt_current_location).toString();
                                        if (originMarker == null) {
                                            originMarker = googleMap.addMarker(new MarkerOptions().position(originLatLng).title(getText(R.string.routing_txt_current_location).toString()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.origin)).anchor(0.5f, 0.5f));
                                        } else {
                                            originMarker.setPosition(originLatLng);
                                            originLatitude = originLatLng.latitude;
                                            originLongitude = originLatLng.longitude;
                                        }
                                        // For zooming automatically to the location of the marker
                                        CameraPosition camPos = new CameraPosition.Builder()
                                                .target(new LatLng(originLatitude, originLongitude))
                                                .zoom(MyConfiguration.DEFAULT_ZOOM)
                                                .build();
                                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
                                    }
                                }
                            });
                }
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A latitude of exactly 0 counts as unset, so an endpoint on the equator is
                // refused along with a null one. For example, origin 13.7, 100.5 and destination
                // 14.0, 100.6 pass the check.
                if(originLatLng != null && destinationLatLng != null && originLatLng.latitude != 0 && destinationLatLng.latitude != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("originLatitude", originLatLng.latitude);
                    bundle.putDouble("originLongitude", originLatLng.longitude);
                    bundle.putDouble("destinationLatitude", destinationLatLng.latitude);
                    bundle.putDouble("destinationLongitude", destinationLatLng.longitude);
                    bundle.putString("originName", originName);
                    bundle.putString("destinationName", destinationName);
                    // The four coordinates and two names go to the result fragment under these
                    // exact keys. Names from map picks can be null.
                    displayFragment(FragmentRoutingResult.newInstance(bundle));
                }
            }
        });
    }
    /**
     * This adds a default-icon marker at each endpoint whose name passes its check. Only the last
     * marker added stays referenced in the marker field.
     */
    public void drawMarker(){
        if(originName != "") {
            marker = googleMap.addMarker(new MarkerOptions().position(originLatLng).title("Marker Title").snippet("Marker Description"));
        }
        if(destinationName != "") {
            marker = googleMap.addMarker(new MarkerOptions().position(destinationLatLng).title("Marker Title").snippet("Marker Description"));
        }
    }
    /**
     * The new fragment is added over frame_layout, not swapped in, so this fragment stays
     * underneath with its view. The back stack entry is named after the class, and Back pops it to
     * show this screen again.
     */
    public void displayFragment(Fragment nextFragment){
        Log.d(TAG, "Select Fragment Tag: "+nextFragment.getClass().getSimpleName());
        String tag = nextFragment.getClass().getSimpleName();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frame_layout, nextFragment);
        transaction.addToBackStack(tag);
        transaction.commit();
    }
    /**
     * The marker moves in a straight line over 500 ms. At elapsed 250 ms, t is 0.5 and the marker
     * sits halfway between the start and the target. The start point is converted to screen pixels
     * and back through the current projection.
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
                // Frames are posted every 16 ms while t is below 1. The frame where t reaches 1 or
                // more is the last one, and it applies hideMarker to the marker's visibility.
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
     * The method is static and needs an attached activity, because the IME service and the focused
     * view come from it. The flag 0 asks for no extra hide conditions.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only results carrying AUTOCOMPLETE_REQUEST_CODE are handled. A cancelled search matches
     * neither branch and leaves every field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == AUTOCOMPLETE_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.d(TAG, "Place: start");
                Log.d(TAG, "Place: " + place.getName() + ", " + place.getId());
                Log.d(TAG, "Destination GET LOCATION " + originLatitude + "," + originLongitude);

                // The search result writes the endpoint chosen by isSelectOrigin at the time the
                // search started. The field shows the search label, a space, and the place name,
                // while the stored name is the bare place name.
                if (isSelectOrigin) {
                    originLatLng = place.getLatLng();
                    originLatitude = place.getLatLng().latitude;
                    originLongitude = place.getLatLng().longitude;
                    inputOrigin.setText(getText(R.string.routing_txt_search_txt).toString() + " " + place.getName());
                    originName = place.getName();
                    if (originMarker == null) {
                        originMarker = googleMap.addMarker(new MarkerOptions().position(originLatLng).title(getText(R.string.routing_txt_search).toString()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.origin)));
                    } else {
                        originMarker.setPosition(originLatLng);
                        originLatitude = originLatLng.latitude;
                        originLongitude = originLatLng.longitude;
                    }
                } else {
                    destinationLatLng = place.getLatLng();
                    destinationLatitude = place.getLatLng().latitude;
                    destinationLongitude = place.getLatLng().longitude;
                    inputDestination.setText(getText(R.string.routing_txt_search_txt).toString() + " " + place.getName());
                    destinationName = place.getName();
                    if (destinationMarker == null) {
                        destinationMarker = googleMap.addMarker(new MarkerOptions().position(destinationLatLng).title(getText(R.string.routing_txt_search).toString()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.destination2)));
                    } else {
                        destinationMarker.setPosition(destinationLatLng);
                        destinationLatitude = destinationLatLng.latitude;
                        destinationLongitude = destinationLatLng.longitude;
                    }
                }
                // As with map picks, the search button appears only once both endpoints have a
                // LatLng.
                if(originLatLng != null && destinationLatLng != null) {
                    btnSearch.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // An error result carries a Status instead of a Place, and only its message is
                // logged.
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, "" + status.getStatusMessage());
            }
        }
    }
    /**
     * This builds a routing-type log request with the given id, coordinates, name and the stored
     * token. The response's insert_id is kept in log_insert_id and in preferences for the
     * onDestroy completion call.
     */
    private void connectLogAPI_Routing(String id,String latitude,String longitude,String action_name){
        logAPI = new LogAPI();
        logAPI.setID(id);
        logAPI.setLatitude(latitude);
        logAPI.setLongitude(longitude);
        logAPI.setName(action_name);
        logAPI.setToken(appPreference.getToken());
        logAPI.setType(MyConfiguration.LOG_ROUTING);
        logAPI.setListener(new LogAPI.LogAPIListener() {
            @Override
            public void onLogAPIPreExecuteConcluded() {
            }
            @Override
            public void onLogAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "LOGAPI res " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    log_insert_id = json.getString("insert_id");
                    appPreference.setMobileAppLogID(log_insert_id);
                    Log.d(TAG,"LOGAPI_id "+log_insert_id);
                } catch (JSONException e) {
                    Log.e(TAG, "unexpected JSON exception", e);
                }
            }
        });
        logAPI.execute("");
    }
    /**
     * This sends the stored log id for completion. The response is only logged and leaves the
     * fragment's state unchanged.
     */
    private void connectCompleteLogAPI(String log_id){
        CompleteLogAPI completeLogAPI = new CompleteLogAPI();
        completeLogAPI.setLogID(log_id);
        completeLogAPI.setListener(new CompleteLogAPI.CompleteLogAPIListener() {
            @Override
            public void onCompleteLogAPIPreExecuteConcluded() {
            }
            @Override
            public void onCompleteLogAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "COMPLETELOGAPI res " + result);
            }
        });
        completeLogAPI.execute("");
    }
    private void connectBannerAPI() {
    }
}
