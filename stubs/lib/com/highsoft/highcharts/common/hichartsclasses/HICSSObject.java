// Stands in for Highcharts for Android's HICSSObject (not served): a text style option.

package com.highsoft.highcharts.common.hichartsclasses;

public class HICSSObject {
    private String fontFamily, fontSize, fontWeight;

    public void setFontFamily(String fontFamily) { this.fontFamily = fontFamily; }
    public void setFontSize(String fontSize) { this.fontSize = fontSize; }
    public void setFontWeight(String fontWeight) { this.fontWeight = fontWeight; }
}
