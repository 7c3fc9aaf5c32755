// Stands in for Highcharts for Android's HIChart (not served): the chart type option.

package com.highsoft.highcharts.common.hichartsclasses;

public class HIChart {
    private String type;
    private Number plotBorderWidth;
    private Boolean plotShadow;

    public void setType(String type) { this.type = type; }
    public void setPlotBorderWidth(Number plotBorderWidth) { this.plotBorderWidth = plotBorderWidth; }
    public void setPlotShadow(Boolean plotShadow) { this.plotShadow = plotShadow; }
}
