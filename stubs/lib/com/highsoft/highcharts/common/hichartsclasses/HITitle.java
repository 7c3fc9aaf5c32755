// Stands in for Highcharts for Android's HITitle (not served): a chart or axis title (HIChartView draws the chart's).

package com.highsoft.highcharts.common.hichartsclasses;

public class HITitle {
    private String text;
    private HICSSObject style;

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
    public void setStyle(HICSSObject style) { this.style = style; }
    public HICSSObject getStyle() { return style; }
}
