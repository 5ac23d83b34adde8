/*
 * Stand-in for AChartEngine (not served by any registry): which series and point a touch chose.
 */
package org.achartengine.model;

public class SeriesSelection {

    private final int mSeriesIndex;
    private final int mPointIndex;
    private final double mValue;

    public SeriesSelection(int seriesIndex, int pointIndex, double value) {
        mSeriesIndex = seriesIndex;
        mPointIndex = pointIndex;
        mValue = value;
    }

    public int getSeriesIndex() {
        return mSeriesIndex;
    }

    public int getPointIndex() {
        return mPointIndex;
    }

    public double getValue() {
        return mValue;
    }
}
