/*
 * Generates chart JSON for patch charts with its own setup and layout.
 * initialiseZohoChartJSONGenerator must run first: it fills the inherited chart name, XML file
 * name, graph type, parameter map and data producer, and takes the default properties from
 * PatchChartPropertiesImpl; constructChartData then reads all of these. For one chart name,
 * constructChartData adds only a tooltip width. For the others it asks the producer for axis label
 * keys, translates them, and assembles canvas, series, metadata, axes, bar and pie plot options
 * and a legend, which constructLegendJSON disables.
 */
package com.adventnet.sym.webclient.graphs.data;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;
import com.me.devicemanagement.framework.webclient.zohoCharts.ZohoChartJSONGeneratorImpl;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PatchChartJSONGeneratorImpl extends ZohoChartJSONGeneratorImpl{
	 private static Logger logger = Logger.getLogger(PatchChartJSONGeneratorImpl.class.getName());
	 
   /**
    * Reads chart settings from chartProps; on any failure the error is logged, the fields assigned
    * before it stay set, and the rest keep their previous values.
    */
   @Override
   public void initialiseZohoChartJSONGenerator(Properties chartProps) {
             logger.log(Level.FINE, "In ZohoChartJSONGeneratorImpl-initialiseZohoChartJSONGenerator");
             try {
                       String chartName = (String) chartProps.get("chartName");
                       String xmlFileName = (String) chartProps.get("xmlFileName");
                       String generatorClass = (String) chartProps.get("generatorClass");
                       String chartType = (String) chartProps.get("graphType");
                       String params = (String) chartProps.get("params");
                       this.chartName = chartName;
                       this.xmlFileName = xmlFileName;
                       this.generatorClass = generatorClass;
                       this.parameterMap = new HashMap();
                       this.colourArray = new JSONArray();
                       if (chartType == null) {
                                 chartType = "bar";
                       }
                       this.graphType = chartType;
                       // generatorClass must name a GraphDataProducer with a no-argument
                       // constructor; a null or unknown name throws, which skips the params and
                       // default properties below.
                       this.graphDataProducer = ((GraphDataProducer) Class.forName(generatorClass).newInstance());
                       if ((params != null) && (!params.equalsIgnoreCase(""))) {
                                 // params has the form key=value;key=value. The -1 limit keeps
                                 // empty values, so a=;b=1 stores a as an empty string and b as 1.
                                 // A piece without = yields one element and throws, and a=b=c
                                 // stores only b for a.
                                 String[] parameterArray = params.split(";");
                                 for (String parameter : parameterArray) {
                                           String[] pair = parameter.split("=", -1);
                                           this.parameterMap.put(pair[0], pair[1]);
                                 }
                       }
                       // Default chart properties are set last, so any earlier failure leaves
                       // zohoChartProps as it was before this call, and constructChartData reads
                       // it.
                       PatchChartPropertiesImpl chartPropObj = new PatchChartPropertiesImpl();
                       this.zohoChartProps = chartPropObj.getDefaultChartProperties();
             } catch (Exception ex) {
                       logger.log(Level.SEVERE, "Exception in ZohoChartJSONGeneratorImpl-initialiseZohoChartJSONGenerator",
                                           ex);
             }
             logger.log(Level.FINE, "End of ZohoChartJSONGeneratorImpl-initialiseZohoChartJSONGenerator");
   }

   /**
    * Builds on the base chart data; exceptions are printed to standard error, and the partly built
    * object is returned.
    */
   public JSONObject constructChartData() {
             JSONObject chartData = super.constructChartData();
             try {
                       // For this one chart name only a tooltip limited to 90% width is added;
                       // none of the axis, plot or legend settings below are applied.
                       if (this.chartName.equalsIgnoreCase("vulnerable_computers_dpo")) {
                                 chartData = super.constructChartData();
                                 JSONObject toolTip = new JSONObject();
                                 toolTip.put("maxWidth", "90%");
                                 chartData.put("tooltip", toolTip);
                       } else {
                                 // XML_NAME is added to the parameter map before the producer is
                                 // asked for chart properties, so getChartProps can read it; the
                                 // xaxislabel and yaxislabel values it returns are message keys
                                 // resolved through I18N.
                                 this.parameterMap.put("XML_NAME", this.xmlFileName);
                                 HashMap<String, String> chartProps = this.graphDataProducer.getChartProps(this.chartName,
                                                     this.parameterMap);
                                 String xAxisLabelName = I18N.getMsg(chartProps.get("xaxislabel"), new Object[0]);
                                 String yAxisLabelName = I18N.getMsg(chartProps.get("yaxislabel"), new Object[0]);
                                 // These overwrite any canvas, seriesdata and metadata keys the
                                 // base data already held.
                                 chartData.put("canvas", constructCanvasData());
                                 chartData.put("seriesdata", constructSeriesData());
                                 chartData.put("metadata", constructMetaData(xAxisLabelName, yAxisLabelName));
                                 JSONObject chartObj = new JSONObject();
                                 JSONObject axesObj = new JSONObject();
                                 JSONObject eventObj = new JSONObject();
                                 JSONObject xAxesObj = new JSONObject();
                                 JSONObject tickLabel = new JSONObject();
                                 JSONObject yAxesObj = new JSONObject();
                                 JSONObject xAxisLabel = new JSONObject();
                                 JSONObject yAxisLabel = new JSONObject();
                                 JSONArray yAxesArr = new JSONArray();
                                 JSONObject pieInnerLabelObj = new JSONObject();
                                 JSONObject dataLabelObj = new JSONObject();
                                 JSONObject pieObj = new JSONObject();
                                 JSONObject barObj = new JSONObject();
                                 JSONObject plotOptionObj = new JSONObject();
                                 JSONObject plotObj = new JSONObject();
                                 JSONObject yGridObj = new JSONObject();

                                 xAxisLabel.put("text", xAxisLabelName);
                                 xAxisLabel.put("fontSize", this.zohoChartProps.get("xAxisLabelFontSize"));
                                 xAxisLabel.put("marginTop", this.zohoChartProps.get("xAxisLabelMarginTop"));
                                 // Click and double-click on x-axis tick labels take the same
                                 // handler from xAxisLabelClick.
                                 eventObj.put("click", this.zohoChartProps.get("xAxisLabelClick"));
                                 eventObj.put("doubleclick", this.zohoChartProps.get("xAxisLabelClick"));

                                 yAxisLabel.put("text", yAxisLabelName);
                                 yAxisLabel.put("fontSize", this.zohoChartProps.get("yAxisLabelFontSize"));
                                 yAxisLabel.put("marginRight", this.zohoChartProps.get("yAxisLabelMarginRight"));

                                 xAxesObj.put("label", xAxisLabel);
                                 tickLabel.put("rotation", this.zohoChartProps.get("xAxisRotation"));
                                 tickLabel.put("fontSize", this.zohoChartProps.get("TickLabelFontSize"));
                                 tickLabel.put("events", eventObj);
                                 xAxesObj.put("ticklabel", tickLabel);

                                 yAxesObj.put("label", yAxisLabel);

                                 yGridObj.put("color", this.zohoChartProps.get("yAxesGridColor"));
                                 yGridObj.put("strokeWidth", this.zohoChartProps.get("yAxesGridStrokeWidth"));
                                 yAxesObj.put("grid", yGridObj);

                                 // Fresh objects are needed here: tickLabel and eventObj are
                                 // already stored in the x-axis, so reusing them would put the
                                 // cursor setting and y-axis events onto the x-axis tick labels.
                                 tickLabel = new JSONObject();
                                 eventObj = new JSONObject();
                                 eventObj.put("cursor", this.zohoChartProps.get("yAxisLabelCursorType"));
                                 tickLabel.put("events", eventObj);
                                 yAxesObj.put("ticklabel", tickLabel);
                                 // The y-axis is stored as a one-element array, while the x-axis
                                 // is a single object.
                                 yAxesArr.add(yAxesObj);
                                 axesObj.put("xaxis", xAxesObj);
                                 axesObj.put("yaxis", yAxesArr);
                                 chartObj.put("axes", axesObj);

                                 pieInnerLabelObj.put("show", this.zohoChartProps.get("plotPieInnerLableShow"));
                                 pieInnerLabelObj.put("showAs", this.zohoChartProps.get("plotPieInnerLableShowAs"));
                                 dataLabelObj.put("type", this.zohoChartProps.get("plotPieDataLableType"));
                                 dataLabelObj.put("innerLabel", pieInnerLabelObj);
                                 dataLabelObj.put("showAs", this.zohoChartProps.get("plotPieDataLableShowAs"));

                                 pieObj.put("datalabels", dataLabelObj);
                                 pieObj.put("maxRadius", this.zohoChartProps.get("plotPieMaxRadius"));
                                 pieObj.put("innerRadius", this.zohoChartProps.get("PlotPieInnerRadius"));

                                 barObj.put("maxBandWidth", this.zohoChartProps.get("PlotMaxBandwidth"));

                                 plotOptionObj.put("bar", barObj);
                                 plotOptionObj.put("pie", pieObj);
                                 plotObj.put("plotoptions", plotOptionObj);
                                 chartObj.put("plot", plotObj);
                                 chartData.put("chart", chartObj);
                                 // constructLegendJSON is overridden below, so the legend here
                                 // comes back with enabled set to false.
                                 chartData.put("legend", constructLegendJSON(this.chartName));
                                 // The chart is read back out of chartData to reach the same
                                 // dataLabelObj built above; the showAs and type set here replace
                                 // the values taken from plotPieDataLableShowAs and
                                 // plotPieDataLableType.
                                 JSONObject chart = (JSONObject) chartData.get("chart");
                                 JSONObject plot = (JSONObject) chart.get("plot");
                                 JSONObject plotOptions  = (JSONObject) plot.get("plotoptions");
                                 JSONObject pie = (JSONObject) plotOptions.get("pie");
                                 JSONObject dataLabels = (JSONObject) pie.get("datalabels");
                                 dataLabels.put("showAs","x");
                                 dataLabels.put("type","circular");
                                 
                       }
             }
             catch (Exception e) {
                       e.printStackTrace();
             }
             
      return chartData;
   }
   
   /**
    * Starts from the base legend JSON for the chart and only sets enabled to false.
    */
   public JSONObject constructLegendJSON(String chartName) {
             JSONObject legendJSON = super.constructLegendJSON(chartName);
             legendJSON.put("enabled", Boolean.valueOf(false));
             return legendJSON;
   }
}
