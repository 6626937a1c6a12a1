/*
 * Stand-in for AChartEngine (not served by any registry): the point shapes the app asks for.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
