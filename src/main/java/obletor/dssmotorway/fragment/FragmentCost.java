/*
 * Shows toll points on a Google map together with a panel that loads a per-vehicle-class toll
 * image for the selected toll. onCreateView wires everything up once, then fetches toll data
 * through TollAPI. The response fills parallel lists in which position i of every list describes
 * the same toll. setUI and setListener then rerun, and markers are placed if the map is already
 * ready; onMapReady places them instead when the data arrived first. The shared index field
 * selects the toll that the three wheel buttons load. It is set from the "id" argument and from
 * marker clicks, and a marker click also sends a log request with the last known coordinates.
 */
package obletor.dssmotorway.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import obletor.dssmotorway.R;
import obletor.dssmotorway.connection.LogAPI;
import obletor.dssmotorway.connection.TollAPI;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCost extends Fragment {

    private String TAG = getClass().getSimpleName();

    private AppPreference appPreference;
    private TollAPI tollAPI;
    private LogAPI logAPI;

    private ProgressBar progressBar;
    private RelativeLayout layoutTollDialog;
    /**
     * Three vehicle-class buttons; whichever is highlighted decides which image list (1, 2 or 3)
     * imgToll loads from.
     */
    private ImageView
            btnFourWheel,
            btnSixWheel,
            btnTenWheel,
            imgToll;

    private MapView mMapView;
    private GoogleMap googleMap;
    private Location myLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Start at 0. They become the default coordinates when neither location permission is granted,
     * or the last known location if one is returned. They are sent with every marker-click log.
     */
    private double myLatitude = 0;
    private double myLongitude = 0;

    /**
     * All lists below are filled in the same order in onTollAPIPostExecuteConcluded, so element i
     * of each describes the same toll; a reader must use one index across all of them.
     */
    private ArrayList<Marker> markerArray;
    private ArrayList<String> tollIDList,
            tollNameList,
            tollImage1List,
            tollImage2List,
            tollImage3List,
            tollLatitudeList,
            tollLongitudeList,
            tollDirectionList,
            tollIconList;
    private ArrayList<Integer> tollTypeList;
    private ArrayList<Integer> tollIconRotateList;
    /**
     * Position into the parallel lists; indexOf yields -1 when the id or title is not found, and
     * get(-1) then throws.
     */
    private int index = 0;

    /**
     * Cached so that a recreated view reuses the same map and lists instead of inflating and
     * fetching again.
     */
    View rootView;
    public static FragmentCost newInstance() {
        return new FragmentCost();
    }

    /**
     * The bundle is expected to carry an "id" that setUI looks up in tollIDList to preselect a
     * toll.
     */
    public static Fragment newInstance(Bundle args) {
        FragmentCost cost = new FragmentCost();
        cost.setArguments(args);
        return cost;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Initialisation runs only on the first call; later calls return the existing view
        // unchanged.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_toll, container, false);
            // Gets the MapView from the XML layout and creates it
            mMapView = (MapView) rootView.findViewById(R.id.mapView);
            // MapView needs its lifecycle forwarded by hand; onCreate here plus the forwarding
            // overrides below keep it in step with the fragment.
            mMapView.onCreate(savedInstanceState);

            mMapView.onResume();

            // Order matters: initValue creates appPreference and the lists that onMapReady and
            // setUI read, and initUI finds the views that setUI and setListener touch, so both
            // must come first.
            initValue();
            initUI(rootView);
            setUI();
            setListener();
            // Last, because its callback fills the lists created in initValue and refreshes views
            // found in initUI.
            connectTollAPI();
        }

        return rootView;
    }

    @Override
    public void onResume(){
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
     * Empties every list so that a fresh response replaces the old data rather than appending
     * duplicates after it.
     */
    private void clearDataList(){
        markerArray.clear();
        tollIDList.clear();
        tollNameList.clear();
        tollImage1List.clear();
        tollImage2List.clear();
        tollImage3List.clear();
        tollTypeList.clear();
        tollLatitudeList.clear();
        tollLongitudeList.clear();
        tollDirectionList.clear();
        tollIconRotateList.clear();
        tollIconList.clear();
    }

    private void initValue(){
        appPreference = new AppPreference(getActivity());

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // Without fine or coarse permission the defaults are used; getLastLocation is still
        // requested below either way.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            myLatitude = MyConfiguration.DEFAULT_LAT;
            myLongitude = MyConfiguration.DEFAULT_LON;
        }
        // Asynchronous; the listener is bound to the activity lifecycle, and a null location
        // leaves the current coordinates in place.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Last known location may be null.
                if (location != null) {
                    myLocation = location;
                    myLatitude = location.getLatitude();
                    myLongitude = location.getLongitude();
                }
            }
        });

        markerArray = new ArrayList<>();
        tollIDList = new ArrayList<>();
        tollNameList= new ArrayList<>();
        tollImage1List= new ArrayList<>();
        tollImage2List= new ArrayList<>();
        tollImage3List= new ArrayList<>();
        tollTypeList= new ArrayList<>();
        tollLatitudeList= new ArrayList<>();
        tollLongitudeList= new ArrayList<>();
        tollDirectionList = new ArrayList<>();
        tollIconRotateList = new ArrayList<>();
        tollIconList = new ArrayList<>();
    }

    private void initUI(View rootView){
        progressBar = rootView.findViewById(R.id.progressBar);
        layoutTollDialog = rootView.findViewById(R.id.layoutTollDialog);
        btnFourWheel = rootView.findViewById(R.id.btnFourWheel);
        btnSixWheel = rootView.findViewById(R.id.btnSixWheel);
        btnTenWheel = rootView.findViewById(R.id.btnTenWheel);
        imgToll = rootView.findViewById(R.id.imgToll);

        // The map arrives asynchronously and may be ready before or after the toll response, which
        // is why both paths call setMapMarker.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                Log.d(TAG, "onMapReady");
                // Tolls that arrived before the map was ready get their markers now.
                if (!tollIDList.isEmpty()) {
                    setMapMarker();
                }

                // Without either permission the callback stops here, so the my-location layer,
                // traffic and the initial camera move are skipped, although markers may already
                // have been added above.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }

                googleMap.setMyLocationEnabled(true);
                googleMap.setTrafficEnabled(true);

                // The camera always opens on the configured default point and zoom, not on the
                // device location.
                LatLng currentLocation = new LatLng(MyConfiguration.DEFAULT_LAT, MyConfiguration.DEFAULT_LON);
                CameraPosition currentPlace = new CameraPosition.Builder()
                        .target(currentLocation).zoom(MyConfiguration.DEFAULT_ZOOM).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
            }
        });
    }

    /**
     * On the first call from onCreateView the lists are still empty, so index becomes -1 and
     * tollImage1List.get(-1) throws. The catch swallows it, leaving the panel visible with the
     * four-wheel button highlighted and no image. With no arguments, as from newInstance(),
     * getString on the null bundle throws right away, so only the unselected button images are
     * applied. The call after the response resolves the id properly.
     */
    private void setUI(){
        try {
            setDefaultImageButton();

            Bundle arguments = getArguments();
            String id    = arguments.getString("id");

            // The wheel buttons read this field too.
            index = tollIDList.indexOf(id);

            layoutTollDialog.setVisibility(View.VISIBLE);

            // Any language value other than "en" is treated as "th". The image URL is
            // TOLL_PREFIX_IMAGE + language + "/" + file name, for example prefix + "en/" + the
            // toll_image_1 value of the selected toll.
            String language = "en";
            if(appPreference.getLanguage().equals("en")){
                btnFourWheel.setImageResource(R.mipmap.toll_4wheel_click_en);
                language = "en";
            }else{
                btnFourWheel.setImageResource(R.mipmap.toll_four_wheel_01);
                language = "th";
            }
            Glide.with(getActivity())
                    .load(MyConfiguration.TOLL_PREFIX_IMAGE+language+"/"+tollImage1List.get(index))
                    .apply(new RequestOptions()
                            .fitCenterTransform()
                            .placeholder(R.drawable.ic_launcher_foreground)
                            .error(R.drawable.ic_launcher_background)
                            .priority(Priority.HIGH)
                    ).into(imgToll);
        }catch (Exception e){ }
    }

    /**
     * Each button resets all three to their unselected images, highlights itself and loads from
     * its own list at the index read at click time, so it follows later marker clicks. Calling
     * this again after the response replaces the earlier listeners.
     */
    private void setListener(){
        btnFourWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultImageButton();
                String language = "en";
                if(appPreference.getLanguage().equals("en")){
                    btnFourWheel.setImageResource(R.mipmap.toll_4wheel_click_en);
                    language = "en";
                }else{
                    btnFourWheel.setImageResource(R.mipmap.toll_four_wheel_01);
                    language = "th";
                }
                Glide.with(getActivity())
                        .load(MyConfiguration.TOLL_PREFIX_IMAGE+language+"/"+tollImage1List.get(index))
                        .apply(new RequestOptions()
                                .fitCenterTransform()
                                .placeholder(R.mipmap.toll_bg_01)
                                .error(R.mipmap.toll_bg_01)
                                .priority(Priority.HIGH)
                        ).into(imgToll);
            }
        });

        btnSixWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultImageButton();
                String language = "en";
                if(appPreference.getLanguage().equals("en")){
                    btnSixWheel.setImageResource(R.mipmap.toll_truck_click_en);
                    language = "en";
                }else{
                    btnSixWheel.setImageResource(R.mipmap.toll_six_wheel_01);
                    language = "th";
                }
                Glide.with(getActivity())
                        .load(MyConfiguration.TOLL_PREFIX_IMAGE+language+"/"+tollImage2List.get(index))
                        .apply(new RequestOptions()
                                .fitCenterTransform()
                                .placeholder(R.mipmap.toll_bg_01)
                                .error(R.mipmap.toll_bg_01)
                                .priority(Priority.HIGH)
                        ).into(imgToll);
            }
        });

        btnTenWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultImageButton();
                String language = "en";
                if(appPreference.getLanguage().equals("en")){
                    btnTenWheel.setImageResource(R.mipmap.toll_truck10_click_en);
                    language = "en";
                }else{
                    btnTenWheel.setImageResource(R.mipmap.toll_ten_wheel_01);
                    language = "th";
                }
                Glide.with(getActivity())
                        .load(MyConfiguration.TOLL_PREFIX_IMAGE+language+"/"+tollImage3List.get(index))
                        .apply(new RequestOptions()
                                .fitCenterTransform()
                                .placeholder(R.mipmap.toll_bg_01)
                                .error(R.mipmap.toll_bg_01)
                                .priority(Priority.HIGH)
                        ).into(imgToll);
            }
        });
    }

    /**
     * Image set depends on language: the "_unclick_en" variants for "en", the "_02" variants
     * otherwise.
     */
    private void setDefaultImageButton(){
        if(appPreference.getLanguage().equals("en")){
            btnFourWheel.setImageResource(R.mipmap.toll_4wheel_unclick_en);
            btnSixWheel.setImageResource(R.mipmap.toll_truck_unclick_en);
            btnTenWheel.setImageResource(R.mipmap.toll_truck10_unclick_en);
        }else{
            btnFourWheel.setImageResource(R.mipmap.toll_four_wheel_02);
            btnSixWheel.setImageResource(R.mipmap.toll_six_wheel_02);
            btnTenWheel.setImageResource(R.mipmap.toll_ten_wheel_02);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the "result" extra; a null intent throws inside the try and is ignored.
        try {
            Log.d(TAG, "data: "+data.getStringExtra("result"));
        }catch (Exception e){ }
    }

    private void connectTollAPI(){
        tollAPI = new TollAPI();
        tollAPI.setListener(new TollAPI.TollAPIListener() {
            @Override
            public void onTollAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTollAPIPostExecuteConcluded(String result) {
                // The progress bar is hidden before parsing, so it disappears even when the
                // response cannot be parsed.
                progressBar.setVisibility(View.GONE);

                try {
                    // Cleared first, so on a JSONException the lists keep only the entries added
                    // before the throw, and the UI refresh below still runs.
                    clearDataList();

                    // Expects an object with a "data" array of toll objects. Missing string keys
                    // become empty strings through optString, and missing int keys become 0
                    // through optInt.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray arr = jsonObject.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++)
                    {
                        tollIDList.add(arr.optJSONObject(i).optString("toll_id"));
                        tollNameList.add(arr.optJSONObject(i).optString("toll_name"));
                        tollImage1List.add(arr.optJSONObject(i).optString("toll_image_1"));
                        tollImage2List.add(arr.optJSONObject(i).optString("toll_image_2"));
                        tollImage3List.add(arr.optJSONObject(i).optString("toll_image_3"));
                        tollTypeList.add(arr.optJSONObject(i).optInt("toll_type"));
                        tollLatitudeList.add(arr.optJSONObject(i).optString("toll_lat"));
                        tollLongitudeList.add(arr.optJSONObject(i).optString("toll_long"));
                        tollDirectionList.add(arr.optJSONObject(i).optString("toll_direction"));
                        tollIconRotateList.add(arr.optJSONObject(i).optInt("toll_icon_rotate"));
                        tollIconList.add(arr.optJSONObject(i).optString("toll_icon"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

                // Rerun now that the lists are filled, so the "id" argument can resolve to a real
                // index and the buttons see the loaded data.
                setUI();
                setListener();
                // isAdded avoids resources of a detached fragment; a null map means onMapReady
                // will place the markers once it arrives.
                if (isAdded() && googleMap != null) {
                    setMapMarker();
                }
            }
        });
        tollAPI.execute("");
    }

    private void setMapMarker(){
        // One 48×48 pixel icon is decoded and scaled once and shared by every marker.
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.poi_toll);
        getMarkerIconFromDrawable(getResources().getDrawable(R.mipmap.btn1));
        Bitmap scaledMarker = Bitmap.createScaledBitmap(bitmap, 48, 48, false);
        for (int i=0; i<tollIDList.size(); i++) {
            // Coordinates are stored as strings, so each must parse as a double; an empty value
            // from a missing key makes parseDouble throw NumberFormatException.
            LatLng latLng = new LatLng(Double.parseDouble(tollLatitudeList.get(i)), Double.parseDouble(tollLongitudeList.get(i)));
            String title = tollNameList.get(i);

            // Anchor is a fraction of the icon size and marks the icon point placed on the
            // coordinate: rotate 1 gives bottom-centre (0.5, 1.0), 2 gives top-centre, 3 gives
            // top-left, and anything else, including 0 for a missing key, gives top-right (1.0,
            // 0.0). For the 48-pixel icon, (0.5, 1.0) puts the point 24 px right and 48 px down
            // from the icon's corner.
            if(tollIconRotateList.get(i)==1){
                anchorX = 0.5f;
                anchorY = 1.0f;
            }else if(tollIconRotateList.get(i)==2){
                anchorX = 0.5f;
                anchorY = 0.0f;
            }else if(tollIconRotateList.get(i)==3){
                anchorX = 0f;
                anchorY = 0.0f;
            }else{
                anchorX = 1.0f;
                anchorY = 0.0f;
            }

            // flat(true) keeps the icon lying on the map surface so it turns and tilts with the
            // map.
            markerArray.add(googleMap.addMarker(new MarkerOptions()
                    .title(title)
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(scaledMarker))
                    .flat(true)
                    .anchor(anchorX, anchorY)
            ));

            googleMap.setTrafficEnabled(true);

            Log.d(TAG, "latitude: "+tollLatitudeList.get(i));
            Log.d(TAG, "longitude: "+tollLongitudeList.get(i));
        }

        // After placing the markers the camera animates back to the default point and zoom.
        LatLng currentLocation = new LatLng(MyConfiguration.DEFAULT_LAT, MyConfiguration.DEFAULT_LON);
        CameraPosition currentPlace = new CameraPosition.Builder()
                .target(currentLocation).zoom(MyConfiguration.DEFAULT_ZOOM).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));

        // Marker clicks depend on titles being toll names: indexOf returns the first match, so two
        // tolls with the same name both open the first one. Returning false keeps the map's
        // default click behaviour of centring and showing the info window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                setDefaultImageButton();
                index = tollNameList.indexOf(marker.getTitle());
                String language = "en";
                if(appPreference.getLanguage().equals("en")){
                    btnFourWheel.setImageResource(R.mipmap.toll_4wheel_click_en);
                    language = "en";
                }else{
                    btnFourWheel.setImageResource(R.mipmap.toll_four_wheel_01);
                    language = "th";
                }
                layoutTollDialog.setVisibility(View.VISIBLE);
                Glide.with(getActivity())
                        .load(MyConfiguration.TOLL_PREFIX_IMAGE+language+"/"+tollImage1List.get(index))
                        .apply(new RequestOptions()
                                .fitCenterTransform()
                                .placeholder(R.drawable.ic_launcher_foreground)
                                .error(R.drawable.ic_launcher_background)
                                .priority(Priority.HIGH)
                        ).into(imgToll);

                Log.d(TAG, "myLatitude: "+myLatitude);
                Log.d(TAG, "myLongitude: "+myLongitude);
                // Coordinates are sent as strings, for example "0.0" when permission is granted
                // but no last location was ever returned.
                connectLogAPI(tollIDList.get(index), myLatitude+"", myLongitude+"");

                return false;
            }
        });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Tapping empty map closes the panel and hides the progress bar.
                if(layoutTollDialog.getVisibility()==View.VISIBLE) {
                    layoutTollDialog.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fields rather than locals; each loop iteration in setMapMarker overwrites both before its
     * marker is built.
     */
    float anchorX = 0.0f;
    float anchorY = 0.0f;
    /**
     * Draws the drawable at its intrinsic width and height onto an ARGB_8888 bitmap and wraps that
     * bitmap as a marker icon.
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
     * A new LogAPI is created for every marker click. It carries the toll id, coordinates, the
     * stored token and the LOG_TOLL type, and its result is ignored by the empty listener.
     */
    private void connectLogAPI(String id, String myLatitude, String myLongitude){
        logAPI = new LogAPI();
        logAPI.setID(id);
        logAPI.setLatitude(myLatitude);
        logAPI.setLongitude(myLongitude);
        logAPI.setToken(appPreference.getToken());
        logAPI.setType(MyConfiguration.LOG_TOLL);
        logAPI.setListener(new LogAPI.LogAPIListener() {
            @Override
            public void onLogAPIPreExecuteConcluded() { }

            @Override
            public void onLogAPIPostExecuteConcluded(String result) {

            }
        });
        logAPI.execute("");
    }
}
