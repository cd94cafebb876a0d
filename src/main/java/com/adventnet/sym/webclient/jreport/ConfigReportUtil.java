package com.adventnet.sym.webclient.jreport;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the constants for schedule days, months and task types, and the helpers
 * that collect configuration details for a collection and format time values.
 */
public class ConfigReportUtil {
    /**
     * Builds a map from each configuration's label to its list of parameter name/value tables.
     * Labels are the keys, so a later configuration with the same label replaces an earlier one
     * unless its ID is one of the merged IDs below.
     */
    public static Hashtable getCollectionDetails(Long collectionID, HttpServletRequest request) throws SyMException {
        List configDOs = new ArrayList();
        List masterList = new ArrayList();
        Hashtable masterHash = new Hashtable();
        try {
            configDOs = ConfigUtil.getConfigurations(collectionID);
            for (int i = 0; i < configDOs.size(); i++) {
                Row configDataRow = null;
                DataObject configDO = (DataObject) configDOs.get(i);
                configDataRow = configDO.getFirstRow("ConfigData");
                Integer configID = (Integer) configDataRow.get("CONFIG_ID");
                Properties prop = ConfigUtil.getConfigurationParams(configID);
                String configName = (String) prop.get("LABEL");
                int configId = configID.intValue();
                List childList = getConfigDetails(configId, configDO, request);
                // these configurations share one label, so their details are merged under it
                if (configId == 411 ||configId == 408 || configId == 409 || configId == 413){
                    // Merge only with what an earlier configuration already stored under this
                    // label; for the first one of the label nothing is stored yet and the list
                    // stays as is.
                    masterList = (List) masterHash.get(configName);
                    if(masterList != null){
                        // The earlier entries are appended after the current configuration's own
                        // details, so in the merged list the later configuration comes first.
                        childList.addAll(masterList);
                    }
                }
                masterHash.put(configName, childList);
            }
            return masterHash;
        } catch (DataAccessException dae) {
            out.log(Level.WARNING, "Exception in getCollectionDetails:", dae);
            throw new SyMException(1001, "Exception in getCollectionDetails", dae);
        } catch (SyMException ex) {
            out.log(Level.WARNING, "Exception in getCollectionDetails:", ex);
            throw new SyMException(1001, "Exception in getCollectionDetails", ex);
        }
    }
    
    /**
     * Like getCollectionDetails, but every configuration keeps its own entry: the loop index is
     * appended to the label, giving keys such as "label_0", "label_1", so equal labels never
     * overwrite each other.
     */
    public static Hashtable getPatchCollectionDetails(Long collectionID, HttpServletRequest request) throws SyMException {
        List configDOs = new ArrayList();
        List masterList = new ArrayList();
        Hashtable masterHash = new Hashtable();
        try {
            configDOs = ConfigUtil.getConfigurations(collectionID);
            for (int i = 0; i < configDOs.size(); i++) {
                Row configDataRow = null;
                DataObject configDO = (DataObject) configDOs.get(i);
                configDataRow = configDO.getFirstRow("ConfigData");
                Integer configID = (Integer) configDataRow.get("CONFIG_ID");
                Properties prop = ConfigUtil.getConfigurationParams(configID);
                String configName = (String) prop.get("LABEL");
                int configId = configID.intValue();
                List childList = getConfigDetails(configId, configDO, request);
                masterHash.put(configName+"_"+i, childList);
            }
            return masterHash;
        }  catch (DataAccessException dae) {
            // The log and error texts name getCollectionDetails here too, so a failure reads the
            // same from either method.
            out.log(Level.WARNING, "Exception in getCollectionDetails:", dae);
            throw new SyMException(1001, "Exception in getCollectionDetails", dae);
        } catch (SyMException ex) {
            out.log(Level.WARNING, "Exception in getCollectionDetails:", ex);
            throw new SyMException(1001, "Exception in getCollectionDetails", ex);
        }
    }
    
    /**
     * Each parameter becomes one table with the keys PARAMETER_NAME and PARAMETER_VALUE, appended
     * in call order.
     */
    private static void putHashInList(List childList, String paramName, String paramValue) {
        Hashtable hash = new Hashtable();
        hash.put("PARAMETER_NAME", paramName);
        hash.put("PARAMETER_VALUE", paramValue);
        childList.add(hash);
    }
    
    /**
     * Formats a count of minutes in the largest whole unit: days if divisible by 1440, else hours
     * if divisible by 60, else minutes. Examples: 2880 gives "2" and the days text, 180 gives "3"
     * and the hours text, 90 gives "90" and the minutes text. Zero is divisible by 1440, so it is
     * shown as 0 days. Number and unit are separated by a tab.
     */
    private static String findValue(long value) throws Exception {
        String return_str = "";
        long rem = value % 1440;
        long quo = value / 1440;
        if (rem == 0) {
            return_str = quo + "\t" + I18N.getMsg("dc.conf.outlook.days");
        } else {
            rem = value % 60;
            quo = value / 60;
            if (rem == 0) {
                return_str = quo + "\t" + I18N.getMsg("dc.conf.schdule.hours");
            } else {
                return_str = value + "\t" + I18N.getMsg("dc.conf.outlook.mins");
            }
        }
        return return_str;
    }
     public static final int ONCE = 0;
    public static final int DAILY = 1;
    public static final int WEEKLY = 2;
    public static final int MONTHLYDATE = 3;
    public static final int MONTHLYDAYOFWEEK = 4;
    public static final int ONIDLE = 5;
    public static final int ATSYSTEMSTART = 6;
    public static final int ATLOGON = 7;
    //TASKTYPES
    public static final int CREATETASK = 1;
    public static final int MODIFYTASK = 2;
    public static final int DELETETASK = 3;
    //DAYS
    public static final int SUN = 1;
    public static final int MON = 2;
    public static final int TUE = 4;
    public static final int WED = 8;
    public static final int THU = 16;
    public static final int FRI = 32;
    public static final int SAT = 64;
    /**
     * DAYS, DISPLAYDAYS and DISPLAYDAYS_I18N share one index order, starting at Sunday, and must
     * be kept aligned.
     */
    public static final int DAYS[] = {SUN, MON, TUE, WED, THU, FRI, SAT};
    public static final String DISPLAYDAYS[] = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    public static final String [] DISPLAYDAYS_I18N = {"dc.common.SUNDAY","dc.common.MONDAY","dc.common.TUESDAY","dc.common.WEDNESDAY","dc.common.THURSDAY","dc.common.FRIDAY","dc.common.SATURDAY"};
     // MONTHS
    public static final int JAN = 1;
    public static final int FEB = 2;
    public static final int MAR = 4;
    public static final int APR = 8;
    public static final int MAY = 16;
    public static final int JUN = 32;
    public static final int JUL = 64;
    public static final int AUG = 128;
    public static final int SEP = 256;
    public static final int OCT = 512;
    public static final int NOV = 1024;
    public static final int DEC = 2048;
    public static final int MONTHS[] = {JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC};
    public static final String DISPLAYMONTHS[] = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    public static final String [] DISPLAYMONTHS_I18N = {"dc.common.JANUARY","desktopcentral.common.February","dc.common.MARCH","dc.common.month.APRIL","dc.common.MAY","dc.common.JUNE","dc.common.JULY","dc.common.month.AUGUST","dc.common.SEPTEMBER","dc.common.OCTOBER","dc.common.NOVEMBER","dc.common.DECEMBER"};
    
    static String className = ConfigReportUtil.class.getName();
    static Logger out = Logger.getLogger(className);
    
}
