// Stands in for Highcharts for Android's HILang (not served): the chart language options.

package com.highsoft.highcharts.common.hichartsclasses;

public class HILang {
    private String thousandsSep;

    public void setThousandsSep(String thousandsSep) { this.thousandsSep = thousandsSep; }
}
