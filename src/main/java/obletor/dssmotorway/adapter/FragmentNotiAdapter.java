/*
 * Feeds the notification list from seven parallel string lists set by the host, where index i of
 * each describes one notification. notiIDList gives the row count. getView reads image, icon,
 * date, time, title and detail at that index, so each of those lists must be set and hold at least
 * as many entries. The icon list holds names that are appended to the server's geticon path, the
 * same URL form Notification_list uses for its map marker.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import obletor.dssmotorway.R;

import java.util.ArrayList;
import obletor.dssmotorway.utils.MyConfiguration;

public class FragmentNotiAdapter extends BaseAdapter {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Static, so every adapter of this class shares one inflater, and each constructor replaces it
     * with the inflater of the newest activity.
     */
    private static LayoutInflater inflater = null;
    Typeface tf;
    private Activity activity;
    private ArrayList<String> notiIDList;
    private ArrayList<String> notiDateList;
    private ArrayList<String> notiTitleList;
    private ArrayList<String> notiDetailList;
    private ArrayList<String> notiImageList;
    private ArrayList<String> notiTimeList;
    private ArrayList<String> notiIconList;


    public FragmentNotiAdapter(Activity mActivity) {
        activity = mActivity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setNotiIDList(ArrayList<String> notiIDList){
        this.notiIDList = notiIDList;
    }
    public void setNotiDateList(ArrayList<String> notiDateList){
        this.notiDateList = notiDateList;
    }
    public void setNotiTitleList(ArrayList<String> notiTitleList){
        this.notiTitleList = notiTitleList;
    }
    public void setNotiDetailList(ArrayList<String> notiDetailList){
        this.notiDetailList = notiDetailList;
    }
    public void setNotiImageList(ArrayList<String> notiImageList){
        this.notiImageList = notiImageList;
    }
    public void setNotiTimeList(ArrayList<String> notiTimeList){
        this.notiTimeList = notiTimeList;
    }
    public void setNotiIconList(ArrayList<String> notiIconList){
        this.notiIconList = notiIconList;
    }

    @Override
    public int getCount() { return notiIDList.size(); }

    @Override
    public Object getItem(int position){ return position; }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder = new ViewHolder();
        // A new row is made on every call; convertView is ignored.
        View cv = inflater.inflate(R.layout.fragment_noti_adapter,null);

        holder.imageView = (ImageView)cv.findViewById(R.id.imageView);
        holder.imagelogoView = (ImageView)cv.findViewById(R.id.imgLogo);
        holder.txtDate = (TextView)cv.findViewById(R.id.txtDate);
        holder.txtTime = (TextView)cv.findViewById(R.id.txtTime);
        holder.txtTitle = (TextView)cv.findViewById(R.id.txtTitle);
        holder.txtDetail = (TextView)cv.findViewById(R.id.txtDetail);

        // notiImageList entries are loaded as given, unlike the icon entries below, which get a
        // server prefix.
        Glide.with(activity).load(notiImageList.get(position))
                .apply(new RequestOptions()
                        .fitCenterTransform()
                        .priority(Priority.HIGH))
                .into(holder.imageView);

        // An icon entry such as "7" becomes DOMAIN followed by "geticon/7".
        Glide.with(activity).load(MyConfiguration.DOMAIN + "geticon/"+notiIconList.get(position))
                .apply(new RequestOptions()
                        .fitCenterTransform()
                        .priority(Priority.HIGH))
                .into(holder.imagelogoView);

        // Date and time come from separate lists, so both must line up with the same notification.
        holder.txtDate.setText(notiDateList.get(position));
        holder.txtTime.setText(notiTimeList.get(position));
        holder.txtTitle.setText(notiTitleList.get(position));
        holder.txtDetail.setText(notiDetailList.get(position));

        return cv;
    }

    public static class ViewHolder {
        public ImageView imageView;
        public ImageView imagelogoView;
        public TextView txtDate;
        public TextView txtTime;
        public TextView txtTitle;
        public TextView txtDetail;
    }
}
