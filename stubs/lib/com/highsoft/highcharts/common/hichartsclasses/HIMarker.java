// Stands in for Highcharts for Android's HIMarker (not served): a point marker option.

package com.highsoft.highcharts.common.hichartsclasses;

public class HIMarker {
    private String symbol;

    public void setSymbol(String symbol) { this.symbol = symbol; }
}
