/*
 * Requests statistics for one stat id by posting a small JSON object over a client whose trust is
 * built from a bundled certificate. setParameter must be called before execute, because
 * onPreExecute passes its context to buildClient. doInBackground then builds the JSON from the
 * stored values and makes the blocking POST. onPostExecute gives the body to the listener, empty
 * when the call fails.
 */
package obletor.dssmotorway.connection;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import obletor.dssmotorway.utils.MyConfiguration;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a statistics request as JSON to the STAT address over HTTPS, trusting the certificate in
 * assets/dss.crt (as FragmentCCTV does); the response body holds the station's statistics.
 */
public class STATAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.STAT;
    private Context context;
    private String token = "";
    private String userName = "";
    private String statId = "";

    private STATAPIListener mListener;
    private OkHttpClient okHttpClient;
    /**
     * Marks the body as UTF-8 JSON in the Content-Type header.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public interface STATAPIListener {
        public void onSTATAPIPreExecuteConcluded();
        public void onSTATAPIPostExecuteConcluded(String result);
    }

    public final void setListener(STATAPIListener listener) {
        mListener = listener;
    }

    public void setParameter(Context context, String token, String userName, String statId) {
        this.context = context;
        this.token = token;
        this.userName = userName;
        this.statId = statId;
    }

    /**
     * Builds a client whose trust store holds only the bundled certificate, so the server's chain
     * must lead to it. If reading the asset or any key store or TLS step throws, the stack trace
     * is printed and the plain builder is built, which keeps the platform's default trust.
     */
    private static OkHttpClient buildClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            Certificate ca;
            InputStream caInput = new BufferedInputStream(context.getAssets().open("dss.crt"));
            try {
                ca = CertificateFactory.getInstance("X.509").generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store; setCertificateEntry throws on a key
            // store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // The factory for the default algorithm yields an X509TrustManager first, and the
            // OkHttp builder needs it alongside the socket factory.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext ctx = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered, and the default
            // random source is used.
            ctx.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(ctx.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        return builder.build();
    }

    @Override
    protected void onPreExecute() {
        // Needs the context from setParameter; with none set, this call fails before any request
        // is made.
        okHttpClient = buildClient(context);
        Log.d(TAG, "onPreExecute");
        if (mListener != null) {
            mListener.onSTATAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        JSONObject jsonData = new JSONObject();
        // With org.json, put with a null value removes the key, so a null token leaves deviceToken
        // out of the body.
        try {
            jsonData.put("deviceToken", token);
            jsonData.put("username", userName);
            jsonData.put("statid", statId);
        } catch (JSONException e) { }
        RequestBody body = RequestBody.create(jsonData.toString(), JSON);
        Request request = new Request.Builder().url(url).post(body).build();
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
            mListener.onSTATAPIPostExecuteConcluded(result);
        }
    }
}
