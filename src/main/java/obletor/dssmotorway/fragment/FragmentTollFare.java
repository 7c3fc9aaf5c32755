/*
 * Lists the toll plazas of a route with fares per vehicle class and payment icons, built from
 * comma-separated strings passed in the arguments in Thai and English forms. onCreate reads both
 * arrays; onCreateView, only on first inflation, binds six parallel string lists and an icon list
 * to the adapter and fills them from the array matching the saved language. It also registers a
 * refresh listener with the HomeV2 activity, which switches the locale and rebuilds the lists in
 * that language. Every rebuild clears and refills the same list objects the adapter holds.
 */
package obletor.dssmotorway.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import obletor.dssmotorway.HomeV2;
import obletor.dssmotorway.R;
import obletor.dssmotorway.adapter.FragmentTollFareAdapter;
import obletor.dssmotorway.connection.LogAPI;
import obletor.dssmotorway.connection.SearchAPI;
import obletor.dssmotorway.utils.AppPreference;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentTollFare extends Fragment {

    private String TAG = this.getClass().getSimpleName();

    /**
     * Parallel lists shared with the adapter by reference: index i of each holds plaza i's label,
     * name, fare type id and its three fares.
     */
    private ArrayList<String> tollNumberList,tollNameList,tollFare4wheel,tollFare6wheel,tollFare10wheel,tollFareTypeIDList ;

    /**
     * Each entry is split on commas: field 0 is the fare type id, field 1 the name, and fields 2,
     * 3 and 4 the 4-, 6- and 10-wheel fares.
     */
    private String[] tollPassList_en , tollPassList_th;
    private ArrayList<Bitmap> tollImg;
    View rootView;
    private AppPreference appPreference;

    /**
     * The bundle is read in onCreate under the keys "tollPassList_th" and "tollPassList_en".
     */
    public static FragmentTollFare newInstance(Bundle bundle) {
        FragmentTollFare fragment = new FragmentTollFare();
        fragment.setArguments(bundle);

        return fragment;
    }

    public static FragmentTollFare newInstance() {
        FragmentTollFare fragment = new FragmentTollFare();
        return fragment;
    }

    private ProgressBar progressBar;
    private ListView listView;
    private FragmentTollFareAdapter adapter;

    private TextView txtCashOrCard;

    public FragmentTollFare() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created on every onCreateView call, even when the existing view is reused, before the
        // language check below reads it.
        appPreference = new AppPreference(getActivity());
        Log.d(TAG, "onCreateView");
        // The host activity must be HomeV2, since the listener registration in this block casts
        // getActivity() to it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_toll_fare, container, false);

            initValue();
            initUI(rootView);
            setUI();
            setListener();
            // Only "en" selects the English array; any other stored language, including an empty
            // one, builds the Thai list.
            if(appPreference.getLanguage().equals("en")){
                buildTollFareList_en();
            }
            else {
                buildTollFareList_th();
            }

            ((HomeV2) getActivity()).setFragmentRefreshListener(new HomeV2.FragmentRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "Routing Update");

                    // The refresh rereads the stored language, switches the locale and rebuilds
                    // the list in that language.
                    updatelanguage();

                }
            });

        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate, which runs before onCreateView, so both arrays are set before the
        // first list build.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            tollPassList_th = bundle.getStringArray("tollPassList_th");
            tollPassList_en = bundle.getStringArray("tollPassList_en");
            Log.d(TAG, "Get Bundle Toll Fare" + tollPassList_th.length);

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void clearDataList(){
        tollNumberList.clear();
        tollNameList.clear();
        tollFareTypeIDList.clear();
        tollFare4wheel.clear();
        tollFare6wheel.clear();
        tollFare10wheel.clear();
    }

    private void initValue() {

        tollNumberList = new ArrayList<>();
        tollNameList = new ArrayList<>();
        tollFareTypeIDList = new ArrayList<>();
        tollFare4wheel = new ArrayList<>();
        tollFare6wheel = new ArrayList<>();
        tollFare10wheel = new ArrayList<>();
        tollImg = new ArrayList<>();

    }

    private void initUI(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        listView = (ListView) rootView.findViewById(R.id.listView);

        adapter = new FragmentTollFareAdapter(getActivity());
    }

    private void setUI() {
        adapter.setTollNumberList(tollNumberList);
        adapter.setTollNameList(tollNameList);
        adapter.setTollFareTypeIDList(tollFareTypeIDList);
        adapter.setTollFare4wheel(tollFare4wheel);
        adapter.setTollFare6wheel(tollFare6wheel);
        adapter.setTollFare10wheel(tollFare10wheel);
        // Receives the icon list, which each build refills with the cash icon then the card icon.
        adapter.settollImg(tollImg);
        listView.setAdapter(adapter);
    }

    private void setListener() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // With a null intent getStringExtra throws and the catch discards it, so nothing is
            // logged.
            Log.d(TAG, "data: " + data.getStringExtra("result"));
        } catch (Exception e) {

        }
    }

    /**
     * Each entry needs at least five comma fields, with the last non-empty, because String.split
     * drops trailing empty strings. For example "2,Name,30,50,70" at i = 0 gives the label with "
     * 1", name "Name", type "2" and fares "30", "50", "70".
     */
    private void buildTollFareList_th() {

        tollNumberList.clear();
        tollNameList.clear();
        tollFareTypeIDList.clear();
        tollFare4wheel.clear();
        tollFare6wheel.clear();
        tollFare10wheel.clear();
        for (int i=0; i<tollPassList_th.length; i++){
           String[] split = tollPassList_th[i].split(",");
            // The label text is looked up on each build, so after updatelanguage changes the
            // resource locale the numbering shows the new language; numbering starts at 1.
            tollNumberList.add(getText(R.string.routing_result_txt_toll).toString() + " " + (i+1));
            tollNameList.add(""+split[1]);
            tollFareTypeIDList.add(""+split[0]);
            tollFare4wheel.add(""+split[2]);
            tollFare6wheel.add(""+split[3]);
            tollFare10wheel.add(""+split[4]);
        }

        // Both icons are scaled to 100 by 100 pixels without filtering, and the cash icon is added
        // before the card icon, into the emptied list, so a rebuild keeps two icons.
        tollImg.clear();
        Bitmap bitmap_cash = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.toll_cash), 100, 100, false);
        tollImg.add(bitmap_cash);
        Bitmap bitmap_card = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.toll_card), 100, 100, false);
        tollImg.add(bitmap_card);

        // Tells the adapter the shared lists changed in place.
        adapter.notifyDataSetChanged();
    }

    /**
     * Same steps as the Thai build, reading the English array instead.
     */
    private void buildTollFareList_en() {

        tollNumberList.clear();
        tollNameList.clear();
        tollFareTypeIDList.clear();
        tollFare4wheel.clear();
        tollFare6wheel.clear();
        tollFare10wheel.clear();
        for (int i=0; i<tollPassList_en.length; i++){
            String[] split = tollPassList_en[i].split(",");
            tollNumberList.add(getText(R.string.routing_result_txt_toll).toString() + " " + (i+1));
            tollNameList.add(""+split[1]);
            tollFareTypeIDList.add(""+split[0]);
            tollFare4wheel.add(""+split[2]);
            tollFare6wheel.add(""+split[3]);
            tollFare10wheel.add(""+split[4]);
        }

        tollImg.clear();
        Bitmap bitmap_cash = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.toll_cash), 100, 100, false);
        tollImg.add(bitmap_cash);
        Bitmap bitmap_card = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.toll_card), 100, 100, false);
        tollImg.add(bitmap_card);

        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the new fragment over frame_layout instead of replacing this one, with a back stack
     * entry named by its class, so Back returns here.
     */
    public void displayFragment(Fragment newFragment) {
        Log.d(TAG, "Fragment Tag: " + newFragment.getClass().getSimpleName());

        String currentTab = newFragment.getClass().getSimpleName();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.frame_layout, newFragment);
        transaction.addToBackStack(currentTab);
        transaction.commit();
    }

    private SearchAPI searchAPI;
    private int index = 0;




    /**
     * Does nothing while the fragment has no context. Otherwise it sets the process default locale
     * and pushes a configuration with that locale into the resources before rebuilding, so getText
     * in the build returns strings in the chosen language.
     */
    public void updatelanguage() {
        Log.d(TAG, "Language Routing " + appPreference.getLanguage());
        if (getContext() != null) {
            if(appPreference.getLanguage().equals("en")){
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());

                buildTollFareList_en();
            }
            else {
                Locale locale = new Locale("th");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());

                buildTollFareList_th();
            }

        }
    }
    private LogAPI logAPI;
}
