/*
 * Customizes an SQL-backed table view for several APD views, switching on the view context's
 * unique id. getSQLString and getSorting wrap the parent's results, and getSorting adds
 * RESOURCE_ID as a secondary sort key. getVariableValue fills named placeholders in the view's SQL
 * with a patch id list, join clauses and criteria fragments built from request parameters. Users
 * outside the All_Managed_Computer role get a UserResourceMapping join from the ID_JOIN variables
 * and a matching LOGIN_ID condition from the criteria variables, so the aliases urm, urm1, urm2
 * and urm3 must agree between them. Every variable lookup first decodes the taskId request
 * parameter.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class APDDetailsViewController extends DCSqlViewController {

    private static String className = APDDetailsViewController.class.getName();
    private static Logger logger = Logger.getLogger(className);

    /**
     * Returns the parent's SQL unchanged; the only addition is an INFO log of the generated query.
     */
    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception{
        String sQuery = super.getSQLString(viewCtx);
        logger.log(Level.INFO,"APD Details View Query  ---- "+sQuery);
        return sQuery;
    }

    /**
     * Starts from the parent's ORDER BY clause and, for the scan details and task system views,
     * appends RESOURCE_ID as a tiebreaker unless the clause already sorts on that column alone.
     * The parent's result must be non-null, since it is trimmed below.
     */
    @Override
    public String getSorting(ViewContext viewCtx) throws Exception{
        String sorting = super.getSorting(viewCtx);
        logger.log(Level.INFO, "APD Details View sort  ---- "+sorting);

        String uniqueID = viewCtx.getUniqueId();
        if ("apdScanDetailsView".equals(uniqueID)){
            // Both directions are generated so the check below matches the current clause
            // whichever way it sorts; the comparison trims and ignores case.
            String ascCol = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formOrderByString(
                    new String[] {"Resource.RESOURCE_ID"}, new boolean[]{true});
            String desccCol = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formOrderByString(
                    new String[] {"Resource.RESOURCE_ID"}, new boolean[]{false});
            boolean ascEqual = sorting.trim().equalsIgnoreCase(ascCol.trim());
            boolean descEqual = sorting.trim().equalsIgnoreCase(desccCol.trim());
            // The replace turns the generated clause into a continuation. If the generator yields
            // 'ORDER BY Resource.RESOURCE_ID ASC' and the view sorts by 'ORDER BY Resource.NAME
            // DESC', the result is 'ORDER BY Resource.NAME DESC, Resource.RESOURCE_ID ASC'. The
            // replace is case-sensitive, so it relies on the generator writing ORDER BY in upper
            // case.
            if(!ascEqual && !descEqual)
                sorting = sorting + ascCol.replace("ORDER BY", ",");
        }
        else if ("apdTaskSystemView".equals(uniqueID) || "apdTaskSystemViewForDraft".equals(uniqueID)){
            // Task system views use the res alias and add the tiebreaker in descending order
            // instead.
            String ascCol = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formOrderByString(
                    new String[] {"res.RESOURCE_ID"}, new boolean[]{true});
            String desccCol = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formOrderByString(
                    new String[] {"res.RESOURCE_ID"}, new boolean[]{false});
            boolean ascEqual = sorting.trim().equalsIgnoreCase(ascCol.trim());
            boolean descEqual = sorting.trim().equalsIgnoreCase(desccCol.trim());
            if(!ascEqual && !descEqual)
                sorting = sorting + desccCol.replace("ORDER BY", ",");
        }
        return sorting;
    }

    /**
     * Resolves one placeholder of the view's SQL by name. The branches below return early for the
     * names they handle; any other name falls through to the parent's value, with null turned into
     * an empty string.
     */
    @Override
    public String getVariableValue(ViewContext viewCtx,String variableName){
        String uniqueID = viewCtx.getUniqueId();
        HttpServletRequest request=viewCtx.getRequest();
        // Long.decode also accepts hex and octal forms. A missing or non-numeric taskId throws
        // here, before any variable is resolved, whatever its name.
        Long taskId = Long.decode(request.getParameter("taskId"));
        logger.log(Level.INFO, "Patch Managemnet APD : ViewName : " +uniqueID);

        // Builds the "(id1,id2,...)" list of the task's missing patches for the system views
        if(("apdTaskSystemView".equals(uniqueID) || "apdTaskSystemViewForDraft".equals(uniqueID)) && variableName.equals("PATCHSTR")){

            // The lookup may return null, which is handled just below.
            Long[] missingPatchList = new PatchConfigUtil().getMissingPatchesForTask(taskId,new Integer(-1).intValue());

            // A null list is replaced by a single 0, so the string built below is still the
            // complete list '(0)'.
            if (missingPatchList == null) {

                int len = 1;
                long patchId = 0;
                missingPatchList = new Long[len];
                missingPatchList[0] = patchId;
                logger.log(Level.INFO, "Missing Patch list is empty.So setting criteria for Patch Id 0.");
            }

            // Joins the ids in brackets without spaces. For [101, 205, 330] the loop adds '101,'
            // and '205,', then '330)' is added after it, giving '(101,205,330)'.
            String patchStr = "(";
            int length = missingPatchList.length;
            for (int i = 0; i < length - 1; i++) {
                Long patchID = missingPatchList[i];
                patchStr = patchStr + patchID.toString() + ",";
            }
           
            patchStr = patchStr + missingPatchList[length - 1].toString()+")";
             logger.log(Level.INFO,  "patchStr is ::" +patchStr);

            return patchStr;
        }

        // Role holders get an empty join, so no per-user restriction applies. Others join
        // UserResourceMapping as urm, which the urm.LOGIN_ID conditions added for SCRITERIA rely
        // on. The scan details and task detailed views join on the ManagedComputer table name, the
        // rest on the alias mc.
        if(variableName.equals("ID_JOIN")){

               Long loginID=SYMClientUtil.getLoginId(request);
               String userJoin="";
               boolean isAdmin=DMUserHandler.isUserInRole(loginID,"All_Managed_Computer");

               if(!isAdmin){
                  userJoin = " inner join UserResourceMapping urm on mc.RESOURCE_ID = urm.RESOURCE_ID";
                  if("apdScanDetailsView".equals(uniqueID) || "apdTaskDetailedView".equals(uniqueID)){
                      userJoin = " inner join UserResourceMapping urm on ManagedComputer.RESOURCE_ID = urm.RESOURCE_ID";
                  }
               }

               return userJoin;
        }
        else if(variableName.equals("ID_JOIN1") || variableName.equals("ID_JOIN2") || variableName.equals("ID_JOIN3")){

              // The numbered joins pair UserResourceMapping aliases urm1, urm2 and urm3 with mc1,
              // mc2 and mc3, matching the LOGIN_ID filters of SCRITERIA1 to SCRITERIA3.
              Long loginID=SYMClientUtil.getLoginId(request);
              String userJoin="";
              boolean isAdmin=DMUserHandler.isUserInRole(loginID,"All_Managed_Computer");
              // Nothing is returned here for role holders; control falls through the checks below
              // to the parent's value at the end of the method.
              if(!isAdmin){
                String tableAlias = "urm1";
                String parentAlias = "mc1";
                // ID_JOIN1 contains neither digit and keeps the default urm1 and mc1 aliases.
                if(variableName.contains("2")){
                    tableAlias = "urm2";
                    parentAlias = "mc2";
                }
                else if(variableName.contains("3")){
                    tableAlias = "urm3";
                    parentAlias = "mc3";
                }
                userJoin = " inner join UserResourceMapping " + tableAlias + " on "+parentAlias+".RESOURCE_ID = " + tableAlias + ".RESOURCE_ID ";
                return userJoin;
              }
        }

        // Read once because the detailed view, SCRITERIA2 and SCRITERIA3 all filter on it.
        String installAfterTime = request.getParameter("installAfterTime");
        if (variableName.equals("SCRITERIA")) {
            // Every fragment below starts with 'and', so each one narrows the parent's criteria
            // rather than replacing it.
            String crit= super.getVariableValue(viewCtx, variableName);

            if ("apdScanDetailsView".equals(uniqueID) || "apdTaskSystemView".equals(uniqueID) || "apdTaskSystemViewForDraft".equals(uniqueID)){
                Long loginID=SYMClientUtil.getLoginId(request);
                boolean isAdmin=DMUserHandler.isUserInRole(loginID,"All_Managed_Computer");
                // Relies on an urm alias in the query, such as the one ID_JOIN adds for the same
                // users.
                if(isAdmin == false){
                    String userCrit = "urm.LOGIN_ID = " +loginID;
                    crit = crit + " and " + userCrit;
                }
            }
            
            if ("apdScanDetailsView".equals(uniqueID)){
                 Long scanCollId=new PatchConfigUtil().getScanCollIdFromTaskId(taskId);
                crit = crit + " and APDScanCollHistory.SCAN_COLL_ID="+scanCollId+" ";
                // A parse error on any request value jumps to the catch, which prints the stack
                // trace and still returns crit with the fragments added so far. Later filters,
                // including the platform restriction, are then left out.
                try{
                    String domainName = request.getParameter("domain");
                    String branchOffice = request.getParameter("branchId");
                    String customGroup = request.getParameter("customGroup");
                    String scanStatus = request.getParameter("scanStatusId");
                    // Only one of domain, branch and custom group applies, in that order of
                    // priority. 'all' or an absent value disables the domain and group filters; an
                    // empty or absent value disables the branch filter. The domain is URL-decoded
                    // and its single quotes doubled for the SQL literal after DBUtil's condition
                    // prefix, so sales'dept becomes 'sales''dept'.
                    if(domainName!=null && !"all".equals(domainName)){
                     domainName = URLDecoder.decode(domainName, "UTF-8");
                   	crit += " and Resource.DOMAIN_NETBIOS_NAME = " + DBUtil.getConditionPrefix()
								+ "'" + domainName.replace("'", "''") + "' ";
                    }else if(branchOffice!=null && !branchOffice.equals("")){
                        Long branchID=new Long(branchOffice);
                        crit += " and BranchMemberResourceRel.BRANCH_OFFICE_ID=" + branchID + " ";
                    }else if(customGroup != null && !"all".equals(customGroup)){
                        Long customGRPID =  new Long(customGroup);
                        crit += " and CustomGroupMemberRel.GROUP_RESOURCE_ID = " + customGRPID + " ";
                    }
                    // '-1' means any status; other values must parse as integers.
                    if(scanStatus!=null && !scanStatus.equals("-1")){
                        int scanStatusVal=new Integer(scanStatus);
                            crit += " and ScanCollnToResources.STATUS = " + scanStatusVal + " ";
                    }
                	// A fixed platform and OS flavor restriction, appended last.
                	crit += " and (Computer.OS_PLATFORM = 1 OR Computer.OS_PLATFORM = 2 OR ( Computer.OS_PLATFORM = 3 AND ( OSFamily.OSFLAVOR_ID = 4 OR OSFamily.OSFLAVOR_ID =8 OR OSFamily.OSFLAVOR_ID =16 OR OSFamily.OSFLAVOR_ID =32 OR OSFamily.OSFLAVOR_ID =128 )))";

                }catch(Exception ee){
                    ee.printStackTrace();
                }
                return crit;
            }
            else if ("apdTaskSystemView".equals(uniqueID) || "apdTaskSystemViewForDraft".equals(uniqueID)){
                // The live view matches the deployment collection and the draft view the scan
                // collection, both on ctr.COLLECTION_ID.
                Long deployCollId=null;
                if("apdTaskSystemView".equals(uniqueID)){
                    deployCollId = new PatchConfigUtil().getDeployCollIdFromTaskId(taskId);
                }
                else{
                    deployCollId = new PatchConfigUtil().getScanCollIdFromTaskId(taskId);
                }
                crit = crit + " and ctr.COLLECTION_ID="+deployCollId+" ";
                try{
                    String domainName = request.getParameter("domain");
                    String branchOffice = request.getParameter("branchId");
                    String customGroup = request.getParameter("customGroup");
                    String depStatus = request.getParameter("deployStatusId");
                    String liveStatusFilter = request.getParameter("liveStatusFilter");
                    if(domainName!=null && !"all".equals(domainName)){
                     domainName = URLDecoder.decode(domainName, "UTF-8");
                   	crit += " and res.DOMAIN_NETBIOS_NAME = " + DBUtil.getConditionPrefix()
								+ "'" + domainName.replace("'", "''") + "' ";
                    }else if(branchOffice!=null && !branchOffice.equals("")){
                        Long branchID=new Long(branchOffice);
                        crit += " and bmrr.BRANCH_OFFICE_ID=" + branchID + " ";
                    }else if(customGroup != null && !"all".equals(customGroup)){
                        Long customGRPID =  new Long(customGroup);
                        crit += " and cgmr.GROUP_RESOURCE_ID = " + customGRPID + " ";
                    }
                    // '-1' means no filter, and '0' selects rows with no status yet. Any other
                    // value must be an integer and is matched exactly, so '3' adds ' and
                    // ctr.STATUS = 3 '.
                    if(depStatus!=null && !depStatus.equals("-1")){
                        if(!depStatus.equals("0")){
                            int depStatusVal=new Integer(depStatus);
                            crit += " and ctr.STATUS = " + depStatusVal + " ";
                        }else{
                            crit += " and ctr.STATUS IS NULL ";
                        }
                    }
                    if(liveStatusFilter!=null && !liveStatusFilter.equals("-1")){
                        // This value goes through toSqlNumber rather than being parsed, so a bad
                        // value gives '= NULL' instead of aborting the remaining filters.
                        crit += " and  mcls.STATUS = " + toSqlNumber(liveStatusFilter) + " ";
                    }
                    crit += " and (Computer.OS_PLATFORM = 1 OR Computer.OS_PLATFORM = 2 OR ( Computer.OS_PLATFORM = 3 AND ( OSFamily.OSFLAVOR_ID = 4 OR OSFamily.OSFLAVOR_ID = 8 OR OSFamily.OSFLAVOR_ID = 16 OR OSFamily.OSFLAVOR_ID = 32 OR OSFamily.OSFLAVOR_ID = 128 ))) ";
                }catch(Exception ee){
                    ee.printStackTrace();
                }
                return crit;
            }
            else if("apdTaskPatchView".equals(uniqueID) || "apdTaskPatchViewForDraft".equals(uniqueID))
            {
				// The patch views filter only by task and optional severity, with no per-user
				// restriction.
				crit = crit + " and th.TASK_ID="+taskId;
                String severity = request.getParameter("severity");
                if(severity!=null && !severity.equals("-1")){
                            crit += " and p.SEVERITYID = " +toSqlNumber(severity) + " ";
                }
                return crit;
            }
            else if("apdTaskDetailedView".equals(uniqueID)){
                String severity = request.getParameter("severity");
                String installStatus = request.getParameter("installStatus");
                String domainName = request.getParameter("domain");
                String branchOffice = request.getParameter("branchId");
                String customGroup = request.getParameter("customGroup");
                // Unlike the other criteria views, the detailed view adds its urm.LOGIN_ID
                // restriction here, inside the try, after the task id.
                crit = crit + " and th.TASK_ID="+taskId;
                try{
                    Long loginID=SYMClientUtil.getLoginId(request);
                    boolean isAdmin=DMUserHandler.isUserInRole(loginID,"All_Managed_Computer");
                    if(isAdmin == false){
                            crit += " and urm.LOGIN_ID="+loginID;
                    }
                    if(severity!=null && !severity.equals("-1")){
                        crit += " and p.SEVERITYID = " +toSqlNumber(severity) + " ";
                    }
                    if(domainName!=null && !"all".equals(domainName)){
                     domainName = URLDecoder.decode(domainName, "UTF-8");
                   	crit += " and res.DOMAIN_NETBIOS_NAME = " + DBUtil.getConditionPrefix()
								+ "'" + domainName.replace("'", "''") + "' ";
                    }else if(branchOffice!=null && !branchOffice.equals("")){
                        Long branchID=new Long(branchOffice);
                        crit += " and BranchMemberResourceRel.BRANCH_OFFICE_ID=" + branchID + " ";
                    }else if(customGroup != null && !"all".equals(customGroup)){
                        Long customGRPID =  new Long(customGroup);
                        crit += " and cgmr.GROUP_RESOURCE_ID = " + customGRPID + " ";
                    }
                    if(installStatus!=null && !installStatus.equals("-1")){
                        crit += " and InstallPatchStatus.DEPLOY_STATUS_ID = " +toSqlNumber(installStatus) + " ";
                    }
                    if(installAfterTime!=null && !installAfterTime.equals("")){
                        // Inclusive lower bound on the install update time.
                        crit += " and InstallPatchStatus.UPDATED_TIME >= "+toSqlNumber(installAfterTime)+" ";
                    }
                }catch(Exception ee){
                    ee.printStackTrace();
                }
                return crit;
            }
        }
        // These variables are built from scratch, not on the parent's criteria. SCRITERIA1 holds
        // only the user restriction on urm1; SCRITERIA2 holds severity, install time on ips1 and
        // the user restriction on urm2; SCRITERIA3 holds install time on ips2 and the user
        // restriction on urm3. For login 7 outside the role, severity '3' and no install time,
        // SCRITERIA2 is ' and p.SEVERITYID = 3  and urm2.LOGIN_ID = 7 '.
        if(variableName.equals("SCRITERIA1") || variableName.equals("SCRITERIA2") || variableName.equals("SCRITERIA3")){
          String timeCrit="";
          Long loginID=SYMClientUtil.getLoginId(request);
          boolean isAdmin=DMUserHandler.isUserInRole(loginID,"All_Managed_Computer");
          if (variableName.equals("SCRITERIA1") && !isAdmin == true) {
                timeCrit=" and urm1.LOGIN_ID = " + loginID + " ";
            }
          if(variableName.equals("SCRITERIA2")){
            String severity = request.getParameter("severity");
            request.getParameter("installStatus");
            if(severity!=null && !severity.equals("-1")){
                timeCrit += " and p.SEVERITYID = " + toSqlNumber(severity) + " ";
            }
            if(installAfterTime!=null && !installAfterTime.equals("")){
                // Appended: when installAfterTime is set, it adds to the severity
                // criterion built just above rather than replacing it.
                timeCrit += "and ips1.UPDATED_TIME >= " + toSqlNumber(installAfterTime) + " ";
            }
            if(isAdmin == false){
                    timeCrit += " and urm2.LOGIN_ID = " + loginID + " ";
            }
          }
          if(variableName.equals("SCRITERIA3")){
            if(installAfterTime!=null && !installAfterTime.equals("")){
                // Plain assignment is enough here because timeCrit is still empty for SCRITERIA3
                // at this point.
                timeCrit = "and ips2.UPDATED_TIME >= " + toSqlNumber(installAfterTime) + " ";
            }
            if(isAdmin == false){
                    timeCrit += " and urm3.LOGIN_ID = " + loginID + " ";
            }
          }
          return timeCrit;
        }
        // Fallback for every name not handled above, and for ID_JOIN1 to ID_JOIN3 when the user
        // holds the role.
        String crit= super.getVariableValue(viewCtx, variableName);
        if(crit == null){
            crit = "";
        }
        logger.log(Level.INFO,"Default Message has been sent");
        return crit;
    }

    // Request values placed into SQL must be plain numbers; anything else matches nothing
    private static String toSqlNumber(String value){
        try{
            // Parsing and re-formatting normalizes the value, so ' 042 ' becomes '42' and '4a'
            // becomes 'NULL'. Callers check for null first, since trim on null throws
            // NullPointerException, which is not caught here.
            return String.valueOf(Long.parseLong(value.trim()));
        }catch(NumberFormatException ex){
            return "NULL";
        }
    }
}
