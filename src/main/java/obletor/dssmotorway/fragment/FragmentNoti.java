/*
 * Shows a list of notifications fetched from the server and opens a detail screen when one is
 * tapped. The view is built once: initValue creates nine parallel string lists, initUI finds the
 * widgets and builds the adapter, setUI hands the lists to the adapter, setListener wires taps,
 * and connectNotiAPI starts the request. When the request finishes, its JSON is parsed into the
 * lists, where entry i of every list belongs to the same notification, and the adapter is told to
 * redraw. The click handler reads the same position from each list, so the lists must stay the
 * same length.
 */
package obletor.dssmotorway.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;

import obletor.dssmotorway.Notification;
import obletor.dssmotorway.R;
import obletor.dssmotorway.adapter.FragmentNotiAdapter;
import obletor.dssmotorway.connection.LogAPI;
import obletor.dssmotorway.connection.NotiAPI;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNoti extends Fragment {
	private String TAG = getClass().getSimpleName();
	View rootView;
	private ListView listView;
	private ProgressBar progressBar;
	private FragmentNotiAdapter adapter;
	/**
	 * Parallel lists indexed by row position; clearDataList and the parse loop add to or clear all
	 * nine together, which keeps their lengths equal.
	 */
	private ArrayList<String> notiDateList, notiTimeList, notiIDList, notiIconList, notiImageList, notiDetailList, notiTitleList, notiLatList, notiLonList;
	private Location myLocation;
	private double myLatitude = 0.0, myLongitude = 0.0;
	private AppPreference appPreference;
	private int index = 0;
	private NotiAPI notiAPI;
	private LogAPI logAPI;
	private FusedLocationProviderClient mFusedLocationClient;

	public static FragmentNoti newInstance() {
		FragmentNoti fm = new FragmentNoti();
		return fm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// rootView is kept in a field, so inflation, list setup and the network request run only
		// on the first call while this fragment instance lives; later calls return the same view
		// with its loaded rows.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_noti, container, false);
			// Order matters: the lists must exist before setUI passes them on, and initUI must
			// create the adapter and find the views before setUI and setListener use them.
			initValue();
			initUI(rootView);
			setUI();
			setListener();
			connectNotiAPI();
		}

		return rootView;
	}

	@Override
	public void onResume()	{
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
    /**
     * Empties all nine lists together, so a new response replaces the old rows instead of
     * appending to them.
     */
    private void clearDataList() {
        notiIDList.clear();
        notiTimeList.clear();
        notiDateList.clear();
        notiTitleList.clear();
        notiIconList.clear();
        notiDetailList.clear();
        notiImageList.clear();
        notiLatList.clear();
        notiLonList.clear();
    }
	private void initValue() {
		appPreference = new AppPreference(getActivity());

		notiIDList = new ArrayList<String>();
		notiDateList = new ArrayList<String>();
		notiTitleList = new ArrayList<String>();
		notiTimeList = new ArrayList<String>();
		notiDetailList = new ArrayList<String>();
		notiImageList = new ArrayList<String>();
		notiIconList = new ArrayList<String>();
		notiLatList = new ArrayList<String>();
		notiLonList = new ArrayList<String>();


	}

	private void initUI(View rootView) {
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		listView = (ListView) rootView.findViewById(R.id.listView);
		adapter = new FragmentNotiAdapter(getActivity());


	}

	/**
	 * The lat and lon lists are not given to the adapter; only the click handler reads them.
	 */
	private void setUI() {
		adapter.setNotiIDList(notiIDList);
		adapter.setNotiDateList(notiDateList);
		adapter.setNotiTitleList(notiTitleList);
		adapter.setNotiTimeList(notiTimeList);
		adapter.setNotiDetailList(notiDetailList);
		adapter.setNotiImageList(notiImageList);
		adapter.setNotiIconList(notiIconList);

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.invalidateViews();
	}

	private void setListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "CLICKED ???" + position + " id:" + id);
				Log.d(TAG, "CLICKED ???parent" + parent + " view:" + view);
				Intent intent = new Intent(getActivity().getApplicationContext(), Notification.class);

				// position indexes every list, so a tap on row 2 sends the detail, image, time,
				// icon, id, lat and lon stored at index 2 of each list.
				intent.putExtra("detail", notiDetailList.get(position));
				intent.putExtra("imageUrl", notiImageList.get(position));
				intent.putExtra("timeOpen", notiTimeList.get(position));
				intent.putExtra("icon", notiIconList.get(position));
				intent.putExtra("id", notiIDList.get(position));
				intent.putExtra("lat", notiLatList.get(position));
				intent.putExtra("lon", notiLonList.get(position));
				intent.putExtra("displaydistance", false);

				getActivity().startActivity(intent);

			}
		});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Log.d(TAG, "data: " + data.getStringExtra("result"));
		} catch(Exception e) {
		}
	}

	private void connectNotiAPI() {
		notiAPI = new NotiAPI(getContext());
		notiAPI.setListener(new NotiAPI.NotiAPIListener() {
			public void onNotiAPIPreExecuteConcluded() {
				progressBar.setVisibility(View.VISIBLE);
			}
			// Runs after the request: hides the spinner, clears the lists, then refills them from
			// the response's data array.
			public void onNotiAPIPostExecuteConcluded(String result) {
				progressBar.setVisibility(View.GONE);
				try {

					clearDataList();
					JSONObject jsonData = new JSONObject(result);
					JSONArray jsonArray;
					// getJSONArray throws JSONException when "data" is absent or not an array; the
					// catch then leaves the lists empty, and the adapter is still refreshed below.
					jsonArray = jsonData.getJSONArray("data");
					// An empty array leaves the lists cleared, so the list shows no rows.
					if (jsonArray.length() == 0) {
						Log.d("Noti response fs", "response JSON is null: ");
					} else {
						Log.d("Noti response" ,"response JSON is not null: " );
						JSONArray data = jsonData.optJSONArray("data");
						for (int i=0; i < data.length(); i++) {
							notiIDList.add(data.optJSONObject(i).optString("event_id"));
							notiDateList.add(data.optJSONObject(i).optString("incident_date"));
							notiTimeList.add(data.optJSONObject(i).optString("incident_time"));
							notiTitleList.add(data.optJSONObject(i).optString("title"));
							// Joins the two texts with a space, e.g. description "Crash" and
							// subdescription "lane 2 closed" give "Crash lane 2 closed"; optString
							// returns "" for a missing key, so a missing subdescription leaves
							// "Crash " with a trailing space.
							String detail_sum = data.optJSONObject(i).optString("description") + " " + data.optJSONObject(i).optString("subdescription");
							notiDetailList.add(detail_sum);
							notiImageList.add(data.optJSONObject(i).optString("image"));
							notiIconList.add(data.optJSONObject(i).optString("icon_type"));
							notiLatList.add(data.optJSONObject(i).optString("latitude"));
							notiLonList.add(data.optJSONObject(i).optString("longitude"));

						}


					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after both the parsed and the JSONException paths, so the view always
				// matches the current list contents.
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
			}
		});
		notiAPI.execute("");
	}

	/**
	 * Sends a log entry of type LOG_RESTAREA with the given id and coordinates; it shows the
	 * spinner when starting and does nothing with the reply.
	 */
	private void connectLogAPI(String name, String latitude, String longitude) {
		logAPI = new LogAPI();
		logAPI.setID(name);
		logAPI.setLatitude(latitude);
		logAPI.setLongitude(longitude);
		logAPI.setType(MyConfiguration.LOG_RESTAREA);
		logAPI.setListener(new LogAPI.LogAPIListener() {
			public void onLogAPIPreExecuteConcluded() {
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLogAPIPostExecuteConcluded(String result) {

			}
		});
		logAPI.execute("");
	}
}
