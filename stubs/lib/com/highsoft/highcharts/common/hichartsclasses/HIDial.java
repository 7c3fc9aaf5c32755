// Stands in for Highcharts for Android's HIDial (not served): the gauge needle option.

package com.highsoft.highcharts.common.hichartsclasses;

import com.highsoft.highcharts.common.HIColor;

/**
 * Values are only stored; the library class also has getters and a getParams map of what is set.
 */
public class HIDial {
    private String rearLength, baseLength, radius;
    private Number topWidth, baseWidth;
    private HIColor backgroundColor;

    public void setRearLength(String rearLength) { this.rearLength = rearLength; }
    public void setTopWidth(Number topWidth) { this.topWidth = topWidth; }
    public void setBaseWidth(Number baseWidth) { this.baseWidth = baseWidth; }
    public void setBaseLength(String baseLength) { this.baseLength = baseLength; }
    public void setRadius(String radius) { this.radius = radius; }
    public void setBackgroundColor(HIColor backgroundColor) { this.backgroundColor = backgroundColor; }
}
