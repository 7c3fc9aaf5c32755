// Stands in for Highcharts for Android's HISubtitle (not served): the subtitle option.

package com.highsoft.highcharts.common.hichartsclasses;

public class HISubtitle {
    private HICSSObject style;

    public void setStyle(HICSSObject style) { this.style = style; }
    public HICSSObject getStyle() { return style; }
}
