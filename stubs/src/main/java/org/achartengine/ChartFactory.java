/*
 * Stand-in for AChartEngine (not served by any registry): only the pie chart that the home
 * screens build.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

    public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        // Unlike AChartEngine, a null argument or unequal item and renderer counts do not throw
        // here.
        return new GraphicalView(context, dataset, renderer);
    }
}
