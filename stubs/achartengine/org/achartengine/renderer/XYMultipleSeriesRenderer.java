/*
 * Stand-in for AChartEngine (not served by any registry): the look of a whole chart. It keeps
 * what the app sets; GraphicalView reads it when it draws.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the settings GraphicalView reads. The setters for axis-title, chart-title and legend text
 * sizes, the legend, the x label count and alignment, zoom buttons, zoom, pan and the selectable
 * buffer have empty bodies, so those settings are dropped; AChartEngine stores and applies them.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private final Map<Double, String> yTextLabels = new TreeMap<>();
    private int[] margins = {20, 30, 10, 20};
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.TRANSPARENT;
    private int axesColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private boolean showGridX;
    private boolean showCustomTextGrid;
    private float labelsTextSize = 10;
    private float xLabelsPadding;
    private float yLabelsPadding;
    private float yLabelsVerticalPadding;
    private float xLabelsAngle;
    private Paint.Align yAxisAlign = Paint.Align.LEFT;
    private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private float pointSize = 3;
    private int yLabels = 5;
    private Typeface textTypeface;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public Map<Double, String> getYTextLabels() {
        return yTextLabels;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    /** top, left, bottom, right */
    public int[] getMargins() {
        return margins;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setLabelsColor(int color) {
        xLabelsColor = color;
        yLabelsColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    /**
     * The scale argument is ignored, so one colour serves every y label; AChartEngine keeps a
     * colour for each scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    public boolean isShowGridX() {
        return showGridX;
    }

    public void setShowCustomTextGrid(boolean show) {
        showCustomTextGrid = show;
    }

    public boolean isShowCustomTextGrid() {
        return showCustomTextGrid;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setLegendTextSize(float size) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setXLabels(int count) {
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    /** How many evenly spaced numeric y labels to draw besides the text labels (0: none). */
    public int getYLabels() {
        return yLabels;
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setXLabelsPadding(float padding) {
        xLabelsPadding = padding;
    }

    public float getXLabelsPadding() {
        return xLabelsPadding;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public float getYLabelsPadding() {
        return yLabelsPadding;
    }

    public void setYLabelsVerticalPadding(float padding) {
        yLabelsVerticalPadding = padding;
    }

    public float getYLabelsVerticalPadding() {
        return yLabelsVerticalPadding;
    }

    public void setXLabelsAngle(float angle) {
        xLabelsAngle = angle;
    }

    public float getXLabelsAngle() {
        return xLabelsAngle;
    }

    /**
     * The scale argument is ignored, so the one alignment applies to the whole chart; AChartEngine
     * keeps it for each scale.
     */
    public void setYAxisAlign(Paint.Align align, int scale) {
        yAxisAlign = align;
    }

    public Paint.Align getYAxisAlign() {
        return yAxisAlign;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setTextTypeface(Typeface typeface) {
        textTypeface = typeface;
    }

    public Typeface getTextTypeface() {
        return textTypeface;
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setSelectableBuffer(int buffer) {
    }
}
