/*
 * Converts a report cell value into English text by splitting it on "###" and resolving the first
 * part through DCAPIUtil; if anything throws, a warning is logged and the value held at that point
 * is returned.
 */
package com.adventnet.sym.server.dcapi;

import com.adventnet.sym.server.dcapi.util.DCAPIUtil;
import com.me.devicemanagement.framework.webclient.reports.ReportBIDataValueTransformer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class I18NTypeDataValueTransformer implements ReportBIDataValueTransformer{
    
    private static String className = ReportBIDataValueTransformer.class.getName();
    protected static Logger out = Logger.getLogger(className);

    public Object transformValue(String columnName, Object dataValue) {
        try{
            String[] I18NvalueArray=String.valueOf(dataValue).split("###");
            // Zero parts only arise from separators alone, such as "###"; an empty string splits
            // into one empty part and goes to the lookup.
            if(I18NvalueArray.length==0){
                    dataValue="";
            }else if(I18NvalueArray.length==1 || (I18NvalueArray.length==2 && I18NvalueArray[1].equalsIgnoreCase("NO_I18N"))){
                // One part, or "key###NO_I18N", uses the one-argument lookup and falls back to the
                // raw key when it returns null; three or more parts pass through unchanged.
                dataValue=DCAPIUtil.getInstance().getEnglishString(String.valueOf(I18NvalueArray[0]));
                dataValue = (dataValue == null) ? String.valueOf(I18NvalueArray[0]) : dataValue;
            }else if(I18NvalueArray.length==2){
               dataValue=DCAPIUtil.getInstance().getEnglishString(I18NvalueArray[0],I18NvalueArray[1]);
            }
          }catch(Exception e){
              out.log(Level.WARNING," Exception while getting I18N Value for the column"+columnName,e);
          }
          return dataValue;
    }
    
}
