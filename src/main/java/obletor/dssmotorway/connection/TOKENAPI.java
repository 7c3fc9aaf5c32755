/*
 * Registers a device on a background thread by posting four form fields (name, deviceID,
 * deviceToken, platform) as multipart form data to the register-token URL with the user suffix
 * appended, then hands the response body to a listener. Call setListener and setUser before
 * execute. onPreExecute builds the OkHttp client and notifies the listener, doInBackground
 * performs the blocking POST, and onPostExecute passes the result back on the UI thread. The
 * result is an empty string when the server answers with a non-success status or the call throws
 * IOException.
 */
package obletor.dssmotorway.connection;

import android.os.AsyncTask;
import android.util.Log;

import obletor.dssmotorway.utils.MyConfiguration;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TOKENAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN + MyConfiguration.REGISTER_TOKEN;
    /**
     * Appended directly to url in doInBackground, so with the default empty value the request goes
     * to the bare base URL.
     */
    private String user="";

    private TOKENAPIListener mListener;
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/html; charset=utf-8");

    public interface TOKENAPIListener {
        public void onTOKENAPIPreExecuteConcluded();
        public void onTOKENAPIPostExecuteConcluded(String result);
    }

    /**
     * The listener is optional; each callback is skipped when it is null.
     */
    public final void setListener(TOKENAPIListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Created here rather than in the constructor, so doInBackground depends on onPreExecute
        // having run first, which AsyncTask.execute guarantees.
        okHttpClient = new OkHttpClient();
        android.util.Log.d(TAG, "onPostExecute");
        if (mListener != null) {
            mListener.onTOKENAPIPreExecuteConcluded();
        }
    }

    public void setUser(String user){
        this.user = user;
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        // params must carry at least four values in the order name, deviceID, deviceToken,
        // platform; fewer throws ArrayIndexOutOfBoundsException.
        android.util.Log.d(TAG, "XX "+params[0]);
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", params[0])
                .addFormDataPart("deviceID", params[1])
                .addFormDataPart("deviceToken", params[2])
                .addFormDataPart("platform", params[3])
                .build();
        android.util.Log.d(TAG, "url: "+url+user);
        Request request = new Request.Builder().url(url+user).post(formBody).build();
        try {
            Response del_response = okHttpClient.newCall(request).execute();
            // A non-success status only logs the body, leaving response empty, so the listener
            // cannot tell an error status apart from an I/O failure.
            if(del_response.isSuccessful())
            {
                response = del_response.body().string();
                android.util.Log.d(TAG, "response.isSuccessful(): "+response);
            }
            else
            {
                android.util.Log.d(TAG, "response.Fail: "+del_response.body().string());
            }
        } catch (IOException e) { }
        return response;
    }

    @Override
    protected void onProgressUpdate(Void... values) { }

    @Override
    protected void onPostExecute(String result) {
        android.util.Log.d(TAG, "onPostExecute: "+result);
        if (mListener != null) {
            mListener.onTOKENAPIPostExecuteConcluded(result);
        }
    }
}
