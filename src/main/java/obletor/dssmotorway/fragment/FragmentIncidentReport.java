/*
 * Shows motorway incident reports from a server as both a list and map markers, and opens a detail
 * panel when a marker is tapped. onCreateView builds everything once: initValue creates the shared
 * per-incident lists, initUI finds views and asks for the map, setUI hands those same list objects
 * to the adapter, and connectIncidentAPI fills them from the response. Markers are drawn by
 * whichever finishes last, the fetch or the map callback, since both check for the other. A marker
 * tap fills the panel, stores the chat room fields the chat button reads, and sends a view log
 * with the device coordinates. Staff-level users also get history and chat buttons.
 */
package obletor.dssmotorway.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

import obletor.dssmotorway.HomeV2;
import obletor.dssmotorway.R;
import obletor.dssmotorway.adapter.FragmentIncidentReportAdapter;
import obletor.dssmotorway.chat.DefaultMessagesActivity;
import obletor.dssmotorway.connection.IncidentAPI;
import obletor.dssmotorway.connection.LogAPI;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentIncidentReport extends Fragment {
    private String TAG=this.getClass().getSimpleName();

    private MapView mMapView;
    private ListView listView;
    private ProgressBar progressBar;

    private TextView btnList;
    private TextView btnMap;
    private TextView btnHistory;
    private TextView btnCall;
    private ImageView btnChat;

    private RelativeLayout layoutCCTVDialog;
    private ImageView btnClose;
    private TextView txtCCTVName;
    private TextView txtCCTVDescription;
    private ImageView cctvImageView;

    private GoogleMap googleMap;
    /**
     * Filled only from Glide callbacks as each marker icon finishes loading, so its order follows
     * load completion and can differ from the order of the incident lists.
     */
    private ArrayList<Marker> markerArray;

    /**
     * Parallel lists: index i in every one of these lists describes the same incident. They are
     * appended together in connectIncidentAPI and read together by setMapMarker and the adapter,
     * so all must keep the same length and order.
     */
    private ArrayList<String> informationIDList;
    private ArrayList<String> eventIDList;
    private ArrayList<String> latitudeList;
    private ArrayList<String> longitudeList;
    private ArrayList<String> titleList;
    private ArrayList<String> viewPointList;
    private ArrayList<String> labelList;
    private ArrayList<String> urlList;
    private ArrayList<String> routeList;
    private ArrayList<String> directionList;
    private ArrayList<String> viewList;
    private ArrayList<String> kmList;
    private ArrayList<String> iconIDList;
    private ArrayList<String> iconTypeList;
    private ArrayList<String> imageList;
    private ArrayList<String> descriptionList;
    private ArrayList<String> timeList;
    private ArrayList<String> iconURLList;
    private ArrayList<String> incidentDateList;
    private ArrayList<String> incidentTimeList;
    private ArrayList<String> urlImageList;

    private FragmentIncidentReportAdapter adapter;

    private IncidentAPI incidentAPI;
    private LogAPI logAPI;

    /**
     * Kept after the first inflate so that later onCreateView calls return the same view and skip
     * reloading the data and map setup.
     */
    View rootView;

    private AppPreference appPreference;

    private FusedLocationProviderClient mFusedLocationClient;
    private Location myLocation;
    /**
     * Stay 0.0 until the last-known location arrives, unless initValue sets the default
     * coordinates first because neither location permission is granted. connectLogAPI sends
     * whatever value is current at tap time.
     */
    private double myLatitude = 0.0;
    private double myLongitude = 0.0;

    private String incidentPhoneNo = MyConfiguration.INCIDENT_NUMBER;
    /**
     * Set in onMarkerClick and read by the chat button, so they are null until a marker has been
     * tapped.
     */
    private String roomname;
    private String roomid;
    private String username;
    private String userid;

    public static FragmentIncidentReport newInstance() {
        FragmentIncidentReport fragment = new FragmentIncidentReport();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Runs only on the first call; a returning fragment reuses rootView with its lists,
        // adapter and markers intact.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_incident_report, container, false);
            mMapView = (MapView) rootView.findViewById(R.id.mapView);
            // MapView needs the fragment's lifecycle calls forwarded by hand; onCreate must come
            // before getMapAsync, which initUI calls next.
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();

            // Order matters: initValue creates appPreference and the lists, initUI creates the
            // adapter that setUI fills, and connectIncidentAPI reads appPreference.
            initValue();
            initUI(rootView);
            setUI();
            setListener();
            connectIncidentAPI();
            updatedisplay();

            ((HomeV2) getActivity()).setFragmentRefreshListener(new HomeV2.FragmentRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "Update Incident after login2");
                    updatedisplay();
                }
            });
        }
        return rootView;

    }


    private void updatedisplay() {

        // Exact, case-sensitive match; any other level, including an empty one, hides both
        // buttons.
        if (appPreference.getLevel().equals("STAFF")) {
            btnHistory.setVisibility(View.VISIBLE);
            btnChat.setVisibility(View.VISIBLE);
            Log.d(TAG, "History Visible");
        } else {
            btnHistory.setVisibility(View.GONE);
            btnChat.setVisibility(View.GONE);
            Log.d(TAG, "History Gone");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Forwarded so the MapView resumes and pauses its rendering with the fragment.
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
        // Releases the map's resources when the fragment itself is destroyed, not when only its
        // view goes away.
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }


    /**
     * Clears every parallel list and the marker list in one step so their indexes stay aligned.
     */
    private void clearDataList() {
        markerArray.clear();
        informationIDList.clear();
        eventIDList.clear();
        latitudeList.clear();
        longitudeList.clear();
        titleList.clear();
        viewPointList.clear();
        labelList.clear();
        urlList.clear();
        routeList.clear();
        directionList.clear();
        viewList.clear();
        kmList.clear();
        iconIDList.clear();
        iconTypeList.clear();
        imageList.clear();
        descriptionList.clear();
        timeList.clear();
        iconURLList.clear();
        incidentDateList.clear();
        incidentTimeList.clear();
        urlImageList.clear();


    }

    private void initValue(){
        appPreference = new AppPreference(getActivity());

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // Falls back to the configured default coordinates only when neither fine nor coarse
        // permission is granted; the success callback below still replaces them if a location
        // arrives.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            myLatitude = MyConfiguration.DEFAULT_LAT;
            myLongitude = MyConfiguration.DEFAULT_LON;
        }
        // Asynchronous: the coordinates are updated only when a non-null last location comes back,
        // and the activity-scoped listener is dropped when the activity stops. A null location
        // keeps the earlier values.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // GPS location to use
                        if (location != null) {
                            myLocation = location;
                            myLatitude = location.getLatitude();
                            myLongitude = location.getLongitude();
                        }
                    }
                });

        // Created once; setUI gives these very instances to the adapter, so replacing any list
        // with a new object would leave the adapter showing the old one.
        markerArray=new ArrayList<Marker>();

        informationIDList=new ArrayList<String>();
        eventIDList=new ArrayList<String>();
        latitudeList=new ArrayList<String>();
        longitudeList=new ArrayList<String>();
        titleList=new ArrayList<String>();
        viewPointList=new ArrayList<String>();
        labelList=new ArrayList<String>();
        urlList=new ArrayList<String>();
        routeList=new ArrayList<String>();
        directionList=new ArrayList<String>();
        viewList=new ArrayList<String>();
        kmList=new ArrayList<String>();
        iconIDList=new ArrayList<String>();
        iconTypeList=new ArrayList<String>();
        imageList=new ArrayList<String>();
        descriptionList=new ArrayList<String>();
        timeList=new ArrayList<String>();
        iconURLList= new ArrayList<String>();
        incidentTimeList=new ArrayList<String>();
        incidentDateList=new ArrayList<String>();
        urlImageList=new ArrayList<String>();
    }

    private void initUI(View view){
        progressBar=view.findViewById(R.id.progressBar);
        btnList=(TextView)view.findViewById(R.id.btnList);
        btnMap=(TextView)view.findViewById(R.id.btnMap);
        btnHistory = (TextView)view.findViewById(R.id.btnHistory);
        btnCall = (TextView)view.findViewById(R.id.btnCall);
        listView=(ListView)view.findViewById(R.id.listView);
        adapter=new FragmentIncidentReportAdapter(getActivity());
        layoutCCTVDialog=(RelativeLayout)view.findViewById(R.id.layoutCCTVDialog);
        btnClose = (ImageView)view.findViewById(R.id.btnClose);
        btnChat = (ImageView)view.findViewById(R.id.btnChat);
        txtCCTVName=(TextView)view.findViewById(R.id.txtCCTVName);
        txtCCTVDescription=(TextView)view.findViewById(R.id.txtCCTVDescription);
        cctvImageView=(ImageView)view.findViewById(R.id.cctvImageView);

        // Hidden until onMarkerClick shows it.
        layoutCCTVDialog.setVisibility(View.GONE);

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // googleMap is set only here. setMapMarker uses it, so incidents that arrived
                // before the map was ready get their markers now.
                googleMap=mMap;
                if (!latitudeList.isEmpty()) {
                    setMapMarker();
                }

                Log.d(TAG, "onMapReady");

                // Without either location permission this returns early, so the my-location layer,
                // traffic layer and initial camera are left unset, though markers were already
                // drawn above.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                googleMap.setTrafficEnabled(true);

                // Centres on the configured default point, not on the device location.
                LatLng latLng=new LatLng(MyConfiguration.DEFAULT_LAT,MyConfiguration.DEFAULT_LON);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(MyConfiguration.DEFAULT_ZOOM)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });
    }

    /**
     * Passes references rather than copies, so later appends in connectIncidentAPI appear in the
     * list once notifyDataSetChanged runs.
     */
    private void setUI(){
        adapter.setInformationIDList(informationIDList);
        adapter.setEventIDList(eventIDList);
        adapter.setLatitudeList(latitudeList);
        adapter.setLongitudeList(longitudeList);
        adapter.setTitleList(titleList);
        adapter.setViewPointList(viewPointList);
        adapter.setLabelList(labelList);
        adapter.setUrlList(urlList);
        adapter.setRouteList(routeList);
        adapter.setDirectionList(directionList);
        adapter.setViewList(viewList);
        adapter.setKmList(kmList);
        adapter.setIconIDList(iconIDList);
        adapter.setIconTypeList(iconTypeList);
        adapter.setImageList(imageList);
        adapter.setDescriptionList(descriptionList);
        adapter.setTimeList(timeList);
        adapter.setIconURLList(iconURLList);
        adapter.setIncidentDateList(incidentDateList);
        adapter.setIncidentTimeList(incidentTimeList);
        adapter.setUrlImageList(urlImageList);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    private void setListener(){
        // The list and map tabs toggle each other: exactly one of listView and mMapView is visible
        // after a tap.
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundandTextColor(btnList);
                listView.setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.GONE);
            }
        });

        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundandTextColor(btnMap);
                listView.setVisibility(View.GONE);
                mMapView.setVisibility(View.VISIBLE);
            }
        });

        // Opens the history page in a web view fragment stacked above this one, so Back returns
        // here.
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", MyConfiguration.INCIDENT_HISTORY);
                FragmentWebView fragmentWebView = FragmentWebView.newInstance(bundle);
                displayFragment(fragmentWebView);
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogContact();
            }
        });

        // Also hides the progress bar, which may still be showing from a fetch.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutCCTVDialog.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Chat
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras come from the last tapped marker and are null if none has been tapped
                // yet.
                Intent intent = new Intent(getContext(), DefaultMessagesActivity.class);

                intent.putExtra("roomname", roomname);
                intent.putExtra("roomid", roomid);
                intent.putExtra("username", username);
                startActivity(intent);
            }
        });
    }

    /**
     * Resets both tabs to black on white, then highlights the given one; called with btnList or
     * btnMap.
     */
    private void setBackgroundandTextColor(TextView textView){
        btnList.setTextColor(Color.BLACK);
        btnMap.setTextColor(Color.BLACK);
        btnList.setBackgroundColor(Color.WHITE);
        btnMap.setBackgroundColor(Color.WHITE);
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        textView.setBackgroundColor( ContextCompat.getColor(getActivity(), R.color.blue_light));
    }

    /**
     * Confirmation dialog built from the shared dialog_confirm layout; Cancel only dismisses, OK
     * starts the call.
     */
    private void dialogContact(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_confirm);
        TextView txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
        TextView btnCancel = (TextView)dialog.findViewById(R.id.btnCancel);
        TextView btnOK = (TextView)dialog.findViewById(R.id.btnOK);

        txtTitle.setText(getText(R.string.home_dialog_contact_txt_title).toString());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call at once without showing the dialer, so this dialog
                // is the user's only confirmation. It needs the CALL_PHONE permission at runtime;
                // without it the dialer opens with the number instead.
                boolean canCall = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                // Builds a tel: URI from incidentPhoneNo, which comes from
                // MyConfiguration.INCIDENT_NUMBER.
                Intent callIntent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:"+incidentPhoneNo));
                startActivity(callIntent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Only logs the returned "result" extra; when data is null the exception is swallowed and
     * nothing else happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try{
            Log.d(TAG, "data: "+data.getStringExtra("result"));
        }catch (Exception e){
        }
    }

    private void connectIncidentAPI(){
        String API = MyConfiguration.INCIDENT_WEB;
        // A logged-out user, whose stored user is the empty string, gets INCIDENT_WEB1; any
        // non-empty user gets INCIDENT_LIST1.
        if(appPreference.getUser().equals("")){
            API = MyConfiguration.INCIDENT_WEB1;
        } else {
            API = MyConfiguration.INCIDENT_LIST1;
        }

        // A new IncidentAPI is built on each call, with callbacks around the request: the first
        // shows the progress bar, the second handles the result.
        incidentAPI = new IncidentAPI();
        incidentAPI.setUrl(API);
        incidentAPI.setListener(new IncidentAPI.IncidentAPIListener() {
            @Override
            public void onIncidentAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onIncidentAPIPostExecuteConcluded(String result) {
                // Hidden before parsing so a parse failure still clears the spinner.
                progressBar.setVisibility(View.GONE);
                try {
                    // If the result is not a JSON object or lacks a "data" array, JSONException is
                    // caught and the lists keep their earlier contents.
                    JSONObject jsonObject = new JSONObject(result);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // optString returns "" for a missing key, so each element adds exactly one
                    // entry to every list and the lengths stay equal. Example: element
                    // {"title":"A"} adds "A" to titleList and "" to each of the other lists.
                    // Entries are appended; nothing here clears earlier ones first.
                    for(int i=0; i<jsonArray.length(); i++){
                        informationIDList.add(jsonArray.optJSONObject(i).optString("information_id"));
                        eventIDList.add(jsonArray.optJSONObject(i).optString("event_id"));
                        titleList.add(jsonArray.optJSONObject(i).optString("title"));
                        latitudeList.add(jsonArray.optJSONObject(i).optString("latitude"));
                        longitudeList.add(jsonArray.optJSONObject(i).optString("longitude"));
                        viewPointList.add(jsonArray.optJSONObject(i).optString("viewpoint"));
                        labelList.add(jsonArray.optJSONObject(i).optString("label"));
                        urlList.add(jsonArray.optJSONObject(i).optString("url"));
                        routeList.add(jsonArray.optJSONObject(i).optString("route"));
                        directionList.add(jsonArray.optJSONObject(i).optString("direction"));
                        viewList.add(jsonArray.optJSONObject(i).optString("view"));
                        kmList.add(jsonArray.optJSONObject(i).optString("km"));
                        iconIDList.add(jsonArray.optJSONObject(i).optString("icon_id"));
                        iconTypeList.add(jsonArray.optJSONObject(i).optString("icon_type"));
                        imageList.add(jsonArray.optJSONObject(i).optString("image"));
                        descriptionList.add(jsonArray.optJSONObject(i).optString("description"));
                        timeList.add(jsonArray.optJSONObject(i).optString("time"));
                        iconURLList.add(jsonArray.optJSONObject(i).optString("icon_url"));
                        incidentDateList.add(jsonArray.optJSONObject(i).optString("incident_date"));
                        incidentTimeList.add(jsonArray.optJSONObject(i).optString("incident_time"));
                        urlImageList.add(jsonArray.optJSONObject(i).optString("url_image"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                // isAdded guards against a response arriving after the fragment is detached; a
                // null googleMap means the map is not ready yet, and onMapReady draws the markers
                // instead.
                if (isAdded() && googleMap != null) {
                    setMapMarker();
                }
            }
        });
        incidentAPI.execute("");
    }

    /**
     * Draws one marker per incident index and installs the tap handler. Each latitude and
     * longitude string must parse as a double; an empty string from a missing key does not.
     */
    private void setMapMarker(){
        Bitmap iconmk1 = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.btn1);
        BitmapDescriptor scaleMarker1 = getMarkerIconFromDrawable(getResources().getDrawable(R.mipmap.btn1));

        Bitmap scaleMarker = Bitmap.createScaledBitmap(iconmk1, 79, 100, false);


        for(int i=0; i<latitudeList.size(); i++){
            LatLng latLng=new LatLng(Double.parseDouble(latitudeList.get(i)), Double.parseDouble(longitudeList.get(i)));
            // Copied into a final local so the asynchronous Glide callback uses this incident's
            // title even after the loop moves on.
            final String title = titleList.get(i);

            // The icon is loaded from the incident's icon URL, tied to this fragment's lifecycle,
            // and the marker is added only when the bitmap arrives, so an icon that fails to load
            // leaves that incident off the map.
            Glide.with(this).asBitmap().load(iconURLList.get(i)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    Marker mMarker = googleMap.addMarker(new MarkerOptions().title(title).position(latLng).icon(BitmapDescriptorFactory.fromBitmap(resource)));
                    markerArray.add(mMarker);
                }
            });

            googleMap.setTrafficEnabled(true);
        }

        LatLng latLng=new LatLng(MyConfiguration.DEFAULT_LAT,MyConfiguration.DEFAULT_LON);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(MyConfiguration.DEFAULT_ZOOM)
                .build();
        // Animates back to the default point and zoom each time markers are drawn.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Setting a listener replaces any earlier one, so repeated calls leave a single handler.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Maps the marker back to its row by title; if two incidents share a title, the
                // first row's details are shown.
                int i=titleList.indexOf(marker.getTitle());
                layoutCCTVDialog.setVisibility(View.VISIBLE);
                txtCCTVName.setText(titleList.get(i));
                txtCCTVDescription.setText(descriptionList.get(i));

                username = appPreference.getUser();
                roomname = titleList.get(i);
                roomid = eventIDList.get(i);

                Glide.with(getActivity())
                        .load(imageList.get(i))
                        .apply(RequestOptions
                                .fitCenterTransform()
                                .priority(Priority.HIGH))
                        .into(cctvImageView);

                // Sends the current coordinates, which are still 0.0 if no location has arrived
                // and no default was applied.
                connectLogAPI(eventIDList.get(i), myLatitude+"", myLongitude+"");

                // Returning false keeps the map's default tap behaviour, which centres on the
                // marker and opens its info window.
                return false;
            }
        });
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap and wraps it as a marker
     * icon; the intrinsic width and height must be positive or createBitmap throws.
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
     * A new LogAPI is built per marker tap with the incident's event ID, coordinates, stored token
     * and incident log type; both callbacks are empty, so the result is ignored.
     */
    private void connectLogAPI(String ID, String latitude, String longitude){
        logAPI = new LogAPI();
        logAPI.setID(ID);
        logAPI.setLatitude(latitude);
        logAPI.setLongitude(longitude);
        logAPI.setToken(appPreference.getToken());
        logAPI.setType(MyConfiguration.LOG_INCIDENT);
        logAPI.setListener(new LogAPI.LogAPIListener() {
            @Override
            public void onLogAPIPreExecuteConcluded() {
            }

            @Override
            public void onLogAPIPostExecuteConcluded(String result) {
            }
        });
        logAPI.execute("");
    }

    /**
     * Adds the fragment on top of frame_layout rather than replacing what is there, and records
     * the transaction on the back stack under the fragment's class name so Back removes it.
     */
    public void displayFragment(Fragment selectedFragment){
        Log.d(TAG, "Fragment Tag: "+selectedFragment.getClass().getSimpleName());

        final String currentFragment = selectedFragment.getClass().getSimpleName();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Fragment foundedFragment= fragmentManager.findFragmentByTag(selectedFragment.getClass().getSimpleName());
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, selectedFragment);
        fragmentTransaction.addToBackStack(currentFragment);
        fragmentTransaction.commit();
    }
}
