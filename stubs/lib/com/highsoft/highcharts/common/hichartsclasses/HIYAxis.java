// Stands in for Highcharts for Android's HIYAxis (not served): a y axis option (also the gauge's scales).

package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

/**
 * Stored only: HIChartView here draws no axis or plot bands and scales lines from 0 to the largest
 * value, ignoring min and max, unlike Highcharts.
 */
public class HIYAxis {
    private HITitle title;
    private HILabels labels;
    private Number min, max, width, tickInterval, minorTickWidth, minorTickLength, tickWidth;
    private Number lineWidth, gridLineWidth, minorGridLineWidth, tickLength;
    private Boolean endOnTick, opposite;
    private ArrayList<String> categories;
    private ArrayList<HIPlotBands> plotBands;

    public void setTitle(HITitle title) { this.title = title; }
    public void setLabels(HILabels labels) { this.labels = labels; }
    public HILabels getLabels() { return labels; }
    public void setMin(Number min) { this.min = min; }
    public void setMax(Number max) { this.max = max; }
    public void setWidth(Number width) { this.width = width; }
    public void setTickInterval(Number tickInterval) { this.tickInterval = tickInterval; }
    public void setMinorTickWidth(Number minorTickWidth) { this.minorTickWidth = minorTickWidth; }
    public void setMinorTickLength(Number minorTickLength) { this.minorTickLength = minorTickLength; }
    public void setTickWidth(Number tickWidth) { this.tickWidth = tickWidth; }
    public void setLineWidth(Number lineWidth) { this.lineWidth = lineWidth; }
    public void setGridLineWidth(Number gridLineWidth) { this.gridLineWidth = gridLineWidth; }
    public void setMinorGridLineWidth(Number minorGridLineWidth) { this.minorGridLineWidth = minorGridLineWidth; }
    public void setTickLength(Number tickLength) { this.tickLength = tickLength; }
    public void setEndOnTick(Boolean endOnTick) { this.endOnTick = endOnTick; }
    public void setOpposite(Boolean opposite) { this.opposite = opposite; }
    public void setCategories(ArrayList<String> categories) { this.categories = categories; }
    public void setPlotBands(ArrayList<HIPlotBands> plotBands) { this.plotBands = plotBands; }
}
