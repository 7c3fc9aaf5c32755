/*
 * Fills a list view from two parallel lists that the caller sets. getCount follows nameList only,
 * so imageList needs at least as many entries or getView's get(position) throws. The setters only
 * swap the references and do not notify the view, so a list already on screen keeps its old rows
 * until the caller refreshes it.
 */
package obletor.dssmotorway.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obletor.dssmotorway.R;

import java.util.ArrayList;

/**
 * List adapter for the routing choices: each row shows imageList's icon and nameList's text.
 */
public class FragmentRoutingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Both lists start empty, so getCount returns 0 before setNameList is called.
     */
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<Integer> imageList = new ArrayList<>();

    /**
     * Takes the inflater from the activity once; every row reuses it.
     */
    public FragmentRoutingAdapter(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setNameList(ArrayList<String> nameList) {
        this.nameList = nameList;
    }

    public void setImageList(ArrayList<Integer> imageList) {
        this.imageList = imageList;
    }

    @Override
    public int getCount() { return nameList.size(); }

    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and ignores convertView. Passing false keeps the row
        // detached, so the list can add it itself while parent still supplies the layout params.
        View cv = inflater.inflate(R.layout.fragment_routing_adapter, parent, false);
        ((ImageView) cv.findViewById(R.id.imageView)).setImageResource(imageList.get(position));
        ((TextView) cv.findViewById(R.id.txtTitle)).setText(nameList.get(position));
        return cv;
    }
}
