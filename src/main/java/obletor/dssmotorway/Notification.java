/*
 * Shows one incident: its text, a distance badge, a photo and its position on a map. onCreate
 * reads the incident from intent extras, which LandingPage forwards unchanged from an alert push
 * payload. It sets the title and badge, then requests the map asynchronously. When the map is
 * ready it turns on traffic and, with a location permission, the my-location layer. It then loads
 * the photo by incident id and, if coordinates are present, centres the camera and adds a marker
 * whose icon bitmap is fetched from the server. The MapView's lifecycle is forwarded from this
 * activity's callbacks.
 */
package obletor.dssmotorway;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;
import obletor.dssmotorway.utils.MyConfiguration;

public class Notification extends AppCompatActivity {
    private String TAG = getClass().getSimpleName();
    private ImageView accidentImg;
    private TextView accidentTxt;
    private MapView mMapView;
    private ImageView accidentDis;
    /**
     * This screen's own map, set in onMapReady.
     */
    public GoogleMap googleMap;
    /**
     * Holds the distance badge; shown or hidden through the two setters below.
     */
    private LinearLayout distanceLayout;

    public void setDistanceLayoutOn(){
        distanceLayout.setVisibility(View.VISIBLE);
    }

    public void setDistanceLayoutOff(){
        distanceLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_layout);
        Calendar.getInstance().getTime();
        accidentImg = (ImageView) findViewById(R.id.imageViewIncident);
        accidentDis = (ImageView) findViewById(R.id.imageViewDistance);
        accidentTxt = (TextView) findViewById(R.id.notification_title);
        distanceLayout = (LinearLayout) findViewById(R.id.distanceDialog);


        mMapView = (MapView) findViewById(R.id.mapView);
        // The saved state is handed to the MapView so it can restore its own state.
        mMapView.onCreate(savedInstanceState);
        // MapView needs its host's lifecycle forwarded: onCreate here, the rest in the overrides
        // below.
        mMapView.onResume();// needed to get the map to display immediately

        setDistanceLayoutOn();
        Intent myIntent = getIntent();

        final String detail =  myIntent.getStringExtra("detail");
        final String lat =  myIntent.getStringExtra("lat");
        final String lon =  myIntent.getStringExtra("lon");
        final String km =  myIntent.getStringExtra("km");
        final String imageUrl =  myIntent.getStringExtra("imageUrl");
        final String timeOpen =  myIntent.getStringExtra("timeOpen");
        final String icon =  myIntent.getStringExtra("icon");
        final String id =  myIntent.getStringExtra("id");

        // The window title shows the incident's open time; a missing extra gives a null title.
        setTitle(timeOpen);

       // Defaults to true, so a payload without this key still shows the badge.
       Boolean displayDistance = myIntent.getBooleanExtra("displaydistance",true);

        Log.e("pssfpspffsdfs"," :"+displayDistance);


        if(displayDistance) {
            setDistanceLayoutOn();
            // Only the exact string "1" selects the ahead icon; any other value, including null,
            // shows the 1 km icon.
            if ("1".equals(km)) {
                accidentDis.setImageResource(R.mipmap.icon_ahead);
            } else {
                accidentDis.setImageResource(R.mipmap.icon_1km);
            }
        } else {
            setDistanceLayoutOff();
        }

        accidentTxt.setText(detail);


        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                Log.d(TAG, "onMapReady");

                googleMap.setTrafficEnabled(true);

                // without location permission the map shows no my-location layer; the incident
                // still shows
                if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                        getBaseContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED) {
                    // Needs either the fine or the coarse permission; without one,
                    // setMyLocationEnabled throws a SecurityException, so the call is guarded.
                    googleMap.setMyLocationEnabled(true);
                }

                googleMap.setTrafficEnabled(true);

                // The photo is fetched by incident id from the server path getimage/, scaled to
                // fit, at high priority.
                Glide.with(Notification.this.getBaseContext()).load(MyConfiguration.DOMAIN + "getimage/"+id)
                        .apply(RequestOptions.fitCenterTransform()
                                .priority(Priority.HIGH))
                        .into(accidentImg);

                // Without coordinates there is no marker and no camera move.
                if (lat == null || lon == null) {
                    return;
                }

                // parseDouble throws NumberFormatException if either string is not a number.
                final LatLng incidentLatLng = new LatLng( Double.parseDouble(lat), Double.parseDouble(lon));
                //Set icons to map-marker preferences
                Glide.with(Notification.this.getBaseContext()) .asBitmap() .load(MyConfiguration.DOMAIN + "geticon/"+icon).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Runs only when the icon bitmap arrives, after the camera has already
                        // moved, so the marker appears a moment later; if the download fails no
                        // marker is added.
                        googleMap.addMarker(new MarkerOptions().position(incidentLatLng).icon(BitmapDescriptorFactory.fromBitmap(resource)));

                    }
                });

                // Zoom 13, centred on the incident; the move is immediate, with no animation.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(incidentLatLng).zoom(13).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the MapView's resources when the activity is destroyed; no MapView call follows
        // this one.
        mMapView.onDestroy();
    }
}
