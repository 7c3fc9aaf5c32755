/*
 * Posts one form field, logid, to the complete-log URL and returns the response body. The id comes
 * from setLogID rather than execute's params, so it must be set before execute. The default "" is
 * sent as an empty logid. As in the other tasks, the client is made in onPreExecute, the blocking
 * call happens in doInBackground, and onPostExecute passes the body on.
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
 * Posts the id of a usage-log entry to close it; the result is the response body.
 */
public class CompleteLogAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN + MyConfiguration.COMPLETE_LOG;
    /**
     * Starts empty so the form still builds when setLogID is never called.
     */
    private String logID = "";

    private CompleteLogAPIListener mListener;
    private OkHttpClient okHttpClient;

    public interface CompleteLogAPIListener {
        public void onCompleteLogAPIPreExecuteConcluded();
        public void onCompleteLogAPIPostExecuteConcluded(String result);
    }

    public final void setListener(CompleteLogAPIListener listener) {
        mListener = listener;
    }

    public void setLogID(String logID) {
        this.logID = logID;
    }

    @Override
    protected void onPreExecute() {
        // A fresh client for each task, created on the main thread before the background step
        // runs.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onCompleteLogAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        // The only part of the multipart form; params are not read.
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("logid", logID)
                .build();
        // POST to the fixed URL built when the task was made.
        Request request = new Request.Builder().url(url).post(formBody).build();
        Log.d(TAG, "url: " + url);
        // A non-2xx status or an IOException leaves response as the empty string.
        try (Response del_response = okHttpClient.newCall(request).execute()) {
            if (del_response.isSuccessful()) {
                // A 2xx body is returned as is, even when it is empty.
                response = del_response.body().string();
            } else {
                Log.d(TAG, "response.Fail: " + del_response.code());
            }
        } catch (IOException e) { }
        // The empty string also stands for every failure, so callers cannot tell an empty reply
        // from a failed call.
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // On the main thread; it logs the result before the listener sees it.
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null) {
            mListener.onCompleteLogAPIPostExecuteConcluded(result);
        }
    }
}
