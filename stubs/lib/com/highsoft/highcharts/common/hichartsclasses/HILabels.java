// Stands in for Highcharts for Android's HILabels (not served): axis label options.

package com.highsoft.highcharts.common.hichartsclasses;

public class HILabels {
    private HICSSObject style;
    private Number distance;

    public void setStyle(HICSSObject style) { this.style = style; }
    public void setDistance(Number distance) { this.distance = distance; }
}
