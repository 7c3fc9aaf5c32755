// Stands in for Highcharts for Android's HIPlotBands (not served): a coloured band of an axis.

package com.highsoft.highcharts.common.hichartsclasses;

import com.highsoft.highcharts.common.HIColor;

public class HIPlotBands {
    private Number from, to;
    private Object innerRadius, outerRadius;
    private HIColor color;

    public void setFrom(Number from) { this.from = from; }
    public void setTo(Number to) { this.to = to; }
    public void setInnerRadius(Object innerRadius) { this.innerRadius = innerRadius; }
    public void setOuterRadius(Object outerRadius) { this.outerRadius = outerRadius; }
    public void setColor(HIColor color) { this.color = color; }
    public HIColor getColor() { return color; }
}
