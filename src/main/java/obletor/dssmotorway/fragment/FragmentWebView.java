/*
 * Displays one web page in a fragment: newInstance stores the argument bundle, the first
 * onCreateView inflates the layout, reads "url" from it and starts loading, and later calls hand
 * back that same view.
 */
package obletor.dssmotorway.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import obletor.dssmotorway.R;

/**
 * Shows the web page given under "url" (the news, the staff incident history).
 */
public class FragmentWebView extends Fragment {
    private String TAG = getClass().getSimpleName();
    /**
     * Kept across onCreateView calls so the inflated view, and the page already loaded in it, is
     * built only once.
     */
    View rootView;
    private WebView webView;
    private String url;

    public static FragmentWebView newInstance(Bundle args) {
        FragmentWebView fragment = new FragmentWebView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
            initValue();
            initUI(rootView);
            setUI();
        }
        return rootView;
    }

    private void initValue() {
        // Needs the bundle from newInstance; with no arguments set, getArguments() is null and
        // this throws.
        url = getArguments().getString("url");
    }

    private void initUI(View rootView) {
        webView = rootView.findViewById(R.id.webView);
    }

    private void setUI() {
        Log.d(TAG, "url: " + url);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // A WebView runs no scripts unless this is turned on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
