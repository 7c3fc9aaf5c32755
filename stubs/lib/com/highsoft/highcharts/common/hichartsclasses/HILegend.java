// Stands in for Highcharts for Android's HILegend (not served): the legend option.

package com.highsoft.highcharts.common.hichartsclasses;

public class HILegend {
    private String layout, align, verticalAlign;
    private Boolean enabled;

    public void setLayout(String layout) { this.layout = layout; }
    public void setAlign(String align) { this.align = align; }
    public void setVerticalAlign(String verticalAlign) { this.verticalAlign = verticalAlign; }
    public void setEnabled(Boolean enabled) { this.enabled = enabled; }
}
