/*
 * Shows a map of highway cameras, incidents, travel-time signs, statistics points and toll plazas,
 * and opens a detail panel when a marker is tapped. A background thread posts to the camera
 * endpoint and refills many parallel lists, where position i of each list describes item i. A
 * main-thread Handler then rebuilds the panels and markers from those lists. Each marker's string
 * tag routes a tap to one panel, and opening a panel sends a view log whose returned id is
 * completed when the panel closes. Favorite camera titles persist in a private comma-separated
 * file, and filter choices persist in AppPreference.
 */
package obletor.dssmotorway.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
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
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import obletor.dssmotorway.HomeV2;
import obletor.dssmotorway.R;
import obletor.dssmotorway.StatView;
import obletor.dssmotorway.VideoFullScreen;
import obletor.dssmotorway.chat.DefaultMessagesActivity;
import obletor.dssmotorway.connection.CCTVAPI;
import obletor.dssmotorway.connection.CompleteLogAPI;
import obletor.dssmotorway.connection.LogAPI;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;
import obletor.dssmotorway.utils.StatData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All data lives in fields shared between the main thread and the worker threads started by
 * sendPostCCTV and sendPostStat. Those threads write the lists, and the Handlers and click
 * listeners read them once a message has arrived.
 */
public class FragmentCCTV extends Fragment {
    private String TAG = getClass().getSimpleName();

    /**
     * Holds the filter state. getCCTVSelect "1" means all cameras and "2" means favorites only.
     * getOtherSelect "1" selects incidents, "2" travel-time signs, "3" statistics and "4" tolls,
     * matching the visibility checks in setMapMarker.
     */
    private AppPreference appPreference;
    /**
     * Kept after the first inflation, so later onCreateView calls return the same tree without
     * repeating setup or network loading.
     */
    View rootView;
    private MapView mMapView;
    private VideoView cctvVideoView,cctvVideoView2;
    private MediaController mediaController;
    private RelativeLayout layoutCCTVDialog,layoutTollDialog,layoutVMSDialog, layoutStatDialog, layoutIncidentDialog;
    private ImageView btnClose,btnFullscreen,btnFavorite,incidentView, btnClose2,btnIncidentChat;
    private ImageView btnFourWheel, btnSixWheel, btnTenWheel,imgToll, btnClose3;
    private ImageView btnClose4,all_camera ,favorite_camera;
    private ImageView incident_iconlist, stat_iconlist, traveltime_iconlist, toll_iconlist;
    private TextView bilplink1,bilplink2,bilplink3,txtVMSTitle,txtVMSKMTitle
            ,bilplink_data1,bilplink_data2,bilplink_data3;
    private TextView txtStatTitle, txtStatKmTitle;
    private TextView Stat0, Stat_data0, Stat_data1, Stat_data2, Stat_data3, Stat4, Stat5, Stat_data4,Stat_data5;
    private TextView txtIncidentTitle, txtIncidentDescription;
    private TextView txtCCTVName,txtCCTVDescription;
    private ProgressBar progressBar;
    private LogAPI logAPI;
    /**
     * Id returned by the most recent view log; an empty string means no log is open. Each close
     * path passes it to connectCompleteLogAPI and then resets it to empty, so one id is completed
     * once.
     */
    private String log_insert_id = "";
    /**
     * Start at 0. They take the configured default when neither location permission is granted, or
     * the last known location once it arrives. They are sent as text with every view log.
     */
    private double myLatitude = 0, myLongitude = 0;
    private CCTVAPI cctvAPI;
    private CCTVAPI statAPI;
    private FusedLocationProviderClient mFusedLocationClient;
    private Location myLocation;
    /**
     * Toll data is kept in two overlapping sets filled in the same response loop.
     * tollIconRotateList holds optInt values (0 when missing) and sets the toll marker count,
     * while toll_lat and toll_lon give the marker positions.
     */
    private ArrayList<Integer> tollTypeList, tollIconRotateList;
    private ArrayList<String> tollIDList, tollNameList, tollImage1List,tollImage2List,tollImage3List,tollLatitudeList
            , tollLongitudeList,tollDirectionList,tollIconList;
    /**
     * Static, so every instance of this fragment shares it. It is assigned in onMapReady, and
     * setMapMarker uses it on the assumption that the map callback has already run.
     */
    public static GoogleMap googleMap;
    /**
     * Markers grouped by layer so the filter sheet can toggle visibility without rebuilding. A
     * favorite camera sits in both markerArray and fav_markerArray.
     */
    private ArrayList<Marker> markerArray,fav_markerArray,incident_markerArray,vms_markerArray,stat_markerArray,toll_markerArray;
    /**
     * Camera fields from the server, aligned by position: entry i of titleList, urlList,
     * latitudeList and the others all describe the same camera. fav_status at the same position
     * says whether that title appears in the favorites file.
     */
    private ArrayList<String> informationIDList,eventIDList, latitudeList,longitudeList,
            viewPointList,viewPointList_th,viewPointList_en,labelList,urlList,routeList,directionList,
            viewList,kmList,iconIDList,iconTypeList,imageList,descriptionList,timeList,iconURLList;
    private ArrayList<String> titleList,titleIncidentList,eventIDIncidentList;
    private ArrayList<Boolean> fav_status;
    /**
     * Incident fields aligned by position like the camera lists. accident_title is also the marker
     * title used to find an incident on tap.
     */
    private ArrayList<String> accident_id,accident_title,accident_content,accident_icon_url,accident_icon,accident_timeopen
    ,accident_route,accident_plus,accident_direction,accident_km,accident_lat,accident_lon,accident_img;
    /**
     * Travel-time sign fields aligned by position. vms_title joins name and km and is the lookup
     * key used when a sign marker is tapped.
     */
    private ArrayList<String> vms_id,vms_title,vms_name,vms_km,vms_time,vms_lon,vms_lat,vms_bl1,vms_bl2,vms_bl3,
            vms_bltime1,vms_bltime2,vms_bltime3;
    /**
     * stat_id, stat_title, stat_lat, stat_lon and stat_icon come from the camera response, one
     * entry per statistics point. The detail lists such as stat_sumvolumn and stat_between are
     * refilled by sendPostStat for a single point and read at position 0.
     */
    private ArrayList<String> stat_id,stat_name,stat_title,stat_direction,stat_km,stat_volumn_time
            ,stat_speed_time,stat_rate_image,stat_freq_image,stat_sumvolumn,stat_hrvolumn,stat_predicsum
            ,stat_predichr,stat_trafficvolumn,stat_averagespeed,stat_los,stat_incidentfreq,stat_incidentrate
            ,stat_lat,stat_lon,stat_icon,stat_speed_per_hr,stat_between;
    private ArrayList<String> toll_id,toll_title,toll_lat,toll_lon,toll_icon;
    /**
     * Last tapped marker. The favorite button changes this marker's icon and tag.
     */
    private Marker cctvactive_marker;
    private Display display;
    private SensorManager sensorManager;
    /**
     * Position of the last tapped toll in the toll lists, read by the vehicle-type buttons. It
     * starts at 0, so those buttons use the first toll until a toll marker is tapped.
     */
    private int index = 0;
    /**
     * between_val holds the last parsed between text and decides whether sendPostStat opens
     * StatView. stat_pvolume holds predict_daily from the last parsed statistics entry.
     */
    private String username, roomname, roomid,between_val,stat_pvolume;
    /**
     * URL of the stream currently in the camera panel; the full-screen button passes it on.
     */
    private String currentVideo;
    /**
     * Anchor fractions reused by the marker loops, where (0,0) is the icon's top-left corner and
     * (1,1) its bottom-right corner.
     */
    float anchorX=0,anchorY =0;

    public static FragmentCCTV newInstance() {
        return new FragmentCCTV();
    }

    /**
     * The bundle may carry an id string. setUI looks it up in eventIDList to open that camera's
     * panel once data has loaded.
     */
    public static Fragment newInstance(Bundle arguments) {
        FragmentCCTV fragment = new FragmentCCTV();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");

        // Full setup runs only on the first inflation, and the order matters. initValue creates
        // the preference object and lists that initUI, setUI and setListener touch. fabcontrol
        // binds the filter icons that the refresh block below reads.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cctv, container, false);
            mMapView = rootView.findViewById(R.id.mapView);
            // MapView needs the host lifecycle forwarded to it. onCreate and onResume are called
            // here at once, and the overrides below pass on later pause, resume, destroy and
            // low-memory events.
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();
            between_val="";
            initValue();
            initUI(rootView);
            setUI();
            setListener();
            // Starts the background load. Its Handler calls setUI, setListener and setMapMarker
            // again once data is in, so the earlier calls above run against empty lists.
            connectCCTVAPI();

            fabcontrol();

            //Refresh CCTV
            ((HomeV2) getActivity()).setFragmentRefreshListener(new HomeV2.FragmentRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs when the host activity fires its refresh listener; updatecctv reloads all
                // data and rebuilds the markers.
                Log.d(TAG, "Update CCTV after login2");
                updatecctv();
            }
            });
        }

        Log.d(TAG, "Update Data");
        // Re-syncs the filter sheet icons with the saved preferences on every onCreateView,
        // including when rootView is reused. For example, getCCTVSelect "2" shows the favorites
        // icon as active. A getOtherSelect value outside 1 to 4 leaves the layer icons as they
        // are.
        if(appPreference.getCCTVSelect().equals("1") ){
            all_camera.setImageResource(R.mipmap.all_cctv_selected);
            favorite_camera.setImageResource(R.mipmap.fav_camera_noactive);
        }else{
            all_camera.setImageResource(R.mipmap.camera_noactive);
            favorite_camera.setImageResource(R.mipmap.fav_camera_active);
        }

        if(appPreference.getOtherSelect().equals("1")){
            incident_iconlist.setImageResource(R.mipmap.accident_active);
            stat_iconlist.setImageResource(R.mipmap.stat_noactive);
            traveltime_iconlist.setImageResource(R.mipmap.time_noactive);
            toll_iconlist.setImageResource(R.mipmap.toll_noactive);
        }else if(appPreference.getOtherSelect().equals("2")){
            incident_iconlist.setImageResource(R.mipmap.accident_noactive);
            stat_iconlist.setImageResource(R.mipmap.stat_noactive);
            traveltime_iconlist.setImageResource(R.mipmap.time_active);
            toll_iconlist.setImageResource(R.mipmap.toll_noactive);
        }else if(appPreference.getOtherSelect().equals("3")){
            incident_iconlist.setImageResource(R.mipmap.accident_noactive);
            stat_iconlist.setImageResource(R.mipmap.stat_active);
            traveltime_iconlist.setImageResource(R.mipmap.time_noactive);
            toll_iconlist.setImageResource(R.mipmap.toll_noactive);
        }else if(appPreference.getOtherSelect().equals("4")){
            incident_iconlist.setImageResource(R.mipmap.accident_noactive);
            stat_iconlist.setImageResource(R.mipmap.stat_noactive);
            traveltime_iconlist.setImageResource(R.mipmap.time_noactive);
            toll_iconlist.setImageResource(R.mipmap.toll_active);
        }

        return rootView;
    }
    /**
     * Builds the filter bottom sheet once and wires the floating button to show it. Each layer
     * icon's state is read back by comparing its drawable's constant state with the inactive
     * resource, so the icon image itself stores the toggle state.
     */
    private void fabcontrol(){
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_filter, null);

        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        all_camera = (ImageView) view.findViewById(R.id.all_camera_icon);
        favorite_camera  = (ImageView) view.findViewById(R.id.favorite_camera);
        incident_iconlist = (ImageView) view.findViewById(R.id.incident_iconlist);
        stat_iconlist  = (ImageView) view.findViewById(R.id.stat_iconlist);
        traveltime_iconlist = (ImageView) view.findViewById(R.id.traveltime_iconlist);
        toll_iconlist = (ImageView) view.findViewById(R.id.toll_iconlist);

        // Switching from favorites to all makes every camera marker visible. markerArray already
        // holds the favorites, so nothing else has to change. A click while already in mode 1 only
        // rewrites the preference.
        all_camera.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (appPreference.getCCTVSelect().equals("2")){
                    all_camera.setImageResource(R.mipmap.all_cctv_selected);
                    favorite_camera.setImageResource(R.mipmap.fav_camera_noactive);
                    for(int i = 0; i < markerArray.size(); i++) {
                        markerArray.get(i).setVisible(true);
                    }
                }
                appPreference.setCCTVSelect("1");
            }
        });
        // Hides every camera in markerArray, then re-shows those also held in fav_markerArray,
        // which leaves only favorites visible.
        favorite_camera.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (appPreference.getCCTVSelect().equals("1")){
                    favorite_camera.setImageResource(R.mipmap.fav_camera_active);
                    all_camera.setImageResource(R.mipmap.all_cctv);
                    for(int i = 0; i < markerArray.size(); i++) {
                        markerArray.get(i).setVisible(false);
                    }
                    for(int i = 0; i < fav_markerArray.size(); i++) {
                        fav_markerArray.get(i).setVisible(true);
                    }
                }
                appPreference.setCCTVSelect("2");
            }
        });

        // When incidents were inactive, this makes them the only visible layer and dims the other
        // three icons; when they were active, it hides them. The preference is set to 1 in both
        // cases, so the next setMapMarker rebuild shows incidents again.
        incident_iconlist.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(incident_iconlist.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.accident_noactive).getConstantState()) {
                    incident_iconlist.setImageResource(R.mipmap.accident_active);
                    stat_iconlist.setImageResource(R.mipmap.stat_noactive);
                    traveltime_iconlist.setImageResource(R.mipmap.time_noactive);
                    toll_iconlist.setImageResource(R.mipmap.toll_noactive);
                    for(int i = 0; i < incident_markerArray.size(); i++) {
                        incident_markerArray.get(i).setVisible(true);
                    }
                    for(int i = 0; i < vms_markerArray.size(); i++) {
                        vms_markerArray.get(i).setVisible(false);
                    }
                    for(int i = 0; i < stat_markerArray.size(); i++) {
                        stat_markerArray.get(i).setVisible(false);
                    }
                    for(int i = 0; i < toll_markerArray.size(); i++) {
                        toll_markerArray.get(i).setVisible(false);
                    }
                }else{
                    incident_iconlist.setImageResource(R.mipmap.accident_noactive);
                    for(int i = 0; i < incident_markerArray.size(); i++) {
                        incident_markerArray.get(i).setVisible(false);
                    }
                }
                appPreference.setOtherSelect("1");
            }
        });
        // Same toggle for statistics markers. The preference is set to 3 whether the click turned
        // the layer on or off.
        stat_iconlist.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(stat_iconlist.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.stat_noactive).getConstantState()) {
                    incident_iconlist.setImageResource(R.mipmap.accident_noactive);
                    stat_iconlist.setImageResource(R.mipmap.stat_active);
                    traveltime_iconlist.setImageResource(R.mipmap.time_noactive);
                    toll_iconlist.setImageResource(R.mipmap.toll_noactive);
                    for(int i = 0; i < incident_markerArray.size(); i++) {
                        incident_markerArray.get(i).setVisible(false);
                    }
                    for(int i = 0; i < vms_markerArray.size(); i++) {
                        vms_markerArray.get(i).setVisible(false);
                    }
                    for(int i = 0; i < stat_markerArray.size(); i++) {
                        stat_markerArray.get(i).setVisible(true);
                    }
                    for(int i = 0; i < toll_markerArray.size(); i++) {
                        toll_markerArray.get(i).setVisible(false);
                    }
                }else{
                    stat_iconlist.setImageResource(R.mipmap.stat_noactive);
                    for(int i = 0; i < stat_markerArray.size(); i++) {
                        stat_markerArray.get(i).setVisible(false);
                    }
                }
                appPreference.setOtherSelect("3");
            }
        });
        // Same toggle for travel-time sign markers, which are held in vms_markerArray. The
        // preference is set to 2 in both cases.
        traveltime_iconlist.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(traveltime_iconlist.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.time_noactive).getConstantState()) {
                    incident_iconlist.setImageResource(R.mipmap.accident_noactive);
                    stat_iconlist.setImageResource(R.mipmap.stat_noactive);
                    traveltime_iconlist.setImageResource(R.mipmap.time_active);
                    toll_iconlist.setImageResource(R.mipmap.toll_noactive);
                    for(int i = 0; i < incident_markerArray.size(); i++) {
                        incident_markerArray.get(i).setVisible(false);
                    }
                    for(int i = 0; i < vms_markerArray.size(); i++) {
                        vms_markerArray.get(i).setVisible(true);
                    }
                    for(int i = 0; i < stat_markerArray.size(); i++) {
                        stat_markerArray.get(i).setVisible(false);
                    }
                    for(int i = 0; i < toll_markerArray.size(); i++) {
                        toll_markerArray.get(i).setVisible(false);
                    }
                }else{
                    traveltime_iconlist.setImageResource(R.mipmap.time_noactive);
                    for(int i = 0; i < vms_markerArray.size(); i++) {
                        vms_markerArray.get(i).setVisible(false);
                    }
                }
                appPreference.setOtherSelect("2");
            }
        });
        // Same toggle for toll markers. The preference is set to 4 in both cases, and setMapMarker
        // reads that value to decide toll visibility.
        toll_iconlist.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(toll_iconlist.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.toll_noactive).getConstantState()) {
                    incident_iconlist.setImageResource(R.mipmap.accident_noactive);
                    stat_iconlist.setImageResource(R.mipmap.stat_noactive);
                    traveltime_iconlist.setImageResource(R.mipmap.time_noactive);
                    toll_iconlist.setImageResource(R.mipmap.toll_active);
                    for(int i = 0; i < incident_markerArray.size(); i++) {
                        incident_markerArray.get(i).setVisible(false);
                    }
                    for(int i = 0; i < vms_markerArray.size(); i++) {
                        vms_markerArray.get(i).setVisible(false);
                    }
                    for(int i = 0; i < stat_markerArray.size(); i++) {
                        stat_markerArray.get(i).setVisible(false);
                    }
                    for(int i = 0; i < toll_markerArray.size(); i++) {
                        toll_markerArray.get(i).setVisible(true);
                    }
                }else{
                    toll_iconlist.setImageResource(R.mipmap.toll_noactive);
                    for(int i = 0; i < toll_markerArray.size(); i++) {
                        toll_markerArray.get(i).setVisible(false);
                    }
                }
                appPreference.setOtherSelect("4");
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener(){

            @Override
            public void onShow(DialogInterface dialog){
            }

        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialog){
            }
        });

        BottomSheetBehavior.BottomSheetCallback bottomBehavior = new
                BottomSheetBehavior.BottomSheetCallback(){
                    @Override
                    public void onStateChanged(View bottomSheet, int newState){
                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset){
                    }
                };

        // The floating button lives in rootView, not in the sheet, so rootView must be inflated
        // before fabcontrol runs.
        ImageView fab = (ImageView) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.show();
            }
        });
    }

    /**
     * Reloads data through connectCCTVAPI. Only an exception thrown while starting the request
     * reaches the catch, which opens DefaultMessagesActivity. Failures inside the worker thread
     * are handled there and never reach this method.
     */
    public void updatecctv(){
        try{
            connectCCTVAPI();
            Log.d(TAG, "Update CCTV after login1");
        }catch(Exception e){
            startActivity(new Intent(getActivity(), DefaultMessagesActivity.class));
        }
    }

    /**
     * These lifecycle callbacks are passed on to mMapView, which needs them to start, pause and
     * release the map.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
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
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
    /**
     * Empties every data and marker list before a fresh response is parsed, so stale items cannot
     * shift positions in the parallel lists. It runs on the worker thread. The markers stay on the
     * map until setMapMarker calls googleMap.clear.
     */
    private void clearDataList(){
        this.tollIDList.clear();
        this.tollNameList.clear();
        this.tollImage1List.clear();
        this.tollImage2List.clear();
        this.tollImage3List.clear();
        this.tollTypeList.clear();
        this.tollLatitudeList.clear();
        this.tollLongitudeList.clear();
        this.tollDirectionList.clear();
        this.tollIconRotateList.clear();
        this.tollIconList.clear();
        this.markerArray.clear();
        this.fav_markerArray.clear();
        this.incident_markerArray.clear();
        this.vms_markerArray.clear();
        this.stat_markerArray.clear();
        this.toll_markerArray.clear();
        this.informationIDList.clear();
        this.eventIDIncidentList.clear();
        this.titleIncidentList.clear();
        this.eventIDList.clear();
        this.latitudeList.clear();
        this.longitudeList.clear();
        this.titleList.clear();
        this.viewPointList.clear();
        this.viewPointList_th.clear();
        this.viewPointList_en.clear();
        this.labelList.clear();
        this.urlList.clear();
        this.routeList.clear();
        this.directionList.clear();
        this.viewList.clear();
        this.kmList.clear();
        this.iconIDList.clear();
        this.iconTypeList.clear();
        this.imageList.clear();
        this.descriptionList.clear();
        this.timeList.clear();
        this.iconURLList.clear();
        this.fav_status.clear();
        this.accident_id.clear();
        this.accident_content.clear();
        this.accident_direction.clear();
        this.accident_icon.clear();
        this.accident_icon_url.clear();
        this.accident_img.clear();
        this.accident_km.clear();
        this.accident_lat.clear();
        this.accident_lon.clear();
        this.accident_route.clear();
        this.accident_timeopen.clear();
        this.accident_title.clear();
        this.accident_plus.clear();
        this.vms_id.clear();
        this.vms_name.clear();
        this.vms_time.clear();
        this.vms_lon.clear();
        this.vms_lat.clear();
        this.vms_km.clear();
        this.vms_bl1.clear();
        this.vms_bl2.clear();
        this.vms_bl3.clear();
        this.vms_bltime1.clear();
        this.vms_bltime2.clear();
        this.vms_bltime3.clear();
        this.vms_title.clear();
        this.toll_id.clear();
        this.toll_title.clear();
        this.stat_id.clear();
        this.stat_title.clear();
        this.stat_name.clear();
        this.stat_direction.clear();
        this.stat_km.clear();
        this.stat_volumn_time.clear();
        this.stat_speed_time.clear();
        this.stat_rate_image.clear();
        this.stat_freq_image.clear();
        this.stat_sumvolumn.clear();
        this.stat_hrvolumn.clear();
        this.stat_trafficvolumn.clear();
        this.stat_averagespeed.clear();
        this.stat_los.clear();
        this.stat_incidentfreq.clear();
        this.stat_incidentrate.clear();
        this.stat_lat.clear();
        this.stat_lon.clear();
        this.stat_icon.clear();
        this.stat_speed_per_hr.clear();
        this.stat_between.clear();
        this.toll_lat.clear();
        this.toll_lon.clear();
        this.toll_icon.clear();
    }
    private void initValue() {
        appPreference = new AppPreference(getActivity());

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // Without either location permission, the fixed default coordinates are used. Otherwise
        // the last known location is requested asynchronously. The fields keep their earlier
        // values until the callback runs, and also when it delivers null.
        if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.myLatitude = MyConfiguration.DEFAULT_LAT;
            this.myLongitude = MyConfiguration.DEFAULT_LON;
        }else{
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                myLocation = location;
                                myLatitude = location.getLatitude();
                                myLongitude = location.getLongitude();
                            }
                        }
                    });
        }

        // Every list starts empty here; clearDataList later empties the same lists before each
        // reload refills them.
        this.tollIDList = new ArrayList<>();
        this.tollNameList = new ArrayList<>();
        this.tollImage1List = new ArrayList<>();
        this.tollImage2List = new ArrayList<>();
        this.tollImage3List = new ArrayList<>();
        this.tollTypeList = new ArrayList<>();
        this.tollLatitudeList = new ArrayList<>();
        this.tollLongitudeList = new ArrayList<>();
        this.tollDirectionList = new ArrayList<>();
        this.tollIconRotateList = new ArrayList<>();
        this.tollIconList = new ArrayList<>();
        this.markerArray = new ArrayList<>();
        this.fav_markerArray = new ArrayList<>();
        this.incident_markerArray = new ArrayList<>();
        this.vms_markerArray = new ArrayList<>();
        this.stat_markerArray = new ArrayList<>();
        this.toll_markerArray = new ArrayList<>();
        this.informationIDList = new ArrayList<>();
        this.eventIDList = new ArrayList<>();
        this.latitudeList = new ArrayList<>();
        this.longitudeList = new ArrayList<>();
        this.titleList = new ArrayList<>();
        this.titleIncidentList = new ArrayList<>();
        this.eventIDIncidentList = new ArrayList<>();
        this.viewPointList = new ArrayList<>();
        this.viewPointList_th = new ArrayList<>();
        this.viewPointList_en = new ArrayList<>();
        this.labelList = new ArrayList<>();
        this.urlList = new ArrayList<>();
        this.routeList = new ArrayList<>();
        this.directionList = new ArrayList<>();
        this.viewList = new ArrayList<>();
        this.kmList = new ArrayList<>();
        this.iconIDList = new ArrayList<>();
        this.iconTypeList = new ArrayList<>();
        this.imageList = new ArrayList<>();
        this.descriptionList = new ArrayList<>();
        this.timeList = new ArrayList<>();
        this.iconURLList = new ArrayList<>();
        this.fav_status = new ArrayList<>();
        this.accident_id = new ArrayList<>();
        this.accident_content = new ArrayList<>();
        this.accident_direction = new ArrayList<>();
        this.accident_icon = new ArrayList<>();
        this.accident_icon_url = new ArrayList<>();
        this.accident_img = new ArrayList<>();
        this.accident_km = new ArrayList<>();
        this.accident_lat = new ArrayList<>();
        this.accident_lon = new ArrayList<>();
        this.accident_route = new ArrayList<>();
        this.accident_timeopen = new ArrayList<>();
        this.accident_title = new ArrayList<>();
        this.accident_plus = new ArrayList<>();
        this.vms_id = new ArrayList<>();
        this.vms_title = new ArrayList<>();
        this.vms_name = new ArrayList<>();
        this.vms_time = new ArrayList<>();
        this.vms_lon = new ArrayList<>();
        this.vms_lat = new ArrayList<>();
        this.vms_km = new ArrayList<>();
        this.vms_bl1 = new ArrayList<>();
        this.vms_bl2 = new ArrayList<>();
        this.vms_bl3 = new ArrayList<>();
        this.vms_bltime1 = new ArrayList<>();
        this.vms_bltime2 = new ArrayList<>();
        this.vms_bltime3 = new ArrayList<>();
        this.toll_id = new ArrayList<>();
        this.stat_id = new ArrayList<>();
        this.stat_name = new ArrayList<>();
        this.stat_title = new ArrayList<>();
        this.toll_title = new ArrayList<>();
        this.stat_direction = new ArrayList<>();
        this.stat_km = new ArrayList<>();
        this.stat_volumn_time = new ArrayList<>();
        this.stat_speed_time = new ArrayList<>();
        this.stat_rate_image = new ArrayList<>();
        this.stat_freq_image = new ArrayList<>();
        this.stat_sumvolumn = new ArrayList<>();
        this.stat_hrvolumn = new ArrayList<>();
        this.stat_predicsum = new ArrayList<>();
        this.stat_predichr = new ArrayList<>();
        this.stat_trafficvolumn = new ArrayList<>();
        this.stat_averagespeed = new ArrayList<>();
        this.stat_los = new ArrayList<>();
        this.stat_incidentfreq = new ArrayList<>();
        this.stat_incidentrate = new ArrayList<>();
        this.stat_lat = new ArrayList<>();
        this.stat_lon = new ArrayList<>();
        this.stat_icon = new ArrayList<>();
        this.stat_speed_per_hr = new ArrayList<>();
        this.stat_between = new ArrayList<>();
        this.toll_lat = new ArrayList<>();
        this.toll_lon = new ArrayList<>();
        this.toll_icon = new ArrayList<>();


    }

    private void initUI(View rootView) {
        // Binds the panel views from rootView. Each panel is a RelativeLayout switched between
        // GONE and VISIBLE rather than a separate dialog window.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);


        // CCTV Dialog
        layoutCCTVDialog = (RelativeLayout) rootView.findViewById(R.id.layoutCCTVDialog);

        //Toll Dialog
        layoutTollDialog = (RelativeLayout) rootView.findViewById(R.id.layoutTollDialog);
        btnFourWheel = (ImageView) rootView.findViewById(R.id.btnFourWheel);
        btnSixWheel = (ImageView) rootView.findViewById(R.id.btnSixWheel);
        btnTenWheel = (ImageView) rootView.findViewById(R.id.btnTenWheel);
        imgToll = (ImageView) rootView.findViewById(R.id.imgToll);

        //CCTV Dialog
        btnClose = (ImageView) rootView.findViewById(R.id.btnClose);
        btnFullscreen = (ImageView) rootView.findViewById(R.id.btnFullscreen);
        btnFavorite = (ImageView) rootView.findViewById(R.id.btnFavorite);
        txtCCTVName = (TextView) rootView.findViewById(R.id.txtCCTVName);
        txtCCTVDescription = (TextView) rootView.findViewById(R.id.txtCCTVDescription);
        cctvVideoView = (VideoView) rootView.findViewById(R.id.cctvVideoView);

        //Incident Dialog
        layoutIncidentDialog = (RelativeLayout) rootView.findViewById(R.id.layoutIncidentDialog);
        btnClose2 = (ImageView) rootView.findViewById(R.id.btnClose2);
        incidentView = (ImageView) rootView.findViewById(R.id.incidentView);
        txtIncidentTitle = (TextView) rootView.findViewById(R.id.txtIncidentTitle);
        btnIncidentChat = (ImageView) rootView.findViewById(R.id.btnIncidentChat);
        txtIncidentDescription = (TextView) rootView.findViewById(R.id.txtIncidentDescription);

        //VMS Dialog
        layoutVMSDialog= (RelativeLayout) rootView.findViewById(R.id.layoutVMSDialog);
        btnClose3 = (ImageView) rootView.findViewById(R.id.btnClose3);
        txtVMSTitle = (TextView)rootView.findViewById(R.id.txtVmsTitle);
        txtVMSKMTitle = (TextView)rootView.findViewById(R.id.txtVmsKmTitle);
        bilplink1 = (TextView) rootView.findViewById(R.id.bilplink1);
        bilplink_data1 = (TextView) rootView.findViewById(R.id.bilplink_data1);
        bilplink2 = (TextView) rootView.findViewById(R.id.bilplink2);
        bilplink_data2 = (TextView) rootView.findViewById(R.id.bilplink_data2);
        bilplink3 = (TextView) rootView.findViewById(R.id.bilplink3);
        bilplink_data3 = (TextView) rootView.findViewById(R.id.bilplink_data3);

        //Stat Dialog
        layoutStatDialog= (RelativeLayout) rootView.findViewById(R.id.layoutStatDialog);
        btnClose4 = (ImageView) rootView.findViewById(R.id.btnClose4);
        txtStatTitle = (TextView)rootView.findViewById(R.id.txtStatTitle);
        txtStatKmTitle = (TextView)rootView.findViewById(R.id.txtStatKmTitle);
        Stat0 = (TextView)rootView.findViewById(R.id.Stat0);
        Stat_data0 = (TextView)rootView.findViewById(R.id.Stat_data0);
        Stat_data1 = (TextView)rootView.findViewById(R.id.Stat_data1);
        Stat_data2 = (TextView)rootView.findViewById(R.id.Stat_data2);
        Stat_data3 = (TextView)rootView.findViewById(R.id.Stat_data3);
        Stat4 = (TextView)rootView.findViewById(R.id.Stat4);
        Stat5 = (TextView)rootView.findViewById(R.id.Stat5);
        Stat_data4 = (TextView)rootView.findViewById(R.id.Stat_data4);
        Stat_data5 = (TextView)rootView.findViewById(R.id.Stat_data5);

        // The map loads asynchronously. Until onMapReady runs, googleMap is unassigned and
        // setMapMarker has no map to add markers to.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                Log.d(TAG,"onMapReady");
                // Without either location permission the callback returns early, skipping the
                // location dot, traffic layer, button move and first camera move. setMapMarker
                // still turns traffic on and animates the camera later.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }else {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.setTrafficEnabled(true);

                    // Finds a view inside the MapView's own hierarchy by numeric id. It then
                    // repositions that view with RelativeLayout rules and top and right margins of
                    // 180 pixels.
                    View locationButton = ((View) mMapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                    // move the my-location button to the top
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    rlp.setMargins(0, 180, 180, 0);

                    // Centers on the configured default position at the configured zoom.
                    // moveCamera jumps there without animation.
                    LatLng defaultPosition = new LatLng(MyConfiguration.DEFAULT_LAT, MyConfiguration.DEFAULT_LON);

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(defaultPosition).zoom(MyConfiguration.DEFAULT_ZOOM).build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        });
    }

    /**
     * Opens the camera panel for the id passed in the fragment arguments. It runs before data
     * exists and again after each load. With empty lists or no matching id, indexOf gives -1, the
     * get call throws, and the empty catch swallows it, so the panel stays hidden. A null
     * arguments bundle ends the same way.
     */
    private void setUI() {
        try {
            int eventIndex;
            String eventID = this.getArguments().getString("id");
            eventIndex = this.eventIDList.indexOf(eventID);

            this.layoutCCTVDialog.setVisibility(View.GONE);

            // Completes any open view log before switching cameras, so the earlier log is not left
            // open.
            if(!this.log_insert_id.equals("")){
                connectCompleteLogAPI(this.log_insert_id);
                this.log_insert_id = "";
            }

            this.currentVideo = this.urlList.get(eventIndex);
            this.cctvVideoView.setVideoPath(this.currentVideo);
            this.cctvVideoView.start();
            this.txtCCTVName.setText(this.titleList.get(eventIndex));
            // Chooses the English viewpoint when the saved language is en; any other value shows
            // the Thai viewpoint.
            if(appPreference.getLanguage().equals("en")){
                this.txtCCTVDescription.setText(getText(R.string.cctv_dialog_txt_description).toString() + " " +
                        this.viewPointList_en.get(eventIndex));
            }else{
                this.txtCCTVDescription.setText(getText(R.string.cctv_dialog_txt_description).toString() + " " +
                        this.viewPointList_th.get(eventIndex));
            }
            this.layoutCCTVDialog.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Registers the panel button handlers. It runs again after each load, and setOnClickListener
     * replaces the earlier listener, so handlers do not pile up. The context captured here is used
     * for the favorites file.
     */
    private void setListener() {

        Context context = getContext();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback before hiding the panel so the stream does not keep running
                // behind the map. It then completes the open log and clears the id.
                if(cctvVideoView.isPlaying()) {
                    cctvVideoView.stopPlayback();
                }
                layoutCCTVDialog.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                if(!log_insert_id.equals("")){
                    connectCompleteLogAPI(log_insert_id);
                    log_insert_id = "";
                }

            }
        });

        btnFullscreen.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current stream URL to the full-screen activity in the url
                        // extra. It hides the panel and completes the open log before the activity
                        // starts.
                        Intent i = new Intent(getActivity(), VideoFullScreen.class);
                        i.putExtra("url", currentVideo);
                        Log.d(TAG, "URL "+ currentVideo );
                        layoutCCTVDialog.setVisibility(View.GONE);
                        if(!log_insert_id.equals("")){
                            connectCompleteLogAPI(log_insert_id);
                            log_insert_id = "";
                        }
                        getActivity().startActivity(i);
                    }
                }
        );

        btnFavorite.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The star drawable is the favorite flag, and the plain star means not yet
                        // a favorite. Adding appends the shown title to the comma-separated file,
                        // so A plus B gives A,B, and an empty file gives just B. The marker's icon
                        // and tag switch to favorite, so the next tap takes the fav_cctv branch.
                        if(btnFavorite.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.star).getConstantState()) {
                            String temp_txt = readFromFile(context);
                            if (!temp_txt.equals("")) {
                                temp_txt += "," + txtCCTVName.getText();
                            } else {
                                temp_txt += txtCCTVName.getText();
                            }
                            writeToFile(temp_txt, context);
                            Log.e("Fav cctv", "File write : " + temp_txt);
                            btnFavorite.setImageResource(R.mipmap.star_yellow);

                            Bitmap fav_pic = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.fav_camera_road);
                            Bitmap fav_pic_outter = Bitmap.createScaledBitmap(fav_pic, 48, 48, false);


                            cctvactive_marker.setTag("fav_cctv");
                            cctvactive_marker.setIcon(BitmapDescriptorFactory.fromBitmap(fav_pic_outter));
                            fav_markerArray.add(cctvactive_marker);

                        }else{
                            // Removal splits the file on commas, drops the entry equal to the
                            // shown name and joins the rest with commas, so A,B minus B gives A.
                            // The marker gets the plain camera icon and tag back. It leaves
                            // fav_markerArray but stays in markerArray.
                            String temp_txt = readFromFile(context);
                            String[] temp_arr = temp_txt.split(",");
                            List<String> cctv_list = new ArrayList<String>(Arrays.asList(temp_arr));
                            Log.e( "CCTV LIST",  cctv_list.get(0));
                            cctv_list.remove(txtCCTVName.getText());
                            String fav_txt = String.join(",", cctv_list);

                            Log.e("before write", fav_txt);
                            writeToFile(fav_txt, context);
                            btnFavorite.setImageResource(R.mipmap.star);
                            Log.e("Unfav cctv", "File write : " + fav_txt);
                            Bitmap cctv_pic = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.poi_cctv);
                            Bitmap cctv_pic_outter = Bitmap.createScaledBitmap(cctv_pic, 48, 48, false);

                            cctvactive_marker.setTag("cctv");
                            cctvactive_marker.setIcon(BitmapDescriptorFactory.fromBitmap(cctv_pic_outter));
                            fav_markerArray.remove(cctvactive_marker);
                        }

                    }
                }
        );

        // Room name, room id and username were stored when the incident marker was tapped, so the
        // chat opens for that incident.
        btnIncidentChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getContext(), DefaultMessagesActivity.class);
                i.putExtra("roomname", roomname);
                i.putExtra("roomid", roomid);
                i.putExtra("username", username);

                startActivity(i);

            }
        });

        // The incident, travel-time and statistics close buttons each complete the open log, clear
        // the id, and hide their panel and the spinner.
        btnClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!log_insert_id.equals("")){
                    Log.d(TAG,"MAP click delete");
                    connectCompleteLogAPI(log_insert_id);
                    log_insert_id = "";
                }
                layoutIncidentDialog.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

            }
        });

        btnClose3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!log_insert_id.equals("")){
                    Log.d(TAG,"MAP click delete");
                    connectCompleteLogAPI(log_insert_id);
                    log_insert_id = "";
                }
                layoutVMSDialog.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

            }
        });

        btnClose4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!log_insert_id.equals("")){
                    Log.d(TAG,"MAP click delete");
                    connectCompleteLogAPI(log_insert_id);
                    log_insert_id = "";
                }
                layoutStatDialog.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

            }
        });

        // Each vehicle button first resets all three buttons to their unselected images, then
        // highlights itself and loads that class's image for the toll at the stored index. The URL
        // is the prefix, then the language, a slash and the file name, so en and x.png give the
        // prefix followed by en/x.png.
        btnFourWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setDefaultImageButton();

                String lang = "";
                if(appPreference.getLanguage().equals("en")){
                    btnFourWheel.setImageResource(R.mipmap.toll_4wheel_click_en);
                    lang = "en";
                }else{
                    btnFourWheel.setImageResource(R.mipmap.toll_four_wheel_01);
                    lang = "th";
                }
                Glide.with(getActivity())
                        .load(MyConfiguration.TOLL_PREFIX_IMAGE + lang +
                                "/" + tollImage1List.get(index))
                        .apply(RequestOptions.fitCenterTransform()
                                .placeholder(R.mipmap.toll_bg_01)
                                .error(R.mipmap.toll_bg_01)
                                .priority(Priority.HIGH))
                        .into(imgToll);
            }
        });

        // Six-wheel button: same flow as four-wheel, but it loads the image name from
        // tollImage2List.
        btnSixWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setDefaultImageButton();

                String lang = "";
                if(appPreference.getLanguage().equals("en")){
                    btnSixWheel.setImageResource(R.mipmap.toll_truck_click_en);
                    lang = "en";
                }else{
                    btnSixWheel.setImageResource(R.mipmap.toll_six_wheel_01);
                    lang = "th";
                }
                Glide.with(getActivity())
                        .load(MyConfiguration.TOLL_PREFIX_IMAGE + lang + "/" + tollImage2List.get(index))
                        .apply(RequestOptions.fitCenterTransform()
                                .placeholder(R.mipmap.toll_bg_01)
                                .error(R.mipmap.toll_bg_01)
                                .priority(Priority.HIGH))
                        .into(imgToll);
            }
        });

        // Ten-wheel button: same flow, loading the image name from tollImage3List.
        btnTenWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setDefaultImageButton();

                String lang = "";
                if(appPreference.getLanguage().equals("en")){
                    btnTenWheel.setImageResource(R.mipmap.toll_truck10_click_en);
                    lang = "en";
                }else{
                    btnTenWheel.setImageResource(R.mipmap.toll_ten_wheel_01);
                    lang = "th";
                }
                Glide.with(getActivity())
                        .load(MyConfiguration.TOLL_PREFIX_IMAGE + lang + "/" + tollImage3List.get(index))
                        .apply(RequestOptions.fitCenterTransform()
                                .placeholder(R.mipmap.toll_bg_01)
                                .error(R.mipmap.toll_bg_01)
                                .priority(Priority.HIGH))
                        .into(imgToll);
            }
        });
    }

    /**
     * Resets the three vehicle buttons to their unselected images in the saved language; every
     * caller then highlights exactly one button.
     */
    private void setDefaultImageButton() {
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

    /**
     * Overwrites favcctv.txt in app-private storage with the whole text. MODE_PRIVATE replaces
     * rather than appends, so callers pass the full comma-separated list. Write errors are only
     * logged.
     */
    private void writeToFile(String temp_txt, Context context) {
    try {
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("favcctv.txt", Context.MODE_PRIVATE));
        outputStreamWriter.write(temp_txt);
        outputStreamWriter.flush();
        outputStreamWriter.close();
    }

    catch (IOException e) {
        Log.e("Exception", "File write failed: " + e.toString());
    }
}

    /**
     * Returns the favorites text, or an empty string when the file is missing or cannot be read.
     * Lines are joined without separators, which is enough because writeToFile never writes line
     * breaks.
     */
    private String readFromFile(Context context) {
        String ret = "";
        try {
            if(new File(context.getFilesDir(), "favcctv.txt").exists() ) {
                InputStream inputStream = context.openFileInput("favcctv.txt");
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }
                    inputStream.close();
                    ret = stringBuilder.toString();
                }
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return ret;
    }

    /** Activity LifeCycle **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the result extra. A null intent throws inside the try and is ignored.
        try {
            Log.d(TAG, "data: " + data.getStringExtra("result"));
        }catch(Exception e){

        }
    }
    /** End Activity LifeCycle **/
    /**
     * CCTV PAGE
     */
    private void connectCCTVAPI(){
        // Starts the full data load for the saved user and camera group through sendPostCCTV,
        // which runs on its own thread.
        Context context = getContext();
        cctvAPI = new CCTVAPI();
        Log.d(TAG,"appPreference.getUser(): " + appPreference.getUser());
        this.sendPostCCTV(context, appPreference.getUser(), appPreference.getCCTVGroup());
    }

    /**
     * Rebuilds every marker from the parallel lists on the main thread. It returns early when the
     * fragment has no activity, then clears the map and marker lists. It adds one marker per item,
     * takes visibility from the saved filters, and finally installs the tap and map-click
     * handlers.
     */
    private void setMapMarker(){
        if(getActivity() == null) return;
        if(getActivity().getResources() == null) return;

        // googleMap.clear removes the old markers from the map. The list clears below drop the
        // stale references, so filter toggles only touch current markers.
        googleMap.clear();
        this.markerArray.clear();
        this.fav_markerArray.clear();
        this.incident_markerArray.clear();
        this.stat_markerArray.clear();
        this.toll_markerArray.clear();
        this.vms_markerArray.clear();
        Marker marker;

        Bitmap pic_cctv = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.poi_cctv);
        Bitmap fav_pic = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.fav_camera_road);
        Bitmap vms_pic = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.time_circle);
        Bitmap stat_pic = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.stat_circle);
        Bitmap toll_pic = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.toll);

        Drawable circle = getResources().getDrawable(R.mipmap.btn1);
        BitmapDescriptor markerIcon = getMarkerIconFromDrawable(circle);

        // Every icon is scaled to 48 by 48 pixels without filtering, so all marker kinds show at
        // the same size whatever the source image size.
        Bitmap pic_cctv_outter = Bitmap.createScaledBitmap(pic_cctv,48,48,false);
        Bitmap fav_pic_outter = Bitmap.createScaledBitmap(fav_pic,48,48,false);
        Bitmap vms_pic_outter = Bitmap.createScaledBitmap(vms_pic,48,48,false);
        Bitmap stat_pic_outter = Bitmap.createScaledBitmap(stat_pic,48,48,false);
        Bitmap toll_pic_outter = Bitmap.createScaledBitmap(toll_pic,48,48,false);

        googleMap.setTrafficEnabled(true);
        for (int i=0; i<this.latitudeList.size(); i++){
            // Coordinates are stored as text. Double.parseDouble throws on a blank or malformed
            // value, which stops the rebuild at that item.
            LatLng marker_la = new LatLng(Double.parseDouble(this.latitudeList.get(i)), Double.parseDouble(this.longitudeList.get(i)));
            String name = this.titleList.get(i);

            // icon_id picks the anchor. With 1 the icon's bottom center sits on the point, so it
            // rises above it. With 2 the top center sits on it and the icon hangs below. With 3
            // the top-left sits on it and the icon extends right and down. Any other value uses
            // top-right, so it extends left and down.
            if(this.iconIDList.get(i).equals("1")) {
                anchorX=0.5f;anchorY=1.0f;
            }else if(this.iconIDList.get(i).equals("2")){
                anchorX=0.5f;anchorY=0.0f;
            }else if(this.iconIDList.get(i).equals("3")){
                anchorX=0.0f;anchorY=0.0f;
            }else{
                anchorX=1.0f;anchorY=0.0f;
            }
            // Favorite markers keep the default visibility, so they show in both filter modes.
            // Plain cameras show only when the all-cameras filter is on.
            if(this.fav_status.get(i)){
                marker = googleMap.addMarker(new MarkerOptions()
                        .title(name)
                        .position(marker_la)
                        .icon(BitmapDescriptorFactory.fromBitmap(fav_pic_outter))
                        .flat(true)
                        .anchor(anchorX,anchorY));
                marker.setTag("fav_cctv");
                this.markerArray.add(marker);
                this.fav_markerArray.add(marker);
                }else{
                marker = googleMap.addMarker(new MarkerOptions()
                        .title(name)
                        .position(marker_la)
                        .icon(BitmapDescriptorFactory.fromBitmap(pic_cctv_outter))
                        .flat(true)
                        .anchor(anchorX,anchorY));
                marker.setTag("cctv");
                 if(appPreference.getCCTVSelect().equals("1") ){
                     marker.setVisible(true);
                }else{
                     marker.setVisible(false);
                }
                this.markerArray.add(marker);
            }
        }

        //ADD VMS Marker
        for (int i = 0; i < this.vms_id.size(); i++) {
            // Travel-time markers use the default anchor and are not flat. Their title is the
            // combined name and km text that the tap handler searches in vms_title.
            LatLng latLng = new LatLng(Double.parseDouble(vms_lat.get(i)),Double.parseDouble(vms_lon.get(i)));
            String name = this.vms_title.get(i);

            marker = googleMap.addMarker(new MarkerOptions()
                    .title(name)
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(vms_pic_outter)));
            marker.setTag("vms");
            if(appPreference.getOtherSelect().equals("2") ){
                marker.setVisible(true);
            }else{
                marker.setVisible(false);
            }
            this.vms_markerArray.add(marker);
        }

        //ADD stat marker
        for(int i = 0; i < this.stat_id.size(); i++){
            // Statistics markers use the same anchor scheme as cameras, driven by the icon field,
            // and show only when the statistics filter is saved.
            if(this.stat_icon.get(i).equals("1")){
                anchorX=0.5f;anchorY=1.0f;
            }else if(this.stat_icon.get(i).equals("2")){
                anchorX=0.5f;anchorY=0.0f;
            }else if(this.stat_icon.get(i).equals("3")){
                anchorX=0.0f;anchorY=0.0f;
            }else{
                anchorX=1.0f;anchorY=0.0f;
            }
            LatLng latLng = new LatLng(Double.parseDouble(stat_lat.get(i)),Double.parseDouble(stat_lon.get(i)));
            String name = this.stat_title.get(i);
            marker = googleMap.addMarker(new MarkerOptions()
                    .title(name)
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(stat_pic_outter))
                    .flat(true)
                    .anchor(anchorX,anchorY));
            if(appPreference.getOtherSelect().equals("3") ){
                marker.setVisible(true);
            }else{
                marker.setVisible(false);
            }
            marker.setTag("stat");
            this.stat_markerArray.add(marker);
        }

        //ADD Toll marker
        for(int i = 0; i < this.tollIconRotateList.size(); i++){
            // tollIconRotateList sets the loop count and anchor. toll_lat, toll_lon and
            // tollNameList were filled in the same response loop and so have the same length. A
            // missing rotate value is 0, which falls to the top-right anchor.
            if(this.tollIconRotateList.get(i)==1){
                anchorX=0.5f;anchorY=1.0f;
            }else if(this.tollIconRotateList.get(i)==2){
                anchorX=0.5f;anchorY=0.0f;
            }else if(this.tollIconRotateList.get(i)==3){
                anchorX=0.0f;anchorY=0.0f;
            }else{
                anchorX=1.0f;anchorY=0.0f;
            }
            LatLng latLng = new LatLng(Double.parseDouble(this.toll_lat.get(i)),Double.parseDouble(this.toll_lon.get(i)));
            String name = this.tollNameList.get(i);
            marker = googleMap.addMarker(new MarkerOptions()
                    .title(name)
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(toll_pic_outter))
                    .flat(true)
                    .anchor(anchorX,anchorY));
            if(appPreference.getOtherSelect().equals("4") ){
                marker.setVisible(true);
            }else{
                marker.setVisible(false);
            }
            marker.setTag("toll");
            this.toll_markerArray.add(marker);
        }

        // Incident markers start with the camera icon, which stays if the server icon never loads,
        // and are visible only under the incident filter. final lets the Glide callback reach the
        // marker it must update.
        for (int i=0; i<this.accident_id.size(); i++) {
            LatLng marker_la = new LatLng(Double.parseDouble(this.accident_lat.get(i)), Double.parseDouble(this.accident_lon.get(i)));
            String title = this.accident_title.get(i);
            final Marker incidentMarker = googleMap.addMarker(new MarkerOptions()
                    .title(title)
                    .position(marker_la)
                            .icon(BitmapDescriptorFactory.fromBitmap(pic_cctv_outter)));
            if(appPreference.getOtherSelect().equals("1")){
                incidentMarker.setVisible(true);
            }else{
                incidentMarker.setVisible(false);
            }
            incidentMarker.setTag("incident");
            this.incident_markerArray.add(incidentMarker);
            try {
                Log.d(TAG, "Incident_image " + this.accident_icon_url.get(i).replace("https", "http"));

                // Rewrites https to http before loading. String.replace changes every occurrence
                // of that text, not only the scheme. Glide ties the request to this fragment's
                // lifecycle.
                Glide.with(this)
                        .asBitmap()
                        .load(this.accident_icon_url.get(i).replace("https", "http"))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                try{
                                    Log.d(TAG, "MAP_seticon" + BitmapDescriptorFactory
                                            .fromBitmap(bitmap));
                                    incidentMarker.setIcon(BitmapDescriptorFactory
                                            .fromBitmap(bitmap));
                                } catch (Exception e) {
                                    // keep the default cctv icon
                                    Log.d(TAG, "Incident_image_error " + e);
                                }
                            }
                        });
            } catch (Exception e) {
                // keep the default cctv icon
                Log.d(TAG, "Incident_image_error " + e.getMessage());
            }
        }

        // Each rebuild animates the camera back to the default center and zoom, discarding the
        // position the user was viewing.
        LatLng defaultPosition = new LatLng(MyConfiguration.DEFAULT_LAT, MyConfiguration.DEFAULT_LON);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(defaultPosition).zoom(MyConfiguration.DEFAULT_ZOOM).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Dispatches taps by the marker's string tag and finds the item by title with indexOf, so
        // titles must be unique within a layer, and the first match wins. Returning false lets the
        // map also run its default behavior of centering on the marker and showing its info
        // window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {

                String tagname = String.valueOf(marker.getTag());

                // Stored for the favorite button, which needs to change this marker's icon and
                // tag.
                cctvactive_marker = marker;

                Log.d(TAG, tagname);
                if(marker.getTag().equals("cctv")) {
                    int index = titleList.indexOf(marker.getTitle());
                    layoutCCTVDialog.setVisibility(View.GONE);
                    btnFavorite.setImageResource(R.mipmap.star);
                    cctvVideoView.setVideoPath(urlList.get(index));
                    currentVideo = urlList.get(index);
                    cctvVideoView.start();
                    Log.d(TAG, "Set Screen2 ");

                    txtCCTVName.setText(titleList.get(index));
                    // A viewpoint of exactly - hides the description line. The test reads the
                    // English value even when the Thai text would be shown.
                    if(viewPointList_en.get(index).equals("-")){
                        txtCCTVDescription.setVisibility(View.GONE);
                    }else{
                        txtCCTVDescription.setVisibility(View.VISIBLE);
                        if (appPreference.getLanguage().equals("en")) {
                            txtCCTVDescription.setText(getText(R.string.cctv_dialog_txt_description)
                                    .toString() + " " + viewPointList_en.get(index));
                        } else {
                            txtCCTVDescription.setText(getText(R.string.cctv_dialog_txt_description)
                                    .toString() + " " + viewPointList_th.get(index));
                        }
                    }
                    Log.d(TAG, "myLatitude: " + myLatitude);
                    Log.d(TAG, "myLongitude: " + myLongitude);
                    // Opens a view log for this camera. The returned insert id is stored
                    // asynchronously and completed when the panel closes.
                    connectLogAPI_CCTV(
                            eventIDList.get(index),
                            "" + myLatitude,
                            "" + myLongitude,
                            appPreference.getName());

                    layoutCCTVDialog.setVisibility(View.VISIBLE);
                } else if(marker.getTag().equals("fav_cctv")) {
                    int index = titleList.indexOf(marker.getTitle());
                    cctvactive_marker = marker;
                    layoutCCTVDialog.setVisibility(View.GONE);
                    btnFavorite.setImageResource(R.mipmap.star_yellow);
                    cctvVideoView.setVideoPath(urlList.get(index));
                    currentVideo = urlList.get(index);
                    cctvVideoView.start();
                    Log.d(TAG, "Set Screen2 ");

                    txtCCTVName.setText(titleList.get(index));
                    if(viewPointList_en.get(index).equals("-")){
                        txtCCTVDescription.setVisibility(View.GONE);
                    }else{
                        txtCCTVDescription.setVisibility(View.VISIBLE);
                        if(appPreference.getLanguage().equals("en")){
                            txtCCTVDescription.setText(getText(R.string.cctv_dialog_txt_description)
                                    .toString() + " " + viewPointList_en.get(index));
                        }else{
                            txtCCTVDescription.setText(getText(R.string.cctv_dialog_txt_description)
                                    .toString() + " " + viewPointList_th.get(index));
                        }
                    }
                    Log.d(TAG, "myLatitude: " + myLatitude);
                    Log.d(TAG, "myLongitude: " + myLongitude);
                    connectLogAPI_CCTV(
                            eventIDList.get(index),
                            "" + myLatitude,
                            "" + myLongitude,
                            appPreference.getName());

                    layoutCCTVDialog.setVisibility(View.VISIBLE);
                } else if (marker.getTag().equals("incident")) {
                    int index = accident_title.indexOf(marker.getTitle());
                    layoutIncidentDialog.setVisibility(View.GONE);
                    // Stores the room details for the chat button before the panel appears. The
                    // incident image also gets its https text rewritten to http.
                    roomname = accident_title.get(index);
                    roomid = accident_id.get(index);
                    username = appPreference.getUser();
                    incidentView.setVisibility(View.VISIBLE);
                    Glide.with(incidentView)
                            .asBitmap()
                            .load(accident_img.get(index).replace("https", "http"))
                            .into(incidentView);

                    txtIncidentTitle.setText(accident_title.get(index));
                    txtIncidentDescription.setText(accident_content.get(index));
                    // The chat button shows only when the saved level is STAFF.
                    btnIncidentChat.setVisibility(appPreference.getLevel().equals("STAFF") ? View.VISIBLE : View.GONE);

                    connectLogAPI_Incident(
                            accident_id.get(index),
                            "" + myLatitude,
                            "" + myLongitude,
                            appPreference.getName());
                    layoutIncidentDialog.setVisibility(View.VISIBLE);
                } else if(marker.getTag().equals("vms")){
                    int index = vms_title.indexOf(marker.getTitle());
                    layoutVMSDialog.setVisibility(View.GONE);
                    txtVMSTitle.setText(vms_name.get(index));
                    txtVMSKMTitle.setText("กม. "+ vms_km.get(index));
                    bilplink1.setText(vms_bl1.get(index));
                    // The seconds value is divided by 60 with integer division, so 150 gives 2 and
                    // 59 gives 0. The value must be numeric text or parseInt throws.
                    bilplink_data1.setText((Integer.parseInt(vms_bltime1.get(index))/60)+" นาที");
                    // The second and third links are hidden when the server sends None, compared
                    // without regard to case. The first link always shows.
                    if(!vms_bl2.get(index).equalsIgnoreCase("None")){
                        bilplink2.setText(vms_bl2.get(index));
                        bilplink_data2.setText((Integer.parseInt(vms_bltime2.get(index))/60)+" นาที");
                        bilplink2.setVisibility(View.VISIBLE);
                        bilplink_data2.setVisibility(View.VISIBLE);
                    }else{
                        bilplink2.setVisibility(View.GONE);
                        bilplink_data2.setVisibility(View.GONE);
                    }

                    if(!vms_bl3.get(index).equalsIgnoreCase("None")){
                        bilplink3.setText(vms_bl3.get(index));
                        bilplink_data3.setText((Integer.parseInt(vms_bltime3.get(index))/60)+" นาที");
                        bilplink3.setVisibility(View.VISIBLE);
                        bilplink_data3.setVisibility(View.VISIBLE);
                    }else{
                        bilplink3.setVisibility(View.GONE);
                        bilplink_data3.setVisibility(View.GONE);
                    }

                    connectLogAPI_VMS(
                            vms_id.get(index),
                            "" + myLatitude,
                            "" + myLongitude,
                            appPreference.getName());

                    layoutVMSDialog.setVisibility(View.VISIBLE);
                } else if (marker.getTag().equals("stat")) {
                    Log.d(TAG,"tag null");
                    Intent statIntent =  new Intent(getContext(), StatView.class);

                    // Statistics points open no panel here. sendPostStat fetches details for this
                    // id and, when data comes back, starts StatView with them.
                    int index = stat_title.indexOf(marker.getTitle());
                    String statid = stat_id.get(index);

                    //Start Call Stat Api

                    Context context = getContext();
                    statAPI = new CCTVAPI();
                    sendPostStat(context, appPreference.getUser(), statid,index);
                    connectLogAPI_Stat(
                            stat_id.get(index),
                            "" + myLatitude,
                            "" + myLongitude,
                            appPreference.getName());
                } else if(marker.getTag().equals("toll")){ //TOLL
                    // Resets the vehicle buttons, stores the toll position for later button taps,
                    // and marks four-wheel as selected to match the first image loaded below.
                    setDefaultImageButton();
                    int index = tollNameList.indexOf(marker.getTitle());
                    // remember the selected toll for the vehicle-type buttons
                    FragmentCCTV.this.index = index;
                    layoutTollDialog.setVisibility(View.VISIBLE);

                    String lang = "";
                    if(appPreference.getLanguage().equals("en")){
                        btnFourWheel.setImageResource(R.mipmap.toll_4wheel_click_en);
                        lang = "en";
                    }else{
                        btnFourWheel.setImageResource(R.mipmap.toll_four_wheel_01);
                        lang = "th";
                    }

                    connectLogAPI_Toll(
                            toll_id.get(index),
                            "" + myLatitude,
                            "" + myLongitude,
                            appPreference.getName());

                    // Loads the four-wheel image for the tapped toll. Unlike the button handlers,
                    // it uses launcher placeholder and error images.
                    Glide.with(getActivity())
                            .load(MyConfiguration.TOLL_PREFIX_IMAGE  + lang +  "/" + tollImage1List.get(index))
                            .apply(RequestOptions.fitCenterTransform()
                                    .placeholder(R.drawable.ic_launcher_foreground)
                                    .error(R.drawable.ic_launcher_background)
                                    .priority(Priority.HIGH))
                            .into(imgToll);
                }else {
                    Log.d(TAG, "tag null");
                }
                return false;
            }
        });
        // A tap on empty map closes the incident, camera and toll panels and completes the open
        // log. The travel-time and statistics panels stay open until their close buttons are used.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
            @Override
            public void onMapClick(LatLng latLng){
                layoutIncidentDialog.setVisibility(View.GONE);
                layoutCCTVDialog.setVisibility(View.GONE);
                layoutTollDialog.setVisibility(View.GONE);
                if(!log_insert_id.equals("")){
                    Log.d(TAG,"MAP click delete");
                    connectCompleteLogAPI(log_insert_id);
                    log_insert_id = "";
                }
                progressBar.setVisibility(View.GONE);

            }
        });
    }
    /**
     * Renders a drawable into an ARGB bitmap of its intrinsic size. A drawable that reports no
     * intrinsic size (-1) makes createBitmap throw.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
    /**
     * Sends a camera view log with the given coordinates, the user name and the saved token. On
     * success, insert_id becomes the open log id, both in this field and in AppPreference. A
     * malformed response is logged and the earlier id is kept.
     */
    private void connectLogAPI_CCTV(String cctv_id, String latitude, String longitude, String name) {
        logAPI = new LogAPI();
        logAPI.setID(cctv_id);
        logAPI.setLatitude(latitude);
        logAPI.setLongitude(longitude);
        logAPI.setType(MyConfiguration.LOG_CCTV);
        logAPI.setName(name);
        logAPI.setToken(appPreference.getToken());
        logAPI.setListener(new LogAPI.LogAPIListener() {
            @Override
            public void onLogAPIPreExecuteConcluded() {
            }
            @Override
            public void onLogAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "LOGAPI res " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    log_insert_id  = jsonObject.getString("insert_id");
                    appPreference.setMobileAppLogID(log_insert_id);
                    Log.d(TAG, "LOGAPI_id " + log_insert_id);
                } catch (JSONException jsone) {
                    Log.e(TAG, "unexpected JSON exception", jsone);
                }
            }
        });
        logAPI.execute("");
    }

    /**
     * Same flow as the camera log but tagged LOG_INCIDENT; it runs when an incident panel opens.
     */
    private void connectLogAPI_Incident(String incident_id, String latitude, String longitude, String name) {
        logAPI = new LogAPI();
        logAPI.setID(incident_id);
        logAPI.setLatitude(latitude);
        logAPI.setLongitude(longitude);
        logAPI.setType(MyConfiguration.LOG_INCIDENT);
        logAPI.setName(name);
        logAPI.setToken(appPreference.getToken());
        logAPI.setListener(new LogAPI.LogAPIListener() {
            @Override
            public void onLogAPIPreExecuteConcluded() {
            }
            @Override
            public void onLogAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "LOGAPI res " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    log_insert_id  = jsonObject.getString("insert_id");
                    appPreference.setMobileAppLogID(log_insert_id);
                    Log.d(TAG, "LOGAPI_id " + log_insert_id);
                } catch (JSONException jsone) {
                    Log.e(TAG, "unexpected JSON exception", jsone);
                }
            }
        });
        logAPI.execute("");
    }
    /**
     * Same flow tagged LOG_TOLL; it runs when a toll marker is tapped.
     */
    private void connectLogAPI_Toll(String toll_id, String latitude, String longitude, String name) {
        logAPI = new LogAPI();
        logAPI.setID(toll_id);
        logAPI.setLatitude(latitude);
        logAPI.setLongitude(longitude);
        logAPI.setType(MyConfiguration.LOG_TOLL);
        logAPI.setName(name);
        logAPI.setToken(appPreference.getToken());
        logAPI.setListener(new LogAPI.LogAPIListener() {
            @Override
            public void onLogAPIPreExecuteConcluded() {
            }
            @Override
            public void onLogAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "LOGAPI res " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    log_insert_id  = jsonObject.getString("insert_id");
                    appPreference.setMobileAppLogID(log_insert_id);
                    Log.d(TAG, "LOGAPI_id " + log_insert_id);
                } catch (JSONException jsone) {
                    Log.e(TAG, "unexpected JSON exception", jsone);
                }
            }
        });
        logAPI.execute("");
    }
    /**
     * Same flow tagged LOG_VMS; it runs when a travel-time panel opens.
     */
    private void connectLogAPI_VMS(String vms_id, String latitude, String longitude, String name) {
        logAPI = new LogAPI();
        logAPI.setID(vms_id);
        logAPI.setLatitude(latitude);
        logAPI.setLongitude(longitude);
        logAPI.setType(MyConfiguration.LOG_VMS);
        logAPI.setName(name);
        logAPI.setToken(appPreference.getToken());
        logAPI.setListener(new LogAPI.LogAPIListener() {
            @Override
            public void onLogAPIPreExecuteConcluded() {
            }
            @Override
            public void onLogAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "LOGAPI res " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    log_insert_id  = jsonObject.getString("insert_id");
                    appPreference.setMobileAppLogID(log_insert_id);
                    Log.d(TAG, "LOGAPI_id " + log_insert_id);
                } catch (JSONException jsone) {
                    Log.e(TAG, "unexpected JSON exception", jsone);
                }
            }
        });
        logAPI.execute("");
    }

    /**
     * Same flow tagged LOG_STAT. Its insert id is the one sendPostStat passes to StatView if the
     * log answers before the details arrive.
     */
    private void connectLogAPI_Stat(String stat_id, String latitude, String longitude, String name) {
        logAPI = new LogAPI();
        logAPI.setID(stat_id);
        logAPI.setLatitude(latitude);
        logAPI.setLongitude(longitude);
        logAPI.setType(MyConfiguration.LOG_STAT);
        logAPI.setName(name);
        logAPI.setToken(appPreference.getToken());
        logAPI.setListener(new LogAPI.LogAPIListener() {
            @Override
            public void onLogAPIPreExecuteConcluded() {
            }
            @Override
            public void onLogAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "LOGAPI res " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    log_insert_id  = jsonObject.getString("insert_id");
                    appPreference.setMobileAppLogID(log_insert_id);
                    Log.d(TAG, "LOGAPI_id " + log_insert_id);
                } catch (JSONException jsone) {
                    Log.e(TAG, "unexpected JSON exception", jsone);
                }
            }
        });
        logAPI.execute("");
    }

    /**
     * Marks a view log as finished by id, and the result is only logged. Callers clear
     * log_insert_id right after this call without waiting for the reply.
     */
    private void connectCompleteLogAPI(String logID) {
        CompleteLogAPI completeLogAPI = new CompleteLogAPI();
        completeLogAPI.setLogID(logID);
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

    /**
     * Loads every layer in one request. The spinner shows at once. The worker posts JSON, clears
     * and refills all lists, then always sends message 0. The Handler therefore hides the spinner
     * and rebuilds from whatever the lists hold: fresh data, partly filled lists after a failed
     * parse, or the old data if the request failed before clearing.
     */
    public void sendPostCCTV(final Context context, String username, int groupid) {
        progressBar.setVisibility(View.VISIBLE);
        // Created on the calling main thread, so handleMessage runs there and may touch views. The
        // no-argument Handler binds to that thread's looper.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    progressBar.setVisibility(View.GONE);
                    setUI();
                    setListener();
                    setMapMarker();
                }
            }
        };
        Thread trd = new Thread(new Runnable() {
            public void run() {
                // StrictMode.setThreadPolicy applies only to the current thread, so this relaxed
                // policy affects just this worker.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                try {
                    String urlString = MyConfiguration.DOMAINS + MyConfiguration.CCTV;
                    URL url = new URL(urlString);

                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection(); //connect to web
                    urlConnection.setRequestMethod("POST"); //HTTP POST
                    // The read and connect timeouts are both 95 seconds.
                    urlConnection.setReadTimeout(95000); //Milli Seconds
                    urlConnection.setConnectTimeout(95000); //Milli Seconds
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    // Delegates to the platform default verifier, so host names are checked as
                    // usual.
                    urlConnection.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });

                    /** Set SSL **/
                    urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                    // Replaces the factory set on the line before with one that trusts only the
                    // bundled certificate. If buildSslSocketFactory returns null, the setter
                    // throws IllegalArgumentException, which the outer catch handles.
                    urlConnection.setSSLSocketFactory(buildSslSocketFactory(context));
                    /** End set SSL **/


                    JSONObject jsonData = new JSONObject();
                    // The body is a JSON object with deviceToken, username and groupid, encoded as
                    // UTF-8.
                    jsonData.put("deviceToken","DEVICE_TOKEN_PLACEHOLDER");
                    jsonData.put("username", username);
                    jsonData.put("groupid",groupid);
                    DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                    printout.write(jsonData.toString().getBytes("UTF-8"));
                    printout.flush();
                    printout.close();

                    //after getting response from server
                    urlConnection.connect();

                    String output;
                    try {
                        // Reads the whole response as UTF-8 text and disconnects in finally, even
                        // if reading fails.
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        output = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
                    } finally {
                        urlConnection.disconnect();
                    }

                    try {

                        // delete cctv in arraylist before inserting new data
                        clearDataList();

                        // If data or one of the five arrays is missing, the opt calls return null.
                        // The next access then throws a NullPointerException, which the outer
                        // catch handles, and the lists keep whatever was added before that point.
                        JSONObject parentsJSON = new JSONObject(output);
                        JSONObject dataJSON = parentsJSON.optJSONObject("data");

                        JSONArray cctvArray = dataJSON.optJSONArray("cctv");
                        JSONArray accidentArray = dataJSON.optJSONArray("incident");
                        JSONArray vmsArray = dataJSON.optJSONArray("vms");
                        JSONArray statArray = dataJSON.optJSONArray("stat");
                        JSONArray tollArray = dataJSON.optJSONArray("toll");

                        // Favorites are matched by exact title against the file's comma-separated
                        // entries. An empty file splits into one empty string, which matches no
                        // non-empty title.
                        String temp_txt = readFromFile(context);
                        String[] temp_arr = temp_txt.split(",");
                        List<String> cctv_list = new ArrayList<String>(Arrays.asList(temp_arr));

                        // Each camera adds one value to every camera list, keeping them aligned.
                        // optString yields an empty string for a missing key, so a missing field
                        // never shifts positions.
                        for (int i = 0; i < cctvArray.length(); i++) {
                            informationIDList.add(cctvArray.optJSONObject(i).optString("information_id"));
                            eventIDList.add(cctvArray.optJSONObject(i).optString("event_id"));
                            titleList.add(cctvArray.optJSONObject(i).optString("title"));
                            latitudeList.add(cctvArray.optJSONObject(i).optString("latitude"));
                            longitudeList.add(cctvArray.optJSONObject(i).optString("longitude"));
                            viewPointList.add(cctvArray.optJSONObject(i).optString("viewpoint"));
                            viewPointList_th.add(cctvArray.optJSONObject(i).optString("viewpoint_th"));
                            viewPointList_en.add(cctvArray.optJSONObject(i).optString("viewpoint_en"));
                            labelList.add(cctvArray.optJSONObject(i).optString("label"));
                            urlList.add(cctvArray.optJSONObject(i).optString("url"));
                            routeList.add(cctvArray.optJSONObject(i).optString("route"));
                            directionList.add(cctvArray.optJSONObject(i).optString("direction"));
                            viewList.add(cctvArray.optJSONObject(i).optString("view"));
                            kmList.add(cctvArray.optJSONObject(i).optString("km"));
                            iconIDList.add(cctvArray.optJSONObject(i).optString("icon_id"));
                            iconTypeList.add(cctvArray.optJSONObject(i).optString("icon_type"));
                            imageList.add(cctvArray.optJSONObject(i).optString("image"));
                            descriptionList.add(cctvArray.optJSONObject(i).optString("description"));
                            timeList.add(cctvArray.optJSONObject(i).optString("time"));
                            iconURLList.add(cctvArray.optJSONObject(i).optString("icon_url"));

                            if(cctv_list.indexOf(cctvArray.optJSONObject(i).optString("title"))  >= 0){
                                fav_status.add(true);
                            }else{
                                fav_status.add(false);
                            }
                        }

                        //ACCIDENT
                        for (int i = 0; i < accidentArray.length(); i++) {
                            // Each incident likewise adds one value to every incident list;
                            // event_id becomes the id used for logs and chat rooms.
                            accident_id.add(accidentArray.optJSONObject(i).optString("event_id"));
                            accident_title.add(accidentArray.optJSONObject(i).optString("title"));
                            accident_content.add(accidentArray.optJSONObject(i).optString("description"));
                            accident_icon.add((accidentArray.optJSONObject(i).optString("icon")));
                            accident_icon_url.add(accidentArray.optJSONObject(i).optString("icon_url"));
                            accident_timeopen.add((accidentArray.optJSONObject(i).optString("timeopen")));
                            accident_route.add((accidentArray.optJSONObject(i).optString("route")));
                            accident_direction.add((accidentArray.optJSONObject(i).optString("direction")));
                            accident_km.add((accidentArray.optJSONObject(i).optString("km")));
                            accident_plus.add((accidentArray.optJSONObject(i).optString("plus")));
                            accident_lat.add((accidentArray.optJSONObject(i).optString("latitude")));
                            accident_lon.add((accidentArray.optJSONObject(i).optString("longitude")));
                            accident_img.add(accidentArray.optJSONObject(i).optString("image"));
                        }

                        //vms
                        for (int i = 0; i < vmsArray.length(); i++) {
                            vms_id.add(vmsArray.optJSONObject(i).optString("vms_id"));
                            // The title joins name and km with a space, so name X and km 12 give X
                            // 12. setMapMarker and the tap handler both use this combined text.
                            vms_title.add(vmsArray.optJSONObject(i).optString("vms_name")+" "+vmsArray.optJSONObject(i).optString("km"));
                            vms_name.add(vmsArray.optJSONObject(i).optString("vms_name"));
                            vms_time.add(vmsArray.optJSONObject(i).optString("update_time"));
                            vms_lon.add(vmsArray.optJSONObject(i).optString("longitude"));
                            vms_lat.add(vmsArray.optJSONObject(i).optString("latitude"));
                            vms_km.add(vmsArray.optJSONObject(i).optString("km"));
                            vms_bl1.add(vmsArray.optJSONObject(i).optString("blip_link_1"));
                            vms_bl2.add(vmsArray.optJSONObject(i).optString("blip_link_2"));
                            vms_bl3.add(vmsArray.optJSONObject(i).optString("blip_link_3"));
                            vms_bltime1.add(vmsArray.optJSONObject(i).optString("time_seconds_1"));
                            vms_bltime2.add(vmsArray.optJSONObject(i).optString("time_seconds_2"));
                            vms_bltime3.add(vmsArray.optJSONObject(i).optString("time_seconds_3"));
                        }
                        //stat
                        for (int i = 0; i < statArray.length(); i++) {
                            String id = statArray.optJSONObject(i).optString("stat_id");
                            stat_id.add(id);
                            stat_name.add(statArray.optJSONObject(i).optString("index_link"));
                            try{
                                // The title is a fixed prefix followed by route, direction and km,
                                // separated by spaces. It serves as both the marker title and the
                                // tap lookup key.
                                String title="ทล."+statArray.optJSONObject(i).optString("route")+" "+statArray.optJSONObject(i).optString("direction")+" "+statArray.optJSONObject(i).optString("km");
                                stat_title.add(title);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            stat_lat.add(statArray.optJSONObject(i).optString("latitude"));
                            stat_lon.add(statArray.optJSONObject(i).optString("longitude"));
                            stat_icon.add(statArray.optJSONObject(i).optString("icon"));

                        }
                        //toll
                        for (int i = 0; i < tollArray.length(); i++) {
                            toll_title.add(tollArray.optJSONObject(i).optString("toll_name"));
                            tollIDList.add(tollArray.optJSONObject(i).optString("toll_id"));
                            tollNameList.add(tollArray.optJSONObject(i).optString("toll_name"));
                            tollImage1List.add(tollArray.optJSONObject(i).optString("toll_image_1"));
                            tollImage2List.add(tollArray.optJSONObject(i).optString("toll_image_2"));
                            tollImage3List.add(tollArray.optJSONObject(i).optString("toll_image_3"));
                            // Toll type and icon rotation are read with optInt, giving 0 when
                            // absent. toll_icon keeps the same rotation as text.
                            tollTypeList.add(tollArray.optJSONObject(i).optInt("toll_type"));
                            tollLatitudeList.add(tollArray.optJSONObject(i).optString("toll_lat"));
                            tollLongitudeList.add(tollArray.optJSONObject(i).optString("toll_long"));
                            tollDirectionList.add(tollArray.optJSONObject(i).optString("toll_direction"));
                            tollIconRotateList.add(tollArray.optJSONObject(i).optInt("toll_icon_rotate"));
                            tollIconList.add(tollArray.optJSONObject(i).optString("toll_icon"));
                            toll_id.add(tollArray.optJSONObject(i).optString("toll_id"));
                            toll_lat.add(tollArray.optJSONObject(i).optString("toll_lat"));
                            toll_lon.add(tollArray.optJSONObject(i).optString("toll_long"));
                            toll_icon.add(tollArray.optJSONObject(i).optString("toll_icon_rotate"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent after both success and failure, so the main thread always leaves the
                // loading state and rebuilds.
                handler.sendEmptyMessage(0);
            }
        });
        trd.start();
    }
    /**
     * Fetches details for one statistics point and opens StatView. The worker clears the detail
     * lists and parses each returned entry, sending message 0 after every entry it parses. Message
     * 1 reports no data or an error, which ends in a toast.
     */
    public void sendPostStat(final Context context, String username,String statid,int index) {
        progressBar.setVisibility(View.VISIBLE);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The fragment may have been detached during the request; with no activity,
                // nothing is shown.
                if(getActivity() == null) return;
                // Opens StatView only when the last parsed between text is not the string null.
                // Otherwise it hides the spinner and shows a short toast. between_val starts empty
                // and keeps its value across requests.
                if (msg.what == 0 && !between_val.equals("null")) {
                    Intent statIntent =  new Intent(getContext(), StatView.class);
                    // Volume lists arrive as JSON array text. Brackets are stripped and the rest
                    // is split on commas, so [10,20,30] becomes 10, 20 and 30. An empty stored
                    // value gives one empty element.
                    String[] tempvalsum = stat_sumvolumn.get(0).replace("[","").replace("]","").split(",");
                    ArrayList<String> tempstatsumvolumn = new ArrayList<String>();
                    for(int i=0;i<tempvalsum.length;i++) {
                        tempstatsumvolumn.add(tempvalsum[i]);
                    }
                    String[] tempvalhr = stat_hrvolumn.get(0).replace("[","").replace("]","").split(",");
                    ArrayList<String> tempstathrvolumn = new ArrayList<String>();
                    for(int i=0;i<tempvalhr.length;i++){
                        tempstathrvolumn.add(tempvalhr[i]);
                    }
                    // Prediction entries equal to null are dropped, so [5,null,7] becomes 5 and 7.
                    String[] tempvalpred = stat_predichr.get(0).replace("[","").replace("]","").split(",");
                    ArrayList<String> tempstatpredichr = new ArrayList<String>();
                    for(int i=0;i<tempvalpred.length;i++){
                        if(!tempvalpred[i].equals("null")) {
                            tempstatpredichr.add(tempvalpred[i]);
                        }
                    }
                    statIntent.putExtra("logId",log_insert_id);
                    statIntent.putExtra("statId",statid);
                    // All detail values come from position 0 of each detail list, while the title
                    // comes from the camera-response list at the tapped index. The current log id
                    // goes along with the intent.
                    statIntent.putExtra("graphData", new StatData(stat_title.get(index), stat_between.get(0), tempstatsumvolumn, tempstathrvolumn, tempstatpredichr, stat_averagespeed.get(0), stat_volumn_time.get(0), stat_speed_time.get(0), stat_freq_image.get(0), stat_rate_image.get(0), stat_pvolume));
                    progressBar.setVisibility(View.GONE);
                    startActivity(statIntent);
                }else{
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "ไม่มีข้อมูล", Toast.LENGTH_SHORT).show();
                }
            }
        };

        Thread trd = new Thread(new Runnable() {
            public void run() {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                try {
                    // Uses MyConfiguration.STAT as the full URL, unlike the camera request, and
                    // adds an X-Environment header to the same JSON POST setup.
                    URL url = new URL(MyConfiguration.STAT);
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection(); //connect to web
                    urlConnection.setRequestMethod("POST"); //HTTP POST
                    urlConnection.setReadTimeout(95000); //Milli Seconds
                    urlConnection.setConnectTimeout(95000); //Milli Seconds
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("X-Environment", "android");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    urlConnection.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });

                    /** Set SSL **/
                    urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                    urlConnection.setSSLSocketFactory(buildSslSocketFactory(context));
                    /** End set SSL **/

                    JSONObject jsonData = new JSONObject();
                    jsonData.put("deviceToken","DEVICE_TOKEN_PLACEHOLDER");
                    jsonData.put("username", username);      //set up username and statid here
                    jsonData.put("statid", statid);
                    DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                    printout.write(jsonData.toString().getBytes("UTF-8"));
                    printout.flush();
                    printout.close();

                    //after getting response from server
                    urlConnection.connect();

                    String output;
                    try {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        output = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
                    } finally {
                        urlConnection.disconnect();
                    }

                    try {
                        // The detail lists are cleared before parsing so that position 0 belongs
                        // to this request.
                        stat_volumn_time.clear();
                        stat_speed_time.clear();
                        stat_freq_image.clear();
                        stat_rate_image.clear();
                        stat_direction.clear();
                        stat_averagespeed.clear();
                        stat_sumvolumn.clear();
                        stat_hrvolumn.clear();
                        stat_predichr.clear();
                        stat_between.clear();

                        JSONObject parentsJSON = new JSONObject(output);
                        JSONObject dataJSON = parentsJSON.optJSONObject("data");

                        JSONArray statArray = dataJSON.optJSONArray("stat");

                        String temp_txt = readFromFile(context);
                        String[] temp_arr = temp_txt.split(",");
                        List<String> cctv_list = new ArrayList<String>(Arrays.asList(temp_arr));

                        for (int i = 0; i < statArray.length(); i++) {
                            String id = statArray.optJSONObject(i).optString("event_id");
                        try{
                            // getString throws when predict_daily or predict_hr is absent. That
                            // skips the entry before anything is added to the lists, so they stay
                            // aligned.
                            stat_pvolume = statArray.optJSONObject(i).getString("predict_daily");
                                String pred_hr = statArray.optJSONObject(i).getString("predict_hr");
                                stat_volumn_time.add(statArray.optJSONObject(i).optString("traveltime_date"));
                                stat_speed_time.add(statArray.optJSONObject(i).optString("traveltime_date"));
                                stat_freq_image.add(statArray.optJSONObject(i).optString("incidentfreq_image"));
                                stat_rate_image.add(statArray.optJSONObject(i).optString("incidentrate_image"));
                                stat_direction.add(statArray.optJSONObject(i).optString("direction"));
                                stat_averagespeed.add(statArray.optJSONObject(i).optString("traveltime_speed"));
                                try{
                                    // A missing volume array stores an empty string in its place,
                                    // keeping positions aligned with the other detail lists.
                                    String sum = statArray.optJSONObject(i).getJSONArray("sum_volume").toString();
                                    stat_sumvolumn.add(sum);
                                }catch (Exception e){
                                    stat_sumvolumn.add("");
                                }
                                try{
                                    String hr = statArray.optJSONObject(i).getJSONArray("hr_volume").toString();
                                    stat_hrvolumn.add(hr);
                                }catch (Exception e){
                                    stat_hrvolumn.add("");
                                }

                                stat_predichr.add(pred_hr);

                                String between = statArray.optJSONObject(i).optString("between");
                                String index_link = statArray.optJSONObject(i).optString("index_link");

                                // A between value of - is replaced by a km label built from the km
                                // field. The stored text adds index_link in parentheses, so A-B
                                // and L1 give A-B (L1).
                                if(between.equals("-")){
                                    between = "กม. "+ statArray.optJSONObject(i).optString("km");
                                }
                                between_val=between;
                                stat_between.add(between+" ("+index_link+")");
                                // Sent once per parsed entry, so a response with several entries
                                // triggers several StatView launches, each showing position 0.
                                handler.sendEmptyMessage(0);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        // When no entry parsed, message 1 makes the Handler show the no-data
                        // toast.
                        if (stat_between.isEmpty()) {
                            handler.sendEmptyMessage(1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
        trd.start();
    }

    /**
     * Builds a TLS socket factory whose trust store holds only the X.509 certificate in the asset
     * dss.crt, so server chains must lead to it. No client keys are supplied. Any error while
     * loading or setting up is printed and null is returned.
     */
    private static SSLSocketFactory buildSslSocketFactory(Context context) {
        TrustManagerFactory trustManagerFactory;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getResources().getAssets().open("dss.crt"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // Closes the asset stream even when parsing the certificate fails.
                caInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, ready for the single certificate
            // entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            SSLContext ctx = SSLContext.getInstance("TLS");

            ctx.init(null, trustManagerFactory.getTrustManagers(), null);
            return ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
