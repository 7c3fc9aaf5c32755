/*
 * Offers three ways to sign in: a username/password form sent through LoginAPI, Google sign-in,
 * and the Facebook login button. Google and Facebook results both come back through
 * onActivityResult, which separates them by RC_SIGN_IN and passes the rest to callbackManager; a
 * ProfileTracker then picks up the Facebook profile. Each successful path stores the user's
 * details and a level tag in AppPreference, notifies the host's refresh listener and replaces the
 * container with FragmentHome. The social paths also report the user to LoginSocialAPI without
 * waiting for its reply. The sign-up button stacks FragmentRegister2 over this screen through
 * displayFragment.
 */
package obletor.dssmotorway.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import obletor.dssmotorway.HomeV2;
import obletor.dssmotorway.R;
import obletor.dssmotorway.connection.LoginAPI;
import obletor.dssmotorway.connection.LoginSocialAPI;
import obletor.dssmotorway.connection.TOKENAPI;
import obletor.dssmotorway.utils.AppPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLogin2 extends Fragment {

    /**
     * The log tag comes from the runtime class's simple name, so a subclass would log under its
     * own name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Kept across onCreateView calls so inflation and listener wiring happen once per instance.
     */
    View rootView;
    private EditText inputUsername;
    private EditText inputPassword;
    private TextView btnOK,btnsignup;
    private ProgressBar progressBar;

    private LoginAPI loginAPI;
    private AppPreference appPreference;
    private TOKENAPI tokenAPI;

    /**
     * Rebuilt on every onCreateView; signIn uses whichever client was built last.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Created anew on every onCreateView and registered with the login button; onActivityResult
     * forwards non-Google results to whichever instance is current.
     */
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    /**
     * Stops in one of two ways: its own callback stops it after handling a logged-in profile, or
     * onDestroyView stops it when no access token exists.
     */
    private ProfileTracker profileTracker;

    /**
     * The host supplies this callback, which runs after any successful sign-in and before
     * navigation; if it is null, it is skipped.
     */
    private HomeV2.FragmentRefreshListener fragmentRefreshListener;

    public static FragmentLogin2 newInstance() {
        FragmentLogin2 frag = new FragmentLogin2();
        return frag;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();


        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);

        Log.d(TAG, "onCreateView");

        // Only inflation, the Google button, the lookups and the listeners are guarded by this
        // check; the Google client above and everything from the Facebook token check onward run
        // on every call.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_login2, container, false);
            // The Google button opens the account chooser through signIn; its outcome returns to
            // onActivityResult with RC_SIGN_IN.
            View signInButton = rootView.findViewById(R.id.sign_in_button);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn();
                    Log.d(TAG,"Test");
                }
            });

            initValue();
            initUI(rootView);
            // Order matters: initUI fills the widget fields that setListener dereferences next.
            setUI();
            setListener();
        }
        // Any unexpired Facebook session is logged out whenever the view is created, so the button
        // starts from a logged-out state.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
        }

        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
        // Only the "email" read permission is requested.
        loginButton.setReadPermissions("email");
        // Binds the login flow to this fragment, so its result arrives in this fragment's
        // onActivityResult and from there reaches callbackManager.
        loginButton.setFragment(this);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // onSuccess only notifies the host and moves to FragmentHome; the profile is
                // stored later by profileTracker when it arrives.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if (getFragmentRefreshListener() != null) {
                    getFragmentRefreshListener().onRefresh();
                }

                FragmentHome fragment2 = new FragmentHome();
                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                // This replace records no back-stack entry, so a back press does not return to the
                // login form.
                fragmentTransaction.replace(R.id.frame_layout, fragment2);
                fragmentTransaction.commit();
            }

            // Cancel and error leave the screen as it is, with no feedback.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        // A new tracker is created on every onCreateView; its callback runs on each profile change
        // while it is tracking.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                // The profile is stored and reported only while an unexpired token exists; without
                // one, currentProfile is never read.
                if(isLoggedIn){
                    appPreference = new AppPreference(getActivity());
                    appPreference.setName(currentProfile.getName());
                    // Social sign-ins get fixed groups, CCTV 1 and data entry 20, rather than
                    // values from a server reply, and the level "FACEBOOK" records the source.
                    appPreference.setCCTVGroup(1);
                    appPreference.setDataEntryGroup(20);
                    // The Facebook profile id becomes both the stored user and the username sent
                    // below.
                    appPreference.setUser(currentProfile.getId());
                    appPreference.setLevel("FACEBOOK");

                    LoginSocialAPI loginSocialAPI = new LoginSocialAPI();

                    loginSocialAPI.setUsername(currentProfile.getId());
                    loginSocialAPI.setFullname(currentProfile.getName());
                    // Facebook sign-ins report an empty email.
                    loginSocialAPI.setEmail("");
                    loginSocialAPI.setChannel("FACEBOOK");
                    loginSocialAPI.setPlatform("android");

                    loginSocialAPI.setListener(new LoginSocialAPI.LoginSocialAPIListener() {

                        @Override
                        public void onLoginSocialAPIPreExecuteConcluded() {

                            progressBar.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onLoginSocialAPIPostExecuteConcluded(String result) {

                            // The reply is only logged; navigation below does not wait for it.
                            progressBar.setVisibility(View.GONE);
                            Log.d("Facebook login :",result);
                        }

                    });

                    loginSocialAPI.execute("");
                    // The profile comes after onSuccess has left this screen: handled, it stops here.
                    stopTracking();
                }

                // This runs whether or not the branch above was taken, so every profile change
                // seen here leads to FragmentHome.
                if (getFragmentRefreshListener() != null) {
                    getFragmentRefreshListener().onRefresh();
                }

                FragmentHome fragment2 = new FragmentHome();
                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment2);
                fragmentTransaction.commit();
            }
        };



        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After a Facebook log-in the tracker still waits for the profile.
        if (AccessToken.getCurrentAccessToken() == null) {
            profileTracker.stopTracking();
        }
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());

        // Logs the stored second token when the view is created.
        Log.d(TAG, "TTTT " + appPreference.getToken2());
    }

    private void initUI(View rootView) {
        progressBar = rootView.findViewById(R.id.progressBar);

        inputUsername = rootView.findViewById(R.id.editTextTextEmail);
        inputPassword = rootView.findViewById(R.id.editTextTextPassword);

        btnOK = rootView.findViewById(R.id.signinbtn);
        btnsignup = rootView.findViewById(R.id.signupbtn);


    }

    private void setUI() {

    }

    private void setListener() {

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectLoginAPI();
            }
        });

        btnsignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-up is pushed over this screen with a back-stack entry, so a back press
                // returns to this form.
                displayFragment(FragmentRegister2.newInstance());
            }
        });

    }

    /**
     * Request code that marks the Google chooser's result.
     */
    private static final int RC_SIGN_IN = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception from either handler is caught and dropped here, so a failure in this step
        // shows nothing.
        try {
            // For example, requestCode 1 goes to handleSignInResult; any other code goes to
            // callbackManager and then to the superclass.
            if(requestCode == RC_SIGN_IN){
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }else {
                callbackManager.onActivityResult(requestCode,resultCode,data);
                super.onActivityResult(requestCode,resultCode,data);
            }
        } catch (Exception e) {
        }
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // logs it, and nothing is stored or sent.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            appPreference = new AppPreference(getActivity());
            // Stores the Google display name, email and account id, with the same fixed groups as
            // Facebook, tagged "GOOGLE".
            appPreference.setName(account.getDisplayName());
            appPreference.setEmail(account.getEmail());
            appPreference.setCCTVGroup(1);
            appPreference.setDataEntryGroup(20);
            appPreference.setUser(account.getId());
            appPreference.setLevel("GOOGLE");

            LoginSocialAPI loginSocialAPI = new LoginSocialAPI();

            // Unlike the Facebook path, this one passes the account email on.
            loginSocialAPI.setUsername(account.getId());
            loginSocialAPI.setFullname(account.getDisplayName());
            loginSocialAPI.setEmail(account.getEmail());
            loginSocialAPI.setChannel("GOOGLE");
            loginSocialAPI.setPlatform("android");

            loginSocialAPI.setListener(new LoginSocialAPI.LoginSocialAPIListener() {

                @Override
                public void onLoginSocialAPIPreExecuteConcluded() {

                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoginSocialAPIPostExecuteConcluded(String result) {

                    progressBar.setVisibility(View.GONE);
                    Log.d("Google login :",result);
                }

            });

            // The request is started without awaiting its reply; the screen moves to FragmentHome
            // immediately after.
            loginSocialAPI.execute("");

            if (getFragmentRefreshListener() != null) {
                getFragmentRefreshListener().onRefresh();
            }

            FragmentHome fragment2 = new FragmentHome();
            FragmentTransaction fragmentTransaction =
                    getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_layout, fragment2);
            fragmentTransaction.commit();

        } catch (Exception e) {
            Log.w(TAG, "signInResult:failed code=" + e);
        }
    }

    private void signIn() {
        // The intent comes from the client built in onCreateView, and starting it from the
        // fragment routes its result back to this fragment's onActivityResult.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    // Connection Method
    private void connectLoginAPI() {
        // A fresh preference wrapper is bound to the current activity before each attempt.
        appPreference = new AppPreference(getActivity());

        loginAPI = new LoginAPI();


        loginAPI.setUsername(inputUsername.getText().toString());
        loginAPI.setPassword(inputPassword.getText().toString());

        loginAPI.setListener(new LoginAPI.LoginAPIListener() {

            @Override
            public void onLoginAPIPreExecuteConcluded() {

                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onLoginAPIPostExecuteConcluded(String result) {

                // The bar is hidden first so it disappears on every reply, including ones that
                // fail to parse.
                progressBar.setVisibility(View.GONE);
                // The user may have left the screen before the reply came: there is no activity to
                // go on with.
                if (getActivity() == null) {
                    return;
                }

                try {

                    // A reply that is not a JSON object throws JSONException, which the catch
                    // below handles: the stack trace is printed, nothing is stored and there is no
                    // vibration.
                    JSONObject jsonRootObject = new JSONObject(result);
                    final String status = jsonRootObject.optString("status");
                    Log.d(TAG, "status: " + status);
                    // The comparison ignores case, so "Success" or "SUCCESS" passes; anything
                    // else, or a missing key, takes the vibrate branch.
                    if (status.equalsIgnoreCase("Success")) {
                        JSONObject jsonObj = jsonRootObject.optJSONObject("data");
                        Log.d(TAG, "JSON OBJ: " + jsonObj);

                        // optString and optInt fall back to "" and 0 for absent keys, so a partial
                        // profile stores blanks and zeros instead of failing.
                        final String name = jsonObj.optString("name");
                        final String email = jsonObj.optString("email");
                        final String tel = jsonObj.optString("tel");
                        final int type = jsonObj.optInt("type");
                        final String image = jsonObj.optString("image");
                        final int special = jsonObj.optInt("special");
                        final int cctv_group = jsonObj.optInt("cctv_group");
                        final int dataentry_group = jsonObj.optInt("dataentry_group");
                        // This reply carries the user id under "username", and the level below is
                        // fixed to "STAFF".
                        final String user = jsonObj.optString("username");

                        appPreference.setName(name);
                        appPreference.setEmail(email);
                        appPreference.setTel(tel);
                        appPreference.setType(type);
                        appPreference.setImage(image);
                        appPreference.setSpecial(special);

                        appPreference.setCCTVGroup(cctv_group);
                        appPreference.setDataEntryGroup(dataentry_group);
                        appPreference.setUser(user);
                        appPreference.setLevel("STAFF");

                        // The host is notified after the preferences are written, so it reads the
                        // new values.
                        if (getFragmentRefreshListener() != null) {
                            getFragmentRefreshListener().onRefresh();
                        }

                        FragmentHome fragment2 = new FragmentHome();
                        FragmentTransaction fragmentTransaction =
                                getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frame_layout, fragment2);
                        fragmentTransaction.commit();

                        // Reads "token" from the private "PREF_NAME" file, with "" as the default
                        // when absent.
                        String myToken = getActivity().getSharedPreferences("PREF_NAME",getContext().MODE_PRIVATE).
                                getString("token", "");


                        tokenAPI = new TOKENAPI();

                        Log.d(TAG, "appPreference.getUser(): " + appPreference.getUser() + " TokenXX " + myToken);

                        // The TOKENAPI call is made only when a token was stored.
                        if (!myToken.equals("")) {

                            tokenAPI.setListener(new TOKENAPI.TOKENAPIListener() {
                                @Override
                                public void onTOKENAPIPostExecuteConcluded(String result) {
                                    Log.d(TAG, "Result -> " + result);
                                }

                                @Override
                                public void onTOKENAPIPreExecuteConcluded() {

                                }
                            });

                            // Four positional values in this order: the username from the reply,
                            // "android", the stored token, "android".
                            String[] params = new String[4];
                            params[0] = user;
                            params[1] = "android";
                            params[2] = myToken;
                            params[3] = "android";

                            // The reply is only logged; the screen has already been switched to
                            // FragmentHome.
                            tokenAPI.execute(params);

                        }

                    } else {
                        // A failed status gives only haptic feedback; no message is shown and the
                        // fields keep their input.
                        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrate for 500 milliseconds
                        v.vibrate(500);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }


            }

        });
        // The credentials reach LoginAPI through the setters above, not through this argument.
        loginAPI.execute("");


    }


    /**
     * Adds the fragment on top of the current content instead of replacing it, and records a
     * back-stack entry named after its class, e.g. "FragmentRegister2", so a back press removes it
     * and shows this screen again.
     */
    public void displayFragment(Fragment selectedFragment){

        Log.d(TAG, "Fragment Tag: " + selectedFragment.getClass().getSimpleName());

        String backStateName = selectedFragment.getClass().getSimpleName();

        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();


        ft.add(R.id.frame_layout, selectedFragment );
        ft.addToBackStack(backStateName);
        ft.commit();

    }




    /**
     * Single-method callback type; the field and accessors below use
     * HomeV2.FragmentRefreshListener, not this nested type.
     */
    public interface FragmentRefreshListener{
        void onRefresh();
    }

    public HomeV2.FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    /**
     * Must be set before any sign-in completes for the refresh to run on that sign-in.
     */
    public void setFragmentRefreshListener(HomeV2.FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }


}
