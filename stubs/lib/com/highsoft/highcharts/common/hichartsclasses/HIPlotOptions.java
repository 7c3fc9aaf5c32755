// Stands in for Highcharts for Android's HIPlotOptions (not served): the options shared by all series.

package com.highsoft.highcharts.common.hichartsclasses;

public class HIPlotOptions {
    private HISeries series;

    public void setSeries(HISeries series) { this.series = series; }
    public HISeries getSeries() { return series; }
}
