// Stands in for Highcharts for Android's HILine (not served): a line series.

package com.highsoft.highcharts.common.hichartsclasses;

public class HILine extends HISeries {
}
