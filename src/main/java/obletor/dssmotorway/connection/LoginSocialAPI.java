/*
 * Sends a social log-in to the server as a POST of five multipart form fields and hands the
 * response body back through a listener. Callers set the fields and the listener, then call
 * execute once. onPreExecute builds the HTTP client and notifies the listener on the UI thread,
 * and doInBackground builds and sends the form on a worker thread. onPostExecute then passes the
 * body back on the UI thread, or an empty string when the call fails. Fields left unset are sent
 * as empty strings.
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
 * Tells the server about a Facebook or Google log-in (multipart form); the result is the
 * response body.
 */
public class LoginSocialAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Resolved once, when the task is constructed, by joining the domain and the log-in path from
     * MyConfiguration.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.LOGIN_SOCIAL;
    private String username = "";
    private String fullname = "";
    private String email = "";
    private String channel = "";
    private String platform = "";

    /**
     * May stay null; both callbacks are skipped then.
     */
    private LoginSocialAPIListener mListener;
    private OkHttpClient okHttpClient;

    public interface LoginSocialAPIListener {
        public void onLoginSocialAPIPreExecuteConcluded();
        public void onLoginSocialAPIPostExecuteConcluded(String result);
    }

    public final void setListener(LoginSocialAPIListener listener) {
        mListener = listener;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    protected void onPreExecute() {
        // A fresh client per task. doInBackground depends on it, and AsyncTask guarantees this
        // runs first when execute is called.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onLoginSocialAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // The params passed to execute are ignored; everything comes from the setters.
        String response = "";
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("fullname", fullname)
                .addFormDataPart("email", email)
                .addFormDataPart("channel", channel)
                .addFormDataPart("platform", platform)
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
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
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null) {
            mListener.onLoginSocialAPIPostExecuteConcluded(result);
        }
    }
}
