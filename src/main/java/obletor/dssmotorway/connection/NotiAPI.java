/*
 * Downloads the notification list with a plain GET to the configured domain and path, and returns
 * the body through a listener. onPreExecute creates the client and signals the listener on the UI
 * thread, and doInBackground makes the blocking call on a worker thread. onPostExecute hands over
 * the body, which is empty when the call fails.
 */
package obletor.dssmotorway.connection;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import obletor.dssmotorway.utils.MyConfiguration;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the notification list (GET); the result is the response body.
 */
public class NotiAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN + MyConfiguration.NOTI;

    private NotiAPIListener mListener;
    private OkHttpClient okHttpClient;

    public interface NotiAPIListener {
        public void onNotiAPIPreExecuteConcluded();
        public void onNotiAPIPostExecuteConcluded(String result);
    }

    public NotiAPI(Context context) { }

    public final void setListener(NotiAPIListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Created here so the client exists before doInBackground, which execute always runs
        // afterwards.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onNotiAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        // A Request with no method set is a GET; the execute arguments play no part.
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
        // Runs on the UI thread, so the listener may touch views directly.
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null) {
            mListener.onNotiAPIPostExecuteConcluded(result);
        }
    }
}
