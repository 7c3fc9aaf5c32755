/*
 * Feeds the search results list. searchIDList sets the row count, and at each position the module
 * string picks a fixed icon and the detail string becomes the row text. The lists come from the
 * host's setters and are read by index, so resultModuleList and resultDetailList must hold at
 * least as many entries as searchIDList.
 */
package obletor.dssmotorway.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obletor.dssmotorway.R;

import java.util.ArrayList;

public class FragmentSearchAdapter extends BaseAdapter {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Static and shared by every instance, and it holds the inflater of whichever activity built
     * the latest adapter.
     */
    private static LayoutInflater inflater = null;
    Typeface tf;
    private Activity activity;

    private ArrayList<String> searchIDList;
    private ArrayList<String> resultModuleList;
    private ArrayList<String> resultIDList;
    private ArrayList<String> resultDetailList;

    public FragmentSearchAdapter(Activity mActivity) {
        activity = mActivity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSearchIDList(ArrayList<String> searchIDList){
        this.searchIDList = searchIDList;
    }
    public void setResultModuleList(ArrayList<String> resultModuleList){
        this.resultModuleList = resultModuleList;
    }
    public void setResultIDList(ArrayList<String> resultIDList){
        this.resultIDList = resultIDList;
    }
    public void setResultDetailList(ArrayList<String> resultDetailList){
        this.resultDetailList = resultDetailList;
    }

    @Override
    public int getCount() { return searchIDList.size(); }

    @Override
    public Object getItem(int position){ return position; }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call without reusing convertView.
        View cv = inflater.inflate(R.layout.fragment_search_adapter,null);

        holder.imageView = (ImageView)cv.findViewById(R.id.imageView);
        holder.txtTitle = (TextView)cv.findViewById(R.id.txtTitle);

        // Matching is exact and case-sensitive. "cctv", "toll" and "restarea" get their point
        // icons, and anything else, "CCTV" included, falls back to the route icon. A null module
        // entry throws NullPointerException.
        if(resultModuleList.get(position).equals("cctv")){
            holder.imageView.setImageResource(R.mipmap.poi_cctv);
        } else if(resultModuleList.get(position).equals("toll")){
            holder.imageView.setImageResource(R.mipmap.poi_toll);
        } else if(resultModuleList.get(position).equals("restarea")){
            holder.imageView.setImageResource(R.mipmap.poi_rest);
        } else {
            holder.imageView.setImageResource(R.mipmap.search_route);
        }

        // Only the detail text is shown; the search and result ids are not displayed.
        holder.txtTitle.setText(resultDetailList.get(position));

        return cv;
    }

    public static class ViewHolder {
        public ImageView imageView;
        public TextView txtTitle;
    }
}
