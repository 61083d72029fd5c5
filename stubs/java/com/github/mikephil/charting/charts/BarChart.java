/*
 * Draws the BarData it holds as plain bars on its own canvas, sized from the entries and the axes'
 * settings; unlike MPAndroidChart's BarChart, it handles no touch, so there is no zoom, drag or
 * highlighting.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), written from its callers in this app.
 * A View that keeps the BarData it is given and draws it as plain bars: one slot per x label, the
 * bar of each entry in its label's slot, in the data set's colours taken in turn, scaled between the
 * left axis' lowest value and the highest entry; the labels of the enabled axes, the legend and the
 * description around them. animateY grows the bars from the bottom over the given time.
 */
public class BarChart extends View {
    private BarData data;
    private String description;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float phaseY = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, this stub draws nothing, whereas MPAndroidChart's chart draws its no-data
        // text.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        BarDataSet set = data.getDataSet();
        float dp = getResources().getDisplayMetrics().density;
        float min = 0f, max = 0f;
        int slots = data.getXVals() == null ? 0 : data.getXVals().size();
        for (BarEntry e : set.getEntries()) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
            slots = Math.max(slots, e.getXIndex() + 1);
        }
        if (axisLeft.getAxisMinValue() != null) {
            min = axisLeft.getAxisMinValue();
        }
        if (max <= min) {
            max = min + 1;
        }
        float left = axisLeft.isEnabled() ? 32 * dp : 8 * dp;
        float right = getWidth() - (axisRight.isEnabled() ? 32 * dp : 8 * dp);
        float top = 8 * dp + (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.TOP ? 16 * dp : 0);
        float bottom = getHeight() - 8 * dp - (legend.isEnabled() || description != null ? 20 * dp : 0)
                - (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? 16 * dp : 0);
        if (slots == 0 || right <= left || bottom <= top) {
            return;
        }
        float slot = (right - left) / slots;

        for (int i = 0; i < set.getEntries().size(); i++) {
            BarEntry e = set.getEntries().get(i);
            float x = left + slot * e.getXIndex() + slot * 0.15f;
            float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top) * phaseY;
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, Math.min(y, bottom), x + slot * 0.7f, Math.max(y, bottom), paint);
        }

        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(xAxis.getTextSize() * dp);
        if (xAxis.isEnabled() && data.getXVals() != null) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top - 4 * dp : bottom + 14 * dp;
            for (int i = 0; i < data.getXVals().size(); i += xAxis.getLabelsToSkip() + 1) {
                canvas.drawText(data.getXVals().get(i), left + slot * (i + 0.5f), y, paint);
            }
        }
        drawAxisLabels(canvas, axisLeft, left - 16 * dp, min, max, top, bottom, dp);
        drawAxisLabels(canvas, axisRight, right + 16 * dp, min, max, top, bottom, dp);

        paint.setTextSize(legend.getTextSize() * dp);
        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), left + 14 * dp, getHeight() - 10 * dp, paint);
            paint.setColor(set.getColor(0));
            canvas.drawRect(left, getHeight() - 20 * dp, left + 10 * dp, getHeight() - 10 * dp, paint);
            paint.setColor(Color.DKGRAY);
        }
        if (description != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, getHeight() - 10 * dp, paint);
        }
    }

    private void drawAxisLabels(Canvas canvas, YAxis axis, float x, float min, float max, float top, float bottom, float dp) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(axis.getTextSize() * dp);
        float step = (max - min) / Math.max(1, axis.getLabelCount() - 1);
        if (axis.isGranularityEnabled() && axis.getGranularity() > 0) {
            step = (float) Math.ceil(step / axis.getGranularity()) * axis.getGranularity();
        }
        for (float v = min; v <= max + step / 2; v += step) {
            float y = bottom - (v - min) / (max - min) * (bottom - top);
            canvas.drawText(v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v), x, y + 4 * dp, paint);
        }
    }
}
