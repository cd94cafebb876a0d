/*
 * Turns the patch-view filter parameters of an API request into values for named report
 * placeholders: customer id, technician id, join clauses, criteria and per-system subqueries.
 * getVariableValue is the entry point. It first gets a criteria JSON string, either the
 * URL-decoded "jsonObj" parameter or one that buildCriteriaJsonString assembles from individual
 * filter parameters, and then dispatches on the variable name. Criteria, joins and subquery
 * templates come from PatchFilterUtil, and getVariableValue splices its own SQL fragments, the
 * login id and the customer id into them. Scheduled reports that are not custom schedule reports
 * take their subquery criteria from ReportCriteriaUtil instead of the request JSON. The class has
 * no fields, so each call works only from its arguments.
 */
package com.adventnet.sym.webclient.api;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ApiViewFilters {
    
    /**
     * Builds a criteria JSON text of the form {"criteria":[...]} with one AND entry per non-empty
     * filter, in a fixed order: domain, bulletin ID, remote office, custom group, severity,
     * approval, deployment status, then the extra failed-deployment entry. Each value is placed
     * between quotes as given, after URL decoding for three of the filters. An
     * UnsupportedEncodingException from those decodes goes to the caller.
     */
    private String buildCriteriaJsonString(HttpServletRequest request, APIRequest apiRequest) throws UnsupportedEncodingException{
        // Each filter is read from the servlet request first. Only when that is null is the
        // APIRequest parameter list consulted. Any exception there, such as a non-String value
        // failing the cast, is logged and leaves the filter null, so its entry is skipped.
        String domain = request.getParameter("domainfilter");
        if(domain == null) {
            try {
                domain = (String)apiRequest.getParameterList().get("domainfilter");
            }
            catch(Exception e){
                Logger.getLogger(ApiViewFilters.class.getName()).log(Level.SEVERE, "Error while getting domain filter", e);
            }
        }
        String branchOffice = request.getParameter("branchofficefilter");
        if(branchOffice == null) {
            try {
                branchOffice = (String)apiRequest.getParameterList().get("branchofficefilter");
            }
            catch(Exception e){
                Logger.getLogger(ApiViewFilters.class.getName()).log(Level.SEVERE, "Error while getting branchOffice filter", e);
            }
        }
        String customGroup = request.getParameter("customgroupfilter");
        if(customGroup == null) {
            try {
                customGroup = (String)apiRequest.getParameterList().get("customgroupfilter");
            }
            catch(Exception e){
                Logger.getLogger(ApiViewFilters.class.getName()).log(Level.SEVERE, "Error while getting customGroup filter", e);
            }
        }
        // Unlike the other filters, severity is read only from the servlet request, with no
        // fallback to the APIRequest parameter list.
        String severity = request.getParameter("severityfilter");
        String bulletinID = request.getParameter("bulletinid");
        if(bulletinID == null) {
            try {
                bulletinID = (String)apiRequest.getParameterList().get("bulletinid");
            }
            catch(Exception e){
                Logger.getLogger(ApiViewFilters.class.getName()).log(Level.SEVERE, "Error while getting bulletinID filter", e);
            }
        }
        String approval = request.getParameter("approvalstatusfilter");
        if(approval == null) {
            try {
                approval = (String)apiRequest.getParameterList().get("approvalstatusfilter");
            }
            catch(Exception e){
                Logger.getLogger(ApiViewFilters.class.getName()).log(Level.SEVERE, "Error while getting approval filter", e);
            }
        }
        String depStatus = request.getParameter("patchstatusfilter");
        if(depStatus == null) {
            try {
                depStatus = (String)apiRequest.getParameterList().get("patchstatusfilter");
            }
            catch(Exception e){
                Logger.getLogger(ApiViewFilters.class.getName()).log(Level.SEVERE, "Error while getting depStatus filter", e);
            }
        }
        String depStatusFilter = request.getParameter("deploymentstatusfilter");
        if(depStatusFilter == null) {
            try {
                depStatusFilter = (String)apiRequest.getParameterList().get("deploymentstatusfilter");
            }
            catch(Exception e){
                Logger.getLogger(ApiViewFilters.class.getName()).log(Level.SEVERE, "Error while getting depStatusFilter filter", e);
            }
        }

        // Set only when patchstatusfilter is exactly "206". The patch status value itself never
        // becomes an entry; it only triggers the extra Deployment Status entry with value 206 that
        // is appended at the end.
        Boolean addDepFilter = false;
        
        if(depStatus!=null && depStatus.equals("206") ) {
            addDepFilter = true;
        }

        // count tracks how many entries have been written, so each later block adds a leading
        // comma only when something precedes it. With just domain "corp" and severity "2", the
        // array reads [{...domain...},{...severity...}] with no leading or trailing comma.
        StringBuffer jsonStringTemp = new StringBuffer("{\"criteria\":[");
        int count = 0;
        if (domain != null && !domain.equals("")) {
            // Only domain, remote office and custom group are URL-decoded; for example,
            // "my%20domain" becomes "my domain" before it is written.
            domain = URLDecoder.decode(domain, "UTF-8");
            jsonStringTemp.append("{\"comp\":\"AND\",");//NO I18N
            jsonStringTemp.append("\"selcol\":\"43\",");//NO I18N
            jsonStringTemp.append("\"selcolStr\":\" Domain Name \",");//NO I18N
            jsonStringTemp.append("\"selCrit\":\"equal\",");//NO I18N
            jsonStringTemp.append("\"selValues\":");//NO I18N
            // selValues and selString both get the value followed by a comma inside the quotes, so
            // domain "corp" is written as "selValues":"corp,","selString":"corp,". All the "equal"
            // entries follow this form.
            jsonStringTemp.append("\""+domain+",\"");//NO I18N  
            jsonStringTemp.append(",\"selString\":");//NO I18N
            jsonStringTemp.append("\""+domain+",\"");//NO I18N
            jsonStringTemp.append("}");
            count++;
        }
        /*** Bulletin id filter *****/
        if (bulletinID != null && !bulletinID.equals("")) {
                if(count > 0){
                    jsonStringTemp.append(",");//NO I18N
                }
                // The bulletin entry uses the "like" comparison and, unlike the "equal" entries,
                // writes the value without a trailing comma; bulletin "B1" gives "selValues":"B1".
                jsonStringTemp.append("{\"comp\":\"AND\",");//NO I18N
                jsonStringTemp.append("\"selcol\":\"24\",");//NO I18N
                jsonStringTemp.append("\"selcolStr\":\" Bulletin ID \",");//NO I18N
                jsonStringTemp.append("\"selCrit\":\"like\",");//NO I18N
                jsonStringTemp.append("\"selValues\":");//NO I18N
                jsonStringTemp.append("\""+bulletinID+"\"");//NO I18N
                jsonStringTemp.append(",\"selString\":");//NO I18N
                jsonStringTemp.append("\""+bulletinID+"\"");//NO I18N
                jsonStringTemp.append("}");
            count++;
        }
        /*** remote office filter ***/
        if (branchOffice != null && !branchOffice.equals("")) {
            if(count > 0){
                jsonStringTemp.append(",");//NO I18N
            }

            branchOffice = URLDecoder.decode(branchOffice, "UTF-8");
            jsonStringTemp.append("{\"comp\":\"AND\",");//NO I18N
            jsonStringTemp.append("\"selcol\":\"44\",");//NO I18N
            jsonStringTemp.append("\"selcolStr\":\" Remote Office \",");//NO I18N
            jsonStringTemp.append("\"selCrit\":\"equal\",");//NO I18N
            jsonStringTemp.append("\"selValues\":");//NO I18N
            jsonStringTemp.append("\""+branchOffice+",\"");//NO I18N
            jsonStringTemp.append(",\"selString\":");//NO I18N
            jsonStringTemp.append("\""+branchOffice+",\"");//NO I18N
            jsonStringTemp.append("}");
            count++;
        }
        /*** custom GroupFilter filter ***/
        if (customGroup != null && !customGroup.equals("")) {
            if(count > 0){
                jsonStringTemp.append(",");//NO I18N
            }

            customGroup = URLDecoder.decode(customGroup, "UTF-8");
            jsonStringTemp.append("{\"comp\":\"AND\",");//NO I18N
            jsonStringTemp.append("\"selcol\":\"45\",");//NO I18N
            jsonStringTemp.append("\"selcolStr\":\" Custom Group \",");//NO I18N
            jsonStringTemp.append("\"selCrit\":\"equal\",");//NO I18N
            jsonStringTemp.append("\"selValues\":");//NO I18N
            jsonStringTemp.append("\""+customGroup+",\"");//NO I18N
            jsonStringTemp.append(",\"selString\":");//NO I18N
            jsonStringTemp.append("\""+customGroup+",\"");//NO I18N
            jsonStringTemp.append("}");
            count++;
        }
        /***** Severity Filter ****/
        if (severity != null && !severity.equals("")) {
            if(count > 0){
                jsonStringTemp.append(",");//NO I18N
            }

            jsonStringTemp.append("{\"comp\":\"AND\",");//NO I18N
            jsonStringTemp.append("\"selcol\":\"23\",");//NO I18N
            jsonStringTemp.append("\"selcolStr\":\" Severity \",");//NO I18N
            jsonStringTemp.append("\"selCrit\":\"equal\",");//NO I18N
            jsonStringTemp.append("\"selValues\":");//NO I18N
            jsonStringTemp.append("\""+severity+",\"");//NO I18N
            jsonStringTemp.append(",\"selString\":");//NO I18N
            jsonStringTemp.append("\""+severity+",\"");//NO I18N
            jsonStringTemp.append("}");
            count++;
        }
        /**** Approval Filter *****/
        if (approval != null && !approval.equals("")) {
            if(count > 0){
                jsonStringTemp.append(",");//NO I18N
            }

            jsonStringTemp.append("{\"comp\":\"AND\",");//NO I18N
            jsonStringTemp.append("\"selcol\":\"27\",");//NO I18N
            jsonStringTemp.append("\"selcolStr\":\" Approve Status \",");//NO I18N
            jsonStringTemp.append("\"selCrit\":\"equal\",");//NO I18N
            jsonStringTemp.append("\"selValues\":");//NO I18N
            
            // The incoming approval code is rewritten before use: "211" becomes "0", "212" becomes
            // "2", and any other non-empty value becomes "1". So "212" produces "selValues":"2,".
            if(approval.equals("211")){
                approval = "0";
            }
            else if(approval.equals("212")){
                approval = "2";
            }
            else{
                approval = "1";
            }
            
            jsonStringTemp.append("\""+approval+",\"");//NO I18N
            jsonStringTemp.append(",\"selString\":");//NO I18N
            jsonStringTemp.append("\""+approval+",\"");//NO I18N
            jsonStringTemp.append("}");
            count++;
        }
        /*###### Deployment Status Filter ***/
        if (depStatusFilter != null && !depStatusFilter.equals("")) {
            // This entry and the failed-deployment entry both use column 29. A request with
            // deploymentstatusfilter set and patchstatusfilter "206" therefore yields two
            // Deployment Status entries joined with AND.
            if(count > 0){
                jsonStringTemp.append(",");//NO I18N
            }

            jsonStringTemp.append("{\"comp\":\"AND\",");//NO I18N
            jsonStringTemp.append("\"selcol\":\"29\",");//NO I18N
            jsonStringTemp.append("\"selcolStr\":\" Deployment Status \",");//NO I18N
            jsonStringTemp.append("\"selCrit\":\"equal\",");//NO I18N
            jsonStringTemp.append("\"selValues\":");//NO I18N
            jsonStringTemp.append("\""+depStatusFilter+",\"");//NO I18N
            jsonStringTemp.append(",\"selString\":");//NO I18N
            jsonStringTemp.append("\""+depStatusFilter+",\"");//NO I18N
            jsonStringTemp.append("}");
            count++;
        }
        
        /*## Adding Filter for Failed systems when front-end Filter is Patch Status - Failed ##*/
        if(addDepFilter){
            if(count > 0){
                jsonStringTemp.append(",");//NO I18N
            }

            // The values here are fixed: selValues "206," and the display string "Failed,". count
            // is not incremented because no entry follows this one.
            jsonStringTemp.append("{\"comp\":\"AND\",");//NO I18N
            jsonStringTemp.append("\"selcol\":\"29\",");//NO I18N
            jsonStringTemp.append("\"selcolStr\":\" Deployment Status \",");//NO I18N
            jsonStringTemp.append("\"selCrit\":\"equal\",");//NO I18N
            jsonStringTemp.append("\"selValues\":");//NO I18N
            jsonStringTemp.append("\"206,\"");//NO I18N
            jsonStringTemp.append(",\"selString\":");//NO I18N
            jsonStringTemp.append("\"Failed,\"");//NO I18N
            jsonStringTemp.append("}");
        }

        // Closes the array even when no filter was set, giving {"criteria":[]}.
        jsonStringTemp.append("]}");
        return jsonStringTemp.toString();
    }
    
        /**
         * Returns the text substituted for the report placeholder named by variableName; the
         * criteria argument is the starting criteria and is used only for SCRITERIA. Names with no
         * matching branch, and branches that fail and fall through, end at the final return null.
         * The login id is read from the parameter list under "loginid" and cast to Long before any
         * branch runs.
         */
        public String getVariableValue(APIRequest apiRequest , String variableName , String criteria ) {
            Long loginID = (Long)apiRequest.getParameterList().get("loginid");
            HttpServletRequest request = apiRequest.getHttpServletRequest();
            // An explicit "jsonObj" parameter takes precedence and is URL-decoded; a decode
            // failure is only printed, and the raw string is kept. Without that parameter the JSON
            // is built from the individual filter parameters. An encoding failure there leaves
            // jsonString null, which the MAINJOIN, SCRITERIA and LANG_JOIN_CRIT branches check
            // for.
            String jsonString =  request.getParameter("jsonObj");
            if(jsonString == null){
                try {
                    jsonString = buildCriteriaJsonString(request , apiRequest);
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                    Logger.getLogger(ApiViewFilters.class.getName()).log(Level.SEVERE, null, ex);

                }
            }else{
                try{
                    jsonString = URLDecoder.decode(jsonString, "UTF-8");
                } catch(Exception ee) {
                    ee.printStackTrace();
                }
            }
            // When no customer id is available, "1" is returned, the same default used later when
            // filling ${CUST_ID} in subqueries.
            if (variableName.equals("CUST_ID")) {
                Long custId = CustomerInfoUtil.getInstance().getCustomerId();
                if(custId != null){
                    return custId.toString();
                }
                else{
                    return "1";
                }
            }
            if (variableName.equals("TECH_ID")) {
                // Requires a Long stored under "loginid" in the parameter list, since loginID is
                // taken from there as is.
                return loginID.toString();
            }
            if (variableName.equals("MAINJOIN")) {
                // Returns the join string from PatchFilterUtil with a trailing space, so more SQL
                // can follow it directly. If jsonString is null or parsing fails, nothing is
                // returned here; control falls through to the later checks, which for this name
                // end in null.
                String joinStr = "";
                int subJoinNum = 0;
                try {
                    if(jsonString != null) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        joinStr = new PatchFilterUtil().getInstance().getJoinString(jsonObject, "", 0, subJoinNum);
                        return joinStr+" " ;
                    }
                } catch(Exception ee) {
                    ee.printStackTrace();
                }
            }
            if (variableName.equals("SCRITERIA")) {
                int subqueryNum = 0;
                try {
                    if(jsonString != null) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // The caller's criteria is passed in as the base and replaced by what
                        // getRuleCriteriaString returns for the parsed JSON. The patch status
                        // conditions below are appended to that result.
                        criteria = PatchFilterUtil.getInstance().getRuleCriteriaString(jsonObject, criteria, 0, subqueryNum);

                        /**** Deployment status criteria for the Missing / Installed patch views ****/
                        Boolean isSystemFilterAvailable = PatchFilterUtil.getInstance().isJsonHasSystemRelatedFilters(jsonObject);
                        // patchStatus is read from a request attribute, not a parameter, and "-1"
                        // or absence skips all extra conditions. If the rule criteria came back as
                        // C and patchStatus is "201", C becomes "C AND q3.INSTALLED_SYSTEM>0", and
                        // also gets " AND taps.STATUS_ID = 201" when the JSON has no
                        // system-related filters. "202" adds only " AND q1.MISSING_SYSTEM>0".
                        String patchStatus = (String) request.getAttribute("patchStatus");
                        if((patchStatus!= null) && (!patchStatus.equals("-1"))) {
                            if (patchStatus.equalsIgnoreCase("201")) {
                                criteria = criteria + " AND q3.INSTALLED_SYSTEM>0";
                            } else if (patchStatus.equalsIgnoreCase("202")) {
                                criteria = criteria + " AND q1.MISSING_SYSTEM>0";
                            }
                        }

                        if((!isSystemFilterAvailable) && (patchStatus!= null) && (!patchStatus.equals("-1"))) {
                            
                            if (patchStatus.equalsIgnoreCase("201")) {
                                criteria = criteria + " AND taps.STATUS_ID = 201";
                            }
                            
                        }
                    }
                    // When jsonString is null, the criteria argument is returned unchanged. On an
                    // exception the stack trace is printed and control falls through, ending in
                    // null.
                    return criteria;
                } catch(Exception ee) {
                    ee.printStackTrace();
                }
            }
            // Unlike the other JSON-based branches, this one always returns here. It gives "" when
            // there is no JSON, no language string or an exception; otherwise it gives "and
            // psl.LANGUAGEID IN " plus the language string and a space.
            if(variableName.equals("LANG_JOIN_CRIT")) {
            	String joinCrit = "";
            	try {
                    if(jsonString != null) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String languageStr = PatchFilterUtil.getInstance().getLanguageIdStringFromJSon(jsonObject);
                        if(!languageStr.equals("")) {
                        	joinCrit = "and psl.LANGUAGEID IN "+languageStr+" ";
                        }
                    }
            	} catch(Exception ee) {
            		ee.printStackTrace();
            	}
            	return joinCrit;
            }
            // Returning subquery string for scheduled reporting.
            String isScheduleReport = String.valueOf(request.getParameter("isScheduledReport"));
            // String.valueOf turns a missing parameter into the text "null". An absent
            // isScheduledReport therefore never equals "true", and scheduleId may be passed on as
            // "null".
            String scheduleId = String.valueOf(request.getParameter("scheduleID"));
            ReportCriteriaUtil reportUtil = ReportCriteriaUtil.getInstance();
            // Only scheduled reports that are not custom schedule reports take this branch; custom
            // scheduled reports and interactive requests use the JSON-driven branch below. Both
            // branches handle only SUBQUERY1, SUBQUERY2 and SUBQUERY3.
            if (isScheduleReport.equalsIgnoreCase("true") && !reportUtil.isCustomScheduleReport(scheduleId)) {
                if( variableName.equals("SUBQUERY1") || variableName.equals("SUBQUERY2") || variableName.equals("SUBQUERY3") ) {
                    String subquery = "";
                    try {
                        int subQueryNum = 0;
                        if (variableName.equals("SUBQUERY1")) {
                            subQueryNum = 1;
                        } else if (variableName.equals("SUBQUERY2")) {
                            subQueryNum = 2;
                        } else if (variableName.equals("SUBQUERY3")) {
                            subQueryNum = 3;
                        }
                        // Criteria for subquery n are looked up under the placeholder name
                        // "SCRITERIA" + n, for example "SCRITERIA2" for SUBQUERY2. An empty result
                        // selects the static systems subquery, which is returned without any
                        // substitution.
                        String scrit = reportUtil.getPlaceHolderCriteriaString(isScheduleReport, scheduleId, request.getParameter("toolID"), "SCRITERIA"+subQueryNum);
                        if (scrit.equalsIgnoreCase("")) {
                            subquery = PatchFilterUtil.getInstance().getStaticSystemsSubqueryForPatchView(subQueryNum);
                        } else{
                            subquery = PatchFilterUtil.getInstance().getFullDynamicSystemsSubqueryForPatchView(subQueryNum);
                            /** Adding code to make the admin to get the all resources **/
                            String userJoin = "";
                            // Users without the All_Managed_Computer role get a join to
                            // UserResourceMapping whose aliases are numbered after the subquery;
                            // for SUBQUERY2 that is "inner join UserResourceMapping urm2 on
                            // m2.RESOURCE_ID = urm2.RESOURCE_ID ". Users with the role get an
                            // empty join.
                            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
                            if(!isAdmin){
                                String tableAlias = "urm1";
                                String parentAlias = "m1";
                                if(subQueryNum == 2){
                                    tableAlias = "urm2";
                                    parentAlias = "m2";
                                }else if(subQueryNum == 3){
                                    tableAlias = "urm3";
                                    parentAlias = "m3";
                                }
                                userJoin = "inner join UserResourceMapping "+tableAlias+" on "+parentAlias+".RESOURCE_ID = "+tableAlias+".RESOURCE_ID ";
                            }
                            if(subquery.contains("${SUBJOIN}")) {
                                subquery = subquery.replace("${SUBJOIN}", userJoin);
                            }
                            // The same role test limits non-admin rows to the caller's login, for
                            // example " and (urm2.LOGIN_ID = 5)" for SUBQUERY2, matching the alias
                            // added in the join above.
                            if (!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
                                scrit = scrit + " and (urm"+subQueryNum+".LOGIN_ID = " + loginID + ")";
                            }
                            // Whichever of the three criteria placeholders the template contains
                            // is filled with the same scrit, so the template decides which one is
                            // used.
                            if(subquery.contains("${SCRITERIA1}")) {
                                    subquery = subquery.replace("${SCRITERIA1}", scrit);//NO I18N
                            }
                            if(subquery.contains("${SCRITERIA2}")) {
                                    subquery = subquery.replace("${SCRITERIA2}", scrit);//NO I18N
                            }
                            if(subquery.contains("${SCRITERIA3}")) {
                                    subquery = subquery.replace("${SCRITERIA3}", scrit);//NO I18N
                            }
                            if(subquery.contains("${CUST_ID}")) {
                                Long custId = CustomerInfoUtil.getInstance().getCustomerId();
                                if(custId == null){
                                    custId = new Long(1);
                                }
                                subquery = subquery.replace("${CUST_ID}", ""+custId);//NO I18N
                            }
                        }
                    } catch(Exception ee) {
                        ee.printStackTrace();
                    }
                    // On an exception the stack trace is printed and whatever subquery was built
                    // so far is returned. That is "" if the failure came before a template was
                    // fetched.
                    return subquery;
                }
            } else {
                if( variableName.equals("SUBQUERY1") || variableName.equals("SUBQUERY2") || variableName.equals("SUBQUERY3") ) {
                    String subquery = "";
                    try {
                        int subQueryNum = 0;
                        if (variableName.equals("SUBQUERY1")) {
                            subQueryNum = 1;
                        } else if (variableName.equals("SUBQUERY2")) {
                            subQueryNum = 2;
                        } else if (variableName.equals("SUBQUERY3")) {
                            subQueryNum = 3;
                        }
                        // jsonString is parsed here without a null check. Any exception in this
                        // branch returns null rather than a partial subquery.
                        JSONObject jsonObject1 = new JSONObject(jsonString);
                        Boolean isSystemFilterAvailable = PatchFilterUtil.getInstance().isJsonHasSystemRelatedFilters(jsonObject1);
                        // Without system-related filters, the static subquery is returned
                        // unchanged. Only the dynamic template gets the join, criteria and
                        // customer id substitutions below.
                        if (!isSystemFilterAvailable) {
                            subquery = PatchFilterUtil.getInstance().getStaticSystemsSubqueryForPatchView(subQueryNum);
                        } else {
                            subquery = PatchFilterUtil.getInstance().getDynamicSystemsSubqueryForPatchView(subQueryNum);
                            String userJoin = "";
                            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
                            if(!isAdmin){
                                // Every branch here assigns "urm" and "m", so the join aliases do
                                // not vary with the subquery number, unlike the numbered aliases
                                // in the scheduled path. The login condition below uses urm to
                                // match.
                                String tableAlias = "urm";
                                String parentAlias = "m";
                                if(subQueryNum == 2){
                                    tableAlias = "urm";
                                    parentAlias = "m";
                                }else if(subQueryNum == 3){
                                    tableAlias = "urm";
                                    parentAlias = "m";
                                }
                                userJoin = "inner join UserResourceMapping "+tableAlias+" on "+parentAlias+".RESOURCE_ID = "+tableAlias+".RESOURCE_ID ";
                            }
                            // The user join, possibly empty, is passed to getJoinString as its
                            // starting text. The result fills whichever SUBJOIN placeholder the
                            // template holds.
                            userJoin = new PatchFilterUtil().getInstance().getJoinString(jsonObject1, userJoin, 0, subQueryNum);
                            if(subquery.contains("${SUBJOIN1}")) {
                                subquery = subquery.replace("${SUBJOIN1}", userJoin);
                            }
                            if(subquery.contains("${SUBJOIN2}")) {
                                subquery = subquery.replace("${SUBJOIN2}", userJoin);
                            }
                            if(subquery.contains("${SUBJOIN3}")) {
                                subquery = subquery.replace("${SUBJOIN3}", userJoin);
                            }

                            /*** Adding criteria for filters available on top of Patches view page ***/
                            String crit = "(1 = 1)";
                            // crit starts as the always-true "(1 = 1)" and is passed to
                            // getRuleCriteriaString as the base criteria. The result fills the
                            // SCRITERIA placeholders below.
                            crit = new PatchFilterUtil().getInstance().getRuleCriteriaString(jsonObject1, crit, 0, subQueryNum);
                            // subQueryNum is 1 to 3 here, so the first test always holds. Only the
                            // role decides whether " and (urm.LOGIN_ID = <login id>)" is appended.
                            if(subQueryNum>0 && !DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
                                crit = crit + " and (urm.LOGIN_ID = " + loginID + ")";
                            }
                            if(subquery.contains("${SCRITERIA1}")) {
                                    subquery = subquery.replace("${SCRITERIA1}", crit);//NO I18N
                            }
                            if(subquery.contains("${SCRITERIA2}")) {
                                    subquery = subquery.replace("${SCRITERIA2}", crit);//NO I18N
                            }
                            if(subquery.contains("${SCRITERIA3}")) {
                                    subquery = subquery.replace("${SCRITERIA3}", crit);//NO I18N
                            }
                            // The customer id defaults to 1 when none is set, the same default the
                            // CUST_ID branch returns.
                            if(subquery.contains("${CUST_ID}")) {
                                Long custId = CustomerInfoUtil.getInstance().getCustomerId();
                                if(custId == null){
                                    custId = new Long(1);
                                }
                                subquery = subquery.replace("${CUST_ID}", ""+custId);//NO I18N
                            }
                        }
                        return subquery;
                    } catch(Exception ee) {
                        ee.printStackTrace();
                        return null;
                    }
                }
            }
            // Reached for unmatched variable names and for branches that fell through after an
            // exception or missing JSON.
            return null;
        }
}
