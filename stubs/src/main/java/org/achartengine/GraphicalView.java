/*
 * Stand-in for AChartEngine (not served by any registry): a View that draws a CategorySeries as
 * pie slices in the colours of the renderer's series renderers, and tells which slice the last
 * touch fell on.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class GraphicalView extends View {

    private final CategorySeries mDataset;
    private final DefaultRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTouchX = -1;
    private float mTouchY = -1;

    public GraphicalView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
    }

    public void repaint() {
        invalidate();
    }

    private RectF pieBounds() {
        float size = Math.min(getWidth(), getHeight()) * 0.9f;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        return new RectF(left, top, left + size, top + size);
    }

    private double total() {
        double total = 0;
        for (int i = 0; i < mDataset.getItemCount(); i++) {
            total += Math.max(0, mDataset.getValue(i));
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the slices are drawn, with no labels, legend or title, although AChartEngine draws
        // those as the renderer's settings ask.
        double total = total();
        if (total <= 0) {
            return;
        }
        RectF bounds = pieBounds();
        float angle = mRenderer.getStartAngle();
        for (int i = 0; i < mDataset.getItemCount(); i++) {
            float sweep = (float) (360 * Math.max(0, mDataset.getValue(i)) / total);
            // A slice that has no series renderer is drawn grey here, whereas AChartEngine refuses
            // that mismatch when the view is built.
            SimpleSeriesRenderer r = i < mRenderer.getSeriesRendererCount() ? mRenderer.getSeriesRendererAt(i) : null;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(r == null ? Color.GRAY : r.getColor());
            canvas.drawArc(bounds, angle, sweep, true, mPaint);
            // A highlighted slice gets a black outline here, whereas AChartEngine draws it pulled
            // out from the centre.
            if (r != null && r.isHighlighted()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(6);
                mPaint.setColor(Color.BLACK);
                canvas.drawArc(bounds, angle, sweep, true, mPaint);
            }
            angle += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            mTouchX = event.getX();
            mTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /** The slice under the last touch, or null when the touch was outside the pie. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        double total = total();
        if (mTouchX < 0 || total <= 0) {
            return null;
        }
        RectF bounds = pieBounds();
        float dx = mTouchX - bounds.centerX();
        float dy = mTouchY - bounds.centerY();
        if (Math.sqrt(dx * dx + dy * dy) > bounds.width() / 2) {
            return null;
        }
        double touchAngle = Math.toDegrees(Math.atan2(dy, dx));
        double offset = ((touchAngle - mRenderer.getStartAngle()) % 360 + 360) % 360;
        double angle = 0;
        for (int i = 0; i < mDataset.getItemCount(); i++) {
            angle += 360 * Math.max(0, mDataset.getValue(i)) / total;
            if (offset < angle) {
                return new SeriesSelection(i);
            }
        }
        return null;
    }
}
