/*
 * Collects sign-up details from a form and submits them with RegisterAPI when the signup button is
 * pressed. The request is sent only when the password and its re-entry match. The server's JSON
 * reply picks one of three outcomes: a success dialog whose OK button asks the refresh listener to
 * refresh and swaps FragmentHome into the activity's frame_layout, a dialog for an existing
 * username, or a vibration for any other error. The refresh listener is set from outside through
 * setFragmentRefreshListener and may be null.
 */
package obletor.dssmotorway.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import obletor.dssmotorway.HomeV2;
import obletor.dssmotorway.R;
import obletor.dssmotorway.connection.RegisterAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRegister2 extends Fragment {
    private String TAG = getClass().getSimpleName();
    View rootView;

    private EditText editTextTextEmail,editTextUsernaem,editTextTextPassword,editTextRePassword,editTextPersonName,
            editTextTel;
    private TextView btnsignup;
    private ProgressBar progressBar;

    public static FragmentRegister2 newInstance() {
        FragmentRegister2 fm = new FragmentRegister2();
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The view and its click listener are built only on the first call; later calls return the
        // same view with its fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register2, container, false);
            initUI(rootView);
            setListener();

        }
        return rootView;
    }


    private void initUI(View rootView) {

        editTextTextEmail = (EditText) rootView.findViewById(R.id.editTextTextEmail);
        editTextUsernaem = (EditText) rootView.findViewById(R.id.editTextUsernaem);
        editTextTextPassword = (EditText) rootView.findViewById(R.id.editTextTextPassword);
        editTextRePassword = (EditText) rootView.findViewById(R.id.editTextRePassword);
        editTextPersonName = (EditText) rootView.findViewById(R.id.editTextPersonName);
        editTextTel = (EditText) rootView.findViewById(R.id.editTextTel);

        btnsignup = (Button)rootView.findViewById(R.id.btnsignup);
    }

    private void setListener() {
        btnsignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Sign Up","Click");
                connectRegisterAPI();
            }
        });
    }

    /**
     * Sends the form only when both password fields hold equal text, compared exactly and
     * case-sensitively; when they differ, nothing is sent and nothing is shown. Empty fields are
     * not checked, so two empty passwords also pass.
     */
    private void connectRegisterAPI() {
        Log.d("Sign Up","api call");

        if (editTextTextPassword.getText().toString().equals(editTextRePassword.getText().toString())) {
            Log.d("Sign Up","still call");
            RegisterAPI registerAPI = new RegisterAPI();
            // Each field is read once here as a plain string at the moment the button is pressed.
            registerAPI.setEmail(editTextTextEmail.getText().toString());
            registerAPI.setUsername(editTextUsernaem.getText().toString());
            registerAPI.setPassword(editTextTextPassword.getText().toString());
            registerAPI.setName(editTextPersonName.getText().toString());
            registerAPI.setTel(editTextTel.getText().toString());

            registerAPI.setListener(new RegisterAPI.RegisterAPIListener() {
                public void onRegisterAPIPreExecuteConcluded(){
                }
                // Status is checked first, so a reply whose status is "success" in any letter case
                // wins even if its message says the user exists.
                public void onRegisterAPIPostExecuteConcluded(String result){

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        String status = jsonObject.optString("status");
                        String message = jsonObject.optString("message");
                        Log.d(TAG, "status: " + status);
                        if (status.equalsIgnoreCase("Success")) {
                            dialogRegisterSuccess();
                        } else if (message.equalsIgnoreCase("Failed,the username alredy exits")) {
                            dialogRegister_userexist();
                        } else {
                            Log.d("api error", jsonObject.toString());
                            // A 500 ms vibration is the only signal for other errors; a reply that
                            // is not JSON throws JSONException and only prints the stack trace.
                            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            registerAPI.execute("");
        }

    }

    /**
     * Builds a dialog from dialog_inform with the success text; the navigation happens only when
     * OK is pressed, not when the reply arrives.
     */
    private void dialogRegisterSuccess() {
        final Dialog dialog =  new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_inform);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView btnOK 	  = (TextView) dialog.findViewById(R.id.btnOK);

        txtTitle.setText(getText(R.string.register_success).toString());
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; without one the fragment swap still happens.
                if(getFragmentRefreshListener()!=null){
                    getFragmentRefreshListener().onRefresh();
                }
                FragmentHome fragmentHome = new FragmentHome();

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Replaces whatever fragment is in frame_layout; no back stack entry is added, so
                // Back does not return to the form.
                ft.replace(R.id.frame_layout, fragmentHome);
                ft.commit();

                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Uses the same dialog_inform layout with the user-exists text; OK only dismisses it, leaving
     * the form as typed.
     */
    private void dialogRegister_userexist() {
        final Dialog dialog =  new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_inform);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView btnOK 	  = (TextView) dialog.findViewById(R.id.btnOK);

        txtTitle.setText(getText(R.string.register_userexist).toString());
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public HomeV2.FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }
    public void setFragmentRefreshListener(HomeV2.FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }
    /**
     * Typed as HomeV2's listener interface, not the nested FragmentRefreshListener declared below.
     */
    private HomeV2.FragmentRefreshListener fragmentRefreshListener;
    public interface FragmentRefreshListener{
        public void onRefresh();
    }
}
