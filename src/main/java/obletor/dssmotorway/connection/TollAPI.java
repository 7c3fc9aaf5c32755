/*
 * Fetches the toll plaza data off the main thread as an AsyncTask: onPreExecute creates the HTTP
 * client and notifies the listener, doInBackground makes a blocking request to the configured toll
 * address, and onPostExecute passes the body to the listener on the main thread. No input is sent;
 * the params given to execute() are not read.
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
 * Fetches the toll plazas (GET); the result is the response body.
 */
public class TollAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN + MyConfiguration.TOLL;

    private TollAPIListener mListener;
    private OkHttpClient okHttpClient;

    public interface TollAPIListener {
        public void onTollAPIPreExecuteConcluded();
        public void onTollAPIPostExecuteConcluded(String result);
    }

    public final void setListener(TollAPIListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // doInBackground uses this client, so it depends on onPreExecute having run first.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onTollAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        // A Request.Builder with no method set sends a GET.
        Request request = new Request.Builder().url(url).build();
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
        // A failed request reaches the listener as "", the same as an empty body.
        if (mListener != null) {
            mListener.onTollAPIPostExecuteConcluded(result);
        }
    }
}
