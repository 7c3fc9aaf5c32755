/*
 * Hosts a MapView and forwards the fragment's lifecycle calls to it, as MapView requires. The
 * layout is inflated and the map started only the first time onCreateView runs; later calls return
 * the cached view. Once the map is ready, asynchronously, traffic is shown and the camera jumps to
 * the default position and zoom.
 */
package obletor.dssmotorway.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import obletor.dssmotorway.R;
import obletor.dssmotorway.utils.MyConfiguration;

/**
 * The motorway traffic map: the map around the motorway with the traffic layer on.
 */
public class FragmentMMap extends Fragment {
    private String TAG = getClass().getSimpleName();
    /**
     * Kept across view re-creation, so the map and its setup are built once per fragment instance.
     */
    View rootView;
    private MapView mMapView;
    private GoogleMap googleMap;

    public static FragmentMMap newInstance() {
        return new FragmentMMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mmap, container, false);
            mMapView = (MapView) rootView.findViewById(R.id.mapView);
            // The saved state reaches the map only on the first inflation. The map is resumed here
            // and again in onResume, so it runs even before the fragment reaches that stage.
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();
            initUI();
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

    private void initUI() {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                Log.d(TAG, "onMapReady");
                googleMap = mMap;
                googleMap.setTrafficEnabled(true);
                CameraPosition motorway = new CameraPosition.Builder()
                        .target(new LatLng(MyConfiguration.DEFAULT_LAT, MyConfiguration.DEFAULT_LON))
                        .zoom(MyConfiguration.DEFAULT_ZOOM).build();
                // moveCamera jumps without animation; the user's position is not used.
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(motorway));
            }
        });
    }
}
