// Stands in for Highcharts for Android's HISeries (not served): a data series (HIChartView draws its data as a line).

package com.highsoft.highcharts.common.hichartsclasses;

import com.highsoft.highcharts.common.HIColor;

import java.util.ArrayList;

/**
 * Setters only store values, so changes made after HIChartView.setOptions are not redrawn; the
 * library's options notify the chart.
 */
public class HISeries {
    private String name;
    private ArrayList<Object> data;
    private HILabel label;
    private Number pointStart;
    private HIColor color;
    private HIMarker marker;
    private ArrayList<HIDataLabels> dataLabels;
    private HITooltip tooltip;

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setData(ArrayList<Object> data) { this.data = data; }
    public ArrayList<Object> getData() { return data; }
    public void setLabel(HILabel label) { this.label = label; }
    public HILabel getLabel() { return label; }
    public void setPointStart(Number pointStart) { this.pointStart = pointStart; }
    public void setColor(HIColor color) { this.color = color; }
    public HIColor getColor() { return color; }
    public void setMarker(HIMarker marker) { this.marker = marker; }
    public void setDataLabels(ArrayList<HIDataLabels> dataLabels) { this.dataLabels = dataLabels; }
    public void setTooltip(HITooltip tooltip) { this.tooltip = tooltip; }
    public HITooltip getTooltip() { return tooltip; }
}
