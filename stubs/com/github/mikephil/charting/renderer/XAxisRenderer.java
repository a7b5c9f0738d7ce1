// Stand-in for the chart library's XAxisRenderer (com.github.mikephil.charting.renderer): draws the
// x axis with its labels below the content area and vertical grid lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Renders the x axis at the bottom of the content area. */
public class XAxisRenderer extends AxisRenderer {

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mAxis.isEnabled() || !mAxis.isDrawGridLinesEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        mGridPaint.setColor(mAxis.getGridColor());
        mGridPaint.setStrokeWidth(dp(1f));
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            float x = mTrans.pixelX(mAxis.mEntries[i]);
            if (x < r.left || x > r.right) continue;
            c.drawLine(x, r.top, x, r.bottom, mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        // Unlike the library, the setting that turns the axis line off is ignored here.
        if (!mAxis.isEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        mAxisLinePaint.setColor(mAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(dp(mAxis.getAxisLineWidth()));
        c.drawLine(r.left, r.bottom, r.right, r.bottom, mAxisLinePaint);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mAxis.isEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        Paint paint = labelPaint();
        paint.setTextAlign(Paint.Align.CENTER);
        // Labels always sit below the content area here; the library places them by the axis
        // position setting.
        float baseline = r.bottom + dp(4f) - paint.getFontMetrics().ascent;
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            float x = mTrans.pixelX(mAxis.mEntries[i]);
            if (x < r.left - 1f || x > r.right + 1f) continue;
            c.drawText(mAxis.getFormattedLabel(i), x, baseline, paint);
        }
    }
}
