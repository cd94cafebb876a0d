package com.me.devicemanagement.framework.webclient.graphs.util;

import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Graph helpers: the colour palette of graph entries, and a graph drawn as a PNG image from its
 * data producer (a pie by default, bars for TYPE "bar").
 */
public class GraphUtil {

    private static final Logger LOGGER = Logger.getLogger(GraphUtil.class.getName());
    /**
     * Twelve colours as hex without #; entries after the twelfth reuse them from the start.
     */
    private static final String[] COLORS = {"4E9DE0", "F5A623", "7ED321", "D0021B", "9013FE", "50E3C2",
        "B8E986", "F8E71C", "8B572A", "417505", "BD10E0", "4A4A4A"};
    private static GraphUtil instance;

    public static synchronized GraphUtil getInstance() {
        if (instance == null) {
            instance = new GraphUtil();
        }
        return instance;
    }

    /** The palette colour (hex, no #) for the entry index, repeating after the last. */
    public String getColorFromColorMap(int index) {
        // Wraps the index onto the palette, e.g. index 13 and index -1 both give COLORS[1].
        return COLORS[Math.abs(index) % COLORS.length];
    }

    public ByteArrayOutputStream getGraphImageStream(String graphName, String graphXMLFile, String producerClass, String params) {
        return getGraphImageStream(graphName, graphXMLFile, producerClass, params, new HashMap());
    }

    /**
     * Draws the producer's entries for the graph. params are "key=value" pairs joined by "&"
     * (or ";"); displayProps may give WIDTH, HEIGHT and TYPE. graphXMLFile names the graph's
     * definition and is handed to the producer as XML_NAME.
     */
    public ByteArrayOutputStream getGraphImageStream(String graphName, String graphXMLFile, String producerClass, String params, HashMap displayProps) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            HashMap parameterMap = new HashMap();
            if (params != null) {
                // Either separator is accepted. A pair without '=' or with an empty key is
                // dropped, and a later duplicate key overwrites an earlier one.
                for (String pair : params.split("[&;]")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        parameterMap.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
            // Put after the request pairs, so an XML_NAME in params is always replaced by the
            // graph file.
            parameterMap.put("XML_NAME", graphXMLFile);
            // The producer class must extend GraphDataProducer and have an accessible no-argument
            // constructor; otherwise the failure is logged and the stream stays empty.
            GraphDataProducer producer = (GraphDataProducer) Class.forName(producerClass).getDeclaredConstructor().newInstance();
            LinkedList<GraphEntry> entries = producer.getGraphColumnsWithValues(graphName, parameterMap);
            // The size defaults to 300 by 200 pixels. A WIDTH or HEIGHT that is not a number ends
            // drawing with an empty stream.
            int width = displayProps.get("WIDTH") == null ? 300 : Integer.parseInt(displayProps.get("WIDTH").toString());
            int height = displayProps.get("HEIGHT") == null ? 200 : Integer.parseInt(displayProps.get("HEIGHT").toString());
            JFreeChart chart;
            // String.valueOf turns a missing TYPE into "null", so anything but "bar" draws a pie.
            if ("bar".equalsIgnoreCase(String.valueOf(displayProps.get("TYPE")))) {
                DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                for (GraphEntry entry : entries) {
                    dataset.addValue(entry.getValue(), graphName, entry.getLabel());
                }
                chart = ChartFactory.createBarChart(null, null, null, dataset, PlotOrientation.VERTICAL, false, false, false);
            } else {
                DefaultPieDataset dataset = new DefaultPieDataset();
                for (GraphEntry entry : entries) {
                    // The pie key is the label plus its value, e.g. "Windows (12)", so the legend
                    // shows counts. The loop below uses the same key to colour each slice.
                    dataset.setValue(entry.getLabel() + " (" + entry.getValue() + ")", entry.getValue());
                }
                chart = ChartFactory.createPieChart(null, dataset, true, false, false);
                PiePlot plot = (PiePlot) chart.getPlot();
                for (GraphEntry entry : entries) {
                    plot.setSectionPaint(entry.getLabel() + " (" + entry.getValue() + ")", Color.decode("#" + entry.getColor()));
                }
            }
            chart.setBackgroundPaint(Color.white);
            ChartUtilities.writeChartAsPNG(out, chart, width, height);
        } catch (Exception e) {
            // Any failure is only logged; the caller gets the stream as written so far, possibly
            // empty, and never an exception.
            LOGGER.log(Level.WARNING, "Cannot draw graph " + graphName, e);
        }
        return out;
    }
}
