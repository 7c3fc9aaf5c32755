/*
 * Sets up process-wide services once when the app starts: a high-importance notification channel
 * on Android O and later, the default font override, Firebase and the Facebook SDK. It then asks
 * Firebase for the instance token asynchronously. On success and with a network, the token is
 * saved both in AppPreference and in the "PREF_NAME" shared preferences. For a stored user other
 * than empty or the literal "Username", the token is also sent to the server through TOKENAPI.
 * isNetworkAvailable gates that work; isConnectedToServer is a separate connectivity probe.
 */
package obletor.dssmotorway;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import obletor.dssmotorway.connection.TOKENAPI;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.FontsOverride;

import java.net.URL;
import java.net.URLConnection;

public class MainApplication extends Application{

    private static final String TAG = "MainApplication";
    private TOKENAPI tokenAPI;

    private AppPreference appPreference;

    @Override
    public void onCreate() {
        super.onCreate();

        //initiate app preference class
        appPreference = new AppPreference(this);
        Log.d(TAG, "Start App.");

        // NotificationChannel exists only from API 26; creating a channel whose id already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH));

        }
        //-- sets the font throughout the full app
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/sukhumvitset.ttf");

        // The libraries' init providers may not have run yet; both calls do nothing where they have.
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed token request ends here silently; nothing is saved or sent.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Without an active network the token is neither stored nor uploaded.
                        if (isNetworkAvailable()) {


                            // Get new FCM registration token
                            final String token = task.getResult().getToken();

                            appPreference.setToken2(token);
                            SharedPreferences.Editor editor = getSharedPreferences("PREF_NAME",
                                    MODE_PRIVATE).edit();
                            editor.putString("token", token);
                            // commit writes synchronously and returns only after the value is
                            // stored, unlike apply.
                            editor.commit();

                            Log.d(TAG,"TRY GET "+token);

                            // An empty stored user means no upload; the inner check repeats this
                            // test and also excludes the literal "Username".
                            if (!appPreference.getUser().equals("")) {
                                final String username = appPreference.getUser();
                                String msg = getString(R.string.fcm_token, token);
                                Log.d(TAG, msg);

                                // update the token on the server for logged in users
                                tokenAPI = new TOKENAPI();
                                Log.d(TAG,"appPreference.getUser(): "+appPreference.getUser());

                                if ( !appPreference.getUser().equals("") && !appPreference.getUser().equals("Username")) {

                                    tokenAPI.setListener(new TOKENAPI.TOKENAPIListener() {
                                                             @Override
                                                             public void onTOKENAPIPreExecuteConcluded() {
                                                             }

                                                             @Override
                                                             public void onTOKENAPIPostExecuteConcluded(String result) {

                                                                 Log.d(TAG, "Result -> "+result);
                                                                 Log.d(TAG, "Update token to server "+token);

                                                             }


                                                         }
                                    );

                                    // Positional parameters for TOKENAPI: the user name, the
                                    // string "android", the token, and "android" again.
                                    String[] param = {username, "android", token,"android"};
                                    tokenAPI.execute(param);



                                }

                            }
                        }

                    }
                });


        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public boolean isConnectedToServer(String url, int timeout) {
        try{
            URL myUrl = new URL(url);
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();
            // Returns true once the connection opens; any exception, including a malformed URL or
            // a timeout past timeout ms, gives false.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
