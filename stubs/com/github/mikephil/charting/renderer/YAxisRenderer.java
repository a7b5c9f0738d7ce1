// Stand-in for the chart library's YAxisRenderer (com.github.mikephil.charting.renderer): draws a
// left or right axis with its labels and horizontal grid lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Renders a y axis beside the content area: labels outside it, grid lines across it. */
public class YAxisRenderer extends AxisRenderer {

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
    }

    private boolean isLeft() {
        return ((YAxis) mAxis).getAxisDependency() == YAxis.AxisDependency.LEFT;
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mAxis.isEnabled() || !mAxis.isDrawGridLinesEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        mGridPaint.setColor(mAxis.getGridColor());
        // 1dp here, not the axis's set grid width.
        mGridPaint.setStrokeWidth(dp(1f));
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            float y = mTrans.pixelY(mAxis.mEntries[i]);
            if (y < r.top || y > r.bottom) continue;
            c.drawLine(r.left, y, r.right, y, mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        // The setting that turns the axis line off is ignored here, unlike the library.
        if (!mAxis.isEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        mAxisLinePaint.setColor(mAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(dp(mAxis.getAxisLineWidth()));
        float x = isLeft() ? r.left : r.right;
        c.drawLine(x, r.top, x, r.bottom, mAxisLinePaint);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mAxis.isEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        Paint paint = labelPaint();
        boolean left = isLeft();
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Labels always go outside, 4dp away; the library honours the label position and offset.
        float x = left ? r.left - dp(4f) : r.right + dp(4f);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float centre = -(fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            float y = mTrans.pixelY(mAxis.mEntries[i]);
            if (y < r.top - 1f || y > r.bottom + 1f) continue;
            c.drawText(mAxis.getFormattedLabel(i), x, y + centre, paint);
        }
    }
}
