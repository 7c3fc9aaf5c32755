/*
 * Carries one station's statistics between screens as a Parcelable. The eleven fields are set once
 * by the main constructor, and writeToParcel flattens them in a fixed order. CREATOR rebuilds an
 * instance by reading them back in that same order.
 */
package obletor.dssmotorway.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The statistics of one station, handed from FragmentCCTV to StatView as the "graphData" extra.
 */
public class StatData implements Parcelable {
    private String title;
    private String detail;
    private ArrayList<String> sumVolume;
    private ArrayList<String> hourVolume;
    private ArrayList<String> predicVolumn;
    private String averageSpeed;
    private String volumnTime;
    private String averageSpeedTime;
    private String freqImageUrl;
    private String rateImageUrl;
    private String pvolume;

    /**
     * Stores the given lists themselves; changes the caller makes to them later show through the
     * getters.
     */
    public StatData(String title, String detail, ArrayList<String> sumVolume, ArrayList<String> hourVolume,
                    ArrayList<String> predicVolumn, String averageSpeed, String volumnTime, String averageSpeedTime,
                    String freqImageUrl, String rateImageUrl, String pvolume) {
        this.title = title;
        this.detail = detail;
        this.sumVolume = sumVolume;
        this.hourVolume = hourVolume;
        this.predicVolumn = predicVolumn;
        this.averageSpeed = averageSpeed;
        this.volumnTime = volumnTime;
        this.averageSpeedTime = averageSpeedTime;
        this.freqImageUrl = freqImageUrl;
        this.rateImageUrl = rateImageUrl;
        this.pvolume = pvolume;
    }

    protected StatData(Parcel in) {
        // Java evaluates these arguments left to right, so the reads follow writeToParcel field by
        // field; adding or reordering a field must change both places at the same position, or
        // every later value is read into the wrong field.
        this(in.readString(), in.readString(), in.createStringArrayList(), in.createStringArrayList(),
                in.createStringArrayList(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString());
    }

    /**
     * Parcelable requires a public static field of exactly this name; the system uses it to
     * rebuild the object on the receiving side.
     */
    public static final Creator<StatData> CREATOR = new Creator<StatData>() {
        @Override
        public StatData createFromParcel(Parcel in) {
            return new StatData(in);
        }

        @Override
        public StatData[] newArray(int size) {
            return new StatData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(detail);
        // A null list is written as a length of -1 and read back as null, so null lists survive
        // the round trip.
        dest.writeStringList(sumVolume);
        dest.writeStringList(hourVolume);
        dest.writeStringList(predicVolumn);
        dest.writeString(averageSpeed);
        dest.writeString(volumnTime);
        dest.writeString(averageSpeedTime);
        dest.writeString(freqImageUrl);
        dest.writeString(rateImageUrl);
        dest.writeString(pvolume);
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public ArrayList<String> getSumVolume() {
        // Returns the stored list, not a copy.
        return sumVolume;
    }

    public ArrayList<String> getHourVolume() {
        return hourVolume;
    }

    public ArrayList<String> getPredicVolumn() {
        return predicVolumn;
    }

    public String getAverageSpeed() {
        return averageSpeed;
    }

    public String getVolumnTime() {
        return volumnTime;
    }

    public String getAverageSpeedTime() {
        return averageSpeedTime;
    }

    public String getFreqImageUrl() {
        return freqImageUrl;
    }

    public String getRateImageUrl() {
        return rateImageUrl;
    }

    public String getPvolume() {
        return pvolume;
    }
}
