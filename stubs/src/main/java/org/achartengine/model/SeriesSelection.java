/*
 * Stand-in for AChartEngine (not served by any registry): which point (pie slice) a touch chose.
 */
package org.achartengine.model;

public class SeriesSelection {

    private final int mPointIndex;

    public SeriesSelection(int pointIndex) {
        mPointIndex = pointIndex;
    }

    public int getPointIndex() {
        return mPointIndex;
    }
}
