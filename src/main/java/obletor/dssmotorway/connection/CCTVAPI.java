/*
 * Posts a JSON object built from execute's first three strings and returns the response body.
 * params[2] must parse as an int: Integer.parseInt throws NumberFormatException, which the
 * JSONException catch does not cover. The client is created in onPreExecute, the request is made
 * in doInBackground, and onPostExecute hands the result to the listener, which should be set
 * before execute.
 */
package obletor.dssmotorway.connection;

import android.os.AsyncTask;
import android.util.Log;

import obletor.dssmotorway.utils.MyConfiguration;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the CCTV map request as JSON: execute(deviceToken, username, groupid); the response body
 * holds the cameras and overlays.
 */
public class CCTVAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN + MyConfiguration.CCTV;

    private CCTVAPIListener mListener;
    private OkHttpClient okHttpClient;
    /**
     * Sent as the body's Content-Type; the charset also sets how create encodes the JSON string.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public interface CCTVAPIListener {
        public void onCCTVAPIPreExecuteConcluded();
        public void onCCTVAPIPostExecuteConcluded(String result);
    }

    public final void setListener(CCTVAPIListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onCCTVAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        // For example, execute("t1", "u1", "3") sends
        // {"deviceToken":"t1","username":"u1","groupid":3}, with groupid as a number rather than a
        // string.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("deviceToken", params[0]);
            jsonData.put("username", params[1]);
            jsonData.put("groupid", Integer.parseInt(params[2]));
        } catch (JSONException e) { }
        // The JSON is serialised once, in UTF-8 as the media type names.
        RequestBody body = RequestBody.create(jsonData.toString(), JSON);
        Request request = new Request.Builder().url(url).post(body).build();
        Log.d(TAG, "url: " + url);
        // A non-2xx status or an IOException leaves response as the empty string.
        try (Response del_response = okHttpClient.newCall(request).execute()) {
            if (del_response.isSuccessful()) {
                // The body is read fully before the response closes, so it can leave this method
                // as a String.
                response = del_response.body().string();
            } else {
                Log.d(TAG, "response.Fail: " + del_response.code());
            }
        } catch (IOException e) { }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread; the listener receives an empty string when the request failed.
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null) {
            mListener.onCCTVAPIPostExecuteConcluded(result);
        }
    }
}
