/*
 * Shows a username/password form and signs the user in through LoginAPI. onCreateView inflates the
 * layout once per fragment instance and wires the two buttons. OK starts connectLoginAPI, whose
 * listener shows a progress bar and then parses the JSON reply. On a "true" status, the profile
 * fields go into AppPreference, the host's refresh listener is notified, the container is replaced
 * with FragmentHome, and any stored token is sent through TOKENAPI; otherwise the phone vibrates.
 * displayFragment stacks another fragment over this one with a named back-stack entry.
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

import obletor.dssmotorway.HomeV2;
import obletor.dssmotorway.R;
import obletor.dssmotorway.connection.LoginAPI;
import obletor.dssmotorway.connection.TOKENAPI;
import obletor.dssmotorway.utils.AppPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLogin extends Fragment {

    /**
     * The log tag comes from the runtime class's simple name, so a subclass would log under its
     * own name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * This view is kept across onCreateView calls; once it is set, later calls return the same
     * view instead of inflating again.
     */
    View rootView;
    private EditText inputUsername;
    private EditText inputPassword;
    private TextView btnOK;
    private TextView btnCancel;
    private ProgressBar progressBar;

    private LoginAPI loginAPI;
    private AppPreference appPreference;
    private TOKENAPI tokenAPI;

    /**
     * The host supplies this callback, which runs after a successful login and before navigation;
     * if it is null, no refresh happens.
     */
    private HomeV2.FragmentRefreshListener fragmentRefreshListener;

    public static FragmentLogin newInstance() {
        FragmentLogin frag = new FragmentLogin();
        return frag;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        // Inflation, lookups and listener wiring run only on the first call for this instance, so
        // later calls return the same widgets with their typed text.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_login, container, false);

            initValue();
            // Order matters: initUI fills the widget fields that setListener dereferences next.
            initUI(rootView);
            setUI();
            setListener();
        }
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

    private void initValue() {
        appPreference = new AppPreference(getActivity());

        // Logs the stored second token when the view is created; nothing in this class reads it
        // again.
        Log.d(TAG, "TTTT " + appPreference.getToken2());
    }

    private void initUI(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        inputUsername = (EditText) rootView.findViewById(R.id.inputUsername);
        inputPassword = (EditText) rootView.findViewById(R.id.inputPassword);

        btnCancel = (TextView) rootView.findViewById(R.id.btnCancel);
        btnOK = (TextView) rootView.findViewById(R.id.btnOK);
    }

    private void setUI() {

    }

    private void setListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hands control to the activity's back handling rather than removing
                // anything itself.
                getActivity().onBackPressed();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectLoginAPI();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the "result" extra; a null Intent makes getStringExtra throw, and the catch
        // absorbs that, so this method never propagates an error.
        try {
            Log.d(TAG, "data: " + data.getStringExtra("result"));
        } catch (Exception e) {
        }
    }

    // Connection Method
    private void connectLoginAPI() {
        // A fresh preference wrapper is bound to the current activity before each attempt.
        appPreference = new AppPreference(getActivity());

        loginAPI = new LoginAPI();

        // Fields are sent exactly as typed, untrimmed, and empty input is sent too.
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
                    // The comparison ignores case, so "true" or "TRUE" passes; "false", any other
                    // text, or a missing key (optString returns "") takes the vibrate branch.
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject jsonObj = jsonRootObject.optJSONObject("data");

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
                        final String user = jsonObj.optString("user");

                        appPreference.setName(name);
                        appPreference.setEmail(email);
                        appPreference.setTel(tel);
                        appPreference.setType(type);
                        appPreference.setImage(image);
                        appPreference.setSpecial(special);

                        appPreference.setCCTVGroup(cctv_group);
                        appPreference.setDataEntryGroup(dataentry_group);
                        appPreference.setUser(user);

                        // The host is notified after the preferences are written, so it reads the
                        // new values.
                        if (getFragmentRefreshListener() != null) {
                            getFragmentRefreshListener().onRefresh();
                        }

                        FragmentHome fragment2 = new FragmentHome();
                        FragmentTransaction fragmentTransaction =
                                getActivity().getSupportFragmentManager().beginTransaction();
                        // This replace records no back-stack entry, so a back press does not undo
                        // it.
                        fragmentTransaction.replace(R.id.frame_layout, fragment2);
                        fragmentTransaction.commit();

                        // Reads "token" from the private "PREF_NAME" preferences file; when the
                        // key is absent, getString returns the "" default.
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

                            // Four positional values in this order: the user value from the reply,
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
     * Must be set before a login reply arrives for the refresh to run on that login.
     */
    public void setFragmentRefreshListener(HomeV2.FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }
}
