/*
 * Posts one usage-log entry as a six-part multipart form. Each field has its own setter and starts
 * as "", so any field left unset is sent empty rather than left out. The setters must run before
 * execute, because doInBackground reads the fields when it builds the form, and execute's params
 * are ignored. The response body is returned on the main thread through the listener, or an empty
 * string when the call fails.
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
 * Posts a usage-log entry (what was looked at, where, by whom) as a multipart form; the
 * response body holds the new entry's insert_id. Fields not set are sent empty.
 */
public class LogAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN + MyConfiguration.LOG;
    /**
     * All six fields default to "" so addFormDataPart gets a value even for an unset field.
     */
    private String id = "";
    /**
     * Latitude and longitude are sent as the strings given, so the caller chooses their format.
     */
    private String latitude = "";
    private String longitude = "";
    private String name = "";
    private String token = "";
    private String type = "";

    private LogAPIListener mListener;
    private OkHttpClient okHttpClient;

    public interface LogAPIListener {
        public void onLogAPIPreExecuteConcluded();
        public void onLogAPIPostExecuteConcluded(String result);
    }

    public final void setListener(LogAPIListener listener) {
        mListener = listener;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        // A new client per task, made before the background step.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onLogAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        // All six parts are always sent in this order. For example, after only setType("cctv") the
        // form carries id, latitude, longitude, name and token as empty values and type=cctv.
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id)
                .addFormDataPart("latitude", latitude)
                .addFormDataPart("longitude", longitude)
                .addFormDataPart("name", name)
                .addFormDataPart("token", token)
                .addFormDataPart("type", type)
                .build();
        // POST to the fixed log URL from MyConfiguration.
        Request request = new Request.Builder().url(url).post(formBody).build();
        Log.d(TAG, "url: " + url);
        // A non-2xx status or an IOException leaves response as the empty string.
        try (Response del_response = okHttpClient.newCall(request).execute()) {
            if (del_response.isSuccessful()) {
                // The body is read whole; the new entry's id is somewhere inside it for the caller
                // to parse.
                response = del_response.body().string();
            } else {
                Log.d(TAG, "response.Fail: " + del_response.code());
            }
        } catch (IOException e) { }
        // An empty string here means a non-2xx status or an I/O failure.
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Main-thread hand-off of the body to the listener.
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null) {
            mListener.onLogAPIPostExecuteConcluded(result);
        }
    }
}
