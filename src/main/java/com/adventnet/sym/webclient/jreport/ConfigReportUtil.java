/*
 * Turns the stored configurations of one collection into report rows, each row a small table
 * holding a parameter name and its value. Both public entry points fetch the collection's
 * configuration DataObjects from ConfigUtil, take each one's id from its ConfigData row and its
 * label from the configuration parameters, and pass it to getConfigDetails, which fills a list of
 * rows through putHashInList. The two entry points differ only in how they key the resulting
 * Hashtable. The remaining helpers turn stored codes, flags and durations into message keys or
 * localized text for display. Bit-flag constants for days and months work together with isSet.
 */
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
import com.adventnet.sym.start.util.DateTime;

/**
 * Holds the constants for schedule days, months and task types, and the helpers
 * that collect configuration details for a collection and format time values.
 */
public class ConfigReportUtil {
    /**
     * Returns a Hashtable keyed by configuration label whose values are lists of name/value rows.
     * Configurations are handled in the order ConfigUtil.getConfigurations returns them. That
     * order matters, because a later configuration with the same label replaces or extends the
     * earlier entry.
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
                // The label becomes the Hashtable key, and Hashtable rejects a null key, so every
                // configuration must carry a LABEL parameter.
                String configName = (String) prop.get("LABEL");
                int configId = configID.intValue();
                List childList = getConfigDetails(configId, configDO, request);
                // these configurations share one label, so their details are merged under it
                if (configId == 411 ||configId == 408 || configId == 409 || configId == 413){
                    // For the four merged ids, rows already stored under the label are appended
                    // after the current configuration's rows. So when 408 comes first and 409
                    // second, the list holds 409's rows followed by 408's.
                    masterList = (List) masterHash.get(configName);
                    if(masterList != null){
                        childList.addAll(masterList);
                    }
                }
                // For any other id a second configuration with the same label overwrites the
                // first, so only the last one's rows survive.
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
     * Works like getCollectionDetails but never merges or overwrites: each configuration gets its
     * own entry, even when labels repeat.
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
                // The loop index makes each key unique, for example "Label_0" and "Label_1" for
                // two configurations sharing a label. Hashtable iteration does not follow
                // insertion order, so the suffix is the only record of the original position.
                masterHash.put(configName+"_"+i, childList);
            }
            return masterHash;
        }  catch (DataAccessException dae) {
            out.log(Level.WARNING, "Exception in getCollectionDetails:", dae);
            throw new SyMException(1001, "Exception in getCollectionDetails", dae);
        } catch (SyMException ex) {
            out.log(Level.WARNING, "Exception in getCollectionDetails:", ex);
            throw new SyMException(1001, "Exception in getCollectionDetails", ex);
        }
    }
    
    /**
     * Each report row is a separate Hashtable with PARAMETER_NAME and PARAMETER_VALUE keys.
     * Hashtable throws on a null value, so callers must pass a non-null paramValue.
     */
    private static void putHashInList(List childList, String paramName, String paramValue) {
        Hashtable hash = new Hashtable();
        hash.put("PARAMETER_NAME", paramName);
        hash.put("PARAMETER_VALUE", paramValue);
        childList.add(hash);
    }

    /**
     * The configuration's settings for the report, one name/value table per stored value: every
     * column of the configuration's own tables (not ConfigData), leaving out the id columns.
     */
    private static List getConfigDetails(int configId, DataObject configDO, HttpServletRequest request) throws DataAccessException {
        List childList = new ArrayList();
        for (Object table : configDO.getTableNames()) {
            // ConfigData only supplies the id used by the callers, so its columns are not
            // reported.
            if ("ConfigData".equals(table)) {
                continue;
            }
            for (java.util.Iterator rows = configDO.getRows((String) table); rows.hasNext();) {
                Row row = (Row) rows.next();
                for (String column : row.getColumns()) {
                    Object value = row.get(column);
                    // Null columns are skipped, which also keeps putHashInList from receiving a
                    // null value. Any column whose name ends in "_ID" is dropped as well, not just
                    // CONFIG_ID. Rows appear in table-name order, then row order, then column
                    // order as the DataObject returns them.
                    if (value != null && !column.endsWith("_ID")) {
                        putHashInList(childList, column, value.toString());
                    }
                }
            }
        }
        // configId is used only in this log line; the returned list does not depend on it.
        out.log(Level.FINE, "Configuration {0}: {1} settings for the report", new Object[]{configId, childList.size()});
        return childList;
    }
    
    /**
     * Formats a minute count using the largest unit that divides it exactly, with a tab between
     * the number and the localized unit. For 2880, 2880 % 1440 is 0, giving "2\t" plus the days
     * text. For 180, 180 % 1440 is not 0 but 180 % 60 is, giving "3\t" plus the hours text. For
     * 90, neither divides, giving "90\t" plus the minutes text. Zero is divisible by 1440, so it
     * gives "0\t" plus the days text.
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
     /**
      * Schedule types are plain sequential codes to compare with ==, unlike the day and month
      * constants below, which are bit flags.
      */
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
     * Each day is its own bit, so several days fit in one int. For example, MON|WED|FRI is 2+8+32
     * = 42. DAYS, DISPLAYDAYS and DISPLAYDAYS_I18N are parallel by index, so index 3 is WED, "WED"
     * and the Wednesday key.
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
    /**
     * The twelve month bits run from 1 to 2048, so all months together make 4095 and JAN|MAR makes
     * 5. MONTHS, DISPLAYMONTHS and DISPLAYMONTHS_I18N line up by index, the same way as the day
     * arrays.
     */
    public static final int MONTHS[] = {JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC};
    public static final String DISPLAYMONTHS[] = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    public static final String [] DISPLAYMONTHS_I18N = {"dc.common.JANUARY","desktopcentral.common.February","dc.common.MARCH","dc.common.month.APRIL","dc.common.MAY","dc.common.JUNE","dc.common.JULY","dc.common.month.AUGUST","dc.common.SEPTEMBER","dc.common.OCTOBER","dc.common.NOVEMBER","dc.common.DECEMBER"};
    
    static String className = ConfigReportUtil.class.getName();
    /**
     * The logger is named after this class and shared by every static method in it.
     */
    static Logger out = Logger.getLogger(className);

  /**
   * Adds localized yes/no rows for the file/folder option flags. Each flag is shown only for the
   * action codes listed in its condition, and a flag value of 0 means no while any other value
   * means yes. Everything runs inside one try block, so a failure stops the remaining flags but
   * keeps rows already added.
   */
  private static void updateFFConfigMoreOptionParams(Integer ff_ActionExtn,Row fileFolderOptionRow,List childList) {
    try {
      // Each column is read and unboxed before the action check, so a null flag column throws and
      // ends processing even when its row would not have been shown. A null ff_ActionExtn also
      // throws, at the first comparison.
      int option = ((Integer)fileFolderOptionRow.get("INC_SUB_FOLDERS")).intValue();
      if(ff_ActionExtn == 3 || ff_ActionExtn == 4|| ff_ActionExtn == 8 || ff_ActionExtn == 9){
        String value;
        if(option==0){
         value = "dc.common.NO";
        }else{
         value = "dc.common.YES";
        }
        putHashInList(childList,"dc.conf.ffconfig.inc_sub_fold",I18N.getMsg(value, new Object[0]));
      }
      option= ((Integer)fileFolderOptionRow.get("OVERWRITE_READ_ONLY")).intValue();
      if(ff_ActionExtn == 3|| ff_ActionExtn == 4|| ff_ActionExtn == 5|| ff_ActionExtn == 6|| ff_ActionExtn == 7|| ff_ActionExtn == 8|| ff_ActionExtn == 9){
        String value;
        if(option==0){
        value = "dc.common.NO";
        }else{
        value = "dc.common.YES";
        }
        putHashInList(childList,"dc.conf.ffconfig.read_only",I18N.getMsg((value), new Object[0]));
      }
      option= ((Integer)fileFolderOptionRow.get("CONTINUE_ON_ERROR")).intValue();
      if(ff_ActionExtn == 3|| ff_ActionExtn == 4|| ff_ActionExtn == 8|| ff_ActionExtn == 9) {             
          String value;
        if(option==0){               
            value = "dc.common.NO";
        }else{					
            value = "dc.common.YES";
        }												 					
        putHashInList(childList,"dc.conf.ffconfig.cont_on_err",I18N.getMsg(value, new Object[0]));
      }
      option= ((Integer)fileFolderOptionRow.get("OVERWRITE_EXISTING")).intValue();
      if(ff_ActionExtn == 1|| ff_ActionExtn == 2|| ff_ActionExtn == 3|| ff_ActionExtn == 4 || ff_ActionExtn == 5|| ff_ActionExtn == 6) {
        String value;
        if(option==0) {
            value = "dc.common.NO";
        }else{
            value = "dc.common.YES";
        }
        putHashInList(childList,"dc.conf.ffconfig.exist_file",I18N.getMsg(value, new Object[0]));
      }
      option= ((Integer)fileFolderOptionRow.get("INC_HIDDEN")).intValue();
      if(ff_ActionExtn == 3 || ff_ActionExtn == 4|| ff_ActionExtn == 5|| ff_ActionExtn == 6|| ff_ActionExtn == 7|| ff_ActionExtn == 8|| ff_ActionExtn == 9) {
        String value;
        if(option==0){
        value = "dc.common.NO";
        }else{
         value = "dc.common.YES";
        }
        putHashInList(childList,"dc.conf.ffconfig.hid_file",I18N.getMsg(value, new Object[0]));
      }
      option= ((Integer)fileFolderOptionRow.get("INC_SYSTEM")).intValue();
      if(ff_ActionExtn == 3 || ff_ActionExtn == 4|| ff_ActionExtn == 5|| ff_ActionExtn == 6|| ff_ActionExtn == 7|| ff_ActionExtn == 8|| ff_ActionExtn == 9) {
         String value;
        if(option==0) {
         value = "dc.common.NO";
        }else{
         value = "dc.common.YES";
        }
        putHashInList(childList,"dc.conf.file_fol_det.inc_sys_file",I18N.getMsg(value, new Object[0]));
      }
      option= ((Integer)fileFolderOptionRow.get("CREATE_DIR")).intValue();
      if(ff_ActionExtn == 1|| ff_ActionExtn == 2|| ff_ActionExtn == 3|| ff_ActionExtn == 4|| ff_ActionExtn == 10|| ff_ActionExtn == 11) {
          String value;
       if(option==0) {
         value = "dc.common.NO";
        }else{
         value = "dc.common.YES";
        }
        putHashInList(childList,"dc.conf.file_fol_det.cre_dest",I18N.getMsg(value, new Object[0]));
      }
    }
    catch(Exception ex) {
      out.log(Level.WARNING, "Exception in updateFFConfigMoreOptionParams:", ex);
    }
  }
  
  /**
   * For action codes 1 to 6, adds rows for the modified, created and accessed date filters. Each
   * criterion type works the same way: 1, 2 and 3 produce a single before, after or on date, and 4
   * produces a from/to range. Any other type adds nothing.
   */
  private static void updateFFConfigParams(Integer ff_ActionExtn, Row fileFolderOptionRow, List childList) {
    try {
      if(ff_ActionExtn == 1 || ff_ActionExtn ==2 || ff_ActionExtn ==3 ||ff_ActionExtn == 4 || ff_ActionExtn ==5 || ff_ActionExtn ==6 ) {
        int timeOption= ((Integer)fileFolderOptionRow.get("CHANGE_TIME_CRI_TYPE")).intValue();
        if(timeOption ==1 || timeOption ==2 ||timeOption==3) {
          long datetime= ((Long)fileFolderOptionRow.get("FILE_CHANGED_TIME")).longValue();
          // The stored time is multiplied by 1000 before formatting. It is a primitive long, so a
          // null column fails at the unboxing above and is caught below.
          datetime=datetime *1000;
          String date_time=DateTime.longdateToString(datetime, "yyyy-MM-dd hh:mm:ss");
          // The format has a single space, between the date and the time, so element 0 keeps only
          // the yyyy-MM-dd part and the time of day is dropped.
          String[] result =date_time.split(" ");
          if(timeOption ==1) {
          putHashInList(childList,"dc.conf.conf_det.mod_bfore",result[0]);
          }
          else if(timeOption ==2) {
             putHashInList(childList,"dc.conf.conf_det.mod_after",result[0]);
          }
          else if(timeOption ==3) {
            putHashInList(childList,"dc.conf.conf_det.mod_on",result[0]);
          }
        }else if(timeOption ==4) {
          // The range row joins the localized from and to labels with the two dates. A line break
          // separates the two halves inside one PARAMETER_VALUE.
          Long dateStarttime= ((Long)fileFolderOptionRow.get("FILE_CHANGED_START_TIME")).longValue();
          dateStarttime=dateStarttime *1000;
          String date_time=DateTime.longdateToString(dateStarttime, "yyyy-MM-dd hh:mm:ss");
          String[] result =date_time.split(" ");
          long dateEndtime= ((Long)fileFolderOptionRow.get("FILE_CHANGED_END_TIME")).longValue();
          dateEndtime=dateEndtime *1000;
          String date_time1=DateTime.longdateToString(dateEndtime, "yyyy-MM-dd hh:mm:ss");
          String[] result1 =date_time1.split(" ");
          putHashInList(childList,"dc.conf.conf_det.mod_btw",I18N.getMsg("dc.common.FROM", new Object[0])+" : "+result[0]+",\n"+I18N.getMsg("dc.common.TO", new Object[0])+" : "+result1[0]);
        }
        // The three criteria are independent: a failure in the modified-time block skips the
        // created and accessed blocks too, because they share the enclosing try.
        int creatOption= ((Integer)fileFolderOptionRow.get("CREATE_TIME_CRI_TYPE")).intValue();
        if(creatOption ==1 ||creatOption ==2 ||creatOption==3) {
          long datetime= ((Long)fileFolderOptionRow.get("FILE_CREATED_TIME")).longValue();
          datetime=datetime *1000;
          String date_time=DateTime.longdateToString(datetime, "yyyy-MM-dd hh:mm:ss");
          String[] result =date_time.split(" ");
          if(creatOption ==1) {
          putHashInList(childList,"dc.conf.file_fol_det.created_bfor",result[0]);
          }
          else if(creatOption ==2) {
            putHashInList(childList,"dc.conf.file_fol_det.created_after",result[0]);
          }
          else if(creatOption ==3) {
            putHashInList(childList,"dc.common.CREATED_ON",result[0]);
          }
        } else if(creatOption ==4) {
          Long dateStarttime= ((Long)fileFolderOptionRow.get("FILE_CREATED_START_TIME")).longValue();
          dateStarttime=dateStarttime *1000;
          String date_time=DateTime.longdateToString(dateStarttime, "yyyy-MM-dd hh:mm:ss");
          String[] result =date_time.split(" ");
          long dateEndtime= ((Long)fileFolderOptionRow.get("FILE_CREATED_END_TIME")).longValue();
          dateEndtime=dateEndtime *1000;
          String date_time1=DateTime.longdateToString(dateEndtime, "yyyy-MM-dd hh:mm:ss");
          String[] result1 =date_time1.split(" ");
          putHashInList(childList,"dc.conf.file_fol_det.created_btween",I18N.getMsg("dc.common.FROM", new Object[0])+" : "+result[0]+",\n"+I18N.getMsg("dc.common.TO", new Object[0])+" : "+result1[0]);
        }
        int accessOption= ((Integer)fileFolderOptionRow.get("ACCESS_TIME_CRI_TYPE")).intValue();
        if(accessOption ==1 ||accessOption ==2 ||accessOption ==3) {
          long datetime= ((Long)fileFolderOptionRow.get("FILE_ACCESS_TIME")).longValue();
          datetime=datetime *1000;
          String date_time=DateTime.longdateToString(datetime, "yyyy-MM-dd hh:mm:ss");
          String[] result =date_time.split(" ");
          if(accessOption ==1) {
          putHashInList(childList,"dc.conf.file_fol_det.acces_bfor",result[0]);
          }
          else if(accessOption ==2) {
            putHashInList(childList,"dc.conf.file_fol_det.acces_after",result[0]);
          }
          else if(accessOption ==3) {
            putHashInList(childList,"dc.conf.file_fol_det.acces_on",result[0]);
          }
        }else if(accessOption ==4) {
          Long dateStarttime= ((Long)fileFolderOptionRow.get("FILE_ACCESS_START_TIME")).longValue();
          dateStarttime=dateStarttime *1000;
          String date_time=DateTime.longdateToString(dateStarttime, "yyyy-MM-dd hh:mm:ss");
          String[] result =date_time.split(" ");
          long dateEndtime= ((Long)fileFolderOptionRow.get("FILE_ACCESS_END_TIME")).longValue();
          dateEndtime=dateEndtime *1000;
          String date_time1=DateTime.longdateToString(dateEndtime, "yyyy-MM-dd hh:mm:ss");
          String[] result1 =date_time1.split(" ");
          	putHashInList(childList,"dc.conf.file_fol_det.acces_bween",I18N.getMsg("dc.common.FROM", new Object[0])+" : "+result[0]+",\n"+I18N.getMsg("dc.common.TO", new Object[0])+": "+result1[0]);
        }
      }
    }
    catch(Exception ex) {
      out.log(Level.WARNING, "Exception in updateFFConfigMoreOptionParams:", ex);
    }
  }
  /**
   * True only when every bit of preDefinedType is set in typeArg. For typeArg 10 (MON|WED),
   * isSet(10, WED) computes 10 & 8 = 8 and returns true, while isSet(10, TUE) computes 10 & 4 = 0
   * and returns false. A preDefinedType of 0 always returns true.
   */
  public static final boolean isSet(int typeArg, int preDefinedType) {         
        return (typeArg & preDefinedType) == preDefinedType;              
  }
  
  /**
   * Returns a message key, not translated text. 2 and 3 pick their own keys, and every other
   * value, including 0 and 1, falls back to the "true" key.
   */
  private static String userMgmtAdvance(int value){
  String advsettings="dc.conf.usrmgm_det.true";
	try{
		int settings=value;
		if(settings==2)
			advsettings="dc.conf.usrmgm_det.false";
		else if(settings==3)
			advsettings="dc.conf.folderRC.don_remove";
		}	
		catch(Exception ex){
			out.log(Level.WARNING, "Exception in getConfigDetails:", ex);
			}
 return advsettings;
  }
  
  /**
   * Maps action codes 1 to 4 to message keys; any other code returns an empty string.
   */
  public static String getRegistryAction(int action){
		String regaction="";
		if(action==1)				
							regaction="dc.conf.regconf.add_key";
					else if(action==2)
							regaction="dc.conf.regconf.write_val";
					else if(action==3)
							regaction="dc.conf.regconf.del_key";
					else if(action==4)
							regaction="dc.conf.regconf.del_val";
	return regaction;
  }
  
  /**
   * Returns the yes or no message key, leaving translation to the caller.
   */
  private static String getBooleanString(boolean value)
  {
  		if(value)        	
        	return "dc.common.YES";
      	else        		    	
        	return "dc.common.NO";         
  }
  
  /**
   * Translates a timeout given in seconds into its localized label: for example, 900 selects the
   * 15-minute text and 0 the never text. Values outside the listed set return an empty string, as
   * does a failed lookup.
   */
  private static String getPowerMgmtString(int value){
     String displayName="";
  try{
	  int settings=value;
		if(settings==60){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_1min", new Object[0]);
						} 
		else if(settings==120){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_2min", new Object[0]);
						}
		else if(settings==180){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_3min", new Object[0]);
						}
		else if(settings==300){
			 			displayName = I18N.getMsg("dc.conf.pwrconfig.aft_5min", new Object[0]);
						}
		else if(settings==600){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_10min", new Object[0]);
						}
		else if(settings==900){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_15min", new Object[0]);
						}
		else if(settings==1200){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_20min", new Object[0]);
						}
		else if(settings==1500){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_25min", new Object[0]);
						}
		else if(settings==1800){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_30min", new Object[0]);
						}
		else if(settings==2700){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_45min", new Object[0]);
						}
		else if(settings==3600){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_1hr", new Object[0]);
						}
		else if(settings==7200){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_2hr", new Object[0]);
						}
		else if(settings==10800){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_3hr", new Object[0]);
						}
		else if(settings==14400){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_4hr", new Object[0]);
		 				}
		else if(settings==18000){
						displayName = I18N.getMsg("dc.conf.pwrconfig.aft_5hr", new Object[0]);
						}
		else if(settings==0){
						displayName = I18N.getMsg("dc.common.NEVER", new Object[0]);
						}
		}	
	catch(Exception ex){
		out.log(Level.WARNING, "Exception in getPowerMgmtString:", ex);
		}
		return displayName;
			
	}
  
  /**
   * Builds a comma-separated, localized list of browsers that are both enabled in props and
   * requested by their flag, always in the order IE, Chrome, Firefox, Edge. With IE and FF set, it
   * returns the IE name, ", ", then the Firefox name. An empty result means none matched.
   */
  public static String supportedBrowsersValue(Properties props,Boolean apply_ie,Boolean apply_gc,Boolean apply_ff,Boolean apply_eg) {
  	String applyTo="";
  	try{
  			// The props entry is cast and unboxed first, so a missing key throws; the catch then
  			// returns whatever names were already joined. The apply flag is unboxed only when the
  			// props value is true.
  			if((boolean)props.get("IE") && apply_ie){
				if(!applyTo.equals(""))				
					applyTo += ", ";
				applyTo += I18N.getMsg("dc.common.INTERNET_EXPLORER", new Object[0]);
			}
			if((boolean)props.get("GC") && apply_gc){
				if(!applyTo.equals(""))				
					applyTo += ", ";
				applyTo += I18N.getMsg("dc.conf.browse.google_chrome", new Object[0]);
			}
			if((boolean)props.get("FF") && apply_ff){
				if(!applyTo.equals(""))				
					applyTo += ", ";
				applyTo += I18N.getMsg("dc.conf.browse.firefox", new Object[0]);
			}
			if((boolean)props.get("EG") && apply_eg){
				if(!applyTo.equals(""))				
					applyTo += ", ";
				applyTo += I18N.getMsg("dc.conf.browse.edge", new Object[0]);
			}
  	}
  	catch(Exception ex){
  			out.log(Level.WARNING, "Exception in supportedBrowsersValue:", ex);
  	}
		return applyTo;
  }
  
  /**
   * Maps power action codes 0 to 4 to localized text. Any other code returns an empty string.
   */
  private static String getPowerMgmt(int value){
     String displayName="";
  try{
	  int settings=value;
		if(settings==0){
						displayName = I18N.getMsg("dc.conf.pwrconfig.do_nothing", new Object[0]);
						}
		else if(settings==1){
						displayName = I18N.getMsg("dc.conf.pwrconfig.sleep", new Object[0]);
						}
		else if(settings==2){
						displayName = I18N.getMsg("dc.common.SHUTDOWN", new Object[0]);
						}
		else if(settings==3){
						displayName = I18N.getMsg("dc.conf.pwrconfig.ask_wat_to_do", new Object[0]);
						}
		else if(settings==4){
						displayName = I18N.getMsg("dc.common.HIBERNATE", new Object[0]);
						}
		}	
	catch(Exception ex){
		out.log(Level.WARNING, "Exception in getPowerMgmtString:", ex);
		}
		return displayName;
	}
  
  // Maps filter object type ids to their labels
  private static Hashtable getFilterObjectLabel(){
	// A fresh table is built on each call, with Integer keys. Ids 17 and 52 both map to "Branch",
	// so a reverse lookup by label would be ambiguous.
	Hashtable labelHash = new Hashtable<>();
	labelHash.put(1, "Domain");
	labelHash.put(4, "Group");
	labelHash.put(3, "OU");
	labelHash.put(7, "User");
	labelHash.put(8, "IP");
	labelHash.put(18, "IPRange");
	labelHash.put(9, "Computer");
	labelHash.put(16, "CustomGroup");
	labelHash.put(17, "Branch");
	labelHash.put(52, "Branch");
	return labelHash;
  }
    
}
