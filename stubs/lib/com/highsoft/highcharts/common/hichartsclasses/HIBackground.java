// Stands in for Highcharts for Android's HIBackground (not served): a pane background option.

package com.highsoft.highcharts.common.hichartsclasses;

import com.highsoft.highcharts.common.HIColor;

public class HIBackground {
    private HIColor backgroundColor;
    private Number borderWidth;
    private Object outerRadius, innerRadius;

    public void setBackgroundColor(HIColor backgroundColor) { this.backgroundColor = backgroundColor; }
    public void setBorderWidth(Number borderWidth) { this.borderWidth = borderWidth; }
    public void setOuterRadius(Object outerRadius) { this.outerRadius = outerRadius; }
    public void setInnerRadius(Object innerRadius) { this.innerRadius = innerRadius; }
}
