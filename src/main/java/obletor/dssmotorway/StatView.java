/*
 * Shows traffic statistics for one location, using a StatData object from the launching Intent.
 * Three Highcharts views are built from it: a speed gauge, an hourly volume line with a forecast
 * continuation, and a cumulative volume line with a forecast and a flat peak line. Glide loads two
 * images. The chart builders read only statData and each writes to its own chart view.
 * connectSTATAPI and sendPostSTAT can run the builders again after a server request; sendPostSTAT
 * sends its request over HTTPS with a socket factory that trusts a bundled certificate. When the
 * screen is destroyed, a pending log id is reported through CompleteLogAPI.
 */
package obletor.dssmotorway;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.highsoft.highcharts.common.HIColor;
import com.highsoft.highcharts.common.hichartsclasses.HIBackground;
import com.highsoft.highcharts.common.hichartsclasses.HICSSObject;
import com.highsoft.highcharts.common.hichartsclasses.HIChart;
import com.highsoft.highcharts.common.hichartsclasses.HICredits;
import com.highsoft.highcharts.common.hichartsclasses.HIDataLabels;
import com.highsoft.highcharts.common.hichartsclasses.HIDial;
import com.highsoft.highcharts.common.hichartsclasses.HIExporting;
import com.highsoft.highcharts.common.hichartsclasses.HIGauge;
import com.highsoft.highcharts.common.hichartsclasses.HILabel;
import com.highsoft.highcharts.common.hichartsclasses.HILabels;
import com.highsoft.highcharts.common.hichartsclasses.HILang;
import com.highsoft.highcharts.common.hichartsclasses.HILegend;
import com.highsoft.highcharts.common.hichartsclasses.HILine;
import com.highsoft.highcharts.common.hichartsclasses.HIMarker;
import com.highsoft.highcharts.common.hichartsclasses.HIOptions;
import com.highsoft.highcharts.common.hichartsclasses.HIPane;
import com.highsoft.highcharts.common.hichartsclasses.HIPivot;
import com.highsoft.highcharts.common.hichartsclasses.HIPlotBands;
import com.highsoft.highcharts.common.hichartsclasses.HIPlotOptions;
import com.highsoft.highcharts.common.hichartsclasses.HIResponsive;
import com.highsoft.highcharts.common.hichartsclasses.HIRules;
import com.highsoft.highcharts.common.hichartsclasses.HISeries;
import com.highsoft.highcharts.common.hichartsclasses.HISubtitle;
import com.highsoft.highcharts.common.hichartsclasses.HITitle;
import com.highsoft.highcharts.common.hichartsclasses.HITooltip;
import com.highsoft.highcharts.common.hichartsclasses.HIXAxis;
import com.highsoft.highcharts.common.hichartsclasses.HIYAxis;
import com.highsoft.highcharts.core.HIChartView;

import obletor.dssmotorway.connection.CompleteLogAPI;
import obletor.dssmotorway.connection.STATAPI;
import obletor.dssmotorway.utils.AppPreference;
import obletor.dssmotorway.utils.MyConfiguration;
import obletor.dssmotorway.utils.StatData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that shows the charts for one statistic point; all chart data comes from statData, while
 * the network methods only change header texts or decide whether the charts are rebuilt.
 */
public class StatView extends AppCompatActivity {
    /**
     * Log tag used when the CompleteLogAPI result is written to the log.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Filled from the "graphData" extra in onCreate; onCreate reads from it without a null check,
     * so the Intent must carry it.
     */
    private StatData statData;
    /**
     * These three values are the request parameters that connectSTATAPI passes to STATAPI; token
     * and userName come from AppPreference and statId from the Intent.
     */
    private String statId = "";
    private String userName = "";
    private String token = "";
    private STATAPI statApi;
    private ProgressBar progressBar;
    private HIChartView volume_line;
    private HIChartView predic_line;
    private HIChartView spgauge;
    /**
     * Kept as a field, unlike the other two charts' options, which stay local to their builder
     * methods.
     */
    private HIOptions predicOptions;
    private ImageView rateView, freqView;
    private AppPreference appPreference;
    /**
     * An empty string means there is nothing to report; onDestroy resets it to empty after
     * reporting, so one instance reports at most once.
     */
    private String log_insert_id = "";

    /**
     * Views are bound and statData is read before the chart builders run, because every builder
     * dereferences statData and its chart view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat);

        volume_line = (HIChartView) findViewById(R.id.volume_sum);
        // Registers the bundled font with the chart view, so the "SukhumvitSet" font family named
        // in the chart styles can be found.
        volume_line.addFont(R.font.sukhumvitset);

        predic_line = (HIChartView) findViewById(R.id.volume_prediction);
        predic_line.addFont(R.font.sukhumvitset);

        spgauge = (HIChartView) findViewById(R.id.sp_gauge);
        spgauge.addFont(R.font.sukhumvitset);

        rateView = findViewById(R.id.imageRate);
        freqView = findViewById(R.id.imageFreq);
        progressBar = findViewById(R.id.progressBar);
        appPreference = new AppPreference(getApplicationContext());

        Intent intent = getIntent();
        // statData, token, user and ids must all be in place before the builders below; the
        // builders read them directly.
        statData = intent.getParcelableExtra("graphData");
        token = appPreference.getToken();
        userName = appPreference.getUser();
        statId = intent.getStringExtra("statId");
        log_insert_id = intent.getStringExtra("logId");


        ((TextView) findViewById(R.id.location_title)).setText(statData.getTitle());

        ((TextView) findViewById(R.id.location_detail)).setText(statData.getDetail());


        // The three builders do not depend on each other. Each may hide its own layout section:
        // the gauge hides it when there is no speed, and the line charts hide theirs when they
        // have too little data or hit an error.
        speedGauge();
        prediction();
        volume();
        Glide.with(rateView)
                .asBitmap()
                .load(statData.getFreqImageUrl().replace("https","http"))
                .into(rateView);

        Glide.with(freqView)
                .asBitmap()
                .load(statData.getRateImageUrl().replace("https","http"))
                .into(freqView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks for a non-empty id so that the completion call is made only when a log id was
        // passed in with the Intent.
        if (!log_insert_id.equals("")) {
            connectCompleteLogAPI(log_insert_id);
            log_insert_id = "";
        }
    }

    /**
     * Builds the hourly-volume chart. Measured values form one line, and a second line starts at
     * the last measured point and continues with the forecast values on the same 5-minute grid.
     */
    private void prediction() {
        predicOptions = new HIOptions();

        HITitle title = new HITitle();
        HICSSObject style = new HICSSObject();
        style.setFontFamily("SukhumvitSet");
        style.setFontSize("12");
        title.setStyle(style);

        // The title time comes from the volume timestamp, which must match "yyyy/MM/dd HH:mm".
        String DateToStr = statData.getVolumnTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm");
        Date date = null;
        try {
            date = format.parse(DateToStr);
            Date now = new Date();
            boolean after = now.after(date);
            // If the timestamp is already past, the title shows only HH:mm. Otherwise it shows the
            // full day, month, year and time.
            if (after) {
                format = new SimpleDateFormat("HH:mm");
                title.setText("ปริมาณการจราจรรายชั่วโมง<br />(ณ เวลา " + format.format(date) + ")");
            } else {
                format = new SimpleDateFormat("dd-MM-yyyy เวลา HH:mm");
                title.setText("ปริมาณการจราจรรายชั่วโมง<br />(ณ เวลา " + format.format(date) + ")");
            }
        } catch (ParseException e) {
            title.setText("ข้อมูล<br /> "+ statData.getAverageSpeed()+" กม./ชม.");
            e.printStackTrace();
        }

        predicOptions.setTitle(title);

        HIYAxis yaxis = new HIYAxis();
        HITitle yTitle = new HITitle();
        yTitle.setStyle(new HICSSObject());
        yTitle.getStyle().setFontFamily("SukhumvitSet");
        yTitle.getStyle().setFontSize("12");
        yTitle.setText("คัน/ชม.");
        yaxis.setTitle(yTitle);
        HILabels yLabels = new HILabels();
        HICSSObject ylable = new HICSSObject();
        ylable.setFontFamily("SukhumvitSet");
        ylable.setFontSize("12");

        yLabels.setStyle(ylable);
        yaxis.setLabels(yLabels);

        predicOptions.setYAxis(new ArrayList<HIYAxis>(Collections.singletonList(yaxis)));

        // This vertical right-side legend is later replaced by a new HILegend that is disabled, so
        // these settings are not what the chart shows.
        HILegend hiLegend = new HILegend();
        hiLegend.setLayout("vertical");
        hiLegend.setAlign("right");
        hiLegend.setVerticalAlign("middle");

        predicOptions.setLegend(hiLegend);

        HIPlotOptions hiPlotOptions = new HIPlotOptions();
        hiPlotOptions.setSeries(new HISeries());
        hiPlotOptions.getSeries().setLabel(new HILabel());
        hiPlotOptions.getSeries().getLabel().setConnectorAllowed(false);
        // The first data point is placed at x index 0, so list index i lines up with category i on
        // the 5-minute axis.
        hiPlotOptions.getSeries().setPointStart(0);

        predicOptions.setPlotOptions(hiPlotOptions);

        ArrayList<Object> vloume = new ArrayList<>();
        ArrayList<Object> vloume1 = new ArrayList<>();
        ArrayList volumeh = statData.getHourVolume();
        ArrayList<String> predicV = statData.getPredicVolumn();
        Integer lastValue = 0;
        // At least two hourly entries are needed. With fewer, the prediction section is hidden,
        // but empty series are still set on the chart.
        if (volumeh.size() > 1) {
            for (int i = 0; i < volumeh.size(); i++) {

                // Entries are strings, and an empty string becomes a null gap in the line. Any
                // other value must be an integer string, because new Integer throws on anything
                // else and this method has no catch around it.
                if (!"".equals(volumeh.get(i))) {
                    Integer volumm = new Integer((String) volumeh.get(i));
                    vloume.add(volumm);
                    lastValue = volumm;
                } else {
                    vloume.add(null);
                }
                // vloume1 is padded with one null per measured slot, so the forecast line stays
                // blank over the measured part of the day.
                vloume1.add(null);

            }

            // The forecast line starts from the last measured value
            vloume1.set(vloume1.size() - 1, lastValue);
            // Forecast entries are read from the index where the measured list ends, so predicV
            // must use the same time grid. Entries before that index are ignored, and "" or "null"
            // become gaps. Example: volumeh = ["10","","30"] gives vloume = [10,null,30] and
            // vloume1 = [null,null,30], and then predicV[3] onward is appended.
            for (int i = volumeh.size(); i < predicV.size(); i++) {
                if (predicV.get(i).equals("") || predicV.get(i).equals("null")) {
                    vloume1.add(null);
                } else {
                    vloume1.add(new Integer(predicV.get(i)));
                }

            }


        } else {
            // Hides the whole prediction section when there is not enough measured data to draw.
            LinearLayout layout = findViewById(R.id.prediction);
            layout.setVisibility(View.GONE);
        }
        HILine ll1 = new HILine();
        ll1.setName("ปริมาณรถ");
        ll1.setData(vloume);

        HILine ll2 = new HILine();
        ll2.setName("ประมาณการ 1 ชม.ข้างหน้า");
        ll2.setData(vloume1);

        HIResponsive hiResponsive = new HIResponsive();


        HIXAxis xaxis = new HIXAxis();
        HITitle xTitle = new HITitle();
        xTitle.setText("เวลา");
        xTitle.setStyle(new HICSSObject());
        xTitle.getStyle().setFontFamily("SukhumvitSet");
        xTitle.getStyle().setFontSize("12");
        xaxis.setTitle(xTitle);

        HILabels xLabels = new HILabels();
        HICSSObject xLable = new HICSSObject();
        xLable.setFontFamily("SukhumvitSet");
        xLable.setFontSize("10");
        xLabels.setStyle(xLable);
        xaxis.setLabels(xLabels);
        xaxis.setMin(0);
        // The axis ends at 289, one past the last category index of 288, so the 24:00 slot is not
        // on the plot edge.
        xaxis.setMax(289);
        // A tick every 12 slots means one tick per hour, since each slot is 5 minutes.
        xaxis.setTickInterval(12);
        // One category per 5 minutes of the day
        ArrayList<String> categories = new ArrayList<>();
        for (int i = 0; i < 289; i++) {
            // The label is the hour (i / 12) and the minute ((i % 12) * 5, two digits). For
            // example, i = 0 gives "0:00", i = 13 gives "1:05", and i = 288 gives "24:00".
            categories.add((i / 12) + ":" + String.format("%02d", (i % 12 * 5)));
        }
        xaxis.setCategories(categories);


        // A responsive rule that switches the legend to horizontal and bottom-centred; it has no
        // condition object set.
        HIRules rule0 = new HIRules();

        HashMap<String, Object> chartOptionssm = new HashMap<>();

        HashMap<String, String> legend = new HashMap<>();
        legend.put("layout", "horizontal");
        legend.put("align", "center");
        legend.put("verticalAlign", "bottom");

        chartOptionssm.put("legend", legend);
        rule0.setChartOptions(chartOptionssm);
        hiResponsive.setRules(new ArrayList<HIRules>(Collections.singletonList(rule0)));

        predicOptions.setCredits(new HICredits());
        predicOptions.getCredits().setEnabled(false);

        predicOptions.setResponsive(hiResponsive);
        // The forecast series comes first in the list and the measured series second.
        predicOptions.setSeries(new ArrayList<>(Arrays.asList(ll2, ll1)));

        predicOptions.setLegend(new HILegend());

        predicOptions.setXAxis(new ArrayList<HIXAxis>(Collections.singletonList(xaxis)));

        predicOptions.getLegend().setEnabled(false);
        predicOptions.setTooltip(new HITooltip());
        // {point.key} shows the category label, such as "13:05". The point format prints y with
        // zero decimals and a thousands separator.
        predicOptions.getTooltip().setHeaderFormat("เวลา {point.key}<br/>");
        predicOptions.getTooltip().setPointFormat("{series.name}: {point.y:,.0f} คัน/ชม.");

        HICSSObject tooltipstyle = new HICSSObject();
        tooltipstyle.setFontFamily("SukhumvitSet");
        tooltipstyle.setFontSize("12");
        predicOptions.getTooltip().setStyle(tooltipstyle);
        predicOptions.getTooltip().setShared(false);


        // The thousands separator is set on the view's lang before setOptions, so the ",.0f"
        // tooltip format uses commas.
        predic_line.lang = new HILang();
        predic_line.lang.setThousandsSep(",");


        predic_line.setOptions(predicOptions);

    }

    /**
     * Builds the cumulative-volume chart. It has three series: the measured running total, a
     * forecast that keeps adding to it, and a flat line at the peak volume.
     */
    private void volume() {
        HIOptions options = new HIOptions();
        HITitle title = new HITitle();
        title.setStyle(new HICSSObject());
        title.getStyle().setFontFamily("SukhumvitSet");
        title.getStyle().setFontSize("12");

        String DateToStr = statData.getVolumnTime();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm");
        Date date = null;
        try {
            date = format.parse(DateToStr);
            Date now = new Date();
            // Unlike prediction, which compares with the current moment, this title picks the
            // short HH:mm form only when the timestamp falls on today's date.
            boolean today = DateUtils.isToday(date.getTime());


            if (today) {

                format = new SimpleDateFormat("HH:mm");
                title.setText("ปริมาณการจราจรรายชั่วโมงสะสม<br />(ณ เวลา " + format.format(date) + ")");

            } else {
                format = new SimpleDateFormat("dd-MM-yyyy เวลา HH:mm");
                title.setText("ปริมาณการจราจรรายชั่วโมงสะสม<br />(ณ เวลา " + format.format(date) + ")");
            }
        } catch (ParseException e) {
            title.setText("ข้อมูล<br /> "+ statData.getAverageSpeed()+" กม./ชม.");


            e.printStackTrace();
        }
        options.setTitle(title);

        HIYAxis yaxis = new HIYAxis();
        HITitle yTitle = new HITitle();
        yTitle.setStyle(new HICSSObject());
        yTitle.getStyle().setFontFamily("SukhumvitSet");
        yTitle.getStyle().setFontSize("12");
        yTitle.setText("คัน");
        yaxis.setTitle(yTitle);
        HILabels yLabels = new HILabels();
        HICSSObject ylable = new HICSSObject();
        ylable.setFontFamily("SukhumvitSet");
        ylable.setFontSize("10");

        yLabels.setStyle(ylable);
        yaxis.setLabels(yLabels);
        options.setYAxis(new ArrayList<HIYAxis>(Collections.singletonList(yaxis)));

        HILegend hiLegend = new HILegend();
        hiLegend.setLayout("vertical");
        hiLegend.setAlign("right");
        hiLegend.setVerticalAlign("middle");

        options.setLegend(hiLegend);

        HIPlotOptions hiPlotOptions = new HIPlotOptions();
        hiPlotOptions.setSeries(new HISeries());
        hiPlotOptions.getSeries().setLabel(new HILabel());
        hiPlotOptions.getSeries().getLabel().setConnectorAllowed(false);
        hiPlotOptions.getSeries().setPointStart(0);

        options.setPlotOptions(hiPlotOptions);

        ArrayList<Object> volumesum = new ArrayList<>();
        ArrayList<Object> volume1 = new ArrayList<>();
        ArrayList<Object> volume2 = new ArrayList<>();
        Integer volumn1 = 0;

        String peakVolumn = statData.getPvolume();
        ArrayList volumes = statData.getSumVolume();
        ArrayList<String> predictvolumes = statData.getPredicVolumn();

        //ตัดลูกน้ำออก peak
        String s = peakVolumn.replace(",", "");
        // The peak value has its commas removed first, so "12,345" becomes "12345". If the result
        // is empty, this chart is never configured and its section stays visible.
        if (s.length() > 0) {
            try {

                // A non-numeric peak throws here, which jumps to the catch at the end. That catch
                // hides both the prediction and the volume sections.
                Integer pVolume = new Integer(s);

                // Adds 290 copies of the peak (i from 0 to 289 inclusive), so the flat line spans
                // the full axis range.
                for (int i = 0; i <= 289; i++) {
                    volume2.add(pVolume);
                }

                //////////Sum volumes

                Integer lastValue = 0;
                if (volumes.size() > 1) {
                    for (int i = 0; i < volumes.size(); i++) {
                        // Empty entries become null gaps. lastValue keeps the last non-empty
                        // running total, or 0 if every entry is empty.
                        if (!"".equals(volumes.get(i))) {
                            volumn1 = new Integer((String) volumes.get(i));
                            volumesum.add(volumn1);
                            lastValue = volumn1;
                        } else {
                            volumesum.add(null);
                        }

                        volume1.add(null);

                    }


                    // The forecast line starts at the last measured total. The list is not empty
                    // here, because this branch needs at least two entries.
                    volume1.set(volume1.size() - 1, lastValue);


                    // Accumulate the hourly forecast in 5-minute steps
                    for (int i = volumes.size(); i < predictvolumes.size(); i++) {

                        if (predictvolumes.get(i).equals("") || predictvolumes.get(i).equals("null")) {
                            volume1.add(null);
                        } else {
                            Integer volumm =  new Integer(predictvolumes.get(i));

                            // Each hourly forecast value is divided by 12 to get its 5-minute
                            // share, and that share is added to the running total. Example:
                            // lastValue 1000 with forecasts 600 and 605 gives 1050, then 1100,
                            // because integer division drops the remainder of 605/12. A null entry
                            // does not move the total.
                            volume1.add(volumm/12+ lastValue );

                            lastValue = lastValue + volumm/12;
                        }

                    }


                } else {
                    // Hides the volume section when there are fewer than two cumulative entries;
                    // the peak-only chart is still set on the view.
                    LinearLayout layout = findViewById(R.id.volume);
                    layout.setVisibility(View.GONE);
                }
                HILine ll1 = new HILine();
                ll1.setName("ปริมาณรถ");
                ll1.setData(volumesum);

                HILine ll2 = new HILine();
                ll2.setName("ประมาณการ 1 ชม.ข้างหน้า");
                ll2.setData(volume1);

                HIResponsive hiResponsive = new HIResponsive();


                HILine ll3 = new HILine();
                ll3.setName("ประมาณการจราจรรายวัน");
                ll3.setData(volume2);
                // The peak series is drawn in red, so it stands apart from the measured and
                // forecast lines.
                ll3.setColor(HIColor.initWithHexValue("F00"));
                HIMarker hiMarker = new HIMarker();
                hiMarker.setSymbol("");
                ll3.setMarker(hiMarker);


                HIXAxis xaxis = new HIXAxis();

                HITitle xTitle = new HITitle();
                xTitle.setStyle(new HICSSObject());

                xTitle.getStyle().setFontFamily("SukhumvitSet");
                xTitle.getStyle().setFontSize("12");
                xTitle.setText("เวลา");
                xaxis.setTitle(xTitle);

                xaxis.setMin(0);
                xaxis.setMax(289);
                xaxis.setTickInterval(12);
                HILabels xLabels = new HILabels();
                HICSSObject xLable = new HICSSObject();
                xLable.setFontFamily("SukhumvitSet");
                xLable.setFontSize("10");
                xLabels.setStyle(xLable);
                xaxis.setLabels(xLabels);
                ArrayList<String> categories = new ArrayList<>();
                for (int i = 0; i < 289; i++) {
                    categories.add((i / 12) + ":" + String.format("%02d", (i % 12 * 5)));
                }
                xaxis.setCategories(categories);


                HIRules rule0 = new HIRules();

                HashMap<String, Object> chartOptionssm = new HashMap<>();

                HashMap<String, String> legend = new HashMap<>();
                legend.put("layout", "horizontal");
                legend.put("align", "center");
                legend.put("verticalAlign", "bottom");

                chartOptionssm.put("legend", legend);
                rule0.setChartOptions(chartOptionssm);
                hiResponsive.setRules(new ArrayList<HIRules>(Collections.singletonList(rule0)));

                options.setResponsive(hiResponsive);

                options.setSeries(new ArrayList<>(Arrays.asList(ll2, ll1, ll3)));

                options.setXAxis(new ArrayList<HIXAxis>(Collections.singletonList(xaxis)));

                options.setLegend(new HILegend());

                options.getLegend().setEnabled(false);

                options.setCredits(new HICredits());
                options.getCredits().setEnabled(false);

                options.setTooltip(new HITooltip());
                options.getTooltip().setHeaderFormat("เวลา {point.key}<br/>");
                options.getTooltip().setPointFormat("{series.name}: {point.y:,.0f} คัน");

                HICSSObject tooltipstyle = new HICSSObject();
                tooltipstyle.setFontFamily("SukhumvitSet");
                tooltipstyle.setFontSize("12");
                options.getTooltip().setStyle(tooltipstyle);
                options.getTooltip().setShared(false);


                volume_line.lang = new HILang();
                volume_line.lang.setThousandsSep(",");
                volume_line.setOptions(options);

            } catch (Exception e) {
                LinearLayout layout = findViewById(R.id.prediction);
                layout.setVisibility(View.GONE);
                LinearLayout layout1 = findViewById(R.id.volume);
                layout1.setVisibility(View.GONE);
            }
        }


    }


    /**
     * Builds a half-circle gauge with 12 units split into six bands of two units each. The
     * measured speed is mapped to the middle of its band, not drawn to scale.
     */
    private void speedGauge() {
        HIOptions options = new HIOptions();
        HIChart chart = new HIChart();
        chart.setType("gauge");
        chart.setPlotBorderWidth(0);
        chart.setPlotShadow(false);
        options.setChart(chart);

        HITitle title = new HITitle();
        title.setStyle(new HICSSObject());
        title.getStyle().setFontFamily("SukhumvitSet");
        title.getStyle().setFontSize("12");
        HISubtitle subtitle = new HISubtitle();
        subtitle.setStyle(new HICSSObject());
        subtitle.getStyle().setFontFamily("SukhumvitSet");
        subtitle.getStyle().setFontSize("12");
        subtitle.getStyle().setFontWeight("bold");

        // This header text is built up in avgvalue and finished further down with either the speed
        // or a no-data note.
        String DateToStr = statData.getAverageSpeedTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm");
        Date date = null;
        String avgvalue = "";
        try {
            date = format.parse(DateToStr);
            Date now = new Date();
            boolean today = DateUtils.isToday(date.getTime());


            if (today) {

                format = new SimpleDateFormat("HH:mm");
                avgvalue = "ระดับการให้บริการ<br />(ณ เวลา " + format.format(date) + ")<br /> ";

            } else {
                format = new SimpleDateFormat("dd-MM-yyyy เวลา HH:mm");
                avgvalue = "ระดับการให้บริการ<br />(ณ วันที่ " + format.format(date) + ")<br /> ";
            }
        } catch (ParseException e) {
            title.setText("ข้อมูล<br /> <b>ความเร็ว " + statData.getAverageSpeed() + " กม./ชม.</b>");
            e.printStackTrace();
        }


        try {

            HIPane pane = new HIPane();
            // -90 to 90 degrees draws the upper half circle. The centre at 80% height and the 120%
            // size make that half fill the view.
            pane.setStartAngle(-90);
            pane.setEndAngle(90);
            pane.setSize("120%");


            ArrayList<Object> centers = new ArrayList<>();
            centers.add("50%");
            centers.add("80%");
            pane.setCenter(centers);

            HIBackground hibackground = new HIBackground();
            hibackground.setBackgroundColor(HIColor.initWithHexValue("FFF"));
            hibackground.setBorderWidth(0);
            hibackground.setOuterRadius("200%");
            hibackground.setInnerRadius("100%");
            pane.setBackground(new ArrayList<HIBackground>(Arrays.asList(hibackground)));
            options.setPane(pane);


            HIYAxis yaxis = new HIYAxis();
            yaxis.setMin(0);
            // Both axes span 0 to 12, which matches the six two-unit plot bands.
            yaxis.setMax(12);

            // Service levels F..A on the outer axis
            ArrayList<String> categories1 = new ArrayList<>();
            // There are 13 labels, one per integer from 0 to 12. The letters sit at the odd
            // indices 1, 3, 5, 7, 9 and 11, which are the middles of the six bands, with F in the
            // lowest band and A in the highest.
            categories1.add("");
            categories1.add("F");
            categories1.add("");
            categories1.add("E");
            categories1.add("");
            categories1.add("D");
            categories1.add("");
            categories1.add("C");
            categories1.add("");
            categories1.add("B");
            categories1.add("");
            categories1.add("A");
            categories1.add("");


            yaxis.setCategories(categories1);


            yaxis.setLabels(new HILabels());
            // A negative distance places the letter labels inside the arc, over the coloured
            // bands.
            yaxis.getLabels().setDistance(-15);
            yaxis.setWidth(0);

            yaxis.setTickInterval(0);
            yaxis.setEndOnTick(false);
            yaxis.setMinorTickWidth(0);
            yaxis.setMinorTickLength(0);
            yaxis.setTickWidth(0);

            HIYAxis yaxis1 = new HIYAxis();
            yaxis1.setMin(0);
            yaxis1.setMax(12);


            // Speed thresholds on the inner axis
            ArrayList<String> categories2 = new ArrayList<>();
            // These labels sit at the even indices 0 to 10, which are the band boundaries. They
            // match the cut-offs in the speed-to-band mapping below: for example, 48 at index 2
            // matches the "below 49 maps to 1" branch.
            categories2.add("0");
            categories2.add("");
            categories2.add("48");
            categories2.add("");
            categories2.add("74");
            categories2.add("");
            categories2.add("87");
            categories2.add("");
            categories2.add("92");
            categories2.add("");
            categories2.add("96");
            categories2.add("");
            categories2.add("");


            yaxis1.setCategories(categories2);
            yaxis1.setEndOnTick(false);
            yaxis1.setOpposite(true);

// Width of the inner gauge axis
            yaxis1.setWidth(0);
            yaxis1.setLineWidth(0);
            yaxis1.setGridLineWidth(0);
            yaxis1.setMinorGridLineWidth(0);
            yaxis1.setTickLength(0);
            yaxis1.setLabels(new HILabels());
            yaxis1.getLabels().setDistance(10);

            // Each band covers two axis units, from 0 to 12. The same six band objects are added
            // to both axes.
            HIPlotBands plotBands = new HIPlotBands();
            plotBands.setFrom(0);
            plotBands.setTo(2);

            plotBands.setInnerRadius("70%");
            plotBands.setOuterRadius("100%");
            plotBands.setColor(HIColor.initWithHexValue("FF0303"));

            HIPlotBands plotBands2 = new HIPlotBands();
            plotBands2.setFrom(2);
            plotBands2.setTo(4);
            plotBands2.setInnerRadius("70%");
            plotBands2.setOuterRadius("100%");
            plotBands2.setColor(HIColor.initWithHexValue("FF6803"));

            HIPlotBands plotBands3 = new HIPlotBands();
            plotBands3.setFrom(4);
            plotBands3.setTo(6);
            plotBands3.setInnerRadius("70%");
            plotBands3.setOuterRadius("100%");
            plotBands3.setColor(HIColor.initWithHexValue("FFF203"));

            HIPlotBands plotBands4 = new HIPlotBands();
            plotBands4.setFrom(6);
            plotBands4.setTo(8);
            plotBands4.setInnerRadius("70%");
            plotBands4.setOuterRadius("100%");
            plotBands4.setColor(HIColor.initWithHexValue("89B86E"));

            HIPlotBands plotBands5 = new HIPlotBands();
            plotBands5.setFrom(8);
            plotBands5.setTo(10);
            plotBands5.setInnerRadius("70%");
            plotBands5.setOuterRadius("100%");
            plotBands5.setColor(HIColor.initWithHexValue("61A33B"));

            HIPlotBands plotBands6 = new HIPlotBands();
            plotBands6.setFrom(10);
            plotBands6.setTo(12);
            plotBands6.setInnerRadius("70%");
            plotBands6.setOuterRadius("100%");
            plotBands6.setColor(HIColor.initWithHexValue("3D9E05"));

            yaxis.setPlotBands(new ArrayList<HIPlotBands>(Arrays.asList(plotBands, plotBands2, plotBands3, plotBands4, plotBands5, plotBands6)));
            yaxis1.setPlotBands(new ArrayList<HIPlotBands>(Arrays.asList(plotBands, plotBands2, plotBands3, plotBands4, plotBands5, plotBands6)));

            options.setYAxis(new ArrayList<HIYAxis>(Arrays.asList(yaxis, yaxis1)));

            HIGauge gauge = new HIGauge();
            gauge.setName("Speed");
            gauge.setLabel(new HILabel());
            gauge.getLabel().setEnabled(false);
            HIDataLabels dataLabels = new HIDataLabels();
            dataLabels.setEnabled(false);
            gauge.setDataLabels(new ArrayList<HIDataLabels>(Arrays.asList(dataLabels)));
            gauge.setDial(new HIDial());
            gauge.getDial().setRearLength("0%");
            gauge.getDial().setTopWidth(1);
            gauge.getDial().setBaseWidth(20);
            gauge.getDial().setBaseLength("3%");
            gauge.getDial().setRadius("70%");


            gauge.setPivot(new HIPivot());
            gauge.getPivot().setRadius(10);

            gauge.setTooltip(new HITooltip());
            gauge.getTooltip().setValueSuffix(" km/h");

            Integer climit = 0;

            String avg = statData.getAverageSpeed();
            // "N/A" or "0" hides the gauge section and sets the needle to 0 with a white dial and
            // pivot. Any other non-integer string throws at new Integer, and the outer catch then
            // skips setOptions.
            if (avg.contains("N/A") || avg.equals("0")) {
                LinearLayout layout = findViewById(R.id.speedgauge);
                layout.setVisibility(View.GONE);
                avgvalue += "ไม่มีข้อมูล";
                gauge.setData(new ArrayList<>(Collections.singletonList(climit)));
                gauge.getDial().setBackgroundColor(HIColor.initWithName("white"));
                gauge.getPivot().setBackgroundColor(HIColor.initWithName("white"));


            } else {

                // Map the speed to the middle of its service-level band
                climit = new Integer(statData.getAverageSpeed());
                // Each speed is mapped to the odd middle value of its band. Example: 80 is not
                // below 49 or 75 but is below 88, so it becomes 5, and the needle points at the
                // "D" label between the 74 and 87 ticks.
                if (climit < 49) {
                    climit = 1;

                } else if (climit < 75) {
                    climit = 3;
                } else if (climit < 88) {
                    climit = 5;
                } else if (climit < 93) {
                    climit = 7;
                } else if (climit < 97) {
                    climit = 9;
                } else {
                    climit = 11;
                }

                avgvalue += "<b>ความเร็ว " + statData.getAverageSpeed() + " กม./ชม.</b>";

                gauge.setData(new ArrayList<>(Collections.singletonList(climit)));

            }
            // The title is set only here, so the header built above replaces any fallback text.
            title.setText(avgvalue);
            options.setTitle(title);


            options.setSeries(new ArrayList<>(Collections.singletonList(gauge)));
            options.setLegend(new HILegend());
            options.setExporting(new HIExporting());
            options.getExporting().setEnabled(false);
            options.getLegend().setEnabled(false);
            options.setCredits(new HICredits());
            options.getCredits().setEnabled(false);


            spgauge.setOptions(options);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Sends the STATAPI request and shows the progress bar while it runs. On a result with at
     * least one "stat" entry, it sets the header from the first entry's route, direction and
     * between fields, then rebuilds all three charts from statData.
     */
    private void connectSTATAPI() {
        statApi = new STATAPI();
        statApi.setParameter(getApplicationContext(), token, userName, statId);
        statApi.setListener(new STATAPI.STATAPIListener() {
            @Override
            public void onSTATAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSTATAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                // Only JSONException is caught here. A result without "data" or "stat" leaves a
                // null object, and the next call on it throws outside this catch.
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONArray statArray = data.optJSONArray("stat");
                    if (statArray.length() != 0) {


                        String route = statArray.optJSONObject(0).optString("route");
                        String direction = statArray.optJSONObject(0).optString("direction");
                        String between = statArray.optJSONObject(0).optString("between");

                        String title = "สาย" + " " + route + " " + direction;


                        ((TextView) findViewById(R.id.location_title)).setText(title);

                        ((TextView) findViewById(R.id.location_detail)).setText(between);

                        prediction();
                        volume();
                        speedGauge();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        statApi.execute("");

    }

    /**
     * Posts the stat id, user and token as JSON on a worker thread. The result only decides
     * whether the charts are rebuilt; the charts still take their data from statData.
     */
    public void sendPostSTAT(final Context context, String username, String token, String statid) {
        progressBar.setVisibility(View.VISIBLE);

        // The Handler is bound to the calling thread's Looper, so this method must be called from
        // a thread that has one, such as the main thread. Message 0 hides the progress bar, and
        // message 1 leaves it showing.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        progressBar.setVisibility(View.GONE);
                        break;
                    case 1:
                        break;

                }
            }
        };
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    URL url = null;
                    url = new URL(MyConfiguration.DOMAINS + MyConfiguration.STAT);
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    // buildSslSocketFactory returns null if it fails. HttpsURLConnection rejects a
                    // null factory with IllegalArgumentException, which the outer catch handles by
                    // finishing the activity.
                    urlConnection.setSSLSocketFactory(buildSslSocketFactory(context));
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("deviceToken", token);
                    jsonParam.put("username", username);
                    jsonParam.put("statid", statid);

                    // The body is the JSON text written as single bytes, one per character, so the
                    // field values must be ASCII to arrive unchanged.
                    DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                    os.writeBytes(jsonParam.toString());

                    os.flush();
                    os.close();

                    Log.i("STATUS", String.valueOf(urlConnection.getResponseCode()));
                    Log.i("MSG", urlConnection.getResponseMessage());

                    String inputLine;
                    String contentData = "";
                    // Status codes 100 to 399 are read from the input stream, and other codes from
                    // the error stream. Either way the body is joined line by line with the line
                    // breaks dropped.
                    if (100 <= urlConnection.getResponseCode() && urlConnection.getResponseCode() <= 399) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        while ((inputLine = in.readLine()) != null)
                            contentData += inputLine;
                    } else {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                        while ((inputLine = in.readLine()) != null)
                            contentData += inputLine;
                    }
                    Log.i("CONTENT2", contentData);

                    urlConnection.disconnect();

                    try {
                        final JSONObject jsonObject = new JSONObject(contentData);
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray statArray = data.optJSONArray("stat");
                        if (statArray.length() != 0) {
                            String route = statArray.optJSONObject(0).optString("route");
                            String direction = statArray.optJSONObject(0).optString("direction");
                            String between = statArray.optJSONObject(0).optString("between");
                            // route and direction are read but not used further. Only a non-empty
                            // between triggers the rebuild.
                            if (!between.isEmpty()) {
                                volume();
                                prediction();
                                speedGauge();
                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }

                    handler.sendEmptyMessage(0);


                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                    handler.sendEmptyMessage(1);
                }
            }
        });
        thread.start();
    }

    /**
     * Builds a TLS socket factory that trusts only the certificate in the "dss.crt" asset. It
     * returns null if any of the listed exceptions occurs.
     */
    private static SSLSocketFactory buildSslSocketFactory(Context context) {
        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X.509");
            AssetManager am = context.getResources().getAssets();

            InputStream caInput = am.open("dss.crt");
            BufferedInputStream in = new BufferedInputStream(caInput);
            Certificate ca;
            try {
                ca = cf.generateCertificate(in);
            } finally {
                // The asset stream is closed even when the certificate fails to parse.
                in.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A null stream creates an empty keystore. It must be loaded like this before
            // setCertificateEntry, which fails on an uninitialised store.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so the socket presents no client certificate. The null
            // random source lets the platform use its default.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports the given log id through CompleteLogAPI and only logs the reply. It runs from
     * onDestroy, so the listener touches no views.
     */
    private void connectCompleteLogAPI(String log_id) {
        CompleteLogAPI completeLogAPI = new CompleteLogAPI();
        completeLogAPI.setLogID(log_id);
        completeLogAPI.setListener(new CompleteLogAPI.CompleteLogAPIListener() {
            @Override
            public void onCompleteLogAPIPreExecuteConcluded() {

            }

            @Override
            public void onCompleteLogAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "COMPLETELOGAPI res " + result);
            }
        });
        completeLogAPI.execute("");
    }


}
