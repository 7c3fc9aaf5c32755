/*
 * Registers a new account by posting email, username, password, name and tel as a multipart form,
 * then reports the body through a listener. The setters must be called before execute.
 * onPreExecute makes the client and notifies the listener on the UI thread, and doInBackground
 * sends the form off the UI thread. onPostExecute delivers the body, or an empty string when the
 * status is not 2xx or the call throws.
 */
package obletor.dssmotorway.connection;

import android.os.AsyncTask;
import android.util.Log;

import obletor.dssmotorway.utils.MyConfiguration;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a sign-up as a multipart form; the result is the response body.
 */
public class RegisterAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN + MyConfiguration.REGISTER;
    /**
     * All five fields start empty, so any that are not set are posted as empty parts rather than
     * left out.
     */
    private String email = "";
    private String username = "";
    private String password = "";
    private String name = "";
    private String tel = "";

    private RegisterAPIListener mListener;
    private OkHttpClient okHttpClient;

    public interface RegisterAPIListener {
        public void onRegisterAPIPreExecuteConcluded();
        public void onRegisterAPIPostExecuteConcluded(String result);
    }

    public final void setListener(RegisterAPIListener listener) {
        mListener = listener;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    @Override
    protected void onPreExecute() {
        // Each instance gets its own client. AsyncTask allows one execute per instance, so every
        // attempt needs a new RegisterAPI.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onRegisterAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", email)
                .addFormDataPart("username", username)
                .addFormDataPart("password", password)
                .addFormDataPart("name", name)
                .addFormDataPart("tel", tel)
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        // Only the address is logged, not the form fields.
        Log.d(TAG, "url: " + url);
        // A non-2xx status or an IOException leaves response as the empty string.
        try (Response del_response = okHttpClient.newCall(request).execute()) {
            if (del_response.isSuccessful()) {
                response = del_response.body().string();
            } else {
                Log.d(TAG, "response.Fail: " + del_response.code());
            }
        } catch (IOException e) { }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Delivered on the UI thread; an empty result means no usable response.
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null) {
            mListener.onRegisterAPIPostExecuteConcluded(result);
        }
    }
}
