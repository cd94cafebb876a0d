/*
 * Builds chart JSON for a disk-usage chart. The base chart data gets a notes block whose HTML line
 * shows used and free space in GB, and the y-axis number format gets a percent suffix. The notes
 * read resourceID and logicalDrive from the inherited parameterMap and fetch drive sizes through
 * InvFileScanUtil.
 */
package com.adventnet.sym.webclient.graphs.data;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.inventory.InvFileScanUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.zohoCharts.ZohoChartJSONGeneratorImpl;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class InvChartJSONGeneratorImpl extends ZohoChartJSONGeneratorImpl {

    private static Logger logger = Logger.getLogger("InvFileScanLog");

    public JSONObject constructChartData() {
        JSONObject chartData = super.constructChartData();
        JSONObject notesJSON = getNotesJSONObject();
        chartData.put("notes", notesJSON);
        return chartData;
    }

    /**
     * Relies on the base metadata holding a columns array whose second entry has numeric and
     * format objects; if any level is missing, the cast or lookup throws out of this method.
     */
    public JSONObject constructMetaData(String xAxisLabel, String yAxisLabel) {
        JSONObject metaData = super.constructMetaData(xAxisLabel, yAxisLabel);
        JSONArray columns = (JSONArray) metaData.get("columns");
        JSONObject yaxisColumn = (JSONObject) columns.get(1);
        JSONObject yaxisDataType = (JSONObject) yaxisColumn.get("numeric");
        JSONObject yaxisDataFormat = (JSONObject) yaxisDataType.get("format");
        yaxisDataFormat.put("suffix", "%");
        return metaData;
    }

    public JSONObject getNotesJSONObject() {
        JSONObject notesJSON = new JSONObject();
        // Parsed outside the try, so a missing or non-numeric resourceID throws to the caller
        // instead of being logged.
        Long resourceID = Long.parseLong(parameterMap.get("resourceID"));
        String logicalDrive = parameterMap.get("logicalDrive");
        Hashtable<String, Long> diskInfo;
        Float usedSpaceInGB;
        Float freeSpaceInGB;
        JSONArray chartValArr;
        JSONObject chartValue;

        try {
            // The value ALL, in any case, selects the all-drives info, and any other value is
            // passed as a drive name. A null logicalDrive throws here and is caught, which yields
            // an empty notes object.
            if (logicalDrive.equalsIgnoreCase("ALL")) {
                diskInfo = InvFileScanUtil.getInstance().getAllDriveInfo(resourceID);
            } else {
                diskInfo = InvFileScanUtil.getInstance().getLogicalDriveInfo(resourceID, logicalDrive);
            }

            // Rounds to two decimals: 12.3456 GB becomes 1234.56, rounds to 1235, then 12.35.
            usedSpaceInGB = Math.round(InvFileScanUtil.getInstance().convertBytesToGB(diskInfo.get("usedSpace")) * 100f) / 100f;
            freeSpaceInGB = Math.round(InvFileScanUtil.getInstance().convertBytesToGB(diskInfo.get("freeSpace")) * 100f) / 100f;
            chartValArr = new JSONArray();
            chartValue = new JSONObject();
            JSONArray blockValArr = new JSONArray();
            JSONObject blockValue = new JSONObject();

            // These entries take the values stored in zohoChartProps under the Notes keys
            // unchanged.
            chartValue.put("x", zohoChartProps.get("NotesXPosFn"));
            chartValue.put("y", zohoChartProps.get("NotesYPosFn"));
            chartValue.put("type", zohoChartProps.get("NotesType"));
            chartValue.put("htmlEl", zohoChartProps.get("NotesHTMLFn"));
            chartValArr.add(chartValue);

            notesJSON.put("enabled", zohoChartProps.get("NotesEnabled"));
            notesJSON.put("chartValues", chartValArr);

            blockValue.put("type", zohoChartProps.get("NotesType"));
            blockValue.put("htmlEl", I18N.getMsg("desktopcentral.inventory.computerDetails.hardware.USED", new Object[0]) + " "
                    + I18N.getMsg("dc.common.SPACE", new Object[0]) + ": <b>" + usedSpaceInGB + " "
                    + I18N.getMsg("dc.common.GB", new Object[0]) + "</b> | "
                    + I18N.getMsg("dc.inv.common.Free", new Object[0]) + " "
                    + I18N.getMsg("dc.common.SPACE", new Object[0]) + ": <b>" + freeSpaceInGB + " "
                    + I18N.getMsg("dc.common.GB", new Object[0]) + "</b>");
            // The id is fixed, so every notes block built here carries the same id.
            blockValue.put("fontSize", 13);
            blockValue.put("hAlign", "center");
            blockValue.put("vAlign", "top");
            blockValue.put("id", "test");
            blockValArr.add(blockValue);

            notesJSON.put("blockValues", blockValArr);
        } catch (SyMException e) {
            logger.log(Level.SEVERE, "Exception occurred while fectching Notes JSON object", e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while fectching Notes JSON object", e);
        }

        return notesJSON;
    }
}
