/*
 * Refreshes the stored printer list of one resource from a reply object that holds isSuccess and
 * responseMessage, then builds a status object with HEADER, UpdateTime and ErrMsg for the caller.
 * On success, all CurrentPrintersList rows for the resource are deleted first. When the response
 * code is "7300", one row is then added for each entry in responseData.printers. Each JSON key is
 * used directly as a column name. Any exception is logged and makes the method return null.
 */
package com.adventnet.sym.webclient.tools.printers;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintersProcessor {
 protected static Logger smLogger = Logger.getLogger("SystemManagerLogger");

 public static JSONObject printersPopulator(JSONObject json, Long resourceid) {
    JSONObject jsonObj = null;
    try {
            // responseMessage is read before isSuccess is checked, so a reply without it throws
            // and returns null even on failure.
            JSONObject resmsg = json.getJSONObject("responseMessage");
            if(json.getString("isSuccess").equals("1"))
            {
                Persistence pers = (Persistence)BeanUtil.lookup("Persistence");
                Criteria c = new Criteria(new Column("CurrentPrintersList", "RESOURCE_ID"), resourceid, QueryConstants.EQUAL);
                // The delete comes before the response-code check, so a success with any code
                // other than "7300" leaves the resource with no printer rows.
                pers.delete(c);
                if(resmsg.get("responseCode").toString().equals("7300"))
                {
                    JSONObject printersObj = resmsg.getJSONObject("responseData");
                    JSONArray jarr = printersObj.getJSONArray("printers");
                    smLogger.info("Printer data population started");
                    for(int i = 0;i<jarr.length();i++ ){
                        JSONObject jobj = jarr.getJSONObject(i);
                        Row row = new Row("CurrentPrintersList");
                        row.set("RESOURCE_ID", resourceid);
                        // Every key of the printer object becomes a column on the row, so the keys
                        // must match CurrentPrintersList column names or the add fails.
                        String[] elementNames = JSONObject.getNames(jobj);
                        for(String elementName : elementNames){
                        if(jobj.get(elementName)!=null)
                        {
                            // Empty strings are stored as "--", and other values as their toString
                            // text.
                            row.set(elementName, (jobj.get(elementName).toString().equals(""))?"--":jobj.get(elementName).toString());
                        }
                        else{
                            row.set(elementName, "--"); }
                        }
                     // Each printer is added in its own DataObject. If one add throws, the rows
                     // already added stay, the old rows are gone, and the method returns null.
                     DataObject dobj = new WritableDataObject();
                     dobj.addRow(row);
                     pers.add(dobj);
                    }
                }
               smLogger.info("Printer data population  Ended");
                // The current time in milliseconds serves as the message id of the header.
                String msgId = String.valueOf(System.currentTimeMillis());
                jsonObj = new JSONObject();
                jsonObj.put("HEADER",LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,7,"printers"));
                jsonObj.put("UpdateTime",SyMUtil.getCurrentTimeWithDate());
                jsonObj.put("ErrMsg",LiveConnectUtil.getInstance().getMessageSettings("System Manager","/images/success.gif","Success"));
            }
           else {
                String msgId = String.valueOf(System.currentTimeMillis());
                jsonObj = new JSONObject();
                jsonObj.put("HEADER",LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,7,"printers"));
                jsonObj.put("UpdateTime",SyMUtil.getCurrentTimeWithDate());
                // This is the same reply as the success branch except that the message text is
                // "Failure".
                jsonObj.put("ErrMsg",LiveConnectUtil.getInstance().getMessageSettings("System Manager","/images/success.gif","Failure"));
            }
     }
    catch(Exception e )
    {
       smLogger.info("Exception on printer data population"+e);
    }
    // This is null when any step above threw.
    return jsonObj;
 }
}
