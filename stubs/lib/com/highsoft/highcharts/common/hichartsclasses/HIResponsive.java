// Stands in for Highcharts for Android's HIResponsive (not served): the responsive rules option.

package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

public class HIResponsive {
    private ArrayList<HIRules> rules;

    public void setRules(ArrayList<HIRules> rules) { this.rules = rules; }
}
