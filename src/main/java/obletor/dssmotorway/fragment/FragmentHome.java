/*
 * Runs the app's home screen: a banner slider that turns itself every 2 s above a grid of nine
 * menu buttons that open other screens or outside apps. onCreateView builds the view once per
 * instance, in a fixed order: initUI finds the views, initValue shows the bundled banners or
 * fetches new ones, updatelanguage picks the icon set, setUI binds the pager and setListener wires
 * the taps. Banner bitmaps from BANNERAPI are loaded with Glide and replace imageList only once
 * all of them arrive. The slider is driven by a Timer whose task posts the Update runnable to a
 * Handler. onPause cancels that timer, and launchImageSlider rebuilds it when scheduling fails,
 * retrying after 5 s.
 */
package obletor.dssmotorway.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.location.FusedLocationProviderClient;

import obletor.dssmotorway.HomeV2;
import obletor.dssmotorway.R;
import obletor.dssmotorway.adapter.FragmentHomeGridAdapter;
import obletor.dssmotorway.adapter.ImageSlidePagerBitmapAdapter;
import obletor.dssmotorway.connection.BANNERAPI;
import obletor.dssmotorway.connection.LogAPI;
import obletor.dssmotorway.customview.HeightWrappingViewPager;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {
    private String TAG = getClass().getSimpleName();
    /**
     * Kept for the fragment's lifetime so that later onCreateView calls return the same view
     * instead of inflating and wiring it again.
     */
    View rootView;
    /**
     * Position of the last grid item tapped; it starts at 99, outside the grid's positions 0 to 8.
     */
    public int menuIndex = 99;
    private ProgressBar progressBar;
    private CircleIndicator indicator;
    private GridView gridView;
    private FragmentHomeGridAdapter adapter;
    private HeightWrappingViewPager viewPager;
    /**
     * Static, so the slider position is shared by every FragmentHome instance; setUI resets it and
     * onPageSelected and Update move it.
     */
    private static int currentPage = 0;
    /**
     * Also static; it is set only where imageList is replaced, and Update wraps currentPage when
     * it reaches this count.
     */
    private static int NUM_PAGES = 0;
    Runnable Update;
    /**
     * Once cancelled in onPause this timer accepts no new tasks, so launchImageSlider swaps in a
     * fresh one when scheduling throws.
     */
    Timer swipeTimer = new Timer();
    TimerTask swipeTask;
    CountDownTimer retryTimer;
    Handler handler = new Handler();
    private ArrayList<String> actionList;
    private ArrayList<Integer> menuIconList;
    private ArrayList<String> linkList;
    private ArrayList<Bitmap> imageList;
    /**
     * img_count counts the banner bitmaps finished in the current fetch and img_total holds how
     * many the server listed; both start at 0.
     */
    private Integer img_count;
    private Integer img_total = img_count = 0;
    private AppPreference appPreference;
    private FusedLocationProviderClient mFusedLocationClient;
    private double myLatitude = 0;
    private double myLongitude = 0;
    private int REQUEST_CODE = 22222;
    /**
     * Banner names saved under "banner_name" in the "PREF_NAME" preferences; it stays null until a
     * full banner load has been saved, which is how initValue picks the bundled images.
     */
    private Set<String> setName;

    private String mflowPackage = MyConfiguration.MFLOW_PACKAGE;
    private String mpassPackage = MyConfiguration.MPASS_PACKAGE;
    private String mpassURL = MyConfiguration.MPASS;
    private String mflowURL = MyConfiguration.MFLOW;
    private BANNERAPI bannerAPI;
    private String log_insert_id = "";

    public FragmentHome() {
    }

    public static FragmentHome newInstance() {
        FragmentHome fragment = new FragmentHome();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Recreated on every call, even when the saved rootView is reused.
        appPreference = new AppPreference(getActivity());
        Log.d(TAG, "onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

            // The list must exist before updatelanguage clears it, and initUI must run first
            // because updatelanguage and setUI use the adapter, grid and pager it sets up.
            menuIconList = new ArrayList<Integer>();
            initUI(rootView);
            initValue();
            Log.d(TAG, "onCreateViewNew");
            updatelanguage();
            setUI();
            setListener();

            // When the bundled images were loaded, initValue has already launched the slider;
            // launching again cancels that task and schedules a new one.
            if (imageList != null) {
                if (imageList.size() > 0) {
                    launchImageSlider();
                }
            }

            ((HomeV2) getActivity()).setFragmentRefreshListener(new HomeV2.FragmentRefreshListener() {
                @Override
                public void onRefresh() {
                    updatelanguage();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
        updatelanguage();
        setUI();
        try {
            launchImageSlider();
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // A cancelled Timer cannot schedule again, so the next launchImageSlider call hits its
        // catch path and builds a new timer.
        swipeTimer.cancel();
        if (retryTimer != null) {
            retryTimer.cancel();
        }
        // Drops a swipe that was posted but has not run yet, so the pager does not move while the
        // fragment is paused.
        handler.removeCallbacks(Update);
    }

    private void initValue() {
        // getStringSet returns null when the key is absent, that is, before any full banner set
        // has been saved.
        setName = getActivity().getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE).getStringSet("banner_name", null);
        // The editor is captured by the Glide callbacks below and committed only after the last
        // banner of the fetch has loaded.
        final SharedPreferences.Editor editor = getActivity().getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE).edit();
        imageList = new ArrayList<Bitmap>();
        // Only the names are saved, not the bitmaps, so with a saved set imageList stays empty and
        // the pager shows nothing until the fetch finishes.
        if (setName == null) {
            Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.b1);
            Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.b2);

            imageList.add(bitmap1);
            imageList.add(bitmap2);
            NUM_PAGES = imageList.size();
            try {
                launchImageSlider();
            } catch (Exception e) {

            }
        }

        // Restarted at 0 so that this request's loads alone are compared with img_total.
        img_count = 0;
        bannerAPI = new BANNERAPI();
        bannerAPI.setListener(new BANNERAPI.BANNERAPIListener() {
            @Override
            public void onBANNERAPIPreExecuteConcluded() {

            }

            @Override
            public void onBANNERAPIPostExecuteConcluded(String result) {
                // The user may have left the screen before the reply came: there is no activity to
                // load the banners for.
                if (getActivity() == null) {
                    return;
                }
                try {
                    final ArrayList<Bitmap> imageListTemp = new ArrayList<Bitmap>();
                    JSONObject response = new JSONObject(result);
                    // A reply without a data array, such as an error reply, throws here, so the
                    // current images stay.
                    JSONArray array = response.getJSONArray("data");
                    // With an empty data array img_total becomes 0 and the loop starts no loads,
                    // so the current images stay as they are.
                    img_total = array.length();
                    for (int i = 0; i < array.length(); i++) {
                        // optString gives an empty string when a field is missing, so a nameless
                        // entry still counts toward the total.
                        final String img_name = array.optJSONObject(i).optString("banner_name");
                        // Names are added to the saved set, so names from earlier loads stay in it
                        // alongside the new ones.
                        if (setName == null) {
                            setName = new HashSet<String>();
                        }
                        final String imageUrl = array.optJSONObject(i).optString("image_url");
                        Log.d(TAG, imageUrl);
                        // Each load ends in its own onResourceReady call on the main thread, so
                        // imageListTemp fills in the order the loads finish, not in the order of
                        // the array.
                        Glide.with(FragmentHome.this.getActivity()).asBitmap().load(imageUrl).into(
                                new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource,
                                                                        Transition<? super Bitmap> transition) {
                                                try {
                                                    // Every banner is stretched to 1080x609, whatever
                                                    // its source size, so all pages match the pager
                                                    // height set in initUI.
                                                    Bitmap bm = Bitmap.createScaledBitmap(resource, 1080, 609, false);
                                                    imageListTemp.add(bm);
                                                    setName.add(img_name);
                                                    // For example, with 3 banners the first two loads
                                                    // raise the count to 1 and 2 and return; the third
                                                    // makes it 3 and switches the slider. A load that
                                                    // never completes keeps the count short, so the old
                                                    // images stay.
                                                    img_count += 1;
                                                    // Only switch the slider over once every banner has loaded
                                                    if (img_count != img_total) {
                                                        return;
                                                    }
                                                    imageList = imageListTemp;
                                                    NUM_PAGES = imageList.size();
                                                    editor.putStringSet("banner_name", setName);
                                                    // commit writes synchronously, so the saved names
                                                    // are on disk before the pager is rebuilt.
                                                    editor.commit();
                                                    // Rebinds the pager to the new list and resets
                                                    // currentPage to 0.
                                                    setUI();
                                                    if (imageList == null) {
                                                        return;
                                                    } else {
                                                        if (imageList.size() > 0) {

                                                            try {
                                                                launchImageSlider();
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts the banner request; the reply is handled in the listener set above.
        bannerAPI.execute("");


    }

    /**
     * Selects the locale and the grid icons from the saved language: "en" gives the English set
     * and any other value gives the Thai set. It returns early while the fragment has no context,
     * for example when HomeV2's refresh listener fires after it has been detached.
     */
    public void updatelanguage() {
        if (getContext() == null) {
            return;
        }
        // Cleared before refilling so that repeated calls leave exactly nine icons instead of
        // adding more.
        menuIconList.clear();
        Log.d(TAG, "Language Routing " + appPreference.getLanguage());
        if (appPreference.getLanguage().equals("en")) {
            Locale myLocale = new Locale("en");
            // Locale.setDefault changes the default for the whole process, and updateConfiguration
            // updates the context's resources, so strings loaded later follow the new language.
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
            menuIconList.add(R.mipmap.btn1en);
            menuIconList.add(R.mipmap.btn2en);
            menuIconList.add(R.mipmap.btn3en);
            menuIconList.add(R.mipmap.btn4en);
            menuIconList.add(R.mipmap.btn5en);
            menuIconList.add(R.mipmap.btn6en);
            menuIconList.add(R.mipmap.btn7en);
            menuIconList.add(R.mipmap.btn8en);
            menuIconList.add(R.mipmap.btn9en);

        } else {
            Locale myLocale = new Locale("th");
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());

            menuIconList.add(R.mipmap.btn1);
            menuIconList.add(R.mipmap.btn2);
            menuIconList.add(R.mipmap.btn3);
            menuIconList.add(R.mipmap.btn4);
            menuIconList.add(R.mipmap.btn5);
            menuIconList.add(R.mipmap.btn6);
            menuIconList.add(R.mipmap.btn7);
            menuIconList.add(R.mipmap.btn8);
            menuIconList.add(R.mipmap.btn9);

        }

        // Setting the adapter again makes the grid redraw with the new icons.
        adapter.setImageList(menuIconList);
        gridView.setAdapter(adapter);
    }

    /**
     * Finds the views and sizes the banner pager; getContext is cast to Activity to read the
     * screen metrics.
     */
    private void initUI(View rootView) {
        progressBar = rootView.findViewById(R.id.progressBar);
        viewPager = rootView.findViewById(R.id.viewPager);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext())
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        // Keep the banner at the 1080x609 aspect ratio of the scaled images
        int imgHeight = (int) (metrics.widthPixels * 0.5638888888888);
        // The height is set through the layout params before the first layout; for a 1080 px wide
        // screen, 1080 * 0.5638888888888 is just under 609 and the int cast gives 608.
        viewPager.getLayoutParams().height = imgHeight;

        indicator = rootView.findViewById(R.id.indicator);
        gridView = rootView.findViewById(R.id.gridView);

        // The adapter gets its icons later, from updatelanguage.
        adapter = new FragmentHomeGridAdapter(getActivity());
    }

    /**
     * Builds a new pager adapter over the current imageList on every call and reattaches the
     * indicator to it.
     */
    private void setUI() {
        // The new adapter starts on page 0, so the slider counts on from there.
        currentPage = 0;
        viewPager.setAdapter(new ImageSlidePagerBitmapAdapter(getActivity(), imageList));
        indicator.setViewPager(viewPager);
    }

    private void setListener() {
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Keeps currentPage on the page the user swiped to, so the next automatic swipe
                // goes on from there.
                currentPage = pos;
            }
        });

        // Handling GridView Item click event
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                menuIndex = position;
                // Positions follow the order of the icons added in updatelanguage, btn1 at
                // position 0 through btn9 at position 8.
                switch (position) {
                    case 0:
                        displayFragment(FragmentCCTV.newInstance());
                        break;
                    case 1:
                        displayFragment(FragmentMMap.newInstance());
                        break;
                    case 2:
                        displayFragment(FragmentIncidentReport.newInstance());
                        break;
                    case 3:
                        displayFragment(FragmentRouting.newInstance());
                        break;
                    case 4:
                        displayFragment(FragmentRestArea.newInstance());
                        break;
                    case 5:
                        // The news screen is a web view opened on MyConfiguration.NEWS, passed
                        // under the "url" key.
                        Bundle bundle = new Bundle();
                        bundle.putString("url", MyConfiguration.NEWS);
                        displayFragment(FragmentWebView.newInstance(bundle));
                        break;
                    // Positions 6 and 7 ask for confirmation in a dialog before leaving for
                    // another app, rather than opening a fragment.
                    case 6:
                        dialogMPassApplication();

                        break;
                    case 7:
                        dialogMFlowApplication();

                        break;
                    case 8:
                        displayFragment(FragmentSearch.newInstance());
                        break;
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when a result comes back without an intent; the exception this throws is
        // caught and nothing is logged.
        try {
            Log.d(TAG, "data: " + data.getStringExtra("result"));
        } catch (Exception e) {

        }
    }

    /**
     * Adds the screen on top of the home fragment in frame_layout rather than replacing it, and
     * records a back stack entry named after the fragment class, so Back removes it and shows the
     * home screen again.
     */
    public void displayFragment(Fragment selectedFragment) {

        Log.d(TAG, "Fragment Tag: " + selectedFragment.getClass().getSimpleName());

        String backStateName = selectedFragment.getClass().getSimpleName();

        FragmentManager manager = getActivity().getSupportFragmentManager();

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.frame_layout, selectedFragment);
        ft.addToBackStack(backStateName);
        ft.commit();
    }

    /**
     * Builds a new Update runnable on every call, so the one onPause removes is always the most
     * recent.
     */
    private void launchImageSlider() {

        Update = new Runnable() {
            @Override
            public void run() {
                // Move one page on from the page shown and wrap back to the first slide after the
                // last. With 2 pages the pager shows 0, 1, 0, 1, and so on.
                if (++currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // Refreshes the pager's pages before moving, so a list replaced since the last
                // swipe is shown.
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(currentPage, true);
            }
        };
        try {
            // The first swipe comes after 2 s and then one every 2 s. The timer task only posts
            // Update, so the pager is changed on the handler's thread rather than on the timer
            // thread. The new task replaces the one scheduled before, so the pager moves one page a
            // tick.
            if (swipeTask != null) {
                swipeTask.cancel();
            }
            swipeTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            };
            swipeTimer.schedule(swipeTask, 2000, 2000);
        } catch (Exception ex) {
            // The timer was cancelled in onPause; recreate it and retry shortly
            Log.d(TAG, ex.getMessage());
            // The new handler and the null Update are replaced when the retry calls
            // launchImageSlider again.
            swipeTimer = new Timer();
            handler = new Handler();
            Update = null;
            // Retries the slider after 5 s. The ticks do nothing. onPause cancels a retry still
            // pending, and onResume starts one again.
            retryTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Resetting to 0 makes the first swipe after the retry go to page 1.
                    currentPage = 0;
                    try {
                        launchImageSlider();
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }.start();
        }

    }

    /**
     * Shows a confirm dialog; OK opens the app named by mpassPackage. getLaunchIntentForPackage
     * returns null when that package has no launcher, and any exception while starting it falls
     * back to opening mpassURL in a viewer.
     */
    private void dialogMPassApplication() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_confirm);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        TextView btnOK = dialog.findViewById(R.id.btnOK);

        txtTitle.setText(getText(R.string.m_pass_dialog_txt_title).toString());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(mpassPackage);
                    startActivity(launchIntent);
                } catch (Exception ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mpassURL)));
                }
                // The dialog is dismissed on both the launch path and the fallback path.
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Works like dialogMPassApplication, but with the mflowPackage app, the mflowURL fallback and
     * its own title.
     */
    private void dialogMFlowApplication() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_confirm);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        TextView btnOK = dialog.findViewById(R.id.btnOK);

        txtTitle.setText(getText(R.string.m_flow_dialog_txt_title).toString());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(mflowPackage);
                    startActivity(launchIntent);
                } catch (Exception ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mflowURL)));
                }
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Sends a log entry of type LOG_CCTV with the fragment's stored coordinates and appName; a
     * reply with an insert_id saves that id in log_insert_id and in AppPreference.
     */
    private void connectLogAPI_ATMS(String log_image_lat, String log_image_long, String appName) {
        String log_type = MyConfiguration.LOG_CCTV;
        LogAPI logAPI = new LogAPI();

        logAPI.setLatitude(String.valueOf(myLatitude));
        logAPI.setLongitude(String.valueOf(myLongitude));
        logAPI.setType(log_type);
        logAPI.setName(appName);
        logAPI.setListener(new LogAPI.LogAPIListener() {
            @Override
            public void onLogAPIPreExecuteConcluded() {

            }

            @Override
            public void onLogAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "LOGAPI res " + result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    // getString throws JSONException when insert_id is missing, which leaves the
                    // previously saved id unchanged.
                    log_insert_id = jobj.getString("insert_id");
                    appPreference.setMobileAppLogID(log_insert_id);
                    Log.d(TAG, "LOGAPI_id " + log_insert_id);
                } catch (JSONException e) {
                    Log.e(TAG, "unexpected JSON exception", e);
                }
            }
        });
        logAPI.execute("");
    }

    private void connectBannerAPI() {
    }
}
