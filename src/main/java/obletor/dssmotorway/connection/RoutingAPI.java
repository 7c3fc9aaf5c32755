/*
 * Callers fill the query values through the setters and then call execute. onPreExecute makes the
 * client on the UI thread. doInBackground adds the values to the configured address and makes the
 * blocking GET. onPostExecute hands the body to the listener, which is empty when the status is
 * not 2xx or the call throws.
 */
package obletor.dssmotorway.connection;

import android.os.AsyncTask;
import android.util.Log;

import obletor.dssmotorway.utils.MyConfiguration;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the route service for a route (GET with origin, destination, departure_time, mode and
 * key as the query); the result is the response body.
 */
public class RoutingAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.ROUTING_API;
    /**
     * Held as "latitude,longitude". Unset values stay empty strings and are still sent as empty
     * query parameters.
     */
    private String origin = "";
    private String destination = "";
    private String departureTime = "";
    private String mode = "";
    private String key = "";

    private RoutingAPIListener mListener;
    private OkHttpClient okHttpClient;

    public interface RoutingAPIListener {
        public void onRoutingAPIPreExecuteConcluded();
        public void onRoutingAPIPostExecuteConcluded(String result);
    }

    public final void setListener(RoutingAPIListener listener) {
        mListener = listener;
    }

    /**
     * Joins the two parts with a comma; for example, setOrigin("13.75", "100.50") gives
     * "13.75,100.50". No parsing or range check is done.
     */
    public void setOrigin(String latitude, String longitude) {
        this.origin = latitude + "," + longitude;
    }

    public void setDestination(String latitude, String longitude) {
        this.destination = latitude + "," + longitude;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onRoutingAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        // HttpUrl.get requires the configured address to be a valid http or https URL.
        // addQueryParameter encodes each value, so callers pass raw text.
        HttpUrl httpUrl = HttpUrl.get(url).newBuilder()
                .addQueryParameter("origin", origin)
                .addQueryParameter("destination", destination)
                .addQueryParameter("departure_time", departureTime)
                .addQueryParameter("mode", mode)
                .addQueryParameter("key", key)
                .build();
        Request request = new Request.Builder().url(httpUrl).build();
        // Logs the base address only, without the query.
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
            mListener.onRoutingAPIPostExecuteConcluded(result);
        }
    }
}
