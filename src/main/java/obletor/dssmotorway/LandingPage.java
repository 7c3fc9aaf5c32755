/*
 * Shows the launch screen and decides where the app goes next. onCreate reads the launch intent's
 * extras. A push payload whose type contains "ALERT" is forwarded to Notification. One with a room
 * id, a room name and a stored user other than the literal "Username" opens the chat room.
 * Anything else shows the version label and starts the splash thread. That thread waits, then
 * checks for an active network and a reachable server before opening HowToPlay or HomeV2; on
 * failure it goes back to the UI thread to show the error text and the exit dialog.
 */
package obletor.dssmotorway;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;

import obletor.dssmotorway.chat.DefaultMessagesActivity;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class LandingPage extends AppCompatActivity {

    private static final String TAG = "LandingPage";
    /**
     * The splash thread checks this before and after each 100 ms sleep; once it is false the wait
     * ends early and the network checks run at once.
     */
    protected boolean _active = true;
    /**
     * At 100 ms per tick, 5000 gives 50 ticks before the network checks start.
     */
    protected int _splashTime = 5000; // time to display the splash screen in ms
    private ImageView imageView;
    private TextView txtVersion;
    private RelativeLayout layoutImage;
    private TextView showerror;
    private AppPreference appPreference;

    private ArrayList<Integer> imageList;
    private RequestOptions requestOptions;

    /**
     * Copied from AppPreference in onCreate and read later on the splash thread; true sends the
     * user to HowToPlay, false to HomeV2.
     */
    private Boolean skipHowToPlay =false;

    private boolean skipHPermission = false;

    private static final int RC_BARCODE_CAPTURE = 9001;
    private int loginStatus = 0;
    /**
     * Fallback label text, replaced by the installed package's versionName when the lookup
     * succeeds.
     */
    private String appVersion="2.60";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_page);

        initValue();

        Log.d(TAG,"load 0");

        skipHowToPlay = appPreference.getSkipHowToPlay();


        try {
            //getting app version
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, the field keeps its earlier value.
            appVersion = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        Log.d(TAG,"load 1");

        // Extras are present when the activity was started with a payload; a plain launch has none
        // and takes the else branch.
        if(getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            for (String key : extras.keySet()) {
                Log.d(TAG,"payload keys: " + key);
            }

            // Any of these is null if the payload lacks the key; each branch below checks only the
            // values it uses.
            String msgtype = extras.getString("type");
            String roomId = extras.getString("warningID");
            String roomName = extras.getString("roomName");

            String username = appPreference.getUser();

            // alert goes to the notification page, chat message goes to the chat room, otherwise home
            if (msgtype != null && msgtype.contains("ALERT")) {

                Intent intent = new Intent(getApplicationContext(), Notification.class);
                // All extras are passed through, so Notification reads its own keys from the same
                // payload.
                intent.putExtras(extras);
                startActivity(intent);
                // finish removes this activity from the back stack, so Back does not return to the
                // splash screen.
                finish();
            }else if(roomId != null && roomName != null && username !=null && !"Username".equals(username)) {

                Intent intent = new Intent(getApplicationContext(), DefaultMessagesActivity.class);
                intent.putExtra("roomname", roomName);
                intent.putExtra("roomid", roomId);
                intent.putExtra("username", username);
                startActivity(intent);
                finish();

            // goto homepage
            }else {
                initUI();
                setListener();
                launchSplashScreen();
            }


            Log.d(TAG,"From noti"+ roomName);


        }else {
            Log.d(TAG,"load 3");

            initUI();

            Log.d(TAG,"load 4");

            setListener();

            Log.d(TAG,"load 5");

            launchSplashScreen();
        }


    }

    private void initValue() {
        //initiate app preference class
        appPreference = new AppPreference(this);


    }


    private void initUI() {
        showerror = findViewById(R.id.showerror);

        imageView = findViewById(R.id.imageView);

        txtVersion = findViewById(R.id.txtVersion);

        try {
            //getting app version
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Shows either the installed versionName or the fallback "2.60" if the lookup failed.
        txtVersion.setText(appVersion);



    }

    private void setListener() {


    }

    /**
     * Splash screen
     */
    private void launchSplashScreen() {


        // thread for displaying the SplashScreen
        Thread splashThread = new Thread() {
            // Runs off the UI thread so the sleeps and the blocking server check do not stall the
            // screen; only the error view and the dialog are posted back with runOnUiThread.
            @Override
            public void run() {

                Log.d(TAG,"load 6 ");

                try {
                    int waited = 0;
                    // Splash screen pause time


                    while (_active && (waited < _splashTime)) {
                        // Only ticks taken while still active are counted, so with _active left
                        // true the loop sleeps 50 times, for 5000 ms in all.
                        sleep(100);
                        if (_active) {
                            Log.d(TAG,"load "+waited);
                            waited += 100;

                        }


                    }
                } catch (InterruptedException e) {

                    // An interrupt ends the wait early; the finally block still runs the checks
                    // and the routing.
                    Log.d(TAG,"load 7 ");

                } finally {

                    Log.d(TAG,"load 8 ");

                    // Both checks sit in the finally block, so they run whether the wait ended
                    // normally or by interrupt.
                    boolean hasInternetConnection = isNetworkAvailable();

                    Log.d(TAG,"load 9 ");

                    // Blocks this background thread for up to 3000 ms of connect timeout; any
                    // failure to connect counts as offline.
                    boolean isConnect = isConnectedToServer(MyConfiguration.DOMAIN,  (3 * 1000));

                    Log.d(TAG,"load 10 ");

                    // Routing needs both a connected network and a reachable server; if either
                    // check fails, the exit dialog is shown instead.
                    if ( hasInternetConnection && isConnect ) {

                        Log.d(TAG,"load 11 ");

                        if(skipHowToPlay ) {
                            Log.d(TAG, "howtoplay ");
                            Intent intent = new Intent(getApplicationContext(), HowToPlay.class);
                            startActivity(intent);
                            finish();
                        }
                        else {
                            Log.d(TAG, "home ");
                            Intent intent = new Intent(getApplicationContext(), HomeV2.class);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        //Dialog No Network
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // View changes and Dialog creation need the UI thread, which is
                                // why this block is posted rather than run on the splash thread.
                                showerror.setVisibility(View.VISIBLE);


                                dialogExit();


                            }


                        });
                    }
                }
            }
        };

        splashThread.start();

    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public boolean isConnectedToServer(String url, int timeout) {
        try {
            // A malformed URL, an unreachable host, a timeout past the given milliseconds, or a
            // non-HTTP connection failing the cast all land in the catch and give false.
            URL myUrl = new URL(url);
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();
            ((HttpURLConnection) connection).disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i;
        // Reads in 2500-byte chunks until read returns -1, writing only the i bytes actually read
        // each time.
        byte[] buffer = new byte[2500];
        while ((i = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, i);
        }
        // Decoding once at the end, not per chunk, keeps multi-byte UTF-8 characters that straddle
        // a chunk boundary intact.
        return baos.toString(StandardCharsets.UTF_8.name());

    }


    private void dialogExit(){
        final Dialog dialog = new Dialog(LandingPage.this);
        dialog.setContentView(R.layout.dialog_exit);
        TextView txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
        TextView btnCancel = (TextView)dialog.findViewById(R.id.btnCancel);
        TextView btnOK = (TextView)dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process, not only this activity.
                System.exit(0);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the activity stays on the error screen and no
                // retry is started.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
