// Stands in for Highcharts for Android's HIChartView (not served, a web-based renderer): keeps the
// chart's options and draws only its title and its series as plain lines.

package com.highsoft.highcharts.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.highsoft.highcharts.common.hichartsclasses.HILang;
import com.highsoft.highcharts.common.hichartsclasses.HIOptions;
import com.highsoft.highcharts.common.hichartsclasses.HISeries;

/**
 * Unlike the library's view, which renders the options with Highcharts in a web view, this stub
 * draws only the title and each series as a polyline, ignoring chart type, axes, subtitle, tooltip
 * and styles.
 */
public class HIChartView extends View {
    private static final int[] COLORS = {0xFF7CB5EC, 0xFF434348, 0xFF90ED7D};

    public HILang lang;
    private HIOptions options;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HIChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFont(int fontId) {
        paint.setTypeface(ResourcesCompat.getFont(getContext(), fontId));
    }

    public void setOptions(HIOptions options) {
        this.options = options;
        invalidate();
    }

    public HIOptions getOptions() {
        return options;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (options == null) {
            return;
        }
        float textSize = 14 * getResources().getDisplayMetrics().density;
        float top = 0;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        if (options.getTitle() != null && options.getTitle().getText() != null) {
            for (String line : options.getTitle().getText().split("<br\\s*/?>")) {
                top += textSize * 1.2f;
                canvas.drawText(line.replaceAll("<[^>]*>", "").trim(), 0, top, paint);
            }
        }
        if (options.getSeries() == null) {
            return;
        }
        float max = 1;
        int count = 2;
        for (HISeries series : options.getSeries()) {
            count = Math.max(count, series.getData().size());
            for (Object value : series.getData()) {
                if (value instanceof Number) {
                    max = Math.max(max, ((Number) value).floatValue());
                }
            }
        }
        float bottom = getHeight() - textSize;
        float stepX = getWidth() / (float) (count - 1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        for (int s = 0; s < options.getSeries().size(); s++) {
            HISeries series = options.getSeries().get(s);
            // A series without a colour cycles through three fixed colours, where the default
            // Highcharts palette has ten.
            paint.setColor(series.getColor() != null ? series.getColor().getColor() : COLORS[s % COLORS.length]);
            Path path = new Path();
            boolean gap = true;
            for (int i = 0; i < series.getData().size(); i++) {
                Object value = series.getData().get(i);
                if (!(value instanceof Number)) {
                    gap = true;
                    continue;
                }
                float y = bottom - (bottom - top) * ((Number) value).floatValue() / max;
                if (gap) {
                    path.moveTo(i * stepX, y);
                } else {
                    path.lineTo(i * stepX, y);
                }
                gap = false;
            }
            canvas.drawPath(path, paint);
        }
    }
}
