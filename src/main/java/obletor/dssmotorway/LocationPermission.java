/*
 * Asks the user whether to grant location access, using two image buttons. "No" stores the refusal
 * in AppPreference and goes to HomeV2. "Yes" opens this app's system settings page, sets a flag
 * and stores skipHowToPlay as false. When the user comes back from settings, onResume sees the
 * flag and moves on to HomeV2, so the route depends on the settings trip and not on any permission
 * result.
 */
package obletor.dssmotorway;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obletor.dssmotorway.utils.AppPreference;

public class LocationPermission extends AppCompatActivity{

    private ImageView btnNoPermit;
    private ImageView btnYesPermit;
    private static final String TAG = LandingPage.class.getSimpleName();

    private ViewPager viewPager;

    /**
     * Set true only by the Yes button; onResume uses it to tell a return from settings apart from
     * the first resume after onCreate.
     */
    private Boolean clickToPermission;

    private AppPreference appPreference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clickToPermission = false;

        setContentView(R.layout.activity_permission_confirm);

        btnNoPermit = (ImageView) findViewById(R.id.btnNoPermit);
        btnYesPermit = (ImageView) findViewById(R.id.btnYesPermit);


        appPreference = new AppPreference(this);


        btnNoPermit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), HomeV2.class);

                startActivity(intent);
                finish();

                appPreference.setLocationPermission(false);


            }
        });



        btnYesPermit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent permIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI built from this app's name makes the settings screen open on this
            // app's details page.
            permIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(permIntent);



                clickToPermission = true;


            appPreference.setSkipHowToPlay(false);


        }
    });


    }
    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume after onCreate the flag is still false, so the screen stays; the
        // check passes only after Yes was pressed.
        if(clickToPermission){

            Intent intent = new Intent(getApplicationContext(), HomeV2.class);
            startActivity(intent);
            finish();
        }
    }

}
