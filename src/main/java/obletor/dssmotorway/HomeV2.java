package obletor.dssmotorway;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import obletor.dssmotorway.fragment.FragmentHome;
import obletor.dssmotorway.fragment.FragmentLogin2;
import obletor.dssmotorway.fragment.FragmentNoti;
import obletor.dssmotorway.utils.AppPreference;

import java.util.Locale;

/**
 * Main screen: hosts the fragments in frame_layout, starting with FragmentHome. Its menu opens the
 * notifications and log-in screens and switches the language between Thai and English.
 */
public class HomeV2 extends AppCompatActivity {
    private String TAG = getClass().getSimpleName();
    private AppPreference appPreference;
    /**
     * Refresh listeners keyed by the back stack depth of the screen that registered them, so a
     * log-in refreshes the screen it was opened over.
     */
    private SparseArray<FragmentRefreshListener> refreshListeners = new SparseArray<>();

    public interface FragmentRefreshListener {
        void onRefresh();
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        refreshListeners.put(getSupportFragmentManager().getBackStackEntryCount(), fragmentRefreshListener);
    }

    private FragmentRefreshListener getFragmentRefreshListener() {
        return refreshListeners.size() == 0 ? null : refreshListeners.valueAt(refreshListeners.size() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_v2);
        appPreference = new AppPreference(this);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Screens popped off the back stack drop their listeners.
                int depth = getSupportFragmentManager().getBackStackEntryCount();
                while (refreshListeners.size() > 0 && refreshListeners.keyAt(refreshListeners.size() - 1) > depth) {
                    refreshListeners.removeAt(refreshListeners.size() - 1);
                }
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout, FragmentHome.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_noti) {
            displayFragment(FragmentNoti.newInstance());
            return true;
        } else if (id == R.id.menu_login) {
            // After log-in FragmentLogin2 refreshes the screen it was opened over.
            FragmentLogin2 fragmentLogin2 = FragmentLogin2.newInstance();
            fragmentLogin2.setFragmentRefreshListener(getFragmentRefreshListener());
            displayFragment(fragmentLogin2);
            return true;
        } else if (id == R.id.menu_language) {
            appPreference.setLanguage(appPreference.getLanguage().equals("en") ? "th" : "en");
            Log.d(TAG, "Language " + appPreference.getLanguage());
            updatelanguage();
            // Every open screen shows the new language, also those under the top one.
            for (int i = 0; i < refreshListeners.size(); i++) {
                refreshListeners.valueAt(i).onRefresh();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the saved language to the resources, as the fragments do, and rebuilds the menu.
     */
    private void updatelanguage() {
        Locale locale = new Locale(appPreference.getLanguage().equals("en") ? "en" : "th");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        invalidateOptionsMenu();
    }

    private void displayFragment(Fragment selectedFragment) {
        Log.d(TAG, "Fragment Tag: " + selectedFragment.getClass().getSimpleName());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frame_layout, selectedFragment);
        ft.addToBackStack(selectedFragment.getClass().getSimpleName());
        ft.commit();
    }
}
