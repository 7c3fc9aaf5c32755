// Stands in for Highcharts for Android's HITooltip (not served): the tooltip option.

package com.highsoft.highcharts.common.hichartsclasses;

/**
 * Stores values only; HIChartView here shows no tooltip.
 */
public class HITooltip {
    private String headerFormat, pointFormat, valueSuffix;
    private HICSSObject style;
    private Boolean shared;

    public void setHeaderFormat(String headerFormat) { this.headerFormat = headerFormat; }
    public void setPointFormat(String pointFormat) { this.pointFormat = pointFormat; }
    public void setValueSuffix(String valueSuffix) { this.valueSuffix = valueSuffix; }
    public void setStyle(HICSSObject style) { this.style = style; }
    public void setShared(Boolean shared) { this.shared = shared; }
}
