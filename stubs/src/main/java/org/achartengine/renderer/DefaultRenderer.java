/*
 * Stand-in for AChartEngine (not served by any registry): the chart's settings and its series
 * renderers. A pie uses the start angle and the series colours; the other options are kept only.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
    private float mStartAngle;
    private boolean mZoomButtonsVisible, mDisplayValues, mPanEnabled, mShowGrid, mClickEnabled;
    private boolean mShowLabels = true, mShowLegend = true;
    private float mLegendTextSize, mLabelsTextSize, mChartTitleTextSize;
    private int mAxesColor, mLabelsColor;
    private int[] mMargins;
    private String mChartTitle = "";

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
    }

    public float getStartAngle() {
        return mStartAngle;
    }

    /**
     * This and the setters below only store their value and nothing reads it back, unlike
     * AChartEngine, where these settings change how the chart is drawn.
     */
    public void setZoomButtonsVisible(boolean visible) {
        mZoomButtonsVisible = visible;
    }

    public void setDisplayValues(boolean display) {
        mDisplayValues = display;
    }

    public void setPanEnabled(boolean enabled) {
        mPanEnabled = enabled;
    }

    public void setShowGrid(boolean showGrid) {
        mShowGrid = showGrid;
    }

    public void setClickEnabled(boolean enabled) {
        mClickEnabled = enabled;
    }

    public void setLegendTextSize(float size) {
        mLegendTextSize = size;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        mChartTitleTextSize = size;
    }

    public void setShowLabels(boolean show) {
        mShowLabels = show;
    }

    public void setShowLegend(boolean show) {
        mShowLegend = show;
    }

    public void setChartTitle(String title) {
        mChartTitle = title;
    }
}
