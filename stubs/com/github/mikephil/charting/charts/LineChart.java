// Stand-in for the chart library's LineChart view (com.github.mikephil.charting.charts): holds its
// data, axes, renderers, marker and highlights, draws the lines simply, and selects the nearest
// value on touch, telling the value-selected listener. No zooming or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** A line chart: one line per data set, each scaled against the left or the right y axis. */
public class LineChart extends ViewGroup {
    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private YAxisRenderer mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
    private final YAxisRenderer mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    private Description mDescription = new Description();
    /**
     * Kept only so getLegend has something to return: this stub never draws a legend, while the
     * library's chart draws one by default.
     */
    private final Legend mLegend = new Legend();
    private IMarker mMarker;
    private boolean mDrawMarkers = true;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private Highlight[] mIndicesToHighlight = new Highlight[0];
    private OnChartValueSelectedListener mSelectionListener;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
    }

    public LineData getData() {
        return mData;
    }

    /** Sets the data; highlights of the old data are dropped. */
    public void setData(LineData data) {
        mData = data;
        mIndicesToHighlight = new Highlight[0];
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setRendererLeftYAxis(YAxisRenderer renderer) {
        mAxisRendererLeft = renderer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** Kept as a value: the stand-in does not zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Highlights exactly these values (none for an empty or null array); the listener is not told. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null ? new Highlight[0] : highs;
        invalidate();
    }

    /**
     * Empty, so child views added to this chart are given no bounds; the library's chart lays out
     * each child over the chart's whole area.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private Transformer transformerFor(LineDataSet set) {
        return getTransformer(set.getAxisDependency());
    }

    private float dp(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /** Range of the y values of the sets scaled against this axis, or null when there are none. */
    private float[] dataRange(YAxis.AxisDependency dependency) {
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getAxisDependency() != dependency || set.getEntryCount() == 0) continue;
            min = Math.min(min, set.getYMin());
            max = Math.max(max, set.getYMax());
        }
        return min > max ? null : new float[]{min, max};
    }

    /** Sets the axis ranges (fixed ones kept, others from the data), the content area and the transformers. */
    private void prepare() {
        float xMin = Float.POSITIVE_INFINITY;
        float xMax = Float.NEGATIVE_INFINITY;
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 1f;
        }
        if (mXAxis.isAxisMinCustom()) xMin = mXAxis.getAxisMinimum();
        if (mXAxis.isAxisMaxCustom()) xMax = mXAxis.getAxisMaximum();

        float[] left = dataRange(YAxis.AxisDependency.LEFT);
        float[] right = dataRange(YAxis.AxisDependency.RIGHT);
        if (left == null) left = right == null ? new float[]{0f, 1f} : right;
        if (right == null) right = left;
        // The y range here is exactly the data's extent; the library pads a y axis by its top and
        // bottom space (10% each by default), so here the highest and lowest values sit on the
        // edge of the content area.
        float leftMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : left[0];
        float leftMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : left[1];
        float rightMin = mAxisRight.isAxisMinCustom() ? mAxisRight.getAxisMinimum() : right[0];
        float rightMax = mAxisRight.isAxisMaxCustom() ? mAxisRight.getAxisMaximum() : right[1];

        mXAxisRenderer.computeAxis(xMin, xMax);
        mAxisRendererLeft.computeAxis(leftMin, leftMax);
        mAxisRendererRight.computeAxis(rightMin, rightMax);

        float offLeft = dp(8f) + (mAxisLeft.isEnabled() ? mAxisRendererLeft.maxLabelWidth() + dp(4f) : 0f);
        float offRight = dp(8f) + (mAxisRight.isEnabled() ? mAxisRendererRight.maxLabelWidth() + dp(4f) : 0f);
        float offBottom = dp(8f) + (mXAxis.isEnabled() ? mXAxisRenderer.labelHeight() + dp(4f) : 0f);
        mViewPortHandler.setContent(offLeft, dp(8f), Math.max(offLeft, getWidth() - offRight),
                Math.max(dp(8f), getHeight() - offBottom));

        mLeftAxisTransformer.setRanges(xMin, xMax, leftMin, leftMax);
        mRightAxisTransformer.setRanges(xMin, xMax, rightMin, rightMax);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSetCount() == 0 || getWidth() == 0 || getHeight() == 0) return;
        prepare();
        RectF content = mViewPortHandler.getContentRect();

        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);

        List<LineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(canvas, sets.get(i), i, content);
        }

        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);

        drawHighlights(canvas, content);

        String text = mDescription.getText();
        if (mDescription.isEnabled() && text != null && !text.isEmpty()) {
            mValuePaint.setTextSize(dp(mDescription.getTextSize()));
            mValuePaint.setColor(mDescription.getTextColor());
            mValuePaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, getWidth() - dp(4f), getHeight() - dp(4f), mValuePaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index, RectF content) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) return;
        Transformer trans = transformerFor(set);
        mPath.reset();
        float prevX = 0f;
        float prevY = 0f;
        for (int j = 0; j < entries.size(); j++) {
            float x = trans.pixelX(entries.get(j).getX());
            float y = trans.pixelY(entries.get(j).getY());
            if (j == 0) {
                mPath.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = prevX + (x - prevX) / 2f;
                mPath.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                mPath.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }

        canvas.save();
        canvas.clipRect(content);
        if (set.isDrawFilledEnabled() && set.getFillDrawable() != null) {
            Path fill = new Path(mPath);
            fill.lineTo(prevX, content.bottom);
            fill.lineTo(trans.pixelX(entries.get(0).getX()), content.bottom);
            fill.close();
            canvas.save();
            canvas.clipPath(fill);
            set.getFillDrawable().setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            set.getFillDrawable().draw(canvas);
            canvas.restore();
        }
        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(mPath, mLinePaint);
        canvas.restore();

        List<Integer> circleColors = set.getCircleColors();
        IValueFormatter formatter = set.getValueFormatter();
        for (int j = 0; j < entries.size(); j++) {
            Entry e = entries.get(j);
            float x = trans.pixelX(e.getX());
            float y = trans.pixelY(e.getY());
            if (!content.contains(x, y)) continue;
            if (set.isDrawCirclesEnabled() && circleColors != null && !circleColors.isEmpty()) {
                mValuePaint.setColor(circleColors.get(j % circleColors.size()));
                canvas.drawCircle(x, y, dp(3f), mValuePaint);
            }
            // Here value labels are drawn for every entry inside the content area; the library
            // skips all value labels once the data holds more entries than the chart's max visible
            // count (100 by default).
            if (set.isDrawValuesEnabled()) {
                String label = formatter != null
                        ? formatter.getFormattedValue(e.getY(), e, index, mViewPortHandler)
                        : String.valueOf(e.getY());
                mValuePaint.setColor(set.getValueTextColor());
                mValuePaint.setTextSize(dp(set.getValueTextSize()));
                mValuePaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, x, y - dp(5f), mValuePaint);
            }
        }
    }

    /** Draws the highlight lines and, when enabled, the marker at each highlighted entry. */
    private void drawHighlights(Canvas canvas, RectF content) {
        for (Highlight h : mIndicesToHighlight) {
            if (h == null) continue;
            LineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXValue(h.getX(), h.getY());
            if (e == null || e.getX() != h.getX()) continue;
            Transformer trans = transformerFor(set);
            float x = trans.pixelX(e.getX());
            float y = trans.pixelY(e.getY());
            h.setDraw(x, y);
            if (!content.contains(x, y)) continue;
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(dp(set.getHighlightLineWidth()));
            if (set.isVerticalHighlightIndicatorEnabled()) canvas.drawLine(x, content.top, x, content.bottom, mHighlightPaint);
            if (set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(content.left, y, content.right, y, mHighlightPaint);
            if (mMarker != null && mDrawMarkers) {
                mMarker.refreshContent(e, h);
                mMarker.draw(canvas, x, y);
            }
        }
    }

    /** The highlight of the entry nearest (in x, then y) to a touch point, or null. */
    private Highlight highlightAt(float touchX, float touchY) {
        Highlight best = null;
        float bestDx = Float.POSITIVE_INFINITY;
        float bestDy = Float.POSITIVE_INFINITY;
        List<LineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            LineDataSet set = sets.get(i);
            if (!set.isHighlightEnabled()) continue;
            Transformer trans = transformerFor(set);
            // The nearest entry is taken however far it is from the touch; the library returns no
            // highlight when the closest value is farther away than the chart's max highlight
            // distance (500 dp by default).
            Entry e = set.getEntryForXValue(trans.valueX(touchX), trans.valueY(touchY));
            if (e == null) continue;
            float dx = Math.abs(trans.pixelX(e.getX()) - touchX);
            float dy = Math.abs(trans.pixelY(e.getY()) - touchY);
            if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                bestDx = dx;
                bestDy = dy;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    /** Whether a value at the same x of the same data set is highlighted already. */
    private boolean isHighlighted(Highlight h) {
        for (Highlight current : mIndicesToHighlight) {
            if (current != null && current.getX() == h.getX() && current.getDataSetIndex() == h.getDataSetIndex()) return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || getWidth() == 0) return false;
        int action = event.getActionMasked();
        // This stub selects as soon as a finger goes down, and again on each move while drag is
        // enabled; the library selects on a completed tap.
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && mDragEnabled)) {
            prepare();
            Highlight h = highlightAt(event.getX(), event.getY());
            if (h == null) {
                if (mIndicesToHighlight.length > 0) {
                    highlightValues(null);
                    if (mSelectionListener != null) mSelectionListener.onNothingSelected();
                }
            } else if (!isHighlighted(h)) {
                highlightValues(new Highlight[]{h});
                if (mSelectionListener != null) {
                    LineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
                    mSelectionListener.onValueSelected(set.getEntryForXValue(h.getX(), h.getY()), h);
                }
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP) performClick();
        return true;
    }
}
