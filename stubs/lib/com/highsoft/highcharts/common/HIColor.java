// Stands in for Highcharts for Android's HIColor (not served): a colour given by hex value or name.

package com.highsoft.highcharts.common;

import android.graphics.Color;

public class HIColor {
    private final int color;

    private HIColor(int color) {
        this.color = color;
    }

    /** hex without "#", as "F00" or "FF0303". */
    public static HIColor initWithHexValue(String hex) {
        if (hex.length() == 3) {
            hex = hex.replaceAll("(.)", "$1$1");
        }
        return new HIColor(Color.parseColor("#" + hex));
    }

    public static HIColor initWithName(String name) {
        return new HIColor(Color.parseColor(name));
    }

    public int getColor() {
        return color;
    }
}
