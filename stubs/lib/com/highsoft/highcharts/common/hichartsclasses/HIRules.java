// Stands in for Highcharts for Android's HIRules (not served): one responsive rule.

package com.highsoft.highcharts.common.hichartsclasses;

import java.util.HashMap;

public class HIRules {
    private HashMap<String, Object> chartOptions;

    public void setChartOptions(HashMap<String, Object> chartOptions) { this.chartOptions = chartOptions; }
}
