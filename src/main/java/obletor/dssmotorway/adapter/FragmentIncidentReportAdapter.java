/*
 * Feeds a list of incident reports from parallel string lists, one list per field, where index i
 * of every list describes the same report. The host calls the setters, and each one keeps the
 * caller's list itself, so later changes to that list show on the next redraw. informationIDList
 * sets the row count. getView reads six other lists at the same index (icon URL, image, date,
 * time, title, description), and each must hold at least as many entries as informationIDList, or
 * it throws IndexOutOfBoundsException.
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

public class FragmentIncidentReportAdapter extends BaseAdapter {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater = null;
    Typeface tf;
    private Activity activity;

    /**
     * Only its size is used here, as the row count.
     */
    private ArrayList<String> informationIDList;
    private ArrayList<String> eventIDList;
    private ArrayList<String> latitudeList;
    private ArrayList<String> longitudeList;
    private ArrayList<String> titleList;
    private ArrayList<String> viewPointList;
    private ArrayList<String> labelList;
    private ArrayList<String> urlList;
    private ArrayList<String> routeList;
    private ArrayList<String> directionList;
    private ArrayList<String> viewList;
    private ArrayList<String> kmList;
    private ArrayList<String> iconIDList;
    private ArrayList<String> iconTypeList;
    private ArrayList<String> imageList;
    private ArrayList<String> descriptionList;
    private ArrayList<String> timeList;
    private ArrayList<String> iconURLList;
    private ArrayList<String> incidentDateList;
    private ArrayList<String> incidentTimeList;
    private ArrayList<String> urlImageList;

    /**
     * Keeps the activity both for inflating rows and as Glide's lifecycle owner, so image loads
     * follow that activity's lifecycle.
     */
    public FragmentIncidentReportAdapter(Activity mActivity) {
        activity = mActivity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setInformationIDList(ArrayList<String> informationIDList){
        this.informationIDList = informationIDList;
    }
    public void setEventIDList(ArrayList<String> eventIDList){
        this.eventIDList = eventIDList;
    }
    public void setLatitudeList(ArrayList<String> latitudeList){
        this.latitudeList = latitudeList;
    }
    public void setLongitudeList(ArrayList<String> longitudeList){
        this.longitudeList = longitudeList;
    }
    public void setTitleList(ArrayList<String> titleList){
        this.titleList = titleList;
    }
    public void setViewPointList(ArrayList<String> viewPointList){
        this.viewPointList = viewPointList;
    }
    public void setLabelList(ArrayList<String> labelList){
        this.labelList = labelList;
    }
    public void setUrlList(ArrayList<String> urlList){
        this.urlList = urlList;
    }
    public void setRouteList(ArrayList<String> routeList){
        this.routeList = routeList;
    }
    public void setDirectionList(ArrayList<String> directionList){
        this.directionList = directionList;
    }
    public void setViewList(ArrayList<String> viewList){
        this.viewList = viewList;
    }
    public void setKmList(ArrayList<String> kmList){
        this.kmList = kmList;
    }
    public void setIconIDList(ArrayList<String> iconIDList){
        this.iconIDList = iconIDList;
    }
    public void setIconTypeList(ArrayList<String> iconTypeList){
        this.iconTypeList = iconTypeList;
    }
    public void setImageList(ArrayList<String> imageList){
        this.imageList = imageList;
    }
    public void setDescriptionList(ArrayList<String> descriptionList){
        this.descriptionList = descriptionList;
    }
    public void setTimeList(ArrayList<String> timeList){
        this.timeList = timeList;
    }

    public void setIconURLList(ArrayList<String> iconURLList){
        this.iconURLList = iconURLList;
    }

    public void setIncidentDateList(ArrayList<String> incidentDateList){
        this.incidentDateList = incidentDateList;
    }

    public void setIncidentTimeList(ArrayList<String> incidentTimeList){
        this.incidentTimeList = incidentTimeList;
    }

    public void setUrlImageList(ArrayList<String> urlImageList){
        this.urlImageList = urlImageList;
    }

    /**
     * Throws NullPointerException if the list asks for a count before setInformationIDList has
     * been called.
     */
    @Override
    public int getCount() { return informationIDList.size(); }

    @Override
    public Object getItem(int position){ return position; }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder = new ViewHolder();
        // The row is inflated with no parent, so the root element's layout params are not applied.
        // A new row is made on every call and convertView is ignored.
        View cv = inflater.inflate(R.layout.fragment_incident_report_adapter,null);

        holder.imgLogo = (ImageView)cv.findViewById(R.id.imgLogo);
        holder.imageView = (ImageView)cv.findViewById(R.id.imageView);
        holder.txtDate = (TextView)cv.findViewById(R.id.txtDate);
        holder.txtTime = (TextView)cv.findViewById(R.id.txtTime);
        holder.txtTitle = (TextView)cv.findViewById(R.id.txtTitle);
        holder.txtHeadTitle = (TextView)cv.findViewById(R.id.txtHeadTitle);

        // The icon and the picture load asynchronously from two different lists at the same
        // position. The row is returned before they arrive, and Glide fills each view when its
        // load ends.
        Glide.with(activity).load(iconURLList.get(position))
                .apply(new RequestOptions()
                        .fitCenterTransform()
                        .priority(Priority.HIGH))
                .into(holder.imgLogo);

        Glide.with(activity).load(imageList.get(position))
                .apply(new RequestOptions()
                        .fitCenterTransform()
                        .priority(Priority.HIGH))
                .into(holder.imageView);


        holder.txtDate.setText(incidentDateList.get(position));
        holder.txtTime.setText(incidentTimeList.get(position));
        // titleList fills txtTitle while descriptionList fills txtHeadTitle, so swapping those two
        // lists swaps the heading and the body line.
        holder.txtTitle.setText(titleList.get(position));
        holder.txtHeadTitle.setText(descriptionList.get(position));
        return cv;
    }

    /**
     * Built fresh for each row and never stored with setTag, so it only groups the view lookups
     * within one getView call.
     */
    public static class ViewHolder {
        public ImageView imgLogo;
        public ImageView imageView;
        public TextView txtDate;
        public TextView txtTime;
        public TextView txtTitle;
        public TextView txtHeadTitle;
    }
}
