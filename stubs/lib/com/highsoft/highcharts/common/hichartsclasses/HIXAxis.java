// Stands in for Highcharts for Android's HIXAxis (not served): an x axis option.

package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

/**
 * Stored only: HIChartView here draws no axes, unlike Highcharts.
 */
public class HIXAxis {
    private HITitle title;
    private HILabels labels;
    private Number min, max, tickInterval;
    private ArrayList<String> categories;

    public void setTitle(HITitle title) { this.title = title; }
    public void setLabels(HILabels labels) { this.labels = labels; }
    public void setMin(Number min) { this.min = min; }
    public void setMax(Number max) { this.max = max; }
    public void setTickInterval(Number tickInterval) { this.tickInterval = tickInterval; }
    public void setCategories(ArrayList<String> categories) { this.categories = categories; }
}
