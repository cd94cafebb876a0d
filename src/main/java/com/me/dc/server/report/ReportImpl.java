package com.me.dc.server.report;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.adventnet.sym.webclient.reports.ReportAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Supplies dynamic values for report criteria that static criteria cannot express.
 */
public class ReportImpl implements
        ReportAPI {

    public ReportImpl() {

    }

    @Override
    public DataObject fetchDynamicColumnDetails(String tableName,
            String columnName, String searchChar) {

        // No dynamic column details are supplied; callers get null.
        return null;
    }

    /**
     * Replaces the $NO_OF_DAYS macro with the date from which data is available.
     * For MSP, only the part before the first dot is kept.
     * @param columnValue - The actual macro present in the report props.
     * @return String - The new macro value, which gets replace in the actual query
     */
    @Override
    public Object updateDynamicValues(String columnValue) {
        // MSP is read before the macro check, so it is evaluated even when no macro is present.
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (columnValue != null) {
            String replaceMacro = "$NO_OF_DAYS";
            // Only the first occurrence of the macro is replaced; later ones stay in the value.
            if (columnValue.indexOf(replaceMacro) != -1) {
                try {
                    if(!isMSP)
                    {
                        Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
                        UserLogonUtil logonUtil= UserLogonUtil.getInstance();
                        long time = logonUtil.getDataAvailableFromTime(customerID);
                        Date dt=new Date(time);
                        String date_Format = "MMM dd,yyyy hh:mm:ss a";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(date_Format);
                        String date = dateFormat.format(dt);
                        // Rebuilds the string around the macro, e.g. "x>$NO_OF_DAYS" becomes "x>"
                        // followed by the formatted date.
                        int index = columnValue.indexOf(replaceMacro);
                        String substr = columnValue.substring(0,index);
                        String remainingStr = columnValue.substring(index+replaceMacro.length());
                        columnValue = substr+date+remainingStr;
                    }
                    else {
                        // Drops everything from the first dot on, whether or not the dot comes
                        // before or after the macro; a value with no dot stays unchanged.
                        columnValue = columnValue.split("\\.")[0];
                    }
                }
                catch (Exception e)
                {
                    // On failure the original value is returned, with the macro still in it.
                    e.printStackTrace();
                }
            }
        }
        return columnValue;
    }
    @Override
    public Boolean isOldMSSQL() {
        return false;
    }

}
