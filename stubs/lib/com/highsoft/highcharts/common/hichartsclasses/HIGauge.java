// Stands in for Highcharts for Android's HIGauge (not served): a gauge series.

package com.highsoft.highcharts.common.hichartsclasses;

public class HIGauge extends HISeries {
    private HIDial dial;
    private HIPivot pivot;

    public void setDial(HIDial dial) { this.dial = dial; }
    public HIDial getDial() { return dial; }
    public void setPivot(HIPivot pivot) { this.pivot = pivot; }
    public HIPivot getPivot() { return pivot; }
}
