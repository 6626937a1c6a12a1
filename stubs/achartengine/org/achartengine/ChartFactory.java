/*
 * Stand-in for AChartEngine (not served by any registry): builds the chart views the app shows.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, check(dataset, renderer), renderer, false);
    }

    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, check(dataset, renderer), renderer, false);
    }

    public static GraphicalView getScatterChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, check(dataset, renderer), renderer, true);
    }

    /** Each series is drawn by the renderer at its index, so the two counts must match. */
    private static XYMultipleSeriesDataset check(XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        if (dataset == null || renderer == null
                || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
            throw new IllegalArgumentException(
                    "a chart needs one series renderer for each series of its dataset");
        }
        return dataset;
    }
}
