// Stands in for Highcharts for Android's HIPane (not served): the gauge pane option.

package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

/**
 * Setters only store values; the library class also has getters and getParams.
 */
public class HIPane {
    private Number startAngle, endAngle;
    private Object size;
    private ArrayList<Object> center;
    private ArrayList<HIBackground> background;

    public void setStartAngle(Number startAngle) { this.startAngle = startAngle; }
    public void setEndAngle(Number endAngle) { this.endAngle = endAngle; }
    public void setSize(Object size) { this.size = size; }
    public void setCenter(ArrayList<Object> center) { this.center = center; }
    public void setBackground(ArrayList<HIBackground> background) { this.background = background; }
}
