// Stand-in for the chart library's AxisRenderer (com.github.mikephil.charting.renderer): computes
// where an axis gets its labels and draws its labels, grid lines and axis line.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Renders one axis of a chart. */
public abstract class AxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final Transformer mTrans;
    protected AxisBase mAxis;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mGridPaint = new Paint();
    protected final Paint mAxisLinePaint = new Paint();

    protected AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
        this.mViewPortHandler = viewPortHandler;
        this.mTrans = trans;
        this.mAxis = axis;
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Pixels for dp. */
    protected static float dp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Sets the range the axis shows and computes its label values for that range. */
    public void computeAxis(float min, float max) {
        mAxis.mAxisMinimum = min;
        mAxis.mAxisMaximum = max;
        computeAxisValues(min, max);
    }

    /**
     * Fills the axis entries: about labelCount values at a round step (1, 2 or 5 times a power of
     * ten, not below the granularity while it is enabled), or exactly labelCount values evenly
     * spread from min to max when labels are forced.
     */
    protected void computeAxisValues(float min, float max) {
        int labelCount = mAxis.getLabelCount();
        double range = Math.abs((double) max - min);
        if (labelCount <= 0 || range == 0 || Double.isNaN(range) || Double.isInfinite(range)) {
            mAxis.mEntryCount = 0;
            return;
        }
        float[] entries;
        if (mAxis.isForceLabelsEnabled()) {
            double step = labelCount > 1 ? range / (labelCount - 1) : 0;
            entries = new float[labelCount];
            for (int i = 0; i < labelCount; i++) entries[i] = (float) (min + i * step);
        } else {
            double raw = range / labelCount;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double normalized = raw / magnitude;
            double interval = (normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 5 ? 5 : 10) * magnitude;
            if (mAxis.isGranularityEnabled() && interval < mAxis.getGranularity()) interval = mAxis.getGranularity();
            double first = Math.ceil(min / interval) * interval;
            int count = 0;
            for (double v = first; v <= max + interval * 1e-6; v += interval) count++;
            entries = new float[count];
            for (int i = 0; i < count; i++) entries[i] = (float) (first + i * interval);
        }
        mAxis.mEntries = entries;
        mAxis.mEntryCount = entries.length;
    }

    /** Sets up the label paint from the axis settings. */
    protected Paint labelPaint() {
        mAxisLabelPaint.setTextSize(dp(mAxis.getTextSize()));
        mAxisLabelPaint.setColor(mAxis.getTextColor());
        return mAxisLabelPaint;
    }

    /** Width of the widest label, in pixels. */
    public float maxLabelWidth() {
        Paint paint = labelPaint();
        float width = 0f;
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            width = Math.max(width, paint.measureText(mAxis.getFormattedLabel(i)));
        }
        return width;
    }

    /** Height of a label line, in pixels. */
    public float labelHeight() {
        Paint.FontMetrics fm = labelPaint().getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public abstract void renderGridLines(Canvas c);

    public abstract void renderAxisLine(Canvas c);

    public abstract void renderAxisLabels(Canvas c);
}
