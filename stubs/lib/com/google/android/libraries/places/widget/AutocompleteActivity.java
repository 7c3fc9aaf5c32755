/*
 * Stand-in for the Places SDK's autocomplete screen: a text field and a list of the addresses the
 * platform Geocoder finds for its text (asked as the text changes, answered asynchronously).
 * Picking one returns RESULT_OK with that Place; a failed look-up returns RESULT_ERROR with its Status.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Results come from the platform Geocoder's listener form of getFromLocationName, which needs API
 * level 33, and number at most five. The id of the Place returned is the picked address's latitude
 * and longitude joined by a comma, not a Places SDK place ID. Text that is empty after trimming
 * clears the list without any look-up, and any Geocoder error closes the screen with RESULT_ERROR.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private final List<Address> found = new ArrayList<>();
    private Geocoder geocoder;
    private EditText query;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setSingleLine();
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(query, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            Address address = found.get(position);
            LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
            Place place = new Place(latLng.latitude + "," + latLng.longitude, nameOf(address), latLng);
            setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
            finish();
        });
    }

    private void search(String text) {
        if (text.isEmpty()) {
            show(text, new ArrayList<>());
            return;
        }
        geocoder.getFromLocationName(text, 5, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                runOnUiThread(() -> show(text, addresses));
            }

            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                            new Status(CommonStatusCodes.ERROR, message)));
                    finish();
                });
            }
        });
    }

    /** Answers to older text that arrive late are dropped. */
    private void show(String text, List<Address> addresses) {
        if (!text.equals(query.getText().toString().trim())) {
            return;
        }
        found.clear();
        adapter.clear();
        for (Address address : addresses) {
            if (address.hasLatitude() && address.hasLongitude()) {
                found.add(address);
                adapter.add(nameOf(address));
            }
        }
    }

    private static String nameOf(Address address) {
        return address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
    }
}
