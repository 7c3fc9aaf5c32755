/*
 * Runs a GET against whatever full URL setUrl gave it and returns the response body. Unlike the
 * other tasks, url has no default, so setUrl must come before execute. Request.Builder.url throws
 * on a null string or one that is not an http or https URL, and that throw happens in
 * doInBackground. Failures return an empty string to the listener in onPostExecute.
 */
package obletor.dssmotorway.connection;

import android.os.AsyncTask;
import android.util.Log;

import obletor.dssmotorway.utils.MyConfiguration;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the incident list from the full URL given to setUrl (GET); the result is the
 * response body.
 */
public class IncidentAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Taken whole from the caller; no domain is prefixed.
     */
    private String url;

    private IncidentAPIListener mListener;
    private OkHttpClient okHttpClient;

    public interface IncidentAPIListener {
        public void onIncidentAPIPreExecuteConcluded();
        public void onIncidentAPIPostExecuteConcluded(String result);
    }

    public final void setListener(IncidentAPIListener listener) {
        mListener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        // Created before doInBackground, which uses it.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onIncidentAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        // No method is set, so the builder's default GET is used.
        Request request = new Request.Builder().url(url).build();
        Log.d(TAG, "url: " + url);
        // A non-2xx status or an IOException leaves response as the empty string.
        try (Response del_response = okHttpClient.newCall(request).execute()) {
            if (del_response.isSuccessful()) {
                // The body is read fully before the try block closes the response.
                response = del_response.body().string();
            } else {
                Log.d(TAG, "response.Fail: " + del_response.code());
            }
        } catch (IOException e) { }
        // Either the body or the empty string.
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground returns.
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null) {
            mListener.onIncidentAPIPostExecuteConcluded(result);
        }
    }
}
