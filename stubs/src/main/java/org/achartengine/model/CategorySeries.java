/*
 * Stand-in for AChartEngine (not served by any registry): a titled list of named values, one per
 * pie slice.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final String mTitle;
    private final List<String> mCategories = new ArrayList<String>();
    private final List<Double> mValues = new ArrayList<Double>();

    public CategorySeries(String title) {
        mTitle = title;
    }

    public void add(String category, double value) {
        mCategories.add(category);
        mValues.add(value);
    }

    public int getItemCount() {
        return mValues.size();
    }

    public double getValue(int index) {
        return mValues.get(index);
    }

    public String getCategory(int index) {
        return mCategories.get(index);
    }
}
