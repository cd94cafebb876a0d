package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class DeploymentTemplateHandler {

    private static Integer rebootWindow = 1;

    public String getWeeksString(String monthWeeks , int type)
    {
        String weeksString = "";

        try
        {

            String[] weeks = monthWeeks.split(",");
            int weeksLength = weeks.length;
            // Only the exact text "1,2,3,4,5" counts as all weeks; the same set in another order
            // or with spaces is listed week by week.
            if(monthWeeks.equals("1,2,3,4,5"))
            {
                weeksString = I18N.getMsg("desktopcentral.patch.common.all_weeks", new Object[0]);
            }
            else
            {
                for(int i=0; i < weeksLength; i++)
                {
                    // A part that is not a number throws, and the catch returns the labels joined
                    // before it. Numbers outside 1 to 5 add an empty label after a comma.
                    int week = Integer.parseInt(weeks[i]);
                    String weekText = "";
                    if(week == 1)
                    {
                        // Type 1 gives plain ordinals; any other type gives the Patch Tuesday
                        // labels, shifted so week 2 reads as the first.
                        weekText = type == 1 ? I18N.getMsg("dc.common.FIRST", new Object[0]) : I18N.getMsg("dc.common.ptWeek", new Object[0]) ;
                    } else if(week == 2)
                    {
                        weekText = type == 1 ? I18N.getMsg("dc.common.SECOND", new Object[0]) : I18N.getMsg("dc.common.firstPT", new Object[0]) ;
                    }else if (week == 3)
                    {
                        weekText = type == 1 ? I18N.getMsg("dc.common.THIRD", new Object[0]) : I18N.getMsg("dc.common.secondPT", new Object[0]) ;
                    } else if (week == 4)
                    {
                        weekText = type == 1 ? I18N.getMsg("dc.common.FOURTH", new Object[0]) : I18N.getMsg("dc.common.thirdPT", new Object[0]) ;
                    } else if (week == 5)
                    {
                        weekText = type == 1 ? I18N.getMsg("dc.conf.schdule.last", new Object[0]) : I18N.getMsg("dc.common.fourthPT", new Object[0]);
                    }

                    if(i == 0)
                    {
                        weeksString =  weekText;
                    } else{
                        weeksString += ", " +  weekText;
                    }
                }


            }

        }catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return weeksString;
    }

    // Remaps each day number of the comma-separated list to the Patch Tuesday reference numbering
    private String changeBasedonPatchTuesDayRef(String templateDays)
    {
        String tempDays = "";
        try
        {
            // Reads only the even indexes, so the input must be single-character day numbers
            // separated by single commas; the output has no separators, e.g. "1,3" becomes "61".
            // The bound runs one past the last index, and the final charAt throws; the catch keeps
            // the text built so far.
            for(int i = 0; i <= templateDays.length(); i=i+2)
            {
                // The mapping shifts days so that 3 becomes 1 and 1 and 2 wrap to 6 and 7; any
                // other character adds nothing.
                if(templateDays.charAt(i) == '1'){

                    tempDays = tempDays.equals("") ? "6" : tempDays.concat("6");
                }
                else if(templateDays.charAt(i) == '2') {
                    tempDays = tempDays.equals("") ? "7" : tempDays.concat("7");

                } else if (templateDays.charAt(i) == '3'){
                    tempDays = tempDays.equals("") ? "1" : tempDays.concat("1");
                } 
                else if (templateDays.charAt(i) == '4'){
                    tempDays = tempDays.equals("") ? "2" : tempDays.concat("2");
                }
                else if (templateDays.charAt(i) == '5'){
                    tempDays = tempDays.equals("") ? "3" : tempDays.concat("3");
                }
                else if (templateDays.charAt(i) == '6'){
                    tempDays = tempDays.equals("") ? "4" : tempDays.concat("4");
                }
                else if (templateDays.charAt(i) == '7'){
                    tempDays = tempDays.equals("") ? "5" : tempDays.concat("5");
                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return tempDays;
    }

    public ArrayList<Hashtable> getTemplateWindowDetails(Long templateId)
    {
        ArrayList windowDetails = new ArrayList();

        try{
            // Templates with the Patch Tuesday reference use type 0, so week labels are read
            // against Patch Tuesday.
            int type = isPatchTuesDayReferenceTemplate(templateId) ? 0 : 1;
            SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            query.addJoin(new Join("DeploymentTemplates", "DepTemplateToExecWindow", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 2));
            query.addSelectColumn(Column.getColumn("DepTemplateToExecWindow", "*"));
            // Criteria comparison 0 matches the template and 1 excludes rows whose
            // IS_REBOOT_WINDOW equals rebootWindow, so only deployment windows are listed.
            query.setCriteria(new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, 0).and(new Criteria(Column.getColumn("DepTemplateToExecWindow", "IS_REBOOT_WINDOW"), rebootWindow, 1)));


            DataObject dataObject = SyMUtil.getPersistence().get(query);

            if(!dataObject.isEmpty())
            {
                Iterator itr = dataObject.getRows("DepTemplateToExecWindow");
                while (itr.hasNext())
                {
                    Row r = (Row) itr.next();
                    String depWeeks = (String) r.get("WINDOW_WEEK_OF_MONTH");
                    String depDays = (String) r.get("WINDOW_DAY_OF_WEEK");
                    String startTime = (String) r.get("WINDOW_START_TIME");
                    String endTime = (String) r.get("WINDOW_END_TIME");

                    Hashtable windowHash = new Hashtable();

                    // A null WINDOW_WEEK_OF_MONTH throws here and ends the loop; windows added
                    // earlier are still returned.
                    if(depWeeks.equals("1,2,3,4,5"))
                    {
                        windowHash.put("WINDOW_WEEKS",I18N.getMsg("desktopcentral.patch.common.all_weeks", new Object[0]));
                    }else{
                        windowHash.put("WINDOW_WEEKS", getWeeksString(depWeeks,type));
                    }

                    // Written as constant.equals so a null day list goes to the scheduler helper
                    // instead of throwing here.
                    if("1,2,3,4,5,6,7".equals(depDays))
                    {
                        windowHash.put("WINDOW_DAYS", I18N.getMsg("dc.common.scheduler.all_days", new Object[0]));
                    }else{
                        windowHash.put("WINDOW_DAYS", SchedulerUtil.getInstance().getDaysString(depDays));
                    }

                    // A row with a start but null end time throws and stops the loop; without a
                    // start time the entry carries no WINDOW_TIME key.
                    if(startTime !=null && !endTime.equals(""))
                    {
                        windowHash.put("WINDOW_TIME", startTime + "\tto\t" + endTime);
                    }

                    windowDetails.add(windowHash);
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // Empty when there are no matching windows or the query fails.
        return windowDetails;
    }

    /**
     * Returns null when the query throws, so callers must check before use.
     */
    private DataObject getDepWindowDO(Long tempId) {
        DataObject dataObject = null;
        try {
            //getting the deployment windows of the template, excluding reboot windows
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DepTemplateToExecWindow")); //No I18N
            selectQuery.addSelectColumn(Column.getColumn("DepTemplateToExecWindow", "*")); //No I18N
            selectQuery.setCriteria(new Criteria(Column.getColumn("DepTemplateToExecWindow", "TEMPLATE_ID"), tempId, 0) //No I18N
                    .and(new Criteria(Column.getColumn("DepTemplateToExecWindow", "IS_REBOOT_WINDOW"), rebootWindow, 1))); //No I18N

            dataObject = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }
    /**
     * Turns a comma-separated list of interval codes into localized labels joined with ", ".
     * Unknown codes pass through unchanged; a null input or a failed lookup returns the labels
     * built so far, or null if none.
     */
    private String allowedPostPoneIntervalsString(String allowedValues) {
        String allowedPostponeValuesStr = null;
        try {
            String[] allowedValuesArr = allowedValues.split(",");
            for (int i = 0; i < allowedValuesArr.length; i++) {
                String val = allowedValuesArr[i];
                if (val.equals("15M")) {
                    val = I18N.getMsg("dc.common.15_minute", new Object[0]);
                } else if (val.equals("1H")) {
                    val = I18N.getMsg("dc.common.1_hour", new Object[0]);
                } else if (val.equals("2H")) {
                    val = I18N.getMsg("dc.common.2_hour", new Object[0]);
                } else if (val.equals("4H")) {
                    val = I18N.getMsg("dc.common.4_hour", new Object[0]);
                } else if (val.equals("6H")) {
                    val = I18N.getMsg("dc.common.6_hour", new Object[0]);
                } else if (val.equals("8H")) {
                    val = I18N.getMsg("dc.common.8_hour", new Object[0]);
                } else if (val.equals("ST")) {
                    val = I18N.getMsg("dc.common.at_specific_time", new Object[0]);
                }

                if (allowedPostponeValuesStr == null) {
                    allowedPostponeValuesStr = val;
                } else {
                    allowedPostponeValuesStr += ", " + val;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allowedPostponeValuesStr;
    }
}
