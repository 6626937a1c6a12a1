/*
 * Stand-in for AChartEngine (not served by any registry): a view that draws one chart. Each
 * series is drawn in its renderer's colour, as lines or, for scatter charts, as points, scaled to
 * the y range the renderer sets (else the data's) and to the data's x range, over the grid, the
 * custom x and y text labels and, where no y text labels are given, numeric y labels.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;
import java.util.TreeMap;

/**
 * Draws one chart in onDraw from the dataset and renderer it was built with, and handles no touch,
 * so it cannot zoom or pan; it also draws no chart title, axis titles or legend. AChartEngine's
 * view zooms and pans on touch and draws the title and legend when they are set.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean scatter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            boolean scatter) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.scatter = scatter;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    public boolean isScatter() {
        return scatter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.getMargins();
        Rect area = new Rect(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        canvas.drawColor(renderer.getMarginsColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getBackgroundColor());
        canvas.drawRect(area, paint);

        double[] x = range(true);
        double[] y = range(false);
        if (!Double.isNaN(renderer.getYAxisMin())) y[0] = renderer.getYAxisMin();
        if (!Double.isNaN(renderer.getYAxisMax())) y[1] = renderer.getYAxisMax();
        if (x[1] <= x[0]) x[1] = x[0] + 1;
        if (y[1] <= y[0]) y[1] = y[0] + 1;

        paint.setTypeface(renderer.getTextTypeface());
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setStrokeWidth(1);
        boolean grid = renderer.isShowGridX() || renderer.isShowCustomTextGrid();
        boolean yRight = renderer.getYAxisAlign() == Paint.Align.RIGHT;
        Map<Double, String> yLabels = new TreeMap<>(renderer.getYTextLabels());
        // Numeric y labels come only when no y text label is set, at exactly getYLabels evenly
        // spaced values from the low to the high end. AChartEngine picks rounded steps and draws
        // them alongside any text labels.
        for (int i = 0; renderer.getYTextLabels().isEmpty() && i < renderer.getYLabels(); i++) {
            double v = y[0] + i * (y[1] - y[0]) / Math.max(1, renderer.getYLabels() - 1);
            yLabels.put(v, y[1] - y[0] >= renderer.getYLabels() ? String.format("%.0f", v) : String.format("%.1f", v));
        }
        for (Map.Entry<Double, String> label : yLabels.entrySet()) {
            float py = py(label.getKey(), y, area);
            if (py < area.top - 1 || py > area.bottom + 1) continue;
            if (grid) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(area.left, py, area.right, py, paint);
            }
            paint.setColor(renderer.getYLabelsColor());
            paint.setTextAlign(renderer.getYLabelsAlign());
            float lx = yRight ? area.right + renderer.getYLabelsPadding() : area.left - renderer.getYLabelsPadding();
            canvas.drawText(label.getValue(), lx, py + renderer.getYLabelsVerticalPadding(), paint);
        }
        // Only the x text labels are drawn, always centred, whatever setXLabelsAlign asked.
        // AChartEngine also draws numeric x labels unless setXLabels(0) was called.
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            float px = px(label.getKey(), x, area);
            if (px < area.left - 1 || px > area.right + 1) continue;
            if (grid) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(px, area.top, px, area.bottom, paint);
            }
            paint.setColor(renderer.getXLabelsColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float ly = area.bottom + renderer.getLabelsTextSize() + renderer.getXLabelsPadding();
            canvas.save();
            canvas.rotate(renderer.getXLabelsAngle(), px, ly);
            canvas.drawText(label.getValue(), px, ly, paint);
            canvas.restore();
        }
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        float axisX = yRight ? area.right : area.left;
        canvas.drawLine(axisX, area.top, axisX, area.bottom, paint);

        canvas.save();
        canvas.clipRect(area);
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r.getLineWidth());
            paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = px(series.getX(i), x, area);
                float py = py(series.getY(i), y, area);
                if (scatter) {
                    canvas.drawCircle(px, py, renderer.getPointSize(), paint);
                } else if (i > 0) {
                    canvas.drawLine(px(series.getX(i - 1), x, area), py(series.getY(i - 1), y, area), px, py, paint);
                }
            }
        }
        canvas.restore();
    }

    /** {min, max} of all x (or y) values of the dataset; {0, 1} when it holds no point. */
    private double[] range(boolean ofX) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double v = ofX ? series.getX(i) : series.getY(i);
                if (Double.isNaN(v) || Double.isInfinite(v)) continue;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        return min > max ? new double[] {0, 1} : new double[] {min, max};
    }

    private static float px(double v, double[] x, Rect area) {
        return (float) (area.left + (v - x[0]) / (x[1] - x[0]) * area.width());
    }

    private static float py(double v, double[] y, Rect area) {
        return (float) (area.bottom - (v - y[0]) / (y[1] - y[0]) * area.height());
    }
}
