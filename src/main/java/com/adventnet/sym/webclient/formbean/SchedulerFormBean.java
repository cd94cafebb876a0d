/*
 * Converts a scheduler task configuration in both directions between Struts dynamic forms and
 * persistence DataObject rows. getDataObject writes one SchedulerConfig row per submitted form. It
 * then adds child rows keyed by that row's SCHEDULER_CONFIG_ID: trigger, application, a daily,
 * weekly or monthly schedule row, and advanced properties with their stop and start extras.
 * populateDynaForm reads the same tables back into one new form per SchedulerConfig row. Weekdays
 * and months are short display names on the form and OR-ed bit masks in the rows, converted
 * through the constant tables and the isSet and getMonths helpers. The stored password travels
 * back to getDataObject through the TEMPORARY_VALUE form field.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;

/**
 * Holds no instance fields, only the shared logger and static constant tables, so one instance can
 * handle any number of forms.
 */
public class SchedulerFormBean extends DefaultFormBean{

    /**
     * Shared logger: FINEST traces per-row work, INFO marks completion and validation results, and
     * WARNING records caught exceptions.
     */
    private static Logger out = Logger.getLogger(SchedulerFormBean.class.getName());
    
    /**
     * Schedule kinds stored in TIME_PERIOD. getDataObject turns form value 3 with MONTHLY_TYPE 2
     * into a stored 4, and populateDynaForm maps a stored 4 back to 3 with MONTHLY_TYPE 2.
     */
    public static final int ONCE               = 0;
    public static final int DAILY              = 1;
    public static final int WEEKLY             = 2;
    public static final int MONTHLYDATE        = 3;
    public static final int MONTHLYDAYOFWEEK   = 4;
    public static final int ONIDLE             = 5;
    public static final int ATSYSTEMSTART      = 6;
    public static final int ATLOGON            = 7;
    
    /**
     * Values of the ACTION form field, stored as SCHEDULER_ACTION. Child rows are written and read
     * only for CREATETASK and MODIFYTASK, so a DELETETASK entry is a lone SchedulerConfig row.
     */
    public static final int CREATETASK         = 1;
    public static final int DELETETASK         = 3;
    public static final int MODIFYTASK         = 2;
    
    /**
     * Single-bit weekday flags with Sunday in the lowest bit. They are OR-ed into
     * DAYS_OF_THE_WEEK, so Monday plus Wednesday gives 0x02 | 0x08 = 10.
     */
    public static final int SUN = 0x01;
    public static final int MON = 0x02;
    public static final int TUE = 0x04;
    public static final int WED = 0x08;
    public static final int THU = 0x10;
    public static final int FRI = 0x20;
    public static final int SAT = 0x40;

    /**
     * DAYS, DISPLAYDAYS and DISPLAYDAYS_I18N are parallel arrays, index 0 for Sunday through 6 for
     * Saturday. populateDynaForm walks them together, so the bit, short name and message key at
     * one index must describe the same day.
     */
    public static final int[] DAYS = {SUN,MON,TUE,WED,THU,FRI,SAT};
    public static final String[] DISPLAYDAYS = {"SUN","MON","TUE","WED","THU","FRI","SAT"};
    /**
     * Message keys passed to I18N.getMsg to get the localized day labels that populateDynaForm
     * puts into DAYS_OF_THE_WEEK_I18N.
     */
    public static final String[] DISPLAYDAYS_I18N = {
            "dc.common.SUNDAY",
            "dc.common.MONDAY",
            "dc.common.TUESDAY",
            "dc.common.WEDNESDAY",
            "dc.common.THURSDAY",
            "dc.common.FRIDAY",
            "dc.common.SATURDAY"
    };

    /**
     * Month bits, January in bit 0 up to December in bit 11 (0x800). getMonths combines them into
     * the MONTHS column, and all twelve together fit in 0xFFF = 4095.
     */
    public static final int JAN = 0x01;
    public static final int FEB = 0x02;
    public static final int MAR = 0x04;
    public static final int APR = 0x08;
    public static final int MAY = 0x10;
    public static final int JUN = 0x20;
    public static final int JUL = 0x40;
    public static final int AUG = 0x80;
    public static final int SEP = 0x100;
    public static final int OCT = 0x200;
    public static final int NOV = 0x400;
    public static final int DEC = 0x800;

    /**
     * MONTHS and DISPLAYMONTHS are parallel by index. getMonths matches the DISPLAYMONTHS strings
     * exactly, and populateDynaForm turns set bits back into those same strings.
     */
    public static final int[] MONTHS = {JAN,FEB,MAR,APR,MAY,JUN,JUL,AUG,SEP,OCT,NOV,DEC};
    public static final String[] DISPLAYMONTHS = {"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC"};
    /**
     * Message keys for localized month labels, looked up at the same index as MONTHS and
     * DISPLAYMONTHS.
     */
    public static final String[] DISPLAYMONTHS_I18N = {
            "dc.common.JANUARY",
            "desktopcentral.common.February",
            "dc.common.MARCH",
            "dc.common.month.APRIL",
            "dc.common.MAY",
            "dc.common.JUNE",
            "dc.common.JULY",
            "dc.common.month.AUGUST",
            "dc.common.SEPTEMBER",
            "dc.common.OCTOBER",
            "dc.common.NOVEMBER",
            "dc.common.DECEMBER"
    };
    
    /**
     * Returns the same instance, so the bean acts as its own form with no extra setup.
     */
    @Override
	public DynaActionForm initializeBean() {
        return this;
    }

    /**
     * Appends rows for every submitted form to the given dataObject and returns that same object;
     * multipleConfigForm is not read. The dataObject must already hold a ConfigData row. A null
     * Boolean or Integer form field ends in a NullPointerException that is not caught here.
     */
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm,DynaActionForm[] dynaActionForm,DataObject dataObject) throws SyMException{
        try {
            for(int k=0;k<dynaActionForm.length;k++) {
                DynaActionForm dynaForm = dynaActionForm[k];
                // Read inside the loop, so with several forms every SchedulerConfig row gets the
                // CONFIG_DATA_ID of the same first ConfigData row.
                Row configData = dataObject.getFirstRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");
                out.log(Level.FINEST,"Constructing config DO for configData with ID {0}",new Object[] {configDataID});

                Row nonReg = new Row("SchedulerConfig");
                nonReg.set("CONFIG_DATA_ID",configDataID);
                nonReg.set("NAME_OF_TASK",dynaForm.get("NAME_OF_TASK"));
                nonReg.set("USER_NAME",dynaForm.get("USER_NAME"));
                boolean overwrite = ((Boolean)dynaForm.get("OVERWRITE")).booleanValue();
                // OVERWRITE is stored as an integer
                if (overwrite) {
                Integer operation=Integer.valueOf(1);
                nonReg.set("OVERWRITE",operation);
                }
                else {
                    Integer operation=Integer.valueOf(0);
                    nonReg.set("OVERWRITE",operation);
                }
                nonReg.set("SCHEDULER_ACTION",dynaForm.get("ACTION"));
                int action = ((Integer)dynaForm.get("ACTION")).intValue();

                nonReg.set("PASSWD",dynaForm.get("PASSWD"));
            
                String password = (String)dynaForm.get("PASSWD");
                String oldPassword = (String)dynaForm.get("TEMPORARY_VALUE");
                // ISPASSWORDMODIFIED must be a non-null Boolean. When it is false, the encoded
                // value that populateDynaForm put into TEMPORARY_VALUE is passed through
                // Encoder.convertFromBase and re-encoded below, so the existing password is saved
                // again. If that call throws, the warning is logged and the form's PASSWD text is
                // used instead.
                Boolean isPasswordModified = (Boolean)dynaForm.get("ISPASSWORDMODIFIED");
                if(!isPasswordModified) 
                {
                    try 
                    {
                        password = Encoder.convertFromBase(oldPassword);
                    }
                    catch(Exception ex) 
                    {
                        out.log(Level.WARNING,"Exception while encrypting the password :",ex);
                    }
                }
                // A null or empty password is stored as "". Any other value is replaced in the row
                // by the output of Encoder.convertToNewBase.
                if(password != null && ! password.equals("")) 
                {
                    try 
                    { 
                        String cryptPassword = Encoder.convertToNewBase(password);
                        nonReg.set("PASSWD",cryptPassword); 
                    }
                    catch(Exception e) 
                    {
                        out.log(Level.WARNING,"Exception while encrypting the password :",e); 
                    }
                }
                else 
                {
                    nonReg.set("PASSWD", "");
                }
            
                int timeperiod = DAILY;  // it should be set to daily while deleting
                // For DELETETASK no schedule field is read or stored, and timeperiod keeps the
                // default set above, which leaves the later blocks unused.
                if(action != DELETETASK){
                    timeperiod = ((Integer)dynaForm.get("TIME_PERIOD")).intValue();
                    // The form sends 3 for both monthly kinds and uses MONTHLY_TYPE to tell them
                    // apart. MONTHLY_TYPE 2 rewrites both the local timeperiod and the stored
                    // TIME_PERIOD to 4, so the later blocks take the day-of-week branch; any other
                    // MONTHLY_TYPE keeps 3. MONTHLY_TYPE must be a non-null Integer whenever
                    // TIME_PERIOD is 3.
                    if(timeperiod==MONTHLYDATE) {

                        nonReg.set("TIME_PERIOD",dynaForm.get("TIME_PERIOD"));
                        int monthlytype = ((Integer)dynaForm.get("MONTHLY_TYPE")).intValue();
                        if(monthlytype==2){
                        Integer operation=Integer.valueOf(4);
                        timeperiod=4;
                        nonReg.set("TIME_PERIOD",operation);
                        }}
                        else{
                    nonReg.set("TIME_PERIOD",dynaForm.get("TIME_PERIOD"));
                        }
                    // Each schedule kind has its own start-time field on the form. stdate starts
                    // empty, so a TIME_PERIOD outside 0 to 7 leaves START_TIME unset.
                    String stdate="";
                    //Deciding which start_time field to use
                    if(timeperiod==ONIDLE || timeperiod==ATSYSTEMSTART || timeperiod==ATLOGON || timeperiod==ONCE){
                        stdate=(String)dynaForm.get("START_TIME");
                    }
                    if(timeperiod==DAILY){
                        stdate = (String)dynaForm.get("DAILY_START_TIME");
                    }
                    if(timeperiod==WEEKLY){
                        stdate = (String)dynaForm.get("WEEK_START_TIME");
                    }
                    if(timeperiod == MONTHLYDATE || timeperiod == MONTHLYDAYOFWEEK){
                        stdate = (String)dynaForm.get("MONTHLY_START_TIME");
                    }

                    // The text in "yyyy-MM-dd, HH:mm:ss" form is parsed to milliseconds and stored
                    // in whole seconds, so 90,500 ms becomes 90 s and the remaining 500 ms are
                    // dropped. An empty field leaves START_TIME unset, while a null field throws
                    // here.
                    if(!stdate.equals("")) {
                        long dattim = DateTime.dateInLong(stdate,"yyyy-MM-dd, HH:mm:ss");
                        dattim = dattim / (1000);
                        Long  dt = dattim;
                        nonReg.set("START_TIME",dt);
                    }
                
                    boolean sync_for_schedule = ((Boolean)dynaForm.get("SYNCHRONIZE_FOR_SCHEDULE")).booleanValue();
                    nonReg.set("SYNCHRONIZE_FOR_SCHEDULE",Boolean.valueOf(sync_for_schedule));

                    // RUN_TASK_BY_SERVER_TIME holds the default time zone's UTC offset in minutes,
                    // taken at save time and including any daylight saving then in force. For
                    // example, 19,800,000 ms gives 19,800 s and then 330 min, and -18,000,000 ms
                    // gives -300. Integer division truncates toward zero, so seconds within a
                    // minute are dropped.
                    Calendar calendar = Calendar.getInstance();
                    TimeZone timezone =  calendar.getTimeZone();
                    Date date = new Date();
                    int offSet =  timezone.getOffset(date.getTime());
                    int offSetSec = offSet / 1000;
                    int offSetMin = offSetSec / 60;
                    nonReg.set("RUN_TASK_BY_SERVER_TIME",Integer.valueOf(offSetMin));
                }

                // nonReg is added before any child row. Every child row below copies nonReg's
                // SCHEDULER_CONFIG_ID, read after this add, so they all point to the same parent
                // row.
                dataObject.addRow(nonReg);
                // Trigger settings are stored only for create and modify. RANDOM_DELAY and the
                // REPEAT fields are copied as the form holds them, and END_AT_DURATION is stored
                // in STOP_TASK_AT_END_DUR.
                if(action == CREATETASK || action == MODIFYTASK){
                    Row triggerRow = new Row("SchedulerTriggerConfig");
                    triggerRow.set("SCHEDULER_CONFIG_ID", nonReg.get("SCHEDULER_CONFIG_ID"));
                    triggerRow.set("RANDOM_DELAY",dynaForm.get("RANDOM_DELAY"));
                    triggerRow.set("REPEAT_DURATION",dynaForm.get("REPEAT_DURATION"));
                    triggerRow.set("REPEAT_INTERVAL",dynaForm.get("REPEAT_INTERVAL"));
                    triggerRow.set("STOP_TASK_AT_END_DUR",dynaForm.get("END_AT_DURATION"));
            
                    // An empty EXPIRY_DATE stores 0, which populateDynaForm turns back into an
                    // empty field. Any other value is parsed with the start-time pattern and
                    // truncated to seconds. A null value throws.
                    String expiryDate = (String)dynaForm.get("EXPIRY_DATE");
                    long dattim=0;
                    if(!expiryDate.equals("")) {
                        dattim = DateTime.dateInLong(expiryDate,"yyyy-MM-dd, HH:mm:ss");
                        dattim = dattim / (1000);
                    }
                    Long dt = Long.valueOf(dattim);
                    triggerRow.set("EXPIRE_DATE",dt);
            
            
                    boolean sync_for_expire = ((Boolean)dynaForm.get("SYNCHRONIZE_FOR_EXPIRE")).booleanValue();
                    triggerRow.set("SYNCHRONIZE_FOR_EXPIRE",Boolean.valueOf(sync_for_expire));

                    dataObject.addRow(triggerRow);
                }

                // Same condition as the trigger block. This part writes the application row, one
                // schedule row chosen by timeperiod, and the advanced-property rows.
                if(action == CREATETASK || action == MODIFYTASK){

                
                // ApplnRow
                    Row applnRow = new Row("SchedulerApplnConfig");
                    applnRow.set("SCHEDULER_CONFIG_ID",nonReg.get("SCHEDULER_CONFIG_ID"));
                    applnRow.set("APPLN_NAME",dynaForm.get("APPLN_NAME"));
                    // APPLN_ARGS is never stored empty: a null or empty form value becomes the
                    // placeholder "--", and populateDynaForm hands that text back to the form
                    // unchanged.
                    if(dynaForm.get("APPLN_ARGS")!=null && !((String)dynaForm.get("APPLN_ARGS")).equals("")){
                        applnRow.set("APPLN_ARGS",dynaForm.get("APPLN_ARGS"));
                    }
                    else {
                        applnRow.set("APPLN_ARGS","--");
                    }
                    dataObject.addRow(applnRow);
                    //adding rows depending upon time period
                    if(timeperiod == DAILY){

                        //Daily Row
                        Row dailyRow = new Row("SchedulerDailyConfig");
                        dailyRow.set("SCHEDULER_CONFIG_ID", nonReg.get("SCHEDULER_CONFIG_ID"));
                        // DAILY_TYPE is stored as TYPE and also kept locally to decide whether a
                        // weekly row is added. DAILY_DAY is stored as DAYS_INTERVAL.
                        int dailytype= ((Integer)dynaForm.get("DAILY_TYPE")).intValue();
                        dailyRow.set("TYPE",dynaForm.get("DAILY_TYPE"));
                        dailyRow.set("DAYS_INTERVAL",dynaForm.get("DAILY_DAY"));
                        dataObject.addRow(dailyRow);
                        
                        //passing DAYS_OF_THE_WEEK as 62, which specifies everyday from Monday to Friday
                          if(dailytype==2){
                              // The mask is MON | TUE | WED | THU | FRI = 2 + 4 + 8 + 16 + 32 = 62
                              // with a weeks interval of 1. For this daily type, one task
                              // therefore gets both a SchedulerDailyConfig and a
                              // SchedulerWeeklyConfig row, but populateDynaForm reads only the
                              // daily row for DAILY.
                              Row weeklyRow = new Row("SchedulerWeeklyConfig");
                              weeklyRow.set("SCHEDULER_CONFIG_ID", nonReg.get("SCHEDULER_CONFIG_ID"));
                              int dow=62;
                              weeklyRow.set("WEEKS_INTERVAL",Integer.valueOf(1));
                              weeklyRow.set("DAYS_OF_THE_WEEK",Integer.valueOf(dow));
                              dataObject.addRow(weeklyRow);
                          }

                    }

                    if(timeperiod == WEEKLY){
                        //Weekly Row
                        Row weeklyRow = new Row("SchedulerWeeklyConfig");
                        weeklyRow.set("SCHEDULER_CONFIG_ID", nonReg.get("SCHEDULER_CONFIG_ID"));

                        // WEEK_INTERVAL is copied as is. The day-name array below must not itself
                        // be null, although its entries may be.
                        weeklyRow.set("WEEKS_INTERVAL",dynaForm.get("WEEK_INTERVAL"));

                        String[] WEEKS = (String[])dynaForm.get("DAYS_OF_THE_WEEK");
                        int leng = WEEKS.length;
                        Integer daysofweek = new Integer(0);
                    
                        // Each non-null entry that exactly matches a DISPLAYDAYS name adds that
                        // day's bit. Unknown or lower-case names are skipped, and repeats change
                        // nothing. For {"MON", null, "FRI"} the mask is 2 | 32 = 34, and an array
                        // with no matches stores 0.
                        for(int i=0;i<leng;i++){
                            if(WEEKS[i] != null){
                                if(WEEKS[i].equals("SUN")){
                                    daysofweek = Integer.valueOf(daysofweek.intValue() | SUN);

                                }
                                else if(WEEKS[i].equals("MON")){
                                    daysofweek = Integer.valueOf(daysofweek.intValue() | MON);
                                }
                                else if(WEEKS[i].equals("TUE")){
                                    daysofweek = Integer.valueOf(daysofweek.intValue() | TUE);
                                }
                                else if(WEEKS[i].equals("WED")){
                                    daysofweek = Integer.valueOf(daysofweek.intValue() | WED);
                                }
                                else if(WEEKS[i].equals("THU")){
                                    daysofweek = Integer.valueOf(daysofweek.intValue() | THU);
                                }
                                else if(WEEKS[i].equals("FRI")){
                                    daysofweek = Integer.valueOf(daysofweek.intValue() | FRI);
                                }
                                else if(WEEKS[i].equals("SAT")){
                                    daysofweek = Integer.valueOf(daysofweek.intValue() | SAT);
                                }
                            }
                        
                        }
                        weeklyRow.set("DAYS_OF_THE_WEEK",daysofweek);
                        dataObject.addRow(weeklyRow);
                    }

                    if(timeperiod == MONTHLYDATE){
                        //Monthly Date Row
                        Row monthlydateRow = new Row("SchedulerMonthlyDateConfig");
                        monthlydateRow.set("SCHEDULER_CONFIG_ID", nonReg.get("SCHEDULER_CONFIG_ID"));
                        // MONTHLY_DAY must be a non-null Integer; it is the day of the month as a
                        // plain number.
                        int monthlyday = ((Integer)dynaForm.get("MONTHLY_DAY")).intValue();

                        // converting the day number to its bit value (2^(day-1))
                        int dayinterval =1;
                        // Day 5 makes monthlyday 4, the loop doubles four times, and DAY becomes
                        // 16. Day 31 gives 2^30 = 1,073,741,824, the largest power of two an int
                        // can hold. Day 1 skips the loop, and so does any value of 0 or below,
                        // because after the decrement the loop never runs; both give 1.
                        if(monthlyday!=1){
                        monthlyday-=1;
                        while (monthlyday > 0) {
                                dayinterval*=2;
                                monthlyday--;
                            }
                        }
                        monthlydateRow.set("DAY",Integer.valueOf(dayinterval));
                    
                        // Both monthly kinds read the same MONTHLY_MONTHS field, so the chosen
                        // months stay the same when the monthly kind is switched on the form.
                        String MONTHS[] = (String[])dynaForm.get("MONTHLY_MONTHS");
                    
                        // converting the month names to a bit mask
                        Integer months = getMonths(MONTHS);
                        monthlydateRow.set("MONTHS",months);
                    
                        dataObject.addRow(monthlydateRow);
                    }
                
                    if(timeperiod == MONTHLYDAYOFWEEK){
                        //Monthly DOW Row
                        Row monthlydowRow = new Row("SchedulerMonthlyDOWConfig");
                        monthlydowRow.set("SCHEDULER_CONFIG_ID", nonReg.get("SCHEDULER_CONFIG_ID"));
                    
                        // WEEKS and DAYS_OF_THE_WEEK are copied as the form holds them, with no
                        // conversion of names to bits as the weekly kind does.
                        monthlydowRow.set("WEEKS",dynaForm.get("MONTHLY_WEEKS"));
                    
                        monthlydowRow.set("DAYS_OF_THE_WEEK",dynaForm.get("MONTHLY_DAYS_OF_THE_WEEK"));
                    
                    
                        String MONTHS[] = (String[])dynaForm.get("MONTHLY_MONTHS");

                        // converting the month names to a bit mask
                        Integer months = getMonths(MONTHS);
                        monthlydowRow.set("MONTHS",months);
                    
                        dataObject.addRow(monthlydowRow);
                    }
                
                
                    //Advanced Properties Row
                    Row advPropsRow = new Row("SchedulerAdvProps");
                    // The four 0/1 Integer columns and the three Boolean columns are always
                    // written. TASK_STOP_IF_RUNS, TASK_START_IF_IDLE and the battery and wake
                    // flags are set to setTrue only when chosen, and are otherwise left unset on
                    // the new row.
                    advPropsRow.set("SCHEDULER_CONFIG_ID", nonReg.get("SCHEDULER_CONFIG_ID"));
                    Integer setTrue = Integer.valueOf(1);

                    // A checked TASK_STATUS means enabled, so the value is inverted: true stores
                    // TASK_DISABLED 0 and false stores 1. populateDynaForm inverts it back.
                    boolean taskDisable = ((Boolean)dynaForm.get("TASK_STATUS")).booleanValue();
                    advPropsRow.set("TASK_DISABLED",Integer.valueOf(taskDisable?0:1));

                    boolean task_only_loggedon = ((Boolean)dynaForm.get("TASK_ONLY_LOGGEDON")).booleanValue();
                    advPropsRow.set("TASK_RUN_ONLY_IF_LOG_ON",Integer.valueOf(task_only_loggedon?1:0));

                    boolean store_user_password = ((Boolean)dynaForm.get("STORE_USER_PASSWORD")).booleanValue();
                    advPropsRow.set("TASK_STORE_USER_PASSWD", Boolean.valueOf(store_user_password));

                    boolean hide_task = ((Boolean)dynaForm.get("TASK_HIDDEN")).booleanValue();
                    advPropsRow.set("TASK_HIDDEN", Boolean.valueOf(hide_task));

                    boolean run_with_privileges = ((Boolean)dynaForm.get("RUN_WITH_PRIVILEGES")).booleanValue();
                    advPropsRow.set("TASK_RUN_WITH_PRIVILEGES",Boolean.valueOf(run_with_privileges));

                    boolean deleteDone = ((Boolean)dynaForm.get("ONCOMPLETE_DELETE")).booleanValue();
                    advPropsRow.set("TASK_DELETE_WHEN_DONE",Integer.valueOf(deleteDone?1:0));
                    // DELETE_TASK_AFTER is copied whether or not ONCOMPLETE_DELETE is set, and
                    // populateDynaForm likewise restores it in both cases.
                    advPropsRow.set("DELETE_TASK_AFTER",dynaForm.get("DELETE_TASK_AFTER"));

                    boolean stopDone = ((Boolean)dynaForm.get("ONCOMPLETE_STOP")).booleanValue();
                    // The stop hours and minutes go into a separate SchedulerAdvPropsStop row,
                    // written only when ONCOMPLETE_STOP is set. populateDynaForm reads that row
                    // only when TASK_STOP_IF_RUNS is 1.
                    if(stopDone){
                        advPropsRow.set("TASK_STOP_IF_RUNS",setTrue);
                
                        Row advPropsStopRow = new Row("SchedulerAdvPropsStop");
                        advPropsStopRow.set("SCHEDULER_CONFIG_ID", nonReg.get("SCHEDULER_CONFIG_ID"));
                        advPropsStopRow.set("HOURS",dynaForm.get("ONCOMPLETE_STOP_HOURS"));
                        advPropsStopRow.set("MINS",dynaForm.get("ONCOMPLETE_STOP_MINS"));
                        dataObject.addRow(advPropsStopRow);
                    }

                    boolean idleStart = ((Boolean)dynaForm.get("IDLE_START")).booleanValue();
                    if(idleStart){
                        advPropsRow.set("TASK_START_IF_IDLE",setTrue);
                    }


                    // The literal 5 is ONIDLE. It is excluded here because the next block writes
                    // the SchedulerAdvPropsStart row for ONIDLE whether or not IDLE_START is set.
                    if(idleStart && timeperiod!=5){

                        Row advPropsStartRow = new Row("SchedulerAdvPropsStart");
                        advPropsStartRow.set("SCHEDULER_CONFIG_ID", nonReg.get("SCHEDULER_CONFIG_ID"));
                        advPropsStartRow.set("IDLE_MINS",dynaForm.get("IDLE_MINS"));
                        advPropsStartRow.set("DEADLINE_MINS",dynaForm.get("DEADLINE_MINS"));
                        dataObject.addRow(advPropsStartRow);
                    }

                    // For an on-idle schedule the idle minutes and deadline are written even when
                    // the IDLE_START box is clear, since the schedule itself depends on them.
                    if(timeperiod==ONIDLE){
                        Row advPropsStartRow = new Row("SchedulerAdvPropsStart");
                        advPropsStartRow.set("SCHEDULER_CONFIG_ID", nonReg.get("SCHEDULER_CONFIG_ID"));
                        advPropsStartRow.set("IDLE_MINS",dynaForm.get("IDLE_MINS"));
                        advPropsStartRow.set("DEADLINE_MINS",dynaForm.get("DEADLINE_MINS"));
                        dataObject.addRow(advPropsStartRow);
                    }

                    boolean idleStop = ((Boolean)dynaForm.get("IDLE_STOP")).booleanValue();
                    advPropsRow.set("TASK_KILL_ON_IDLE_END",Integer.valueOf(idleStop?1:0));

                    // RESTART_IF_IDLE_RESUMES is read, and so must be a non-null Boolean, before
                    // the check, but it is stored only when IDLE_STOP is set.
                    boolean restart_if_idle = ((Boolean)dynaForm.get("RESTART_IF_IDLE_RESUMES")).booleanValue();
                    if(idleStop){
                        advPropsRow.set("RESTART_IF_IDLE_RESUMES",Boolean.valueOf(restart_if_idle));
                    }
                    boolean batteryDontStart = ((Boolean)dynaForm.get("BATTERY_DONT_START")).booleanValue();
                    if(batteryDontStart){
                        advPropsRow.set("TASK_DONT_START_ON_BATT",setTrue);
                    }
                    boolean batteryStop = ((Boolean)dynaForm.get("BATTERY_STOP")).booleanValue();
                    if(batteryStop){
                        advPropsRow.set("TASK_KILL_IF_ON_BATT",setTrue);
                    }
                    boolean wakecomputer = ((Boolean)dynaForm.get("WAKE_COMPUTER")).booleanValue();
                    if(wakecomputer){
                        advPropsRow.set("TASK_SYSTEM_REQUIRED",setTrue);
                    }

                    // Added last, after every optional flag above has had its chance to be set on
                    // it.
                    dataObject.addRow(advPropsRow);

                }
            }
        }
        catch (DataAccessException e){
            // DataAccessException from the persistence calls is logged and rethrown as
            // SyMException code 1001. Other runtime exceptions pass through unwrapped, and rows
            // added before the failure stay in dataObject.
            out.log(Level.WARNING,"Caught exception while constructing DO for Scheduler Configuration.",e);
            throw new SyMException(1001,e);
        }
        // Logged once after all forms have been processed, not once per form.
        out.log(Level.INFO,"Config DO constructed Scheduler Configuration...");
        return dataObject;
    }

    /**
     * Returns the given DataObject unchanged; both forms are ignored.
     */
    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm,DynaActionForm[] dynaActionForm, DataObject dataObject)
	{
        return dataObject;
    }

    /**
     * Builds one new form per SchedulerConfig row, in the DataObject's iteration order, from rows
     * of the tables getDataObject writes. For each task, child rows are looked up by its
     * SCHEDULER_CONFIG_ID, stored seconds become "yyyy-MM-dd, HH:mm:ss" text, and bit masks become
     * arrays of day or month names. multipleConfigForm is not read.
     */
    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException{
        DynaActionForm[] multiFormBean = null;
        DynaClass dynaClass = getDynaClass();
        String formName = dynaClass.getName();
        Row row = null;
        Object schedulerConfigID = null;
        try {
            // A negative size is clamped to 0 so the array allocation cannot throw. size is then
            // reset and reused as the write index.
            int size = dataObject.size("SchedulerConfig");
            if(size<0){
                size=0;
            }
            multiFormBean = new DynaActionForm[size];
            size = 0;
            Iterator iterator = dataObject.getRows("SchedulerConfig");
            while(iterator.hasNext()) {
                // A new form is taken from SYMConfigUtil for every row, so no values carry over
                // between tasks. Fields not set below keep whatever that form came with.
                DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                row = (Row)iterator.next();
                schedulerConfigID = row.get("SCHEDULER_CONFIG_ID");

                
                dynaForm.set("ACTION",row.get("SCHEDULER_ACTION"));
                int action = ((Integer)row.get("SCHEDULER_ACTION")).intValue();
                dynaForm.set("NAME_OF_TASK",row.get("NAME_OF_TASK"));

                // For any action other than create or modify, only ACTION and NAME_OF_TASK reach
                // the form.
                if(action == CREATETASK || action == MODIFYTASK){
                    dynaForm.set("USER_NAME",row.get("USER_NAME"));
                    // OVERWRITE is only ever switched to true here; a stored 0 leaves the form's
                    // own value.
                    int overwrite = ((Integer)row.get("OVERWRITE")).intValue();
                    if(overwrite == 1) {
                        Boolean over = Boolean.valueOf(true);
                        dynaForm.set("OVERWRITE",over);
                    }

                    // The encoded password is never decoded into the form. convertFromBase is
                    // called only to prove the value can be decoded, and its result is dropped. On
                    // success, ISPASSWORDAVAIL becomes true and the encoded text goes into
                    // TEMPORARY_VALUE for getDataObject to decode again; on failure the whole load
                    // stops with SyMException 1001. An empty stored password leaves both fields
                    // untouched.
                    String cryptPassword = (String)row.get("PASSWD");
                    Boolean isPasswordAvail = Boolean.valueOf(false);
                    if(! cryptPassword.equals(""))
                    {
                        try
                        {
                            Encoder.convertFromBase(cryptPassword);
                            isPasswordAvail = Boolean.valueOf(true);
                            dynaForm.set("ISPASSWORDAVAIL",isPasswordAvail);
                            dynaForm.set("TEMPORARY_VALUE",cryptPassword);
                        }
                        catch(Exception e)
                        {
                            out.log(Level.WARNING,"Exception while decrypting the password :",e); 
                            throw new SyMException(1001,"Exception while decrypting the password",e);
                        }
                    }

                    // TIME_PERIOD must be a non-null Integer for create and modify rows.
                    int timeperiod = ((Integer)row.get("TIME_PERIOD")).intValue();

                    // ONIDLE, ATSYSTEMSTART and ATLOGON skip this block, so their START_TIME and
                    // SYNCHRONIZE_FOR_SCHEDULE are not restored. For the other five kinds, stored
                    // seconds are multiplied back to milliseconds (90 s becomes 90,000 ms) and
                    // formatted into the field that kind uses.
                    if(timeperiod==ONCE || timeperiod==DAILY || timeperiod==WEEKLY || timeperiod==MONTHLYDATE || timeperiod==MONTHLYDAYOFWEEK ){
                        dynaForm.set("SYNCHRONIZE_FOR_SCHEDULE",row.get("SYNCHRONIZE_FOR_SCHEDULE"));

                        long datetime = ((Long)row.get("START_TIME")).longValue();
                        datetime = datetime * 1000;
                        String date_time = DateTime.longdateToString(datetime,"yyyy-MM-dd, HH:mm:ss");
                        if(timeperiod == ONCE){
                            dynaForm.set("START_TIME",date_time);
                        }
                        if(timeperiod == DAILY){
                            dynaForm.set("DAILY_START_TIME",date_time);
                        }
                        if(timeperiod == WEEKLY){
                            dynaForm.set("WEEK_START_TIME",date_time);
                        }
                        if(timeperiod == MONTHLYDATE || timeperiod == MONTHLYDAYOFWEEK){
                            dynaForm.set("MONTHLY_START_TIME",date_time);
                        }
                    }
                    // Mirror of the rewrite in getDataObject: a stored 4 is shown as 3, and the
                    // MONTHLY_TYPE of 2 set further down selects the day-of-week variant.
                    if(timeperiod==MONTHLYDAYOFWEEK){
                       Integer operation=Integer.valueOf(3);
                        dynaForm.set("TIME_PERIOD",operation);
                    }
                    else{
                    dynaForm.set("TIME_PERIOD",row.get("TIME_PERIOD"));
                    }

                    // containsTable guards each child lookup. A probe row holding only
                    // SCHEDULER_CONFIG_ID is passed to getFirstRow as the match key, so each task
                    // reads its own child row when several share the DataObject.
                    if(dataObject.containsTable("SchedulerApplnConfig")){
                        row = new Row("SchedulerApplnConfig");
                        row.set("SCHEDULER_CONFIG_ID",schedulerConfigID);
                        row = dataObject.getFirstRow("SchedulerApplnConfig",row);
                    
                        dynaForm.set("APPLN_NAME",row.get("APPLN_NAME"));
                        dynaForm.set("APPLN_ARGS",row.get("APPLN_ARGS"));
                    }

                    if(timeperiod == DAILY){
                        if(dataObject.containsTable("SchedulerDailyConfig")){
                            row = new Row("SchedulerDailyConfig");
                            row.set("SCHEDULER_CONFIG_ID",schedulerConfigID);
                            row = dataObject.getFirstRow("SchedulerDailyConfig",row);

                            // DAILY_TYPE and DAILY_DAY come back from TYPE and DAYS_INTERVAL. The
                            // weekly row stored for daily type 2 is not read.
                            dynaForm.set("DAILY_TYPE",row.get("TYPE"));
                            dynaForm.set("DAILY_DAY",row.get("DAYS_INTERVAL"));
                        }
                    }
                
                    if(timeperiod == WEEKLY){
                        if(dataObject.containsTable("SchedulerWeeklyConfig")){
                        
                            row = new Row("SchedulerWeeklyConfig");
                            row.set("SCHEDULER_CONFIG_ID",schedulerConfigID);
                            row = dataObject.getFirstRow("SchedulerWeeklyConfig",row);
                            dynaForm.set("WEEK_INTERVAL",row.get("WEEKS_INTERVAL"));
                            // A stored mask of 0 leaves DAYS_OF_THE_WEEK and its I18N twin unset.
                            // Otherwise each set bit fills the slot at that day's index, so a mask
                            // of 10 gives {null, "MON", null, "WED", null, null, null}, and
                            // getDataObject skips those null slots on the next save.
                            int daysSet = ((Integer)row.get("DAYS_OF_THE_WEEK")).intValue();
                            if(daysSet != 0)
                            {
                                String selectedDays[] = new String[7];
                                String selectedDays_i18n[] = new String[7];
                                for(int i=0;i<DAYS.length;i++){
                                    if(isSet(daysSet,DAYS[i])){
                                        // The short name is assigned before the message lookup, so
                                        // if I18N.getMsg throws, only the localized slot stays
                                        // null and the failure is logged.
                                        try{
                                            selectedDays[i] = DISPLAYDAYS[i];
                                            selectedDays_i18n[i] = I18N.getMsg(DISPLAYDAYS_I18N[i],new Object[]{});
                                        }
                                        catch(Exception ex){
                                            out.log(Level.WARNING,"Exception while getting i18n value :",ex);
                                        }
                                    }
                                }
                                dynaForm.set("DAYS_OF_THE_WEEK",selectedDays);
                                dynaForm.set("DAYS_OF_THE_WEEK_I18N",selectedDays_i18n);
                            }
                        }
                    }
                
                    if(timeperiod == MONTHLYDATE){
                        if(dataObject.containsTable("SchedulerMonthlyDateConfig")){
                        
                            row = new Row("SchedulerMonthlyDateConfig");
                            row.set("SCHEDULER_CONFIG_ID",schedulerConfigID);
                            row = dataObject.getFirstRow("SchedulerMonthlyDateConfig",row);
                            // MONTHLY_TYPE 1 marks the date-based monthly kind on the form,
                            // matching the 2 set for the day-of-week kind below.
                            Integer oper=Integer.valueOf(1);

                            dynaForm.set("MONTHLY_TYPE",oper);
                            int day,count=1;
                            day = ((Integer)row.get("DAY")).intValue();

                            // converting the stored bit value back to the day number
                            if(day != 1)
                            {
                                // This undoes the doubling in getDataObject by counting halvings
                                // until day reaches 1: 16 runs through 8, 4, 2 and 1, giving count
                                // 5, and 1,073,741,824 gives 31. A value with several bits set
                                // yields the position of its highest bit (12 yields 4), and 0 or a
                                // negative value leaves count at 1.
                                while(day > 1)
                                {
                                    count++;    
                                    day = day / 2;
                                }
                    
                            }
                    
                    
                            dynaForm.set("MONTHLY_DAY",count);

                    
                            // Only the first twelve slots, indexed like MONTHS, can be filled. The
                            // rest stay null, and getMonths skips them when the form is saved.
                            String selectedMonths[] = new String[31];
                            String selectedMonths_i18n[] = new String[31];
                            int monthsSet = ((Integer)row.get("MONTHS")).intValue();
                            for(int i=0;i<MONTHS.length;i++){
                                if(isSet(monthsSet,MONTHS[i])){
                                    try{
                                        selectedMonths[i] = DISPLAYMONTHS[i];
                                        selectedMonths_i18n[i] = I18N.getMsg(DISPLAYMONTHS_I18N[i],new Object[]{});
                                    }
                                    catch(Exception ex){
                                        out.log(Level.WARNING,"Exception while getting i18n value :",ex);
                                    }
                                }
                            }
                            dynaForm.set("MONTHLY_MONTHS",selectedMonths);
                            dynaForm.set("MONTHLY_MONTHS_I18N",selectedMonths_i18n);
                        
                        }
                    }

                    if(timeperiod == MONTHLYDAYOFWEEK){
                        if(dataObject.containsTable("SchedulerMonthlyDOWConfig")){

                            row = new Row("SchedulerMonthlyDOWConfig");
                            row.set("SCHEDULER_CONFIG_ID",schedulerConfigID);
                            row = dataObject.getFirstRow("SchedulerMonthlyDOWConfig",row);
                            Integer oper=Integer.valueOf(2);

                            dynaForm.set("MONTHLY_TYPE",oper);

                            // WEEKS and DAYS_OF_THE_WEEK return to the form exactly as stored,
                            // matching the unconverted copy in getDataObject.
                            dynaForm.set("MONTHLY_WEEKS",row.get("WEEKS"));
                            dynaForm.set("MONTHLY_DAYS_OF_THE_WEEK",row.get("DAYS_OF_THE_WEEK"));

                            String selectedMonths[] = new String[31];
                            String selectedMonths_i18n[] = new String[31];
                            // Months are decoded the same way as for the date-based kind: each set
                            // bit fills its index with the short name and then the localized
                            // label.
                            int monthsSet = ((Integer)row.get("MONTHS")).intValue();
                            for(int i=0;i<MONTHS.length;i++){
                                if(isSet(monthsSet,MONTHS[i])){
                                    try{
                                        selectedMonths[i] = DISPLAYMONTHS[i];
                                        selectedMonths_i18n[i] = I18N.getMsg(DISPLAYMONTHS_I18N[i],new Object[]{});
                                    }
                                    catch(Exception ex){
                                        out.log(Level.WARNING,"Exception while getting i18n value :",ex);
                                    }
                                }
                            }
                            dynaForm.set("MONTHLY_MONTHS",selectedMonths);
                            dynaForm.set("MONTHLY_MONTHS_I18N",selectedMonths_i18n);
                        }
                    }
                    // For ONIDLE only IDLE_MINS is read here. DEADLINE_MINS comes back only
                    // through the TASK_START_IF_IDLE branch further down.
                    if(timeperiod==ONIDLE){
                        if(dataObject.containsTable("SchedulerAdvPropsStart")){

                        Row rowstart=new Row("SchedulerAdvPropsStart");
                        rowstart.set("SCHEDULER_CONFIG_ID",schedulerConfigID);
                        rowstart = dataObject.getFirstRow("SchedulerAdvPropsStart",rowstart);
                        dynaForm.set("IDLE_MINS",rowstart.get("IDLE_MINS"));
                        }
                    }
                    Boolean checkTrue = Boolean.valueOf(true);
                


                    // Trigger fields are copied back by name, with STOP_TASK_AT_END_DUR returning
                    // to END_AT_DURATION.
                    if(dataObject.containsTable("SchedulerTriggerConfig")){
                        row = new Row("SchedulerTriggerConfig");
                        row.set("SCHEDULER_CONFIG_ID",schedulerConfigID);
                        row = dataObject.getFirstRow("SchedulerTriggerConfig",row);
                        dynaForm.set("RANDOM_DELAY",row.get("RANDOM_DELAY"));
                        dynaForm.set("REPEAT_DURATION",row.get("REPEAT_DURATION"));
                        dynaForm.set("REPEAT_INTERVAL",row.get("REPEAT_INTERVAL"));
                        dynaForm.set("END_AT_DURATION",row.get("STOP_TASK_AT_END_DUR"));

                        // An EXPIRE_DATE of 0, which getDataObject stores for an empty field,
                        // becomes "". Other values are seconds multiplied back to milliseconds and
                        // then formatted.
                        long datetime = ((Long)row.get("EXPIRE_DATE")).longValue();
                        datetime = datetime * 1000;
                        String expiry_date = "";
                        if(datetime !=0){
                            expiry_date = DateTime.longdateToString(datetime,"yyyy-MM-dd, HH:mm:ss");
                        }
                        dynaForm.set("EXPIRY_DATE",expiry_date);
                        dynaForm.set("SYNCHRONIZE_FOR_EXPIRE",row.get("SYNCHRONIZE_FOR_EXPIRE"));
                    }

                    if(dataObject.containsTable("SchedulerAdvProps")){
                        row = new Row("SchedulerAdvProps");
                        row.set("SCHEDULER_CONFIG_ID",schedulerConfigID);
                        row = dataObject.getFirstRow("SchedulerAdvProps",row);
                    
                        // TASK_DISABLED 0 means enabled, so TASK_STATUS is true; any other number
                        // sets it false.
                        if(((Integer)row.get("TASK_DISABLED")).intValue() == 0){
                            dynaForm.set("TASK_STATUS",checkTrue);
                        }
                        else{
                            dynaForm.set("TASK_STATUS",Boolean.valueOf(false));
                        }
                    
                        if(((Integer)row.get("TASK_RUN_ONLY_IF_LOG_ON")).intValue() == 1){
                            dynaForm.set("TASK_ONLY_LOGGEDON",checkTrue);
                        }
                        else{
                            dynaForm.set("TASK_ONLY_LOGGEDON",Boolean.valueOf(false));
                        }

                        // These three columns hold Booleans in the row, not 0/1 Integers, and each
                        // is unboxed, so a null value would throw a NullPointerException.
                        boolean store_pwd =  (Boolean) row.get("TASK_STORE_USER_PASSWD");
                        dynaForm.set("STORE_USER_PASSWORD",Boolean.valueOf(store_pwd));

                        boolean hide_task = (Boolean) row.get("TASK_HIDDEN");
                        dynaForm.set("TASK_HIDDEN",Boolean.valueOf(hide_task));

                        boolean run_with_privileges = (Boolean) row.get("TASK_RUN_WITH_PRIVILEGES");
                        dynaForm.set("RUN_WITH_PRIVILEGES",Boolean.valueOf(run_with_privileges));

                        // DELETE_TASK_AFTER is restored in both branches and must be a Long here.
                        if(((Integer)row.get("TASK_DELETE_WHEN_DONE")).intValue() == 1){
                            dynaForm.set("ONCOMPLETE_DELETE",checkTrue);
                            dynaForm.set("DELETE_TASK_AFTER",((Long)row.get("DELETE_TASK_AFTER")).longValue());
                        }
                        else{
                            dynaForm.set("ONCOMPLETE_DELETE",Boolean.valueOf(false));
                            dynaForm.set("DELETE_TASK_AFTER",((Long)row.get("DELETE_TASK_AFTER")).longValue());
                        }

                        // These flags are only switched on; a stored 0 leaves the form's own
                        // value.
                        if(((Integer)row.get("TASK_KILL_ON_IDLE_END")).intValue() == 1){
                            dynaForm.set("IDLE_STOP",checkTrue);
                        }

                        dynaForm.set("RESTART_IF_IDLE_RESUMES",(Boolean)row.get("RESTART_IF_IDLE_RESUMES"));

                        if(((Integer)row.get("TASK_DONT_START_ON_BATT")).intValue() == 1){
                            dynaForm.set("BATTERY_DONT_START",checkTrue);
                        }
                        if(((Integer)row.get("TASK_KILL_IF_ON_BATT")).intValue() == 1){
                            dynaForm.set("BATTERY_STOP",checkTrue);
                        }
                        if(((Integer)row.get("TASK_SYSTEM_REQUIRED")).intValue() == 1){
                            dynaForm.set("WAKE_COMPUTER",checkTrue);
                        }

                        // The stop hours and minutes are read from the separate stop row only when
                        // TASK_STOP_IF_RUNS is 1, matching getDataObject, which writes that row
                        // only then.
                        if(((Integer)row.get("TASK_STOP_IF_RUNS")).intValue() == 1){
                            dynaForm.set("ONCOMPLETE_STOP",checkTrue);
                            if(dataObject.containsTable("SchedulerAdvPropsStop")){
                                Row rowstop = new Row("SchedulerAdvPropsStop");
                                rowstop.set("SCHEDULER_CONFIG_ID",schedulerConfigID);
                                rowstop = dataObject.getFirstRow("SchedulerAdvPropsStop",rowstop);
                                dynaForm.set("ONCOMPLETE_STOP_HOURS",rowstop.get("HOURS"));
                                dynaForm.set("ONCOMPLETE_STOP_MINS",rowstop.get("MINS"));
                            }
                        }
                        // For a task that starts on idle, both IDLE_MINS and DEADLINE_MINS come
                        // from the start row.
                        if(((Integer)row.get("TASK_START_IF_IDLE")).intValue() == 1){
                            dynaForm.set("IDLE_START",checkTrue);
                        
                            if(dataObject.containsTable("SchedulerAdvPropsStart")){
                                Row rowstart = new Row("SchedulerAdvPropsStart");
                                rowstart.set("SCHEDULER_CONFIG_ID",schedulerConfigID);
                                rowstart = dataObject.getFirstRow("SchedulerAdvPropsStart",rowstart);
                                dynaForm.set("IDLE_MINS",rowstart.get("IDLE_MINS"));
                                dynaForm.set("DEADLINE_MINS",rowstart.get("DEADLINE_MINS"));
                            }
                        
                        }
                    }

                }
                // Forms for every action are stored; size counts up to the number of rows
                // allocated above.
                multiFormBean[size++] = dynaForm;
            }
        }
        catch(DataAccessException ex){
            out.log(Level.WARNING,"Caught DataAccessException while populating DO for Scheduler Configuration.",ex);
            // Lookup failures become SyMException code 1001, as in getDataObject; forms built
            // before the failure are discarded.
            throw new SyMException(1001,ex);
        }
        return multiFormBean;
    }

    /**
     * Tests that every bit of preDefinedType is set in typeArg. With typeArg 10, WED (8) gives 10
     * & 8 = 8 and so true, while TUE (4) gives 0 and so false. A multi-bit second argument needs
     * all of its bits present.
     */
    public static final boolean isSet(int typeArg, int preDefinedType) {   //For Scheduler Configuration
        return ((typeArg & preDefinedType) == preDefinedType);
    }
    
    /**
     * Each non-null entry that is not the text "null" in any case, and that exactly matches a
     * DISPLAYMONTHS name, adds its bit. So {"JAN", "MAR", "null", null} yields 1 | 4 = 5, and an
     * all-null array yields 0. Unknown or lower-case names are ignored, repeats change nothing,
     * and a null array throws a NullPointerException.
     */
    public int getMonths(String[] months){
        int leng = months.length;
        String month;
        Integer month1=Integer.valueOf(0);
        for(int i=0;i<leng;i++){
            month = months[i];
            if(month!=null && !month.equalsIgnoreCase("null")){
                if(months[i].equals("JAN")){
                    month1 = Integer.valueOf(month1.intValue() | JAN);
                }
                else if(months[i].equals("FEB")){
                    month1 = Integer.valueOf(month1.intValue() | FEB);
                }
                else if(months[i].equals("MAR")){
                    month1= Integer.valueOf(month1.intValue() | MAR);
                }
                else if(months[i].equals("APR")){
                    month1 = Integer.valueOf(month1.intValue() | APR);
                }
                else if(months[i].equals("MAY")){
                    month1 = Integer.valueOf(month1.intValue() | MAY);
                }
                else if(months[i].equals("JUN")){
                    month1 = Integer.valueOf(month1.intValue() | JUN);
                }
                else if(months[i].equals("JUL")){
                    month1 = Integer.valueOf(month1.intValue() | JUL);
                }
                else if(months[i].equals("AUG")){
                    month1 = Integer.valueOf(month1.intValue() | AUG);
                }
                else if(months[i].equals("SEP")){
                    month1 = Integer.valueOf(month1.intValue() | SEP);
                }
                else if(months[i].equals("OCT")){
                    month1 = Integer.valueOf(month1.intValue() | OCT);
                }
                else if(months[i].equals("NOV")){
                    month1 = Integer.valueOf(month1.intValue() | NOV);
                }
                else if(months[i].equals("DEC")){
                    month1 = Integer.valueOf(month1.intValue() | DEC);
                }
            }
            
        }
        return month1.intValue();
    }

// Returns an error message when the NAME_OF_TASK field is empty, otherwise null
    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        Vector errorCodes = new Vector();
        // The message text is looked up through I18N. A null NAME_OF_TASK or a failed lookup
        // throws into the catch, which logs the exception and falls through to null, so such a
        // form is reported as having no errors.
        try {
            if(((String)dynaForm.get("NAME_OF_TASK")).equals("")) {
                out.log(Level.INFO,"Error in Scheduler FormBean...");
                errorCodes.add(I18N.getMsg("dc.conf.error.app_name_not_empty",new Object[]{}));
                return errorCodes;
            }
            out.log(Level.INFO,"Valid Scheduler FormBean...");
        }
        catch(Exception ex){
            out.log(Level.WARNING,"Exception in getting error codes",ex);
        }
        return null;
    }
    
// Checks whether any of the other tasks has the same NAME_OF_TASK as the first one
@Override
public boolean validateBean(DynaActionForm[] dynaActionForm) {
        // Only pairs involving the first form are compared, case-sensitively. Names {"A", "B",
        // "B"} return true while {"A", "B", "A"} return false. A single form returns true, an
        // empty array throws ArrayIndexOutOfBoundsException, and a null first name throws
        // NullPointerException once a second form exists.
        String propertyName = "NAME_OF_TASK";
        String first_propertyName = (String)dynaActionForm[0].get(propertyName);
	for(int i=1;i<dynaActionForm.length;i++) {
			String restof_propertyName = (String)dynaActionForm[i].get(propertyName);
			if(first_propertyName.equals(restof_propertyName))
				return false;
		}
	return true;
    }
    
    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        // Properties is a Hashtable, so a null value makes put throw a NullPointerException. The
        // catch logs it and returns the partly filled props, which lacks every key after the
        // failing one; the optional fields are null-checked to avoid this.
        Properties props = new Properties();
        try {
            // FINEST traces only. They run before any put, so a failing cast here leaves props
            // empty.
            out.log(Level.FINEST,"getBeanProps : ACTION : "+ (Integer)dynaForm.get("ACTION"));
            out.log(Level.FINEST,"getBeanProps : NAME_OF_TASK : "+ (String)dynaForm.get("NAME_OF_TASK"));
            out.log(Level.FINEST,"getBeanProps : OVERWRITE : "+ (Boolean)dynaForm.get("OVERWRITE"));
            out.log(Level.FINEST,"getBeanProps : APPLN_NAME : "+ (String)dynaForm.get("APPLN_NAME"));
            out.log(Level.FINEST,"getBeanProps : APPLN_ARGS : "+ (String)dynaForm.get("APPLN_ARGS"));
            out.log(Level.FINEST,"getBeanProps : USER_NAME : "+ (String)dynaForm.get("USER_NAME"));
            out.log(Level.FINEST,"getBeanProps : START_TIME : "+ (String)dynaForm.get("START_TIME"));
			// Non-string fields are stored through toString, so booleans become "true" or "false"
			// and numbers their decimal text.
			props.put("ACTION", dynaForm.get("ACTION").toString());
			props.put("NAME_OF_TASK", (String)dynaForm.get("NAME_OF_TASK"));
			props.put("OVERWRITE", dynaForm.get("OVERWRITE").toString());
			props.put("APPLN_NAME", (String)dynaForm.get("APPLN_NAME"));
			props.put("APPLN_ARGS", (String)dynaForm.get("APPLN_ARGS"));
			props.put("USER_NAME", (String)dynaForm.get("USER_NAME"));
			props.put("PASSWD",(String)dynaForm.get("PASSWD"));
			props.put("CONFIRM_PASSWD",(String)dynaForm.get("CONFIRM_PASSWD"));
			// These two are put as Boolean objects rather than strings, so getProperty returns
			// null for them and readers must use get.
			props.put("ISPASSWORDAVAIL", (Boolean)dynaForm.get("ISPASSWORDAVAIL"));
			props.put("ISPASSWORDMODIFIED", (Boolean)dynaForm.get("ISPASSWORDMODIFIED"));
			props.put("TEMPORARY_VALUE", (String)dynaForm.get("TEMPORARY_VALUE"));
			props.put("START_TIME", (String)dynaForm.get("START_TIME"));
			props.put("TIME_PERIOD", dynaForm.get("TIME_PERIOD").toString());
			props.put("DAILY_TYPE", dynaForm.get("DAILY_TYPE").toString());
			props.put("DAILY_DAY", dynaForm.get("DAILY_DAY").toString());
			props.put("DAILY_START_TIME", (String)dynaForm.get("DAILY_START_TIME"));
			if(dynaForm.get("WEEK_INTERVAL") != null) {
				props.put("WEEK_INTERVAL", dynaForm.get("WEEK_INTERVAL").toString());
			}
			// Day and month arrays are flattened to one string each by
			// ConfigurationUtil.getArrayAsString before being put.
			String daysOfTheWeekStr = ConfigurationUtil.getInstance().getArrayAsString((String[])dynaForm.get("DAYS_OF_THE_WEEK"));
			props.put("DAYS_OF_THE_WEEK",daysOfTheWeekStr);
			props.put("WEEK_START_TIME", (String)dynaForm.get("WEEK_START_TIME"));
			if(dynaForm.get("MONTHLY_TYPE") != null) {
				props.put("MONTHLY_TYPE", dynaForm.get("MONTHLY_TYPE").toString());
			}
			if(dynaForm.get("MONTHLY_DAY") != null) {
				props.put("MONTHLY_DAY", dynaForm.get("MONTHLY_DAY").toString());
			}
			if(dynaForm.get("MONTHLY_WEEKS") != null) {
				props.put("MONTHLY_WEEKS", dynaForm.get("MONTHLY_WEEKS").toString());
			}
			if(dynaForm.get("MONTHLY_DAYS_OF_THE_WEEK") != null) {
				props.put("MONTHLY_DAYS_OF_THE_WEEK", dynaForm.get("MONTHLY_DAYS_OF_THE_WEEK").toString());
			}
			String monthlyMonthsStr = ConfigurationUtil.getInstance().getArrayAsString((String[])dynaForm.get("MONTHLY_MONTHS"));
			props.put("MONTHLY_MONTHS", monthlyMonthsStr);

			props.put("MONTHLY_START_TIME", (String)dynaForm.get("MONTHLY_START_TIME"));

			props.put("TASK_STATUS", dynaForm.get("TASK_STATUS").toString());
			props.put("TASK_ONLY_LOGGEDON", dynaForm.get("TASK_ONLY_LOGGEDON").toString());
			props.put("STORE_USER_PASSWORD", dynaForm.get("STORE_USER_PASSWORD").toString());
			props.put("RUN_WITH_PRIVILEGES", dynaForm.get("RUN_WITH_PRIVILEGES").toString());
			props.put("TASK_HIDDEN", dynaForm.get("TASK_HIDDEN").toString());
			props.put("SYNCHRONIZE_FOR_SCHEDULE", dynaForm.get("SYNCHRONIZE_FOR_SCHEDULE").toString());
			props.put("RANDOM_DELAY", dynaForm.get("RANDOM_DELAY").toString());
			props.put("REPEAT_DURATION", dynaForm.get("REPEAT_DURATION").toString());
			props.put("REPEAT_INTERVAL", dynaForm.get("REPEAT_INTERVAL").toString());
			props.put("END_AT_DURATION", dynaForm.get("END_AT_DURATION").toString());
			props.put("EXPIRY_DATE", dynaForm.get("EXPIRY_DATE").toString());
			props.put("SYNCHRONIZE_FOR_EXPIRE", dynaForm.get("SYNCHRONIZE_FOR_EXPIRE").toString());
			props.put("ONCOMPLETE_DELETE", dynaForm.get("ONCOMPLETE_DELETE").toString());
			props.put("DELETE_TASK_AFTER", dynaForm.get("DELETE_TASK_AFTER").toString());
			props.put("ONCOMPLETE_STOP", dynaForm.get("ONCOMPLETE_STOP").toString());
			if(dynaForm.get("ONCOMPLETE_STOP_HOURS") != null) {
				props.put("ONCOMPLETE_STOP_HOURS", dynaForm.get("ONCOMPLETE_STOP_HOURS").toString());
			}
			if(dynaForm.get("ONCOMPLETE_STOP_MINS") != null) {
				props.put("ONCOMPLETE_STOP_MINS", dynaForm.get("ONCOMPLETE_STOP_MINS").toString());
			}
			props.put("IDLE_START", dynaForm.get("IDLE_START").toString());
			props.put("IDLE_STOP", dynaForm.get("IDLE_STOP").toString());
			props.put("RESTART_IF_IDLE_RESUMES", dynaForm.get("RESTART_IF_IDLE_RESUMES").toString());
			if(dynaForm.get("IDLE_MINS") != null) {
				props.put("IDLE_MINS", dynaForm.get("IDLE_MINS").toString());
			}
			if(dynaForm.get("DEADLINE_MINS") != null) {
				props.put("DEADLINE_MINS", dynaForm.get("DEADLINE_MINS").toString());
			}
			props.put("BATTERY_DONT_START", dynaForm.get("BATTERY_DONT_START").toString());
			props.put("BATTERY_STOP", dynaForm.get("BATTERY_STOP").toString());
			props.put("WAKE_COMPUTER", dynaForm.get("WAKE_COMPUTER").toString());
        }
        catch(Exception e) {
            // Only the exception's text is logged, through string concatenation at INFO, without a
            // stack trace.
            out.log(Level.INFO,"exception in getting bean props "+e);
        }
        return props;
    }
}
