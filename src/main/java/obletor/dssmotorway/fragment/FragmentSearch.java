/*
 * Shows a keyword search over motorway results as a list and opens a detail fragment for a tapped
 * row. On the first view creation it reads preferences and the device position, binds four
 * parallel string lists to the adapter, runs a search with an empty keyword and posts a search log
 * entry. The insert id from that log reply is kept and sent to the complete-log call when the
 * fragment is destroyed. Each search reply clears and refills the same list objects the adapter
 * holds, so index i in every list describes the same row.
 */
package obletor.dssmotorway.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnSuccessListener;

import obletor.dssmotorway.R;
import obletor.dssmotorway.adapter.FragmentSearchAdapter;
import obletor.dssmotorway.connection.CompleteLogAPI;
import obletor.dssmotorway.connection.LogAPI;
import obletor.dssmotorway.connection.SearchAPI;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearch extends Fragment {

    private String TAG = this.getClass().getSimpleName();


    private ArrayList<Marker> markerArray;
    private Location myLocation;

    /**
     * Parallel lists: row i's search id, module, result id and detail text sit at index i of each,
     * and the adapter keeps these same objects, so they are always cleared and refilled in place,
     * never replaced.
     */
    private ArrayList<String> searchIDList,resultModuleList,resultIDList,resultDetailList;
    /**
     * Both stay 0 until initValue sets the defaults or a last-known location arrives; they are
     * sent to the search log as strings such as "0.0".
     */
    private double myLatitude = 0;
    private double myLongitude = 0;
    private int index = 0;

    /**
     * Kept across view recreation, so the inflate-and-initialise block in onCreateView runs once
     * per fragment instance and later calls return the same view.
     */
    View rootView;


    private FusedLocationProviderClient mFusedLocationClient;

    public static FragmentSearch newInstance() {
        FragmentSearch fragment = new FragmentSearch();
        return fragment;
    }

    private ProgressBar progressBar;
    private EditText inputKeyword;
    private ListView listView;

    private FragmentSearchAdapter adapter;
    private SearchAPI searchAPI;

    public FragmentSearch() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The calls below depend on order: initValue creates appPreference and the lists, initUI
        // creates the adapter, and setUI hands those lists to the adapter before any search reply
        // can fill them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);

            initValue();
            initUI(rootView);
            setUI();
            setListener();
            // An empty keyword fills the list before the user types anything.
            connectSearchAPI("");
            // The entry uses "-" as its id and the coordinates as they stand now; with permission
            // granted the location arrives later through the task listener, so they may still be 0
            // here.
            connectLogAPI_Search("-", myLatitude+"", myLongitude+"", appPreference.getName());

        }
        return rootView;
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
        // Only a log entry whose insert id has arrived is completed; resetting the id to "" stops
        // a second completion from a later call.
        if (log_insert_id != null && !log_insert_id.equals("")) {
            connectCompleteLogAPI(log_insert_id);
            log_insert_id = "";
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void clearDataList(){
        markerArray.clear();
        searchIDList.clear();
        resultModuleList.clear();
        resultIDList.clear();
        resultDetailList.clear();
    }

    /**
     * Must run before connectSearchAPI and connectLogAPI_Search, which both read appPreference.
     */
    private void initValue() {
        appPreference = new AppPreference(getActivity());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // Without any location permission, fall back to the default position
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            myLatitude = MyConfiguration.DEFAULT_LAT;
            myLongitude = MyConfiguration.DEFAULT_LON;
        }else{
            // getLastLocation can succeed with null when no position is known; the coordinates
            // then keep their value of 0.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                myLocation = location;
                                myLatitude = location.getLatitude();
                                myLongitude = location.getLongitude();
                            }
                        }
                    });
        }
        markerArray = new ArrayList<>();
        searchIDList = new ArrayList<>();
        resultModuleList = new ArrayList<>();
        resultIDList = new ArrayList<>();
        resultDetailList = new ArrayList<>();

    }

    private void initUI(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        inputKeyword = (EditText) rootView.findViewById(R.id.inputKeyword);
        listView = (ListView) rootView.findViewById(R.id.listView);

        adapter = new FragmentSearchAdapter(getActivity());
    }

    private void setUI() {

        adapter.setSearchIDList(searchIDList);
        adapter.setResultIDList(resultIDList);
        adapter.setResultModuleList(resultModuleList);
        adapter.setResultDetailList(resultDetailList);

        listView.setAdapter(adapter);
    }

    private void setListener() {
        inputKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search; returning false for other actions
                // lets the editor handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    connectSearchAPI(inputKeyword.getText().toString());
                    return true;
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes all four parallel lists, which hold the same number of entries
                // after every reply.
                bundle.putString("id", resultIDList.get(position));
                Log.d(TAG, resultIDList.get(position));

                // "cctv" opens FragmentCCTV, "toll" opens FragmentCost, and any other module opens
                // FragmentRestArea. Each receives the result id under "id". The "???" placeholder
                // row of a reply without results opens nothing.
                if(resultModuleList.get(position).equals("cctv")){
                    displayFragment(FragmentCCTV.newInstance(bundle));
                }
                else if(resultModuleList.get(position).equals("toll")){
                    displayFragment(FragmentCost.newInstance(bundle));
                }
                else if (!resultModuleList.get(position).equals("???")) {
                    displayFragment(FragmentRestArea.newInstance(bundle));
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent makes getStringExtra throw, and the catch ignores it, so the result is
        // only logged when present.
        try {
            Log.d(TAG, "data: " + data.getStringExtra("result"));
        } catch (Exception e) {

        }
    }

    /**
     * Each search builds a new SearchAPI. A stored user of "" or the literal "Username" is sent as
     * an empty username.
     */
    private void connectSearchAPI(String keyword) {
        searchAPI = new SearchAPI();
        searchAPI.setKeyword(keyword);
        if(!appPreference.getUser().equals("")
                && !appPreference.getUser().equals("Username")){
            searchAPI.setUsername(appPreference.getUser());
        }
        else {
            searchAPI.setUsername("");
        }
        searchAPI.setListener(new SearchAPI.SearchAPIListener() {
            @Override
            public void onSearchAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchAPIPostExecuteConcluded(String s) {
                progressBar.setVisibility(View.GONE);
                try {

                    // Lists are cleared before parsing, so if the reply is not valid JSON the
                    // catch leaves them empty and the list shows no rows.
                    clearDataList();
                    JSONArray searchArray = new JSONObject(s).optJSONArray("data");

                    // A missing or non-array "data" field gives one placeholder row whose module
                    // "???" the click listener ignores; an empty array gives no rows.
                    if (searchArray != null) {
                        for (int i = 0; i < searchArray.length(); i++) {
                            searchIDList.add(searchArray.optJSONObject(i).optString("search_id"));
                            resultModuleList.add(searchArray.optJSONObject(i).optString("result_module"));
                            resultIDList.add(searchArray.optJSONObject(i).optString("result_id"));
                            resultDetailList.add(searchArray.optJSONObject(i).optString("result_detail"));
                        }
                    }
                    else {
                        searchIDList.add("0");
                        resultModuleList.add("???");
                        resultIDList.add("0");
                        resultDetailList.add("ไม่พบ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, placeholder and parse failure alike, so the list always
                // matches the cleared or refilled data.
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        });

        searchAPI.execute("");
    }

    /**
     * The new fragment is added on top of frame_layout rather than replacing it, so this fragment
     * stays underneath; the back stack entry is named by the new fragment's class name, and Back
     * removes it.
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
    private AppPreference appPreference;
    private LogAPI logAPI;
    /**
     * Null until the search log reply is parsed; onDestroy checks it before completing the entry.
     */
    private String log_insert_id;

    /**
     * Sends a LOG_SEARCH entry with the stored token. The reply's "insert_id" is kept here and
     * saved in preferences; if the field is missing, getString throws, the error is logged and the
     * previous id stays.
     */
    private void connectLogAPI_Search(String id,String lat,String lon,String name) {
        logAPI = new LogAPI();
        logAPI.setID(id);
        logAPI.setLatitude(lat);
        logAPI.setLongitude(lon);
        logAPI.setName(name);
        logAPI.setToken(appPreference.getToken());
        logAPI.setType(MyConfiguration.LOG_SEARCH);
        logAPI.setListener(new LogAPI.LogAPIListener() {
            @Override
            public void onLogAPIPreExecuteConcluded() {

            }

            @Override
            public void onLogAPIPostExecuteConcluded(String s) {
                Log.d(TAG, "LOGAPI res " + s);
                try {
                    JSONObject jobj = new JSONObject(s);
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
    /**
     * Completes the log entry with the given id; the reply is only logged.
     */
    private void connectCompleteLogAPI(String id) {
        CompleteLogAPI completeLogAPI = new CompleteLogAPI();
        completeLogAPI.setLogID(id);
        completeLogAPI.setListener(new CompleteLogAPI.CompleteLogAPIListener() {
            @Override
            public void onCompleteLogAPIPreExecuteConcluded() {

            }

            @Override
            public void onCompleteLogAPIPostExecuteConcluded(String s) {
                Log.d(TAG, "COMPLETELOGAPI res " + s);
            }
        });
        completeLogAPI.execute("");
    }
}
