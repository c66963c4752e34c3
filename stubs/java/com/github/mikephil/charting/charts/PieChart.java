// Stand-in for the chart library, which no registry serves here: draws its slices plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private String description;
    /**
     * Empty by default, so a chart with no data draws nothing, while the library's default is a
     * visible no-data message.
     */
    private String noDataText = "";
    private float rotationAngle = 270f;
    private int holeColor = Color.WHITE;
    private int centerTextColor = Color.BLACK;
    private boolean drawEntryLabels = true;
    private boolean drawSliceText = true;
    private int animationMillis;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets clickable here; the library's chart also turns its rotate and highlight gestures
     * on or off.
     */
    public void setTouchEnabled(boolean enabled) {
        setClickable(enabled);
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
        invalidate();
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    public void setDrawSliceText(boolean enabled) {
        this.drawSliceText = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Keeps the duration; draws at once, without animating. */
    public void animateY(int durationMillis) {
        this.animationMillis = durationMillis;
        invalidate();
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float cx = left + width / 2f;
        float cy = top + height / 2f;

        PieDataSet set = data == null ? null : data.getDataSet();
        List<PieEntry> entries = set == null ? null : set.getEntries();
        float total = 0f;
        if (entries != null) {
            for (PieEntry entry : entries) {
                total += Math.max(0f, entry.getValue());
            }
        }

        // Also taken when the slices sum to zero; the library shows the no-data text only when no
        // data is set.
        if (total <= 0f) {
            if (noDataText != null && !noDataText.isEmpty()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(centerTextColor);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(14f * getResources().getDisplayMetrics().density);
                canvas.drawText(noDataText, cx, cy, paint);
            }
            return;
        }

        float radius = Math.min(width, height) / 2f;
        if (radius <= 0f) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        float start = rotationAngle;
        // Only filled slices are drawn here: unlike the library, no entry labels, values, legend
        // or description appear, whatever the setters say.
        for (int i = 0; i < entries.size(); i++) {
            float value = Math.max(0f, entries.get(i).getValue());
            float sweep = 360f * value / total;
            if (sweep > 0f) {
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, start, sweep, true, paint);
            }
            start += sweep;
        }

        if (Color.alpha(holeColor) != 0) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        }
    }
}
