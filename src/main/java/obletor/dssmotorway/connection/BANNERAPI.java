/*
 * Runs one GET for the banner URL away from the main thread. onPreExecute creates the OkHttp
 * client and signals the listener. doInBackground blocks on the call and returns the body, and
 * onPostExecute passes that body to the listener on the main thread. execute's params are ignored,
 * and the listener should be set before execute so that both callbacks reach it. An empty result
 * means the request failed.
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
 * Fetches the home banners (GET); the result is the response body.
 */
public class BANNERAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Fixed when the task is built, from the two MyConfiguration constants.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.BANNER;

    private BANNERAPIListener mListener;
    private OkHttpClient okHttpClient;

    public interface BANNERAPIListener {
        public void onBANNERAPIPreExecuteConcluded();
        public void onBANNERAPIPostExecuteConcluded(String result);
    }

    public final void setListener(BANNERAPIListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // A new client for each task; onPreExecute always runs before doInBackground, so the
        // client is set when the call needs it.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onBANNERAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        Request request = new Request.Builder().url(url).build();
        Log.d(TAG, "url: " + url);
        // A non-2xx status or an IOException leaves response as the empty string.
        try (Response del_response = okHttpClient.newCall(request).execute()) {
            // isSuccessful is true only for status 200 to 299.
            if (del_response.isSuccessful()) {
                // string() reads the whole body into memory. The try-with-resources above closes
                // the response, even if the read throws.
                response = del_response.body().string();
            } else {
                Log.d(TAG, "response.Fail: " + del_response.code());
            }
        } catch (IOException e) { }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread and logs the full body, or an empty line when the request
        // failed.
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null) {
            mListener.onBANNERAPIPostExecuteConcluded(result);
        }
    }
}
