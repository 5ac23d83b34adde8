/*
 * Stand-in for AChartEngine (not served by any registry): the colour of one slice and whether it
 * is highlighted.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private int mColor = Color.BLUE;
    private boolean mHighlighted;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setHighlighted(boolean highlighted) {
        mHighlighted = highlighted;
    }

    public boolean isHighlighted() {
        return mHighlighted;
    }
}
