// Stands in for Highcharts for Android's HIDataLabels (not served): an on/off option.

package com.highsoft.highcharts.common.hichartsclasses;

public class HIDataLabels {
    private Boolean enabled;

    public void setEnabled(Boolean enabled) { this.enabled = enabled; }
}
