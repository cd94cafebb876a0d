/*
 * Returns a new map of default chart settings on each call, so a caller can change its map without
 * affecting others. Every value is a string, numbers included, and several keys, such as the click
 * and notes function names, map to empty strings.
 */
package com.adventnet.sym.webclient.graphs.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Default look of the patch charts: axis label fonts and margins, rotation, grid, pie and notes.
 */
public class PatchChartPropertiesImpl
{
    public Map getDefaultChartProperties()
    {
        Map props = new HashMap();
        props.put("xAxisLabelFontSize", "11");
        props.put("xAxisLabelMarginTop", "10");
        props.put("xAxisLabelClick", "");
        props.put("xAxisRotation", "0");
        props.put("yAxisLabelFontSize", "11");
        props.put("yAxisLabelMarginRight", "10");
        props.put("yAxisLabelCursorType", "default");
        props.put("yAxesGridColor", "#e6e6e6");
        props.put("yAxesGridStrokeWidth", "1");
        props.put("TickLabelFontSize", "10");
        props.put("PlotMaxBandwidth", "40");
        // The inner radius is percentage text, unlike the plain numbers used for the other sizes.
        props.put("PlotPieInnerRadius", "60%");
        props.put("plotPieMaxRadius", "90");
        props.put("plotPieDataLableShowAs", "value");
        props.put("plotPieDataLableType", "outer");
        props.put("plotPieInnerLableShow", "true");
        props.put("plotPieInnerLableShowAs", "total");
        props.put("NotesEnabled", "false");
        props.put("NotesType", "text");
        props.put("NotesHTMLFn", "");
        props.put("NotesXPosFn", "");
        props.put("NotesYPosFn", "");
        return props;
    }
}
