/*
 * Turns one chart's properties and its data producer into the nested JSON the chart is drawn from.
 * initialiseZohoChartJSONGenerator must run first: it fills the name, type and parameter map, and
 * creates the producer by reflection. constructChartData then asks the producer for axis labels.
 * Through constructSeriesData and constructChartValues it also asks for the entries, adding each
 * entry's colour to colourArray as that entry's value row is built. The same parameter map,
 * including XML_NAME, goes to both producer calls, and subclasses can override any construct
 * method to change one part.
 */
package com.me.devicemanagement.framework.webclient.zohoCharts;

import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Builds the JSON a dashboard chart is drawn from: the chart's values (label, value, link) from
 * its graph data producer, its colours, and the axis metadata. Modules subclass it to add their
 * own handling of empty data and notes.
 */
public class ZohoChartJSONGeneratorImpl {

    private static final Logger LOGGER = Logger.getLogger(ZohoChartJSONGeneratorImpl.class.getName());

    protected String chartName;
    protected String xmlFileName;
    protected String generatorClass;
    /**
     * Kept when the properties give no graphType.
     */
    protected String graphType = "pie";
    protected HashMap<String, String> parameterMap = new HashMap<String, String>();
    /**
     * Filled by constructChartValues with one "#" plus colour per entry, in entry order.
     */
    protected JSONArray colourArray = new JSONArray();
    protected GraphDataProducer graphDataProducer;
    protected Map zohoChartProps = new HashMap();

    /**
     * Takes chartName, xmlFileName, generatorClass (the data producer), graphType (default pie)
     * and params ("a=1;b=2") from the chart's properties.
     */
    public void initialiseZohoChartJSONGenerator(Properties chartProps) {
        try {
            chartName = chartProps.getProperty("chartName");
            xmlFileName = chartProps.getProperty("xmlFileName");
            generatorClass = chartProps.getProperty("generatorClass");
            if (chartProps.getProperty("graphType") != null) {
                graphType = chartProps.getProperty("graphType");
            }
            String params = chartProps.getProperty("params");
            if (params != null) {
                // "a=1;b=2" gives a→1 and b→2. A pair with no "=" or starting with "=" is skipped,
                // and "k=x=y" keeps "x=y" as the value.
                for (String pair : params.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        parameterMap.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
            // Put after the params, so it overrides any XML_NAME given there.
            parameterMap.put("XML_NAME", xmlFileName);
            // The producer needs a public no-argument constructor. If the class is missing or
            // cannot be built, the error is logged and the producer stays null.
            graphDataProducer = (GraphDataProducer) Class.forName(generatorClass).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot set up chart " + chartName, e);
        }
    }

    /** The chart: canvas, series, axis metadata, legend and colours. */
    public JSONObject constructChartData() {
        JSONObject chartData = new JSONObject();
        try {
            // With no producer the axis labels are absent, and constructMetaData falls back to
            // empty column names.
            HashMap<String, String> props = graphDataProducer == null ? new HashMap<String, String>()
                    : graphDataProducer.getChartProps(chartName, parameterMap);
            chartData.put("canvas", constructCanvasData());
            // constructSeriesData fills colourArray through constructChartValues, and that same
            // array object is stored under colors below.
            chartData.put("seriesdata", constructSeriesData());
            chartData.put("metadata", constructMetaData(props.get("xAxisLabel"), props.get("yAxisLabel")));
            chartData.put("legend", constructLegendJSON(chartName));
            chartData.put("chartName", chartName);
            chartData.put("colors", colourArray);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot build chart " + chartName, e);
        }
        return chartData;
    }

    /** The drawing area: white, no border. */
    public JSONObject constructCanvasData() {
        JSONObject canvas = new JSONObject();
        canvas.put("background", "#ffffff");
        canvas.put("border", Boolean.FALSE);
        return canvas;
    }

    /** The series: the chart type and its values. */
    public JSONObject constructSeriesData() {
        JSONObject series = new JSONObject();
        series.put("type", graphType);
        // data holds [label, value, link] rows, and the series is wrapped as {chartdata:
        // [series]}.
        series.put("data", constructChartValues());
        JSONArray chartdata = new JSONArray();
        chartdata.add(series);
        JSONObject seriesdata = new JSONObject();
        seriesdata.put("chartdata", chartdata);
        return seriesdata;
    }

    /** The legend, shown at the right. */
    public JSONObject constructLegendJSON(String chartName) {
        JSONObject legend = new JSONObject();
        legend.put("enabled", Boolean.TRUE);
        legend.put("position", "right");
        return legend;
    }

    /** One [label, value, link] per producer entry; the entries' colours are added in step. */
    public JSONArray constructChartValues() {
        JSONArray values = new JSONArray();
        try {
            // If the producer is null or throws, the error is logged and the rows built so far are
            // returned, so a chart without a producer has no values.
            LinkedList<GraphEntry> entries = graphDataProducer.getGraphColumnsWithValues(chartName, parameterMap);
            if (entries != null) {
                for (GraphEntry entry : entries) {
                    JSONArray data = new JSONArray();
                    data.add(entry.getLabel());
                    data.add(entry.getValue());
                    data.add(entry.getActionLink());
                    values.add(data);
                    // The colour is added in the same loop pass as the row, so colour i goes with
                    // row i.
                    colourArray.add("#" + entry.getColor());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot read values of chart " + chartName, e);
        }
        return values;
    }

    /** The axes: column 0 the ordinal labels, column 1 the numeric values (with a format to fill). */
    public JSONObject constructMetaData(String xAxisLabel, String yAxisLabel) {
        JSONObject metaData = new JSONObject();
        JSONObject axes = new JSONObject();
        JSONArray x = new JSONArray();
        // x lists data index 0, and y holds one group with index 1, matching the two columns
        // described below.
        x.add(0);
        JSONArray y = new JSONArray();
        JSONArray yIndex = new JSONArray();
        yIndex.add(1);
        y.add(yIndex);
        axes.put("x", x);
        axes.put("y", y);
        metaData.put("axes", axes);
        JSONArray columns = new JSONArray();
        JSONObject xColumn = new JSONObject();
        xColumn.put("dataindex", 0);
        // Null labels become "", so columnname is always a string.
        xColumn.put("columnname", xAxisLabel == null ? "" : xAxisLabel);
        xColumn.put("datatype", "ordinal");
        columns.add(xColumn);
        JSONObject yColumn = new JSONObject();
        yColumn.put("dataindex", 1);
        yColumn.put("columnname", yAxisLabel == null ? "" : yAxisLabel);
        yColumn.put("datatype", "numeric");
        JSONObject numeric = new JSONObject();
        numeric.put("format", new JSONObject());
        yColumn.put("numeric", numeric);
        columns.add(yColumn);
        metaData.put("columns", columns);
        return metaData;
    }
}
