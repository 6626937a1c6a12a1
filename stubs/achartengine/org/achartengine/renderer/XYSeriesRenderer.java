/*
 * Stand-in for AChartEngine (not served by any registry): how one series is drawn.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Point style and the legend flag are stored but never read; AChartEngine draws the chosen shape
 * and honours the flag.
 */
public class XYSeriesRenderer {
    private int color = 0xff0000ff;
    private float lineWidth = 1;
    private PointStyle pointStyle = PointStyle.CIRCLE;
    private boolean fillPoints;
    private boolean showLegendItem = true;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setShowLegendItem(boolean showLegendItem) {
        this.showLegendItem = showLegendItem;
    }
}
