/*
 * Stand-in for AChartEngine (not served by any registry): the values of a pie, one per slice;
 * the slices' names are not drawn.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final String mTitle;
    private final List<Double> mValues = new ArrayList<Double>();

    public CategorySeries(String title) {
        mTitle = title;
    }

    public void add(String category, double value) {
        // The name is dropped here, whereas AChartEngine keeps it for slice labels and the legend.
        mValues.add(value);
    }

    public int getItemCount() {
        return mValues.size();
    }

    public double getValue(int index) {
        return mValues.get(index);
    }
}
