// Stand-in of MPAndroidChart for this project: a View that draws each data set of its LineData as a
// polyline with dots, scaled to the view, and the sets' labels at the bottom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Unlike MPAndroidChart's LineChart, which is a ViewGroup with axes, grid lines and a legend, this
 * stub is a plain View and draws only the lines, dots, values and set labels.
 */
public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, while MPAndroidChart shows its no-data text.
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float d = getResources().getDisplayMetrics().density;
        float pad = 16 * d;
        float w = getWidth() - 2 * pad, h = getHeight() - 3 * pad;
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
        paint.setTextSize(12 * d);
        float labelX = pad;
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(2 * d);
            float px = 0, py = 0;
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry e = set.getEntries().get(i);
                float x = pad + (e.getX() - minX) / spanX * w;
                float y = pad + h - (e.getY() - minY) / spanY * h;
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                canvas.drawCircle(x, y, 3 * d, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(String.valueOf((int) e.getY()), x, y - 5 * d, paint);
                paint.setColor(set.getColor());
                px = x;
                py = y;
            }
            if (set.getLabel() != null) {
                canvas.drawText(set.getLabel(), labelX, getHeight() - pad / 2, paint);
                labelX += paint.measureText(set.getLabel()) + pad;
            }
        }
    }
}
