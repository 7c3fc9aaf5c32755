/*
 * Shows one incident notification. onCreate reads the text, coordinates, image id, icon name and
 * time from the starting intent's string extras, puts the time in the title bar and the detail in
 * the text view, then asks the MapView for its map. Once the map is ready, the callback turns on
 * traffic and, if permitted, the my-location layer, then centres the camera on the incident. The
 * same callback starts two Glide loads from the configured server: the icon becomes the map marker
 * and the picture fills the incident ImageView. The activity's resume, pause and destroy calls are
 * forwarded to the MapView, which needs them to keep drawing and to release its resources.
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
import java.util.Date;
import obletor.dssmotorway.utils.MyConfiguration;

public class Notification_list extends AppCompatActivity {

    private LinearLayout distanceLayout;
    private ImageView accidentDis,accidentImg;
    private TextView accidentTxt;
    /**
     * Holds the runtime simple class name and is used as the log tag.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * This screen's own map, set in onMapReady.
     */
    public GoogleMap googleMap;

    /**
     * Shows the distance row, and does nothing while distanceLayout is null; setDistanceLayoutOff
     * hides it under the same check.
     */
    public void setDistanceLayoutOn() {
        if (this.distanceLayout != null) {
            this.distanceLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setDistanceLayoutOff(){
        if (this.distanceLayout != null) {
            this.distanceLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Gets its own onCreate with the saved state before getMapAsync is called, and then each
     * lifecycle call below.
     */
    private MapView mMapView;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_layout);
        Calendar now = Calendar.getInstance();
        Date date = now.getTime();

        accidentImg = (ImageView) findViewById(R.id.imageViewIncident);
        accidentDis = (ImageView) findViewById(R.id.imageViewDistance);
        accidentTxt = (TextView) findViewById(R.id.notification_title);

        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // Every extra is read as a String; lat and lon stay unparsed until the map is ready.
        final Intent newIntent = getIntent();
        final String detail = newIntent.getStringExtra("detail");
        final String lat = newIntent.getStringExtra("lat");
        final String lon = newIntent.getStringExtra("lon");
        final String imageUrl = newIntent.getStringExtra("imageUrl");
        final String timeOpen = newIntent.getStringExtra("timeOpen");
        final String icon = newIntent.getStringExtra("icon");
        final String id = newIntent.getStringExtra("id");

        setDistanceLayoutOff();

        setTitle(timeOpen);
        accidentTxt.setText(detail);

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // The public field stays null until this callback runs, so code that reads
                // googleMap earlier gets null.
                googleMap = mMap;
                Log.d(TAG, "onMapReady");

                googleMap.setTrafficEnabled(true);

                // The my-location layer needs fine or coarse location; the marker, the incident
                // image and the camera move show either way.
                if (ActivityCompat.checkSelfPermission(Notification_list.this.getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(Notification_list.this.getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }
                googleMap.setTrafficEnabled(true);

                // lat and lon must be decimal strings such as "13.75" and "100.5". A missing extra
                // makes parseDouble throw NullPointerException and a malformed one throws
                // NumberFormatException, both inside the map callback.
                final LatLng incidentLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                // Load the incident icon as a bitmap and use it as the marker icon
                Glide.with(Notification_list.this.getBaseContext()).asBitmap()
                        .load(MyConfiguration.DOMAIN + "geticon/"+icon)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The marker is added only when the icon bitmap arrives, so it
                                // shows after the camera move below; if the load fails, no marker
                                // is placed. An icon extra of "5" requests DOMAIN followed by
                                // "geticon/5".
                                googleMap.addMarker(new MarkerOptions()
                                        .position(incidentLatLng)
                                        .icon(BitmapDescriptorFactory.fromBitmap(resource)));
                            }
                        });


                // The picture is fetched by the notification id, so id "42" requests DOMAIN
                // followed by "getimage/42", scaled with fitCenter to fit inside the ImageView. It
                // starts from the map callback, so it waits until the map is ready.
                Glide.with(Notification_list.this.getBaseContext())
                        .load(MyConfiguration.DOMAIN + "getimage/"+id)
                        .apply(new RequestOptions()
                                .fitCenterTransform()
                                .priority(Priority.HIGH))
                        .into(accidentImg);

                // Centres on the incident at zoom 13 with no animation, right after the two loads
                // are started.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(incidentLatLng)
                        .zoom(13)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the MapView in step with the activity, as onPause and onDestroy do below.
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
        mMapView.onDestroy();
    }

}
