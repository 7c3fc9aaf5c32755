// Stands in for Highcharts for Android's HIOptions (not served): the options of one chart, kept by HIChartView.

package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

/**
 * Only some options have getters here, and setters just store them; the library's HIOptions has a
 * getter for each option and builds the chart's parameters from what is set.
 */
public class HIOptions {
    private HIChart chart;
    private HITitle title;
    private ArrayList<HIXAxis> xAxis;
    private ArrayList<HIYAxis> yAxis;
    private HILegend legend;
    private HIPlotOptions plotOptions;
    private HICredits credits;
    private HIResponsive responsive;
    private ArrayList<HISeries> series;
    private HITooltip tooltip;
    private HIPane pane;
    private HIExporting exporting;

    public void setChart(HIChart chart) { this.chart = chart; }
    public void setTitle(HITitle title) { this.title = title; }
    public HITitle getTitle() { return title; }
    public void setXAxis(ArrayList<HIXAxis> xAxis) { this.xAxis = xAxis; }
    public void setYAxis(ArrayList<HIYAxis> yAxis) { this.yAxis = yAxis; }
    public void setLegend(HILegend legend) { this.legend = legend; }
    public HILegend getLegend() { return legend; }
    public void setPlotOptions(HIPlotOptions plotOptions) { this.plotOptions = plotOptions; }
    public void setCredits(HICredits credits) { this.credits = credits; }
    public HICredits getCredits() { return credits; }
    public void setResponsive(HIResponsive responsive) { this.responsive = responsive; }
    public void setSeries(ArrayList<HISeries> series) { this.series = series; }
    public ArrayList<HISeries> getSeries() { return series; }
    public void setTooltip(HITooltip tooltip) { this.tooltip = tooltip; }
    public HITooltip getTooltip() { return tooltip; }
    public void setPane(HIPane pane) { this.pane = pane; }
    public void setExporting(HIExporting exporting) { this.exporting = exporting; }
    public HIExporting getExporting() { return exporting; }
}
