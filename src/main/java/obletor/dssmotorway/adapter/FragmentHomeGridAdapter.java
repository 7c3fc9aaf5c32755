/*
 * Feeds a grid of nine image cells. The host code sets a list of drawable resource ids, and each
 * getView call inflates a new cell and has Glide load the id at that position into it. getCount is
 * fixed at 9 whatever the lists hold, so imageList has to be set and hold at least nine entries
 * before the grid is drawn, or getView throws.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import obletor.dssmotorway.R;

import java.util.ArrayList;

public class FragmentHomeGridAdapter extends BaseAdapter {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater = null;
    Typeface tf;
    private Activity activity;
    private ArrayList<String> nameList = null;
    private ArrayList<Integer> imageList = null;

    public FragmentHomeGridAdapter(Activity a) {
        activity = a;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setImageList(ArrayList<Integer> imageList){
        this.imageList = imageList;
    }

    public void setNameList(ArrayList<String> nameList) {
        this.nameList = nameList;
    }


    @Override
    public int getCount() { return 9; }

    /**
     * getItem and getItemId both return the position itself, not list contents.
     */
    @Override
    public Object getItem(int position){ return position; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder = new ViewHolder();
        // A new cell is inflated on every call; convertView is not reused, so any recycled view
        // passed in is dropped.
        View cv = inflater.inflate(R.layout.fragment_home_grid_adapter,null);

        holder.imageView = (ImageView)cv.findViewById(R.id.imageView);

        Glide.with(activity).load(imageList.get(position))
                .apply(new RequestOptions()
                        .fitCenterTransform()
                        .priority(Priority.HIGH))
                .into(holder.imageView);

        return cv;
    }

    public static class ViewHolder {
        public ImageView imageView;
    }
}
