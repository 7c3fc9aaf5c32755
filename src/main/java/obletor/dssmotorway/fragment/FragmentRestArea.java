/*
 * Shows rest areas from the server on a traffic map and opens a detail panel for the chosen one,
 * logging each view. onCreateView builds everything once: initValue fetches the last known
 * location and creates the lists, initUI binds views and waits for the map, setListener wires the
 * close button, and connectRestAreaAPI loads the data. When the data arrives, the lists are
 * filled, a marker is placed per rest area and a rest area from the arguments is opened. Tapping a
 * marker opens its panel, and each opening sends a LogAPI record.
 */
package obletor.dssmotorway.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import obletor.dssmotorway.R;
import obletor.dssmotorway.connection.LogAPI;
import obletor.dssmotorway.connection.RestAreaAPI;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows rest areas as map markers; a tap opens a dialog with the rest area's name and details.
 * The rest area lists are parallel: entry i of each belongs to the same rest area.
 */
public class FragmentRestArea extends Fragment {

    private String TAG = getClass().getSimpleName();

    private AppPreference appPreference;
    private RestAreaAPI restAreaAPI;
    private LogAPI logAPI;

    private ProgressBar progressBar;
    private RelativeLayout layoutRestAreaDialog;
    private ImageView btnClose;
    private TextView txtRestAreaName, txtRestAreaDetail;

    private MapView mMapView;
    private GoogleMap googleMap;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Both start at 0. They take the defaults when neither location permission is held, and are
     * replaced when the last known location arrives non-null. So with permission but no known
     * location, the log gets 0.0 and 0.0.
     */
    private double myLatitude = 0;
    private double myLongitude = 0;

    /**
     * Held as the strings optString returns; latitude and longitude are parsed only when markers
     * are drawn.
     */
    private ArrayList<String> restAreaIDList,
            restAreaNameList,
            restAreaDetailList,
            restAreaLatitudeList,
            restAreaLongitudeList;

    /**
     * Non-null after the first onCreateView, which stops a second inflation and a second API call.
     */
    View rootView;
    public static FragmentRestArea newInstance() {
        return new FragmentRestArea();
    }

    /**
     * The rest area whose id is under "id" opens once the list has loaded.
     */
    public static FragmentRestArea newInstance(Bundle args) {
        FragmentRestArea restArea = new FragmentRestArea();
        restArea.setArguments(args);
        return restArea;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The setup order matters: the lists from initValue must exist before the API result
        // arrives, and the views from initUI must exist before setListener uses btnClose.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rest_area, container, false);
            mMapView = (MapView) rootView.findViewById(R.id.mapView);
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();

            initValue();
            initUI(rootView);
            setListener();
            connectRestAreaAPI();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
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

    private void initValue() {
        appPreference = new AppPreference(getActivity());

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Missing both permissions means the defaults are used. getLastLocation is still called
        // either way, and its result replaces the defaults only when it is non-null.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            myLatitude = MyConfiguration.DEFAULT_LAT;
            myLongitude = MyConfiguration.DEFAULT_LON;
        }
        // The listener is bound to the activity, so it is removed when the activity stops; only
        // showRestArea reads the stored position.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    myLatitude = location.getLatitude();
                    myLongitude = location.getLongitude();
                }
            }
        });

        restAreaIDList = new ArrayList<>();
        restAreaNameList = new ArrayList<>();
        restAreaDetailList = new ArrayList<>();
        restAreaLatitudeList = new ArrayList<>();
        restAreaLongitudeList = new ArrayList<>();
    }

    private void initUI(View rootView) {
        progressBar = rootView.findViewById(R.id.progressBar);
        layoutRestAreaDialog = rootView.findViewById(R.id.layoutRestAreaDialog);
        btnClose = rootView.findViewById(R.id.btnClose);
        txtRestAreaName = rootView.findViewById(R.id.txtRestAreaName);
        txtRestAreaDetail = rootView.findViewById(R.id.txtRestAreaDetail);

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                Log.d(TAG, "onMapReady");
                // The my-location layer needs either permission; the camera still goes to the
                // default place, not to the user.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }
                googleMap.setTrafficEnabled(true);

                CameraPosition currentPlace = new CameraPosition.Builder()
                        .target(new LatLng(MyConfiguration.DEFAULT_LAT, MyConfiguration.DEFAULT_LON))
                        .zoom(MyConfiguration.DEFAULT_ZOOM).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
            }
        });
    }

    /**
     * Opens the rest area given under "id", if it is in the loaded list.
     */
    private void setUI() {
        if (getArguments() == null) {
            return;
        }
        // If the list holds id "7" at position 2, this opens entry 2. A missing key gives null,
        // indexOf returns -1 and nothing opens.
        int index = restAreaIDList.indexOf(getArguments().getString("id"));
        if (index >= 0) {
            showRestArea(index);
        }
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutRestAreaDialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The index must be valid in all five parallel lists. Each call creates and sends a new
     * LogAPI, since a task runs only once.
     */
    private void showRestArea(int index) {
        txtRestAreaName.setText(restAreaNameList.get(index));
        txtRestAreaDetail.setText(restAreaDetailList.get(index));
        layoutRestAreaDialog.setVisibility(View.VISIBLE);
        // Coordinates are sent as Double text; for example, 13.75 becomes "13.75" and an unknown
        // location gives "0.0".
        connectLogAPI(restAreaIDList.get(index), myLatitude + "", myLongitude + "");
    }

    private void connectRestAreaAPI() {
        // A new task on every call, because an AsyncTask runs once; the guard in onCreateView
        // makes this run once per fragment.
        restAreaAPI = new RestAreaAPI();
        restAreaAPI.setListener(new RestAreaAPI.RestAreaAPIListener() {
            @Override
            public void onRestAreaAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRestAreaAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                try {
                    // An empty or non-object body throws JSONException, which is caught. The lists
                    // then stay empty, so no markers are drawn and nothing opens. optString gives
                    // "" for a missing key.
                    JSONArray arr = new JSONObject(result).optJSONArray("data");
                    // The lists are appended to and never cleared; each pass adds one entry to
                    // every list, which keeps them parallel.
                    for (int i = 0; i < arr.length(); i++) {
                        restAreaIDList.add(arr.optJSONObject(i).optString("restarea_id"));
                        restAreaNameList.add(arr.optJSONObject(i).optString("restarea_name"));
                        restAreaDetailList.add(arr.optJSONObject(i).optString("restarea_detail"));
                        restAreaLatitudeList.add(arr.optJSONObject(i).optString("latitude"));
                        restAreaLongitudeList.add(arr.optJSONObject(i).optString("longitude"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // setMapMarker needs googleMap to have been set by onMapReady before the result
                // arrives. setUI then opens a preselected rest area from the filled lists.
                setMapMarker();
                setUI();
            }
        });
        restAreaAPI.execute("");
    }

    private void setMapMarker() {
        // Decoded and scaled to 48 by 48 pixels once, then shared by all markers; false skips
        // filtering.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.poi_rest);
        Bitmap scaledMarker = Bitmap.createScaledBitmap(bitmap, 48, 48, false);
        for (int i = 0; i < restAreaIDList.size(); i++) {
            // Each latitude and longitude string must parse as a double.
            LatLng latLng = new LatLng(Double.parseDouble(restAreaLatitudeList.get(i)), Double.parseDouble(restAreaLongitudeList.get(i)));
            googleMap.addMarker(new MarkerOptions()
                    .title(restAreaNameList.get(i))
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(scaledMarker)));
        }

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers are matched to rest areas by title.
                showRestArea(restAreaNameList.indexOf(marker.getTitle()));
                // Returning false keeps the map's default tap behaviour of centring the marker and
                // showing its title. When two rest areas share a name, indexOf picks the first.
                return false;
            }
        });
    }

    /**
     * Records that a rest area was viewed, with its id, the given coordinates, the saved token and
     * the rest-area log type; the result is only logged.
     */
    private void connectLogAPI(String id, String myLatitude, String myLongitude) {
        logAPI = new LogAPI();
        logAPI.setID(id);
        logAPI.setLatitude(myLatitude);
        logAPI.setLongitude(myLongitude);
        logAPI.setToken(appPreference.getToken());
        logAPI.setType(MyConfiguration.LOG_RESTAREA);
        logAPI.setListener(new LogAPI.LogAPIListener() {
            @Override
            public void onLogAPIPreExecuteConcluded() { }

            @Override
            public void onLogAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "LOGAPI res " + result);
            }
        });
        logAPI.execute("");
    }
}
