/*
 * Sends one chat message as a multipart form built from five positional strings: params[0] becomes
 * username, [1] platform, [2] roomid, [3] type and [4] message. execute must get at least five
 * strings or doInBackground throws ArrayIndexOutOfBoundsException. The result is the response
 * body, or an empty string on failure, delivered to the listener on the main thread.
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
 * Sends a chat message: execute(user, platform, roomid, kind, text), posted as a multipart form;
 * the response body holds the server's time of the message.
 */
public class CHATSENDAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Fixed per task from MyConfiguration's domain and chat-send path.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.CHAT_SEND;

    private CHATSENDAPIListener mListener;
    private OkHttpClient okHttpClient;

    public interface CHATSENDAPIListener {
        public void onCHATSENDAPIPreExecuteConcluded();
        public void onCHATSENDAPIPostExecuteConcluded(String result);
    }

    public final void setListener(CHATSENDAPIListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Made in onPreExecute so it exists before doInBackground starts.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onCHATSENDAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        // The form keys are fixed; only their order in params matters to callers.
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", params[0])
                .addFormDataPart("platform", params[1])
                .addFormDataPart("roomid", params[2])
                .addFormDataPart("type", params[3])
                .addFormDataPart("message", params[4])
                .build();
        // The request is a POST because a body is attached.
        Request request = new Request.Builder().url(url).post(formBody).build();
        Log.d(TAG, "url: " + url);
        // A non-2xx status or an IOException leaves response as the empty string.
        try (Response del_response = okHttpClient.newCall(request).execute()) {
            if (del_response.isSuccessful()) {
                // Read in full while the response is open; try-with-resources then closes it.
                response = del_response.body().string();
            } else {
                Log.d(TAG, "response.Fail: " + del_response.code());
            }
        } catch (IOException e) { }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Logs the server's reply on the main thread before handing it on.
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null) {
            mListener.onCHATSENDAPIPostExecuteConcluded(result);
        }
    }
}
