/*
 * Supplies values for the placeholders in the SQL of the branch-office patch download view, driven
 * by request parameters and the logged-in user. PATCHID comes from the dsPatchID request
 * attribute, falling back to the parameter of that name. USER_JOIN limits rows to the branch
 * offices the user may see. SCRITERIA joins optional language, branch-office and download-status
 * filters with AND in front of a fixed master-agent condition and the superclass criteria. Other
 * names get the superclass value unchanged.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DSDownloadedPatchViewController extends DCSqlViewController {

    static String className = DSDownloadedPatchViewController.class.getName();
    static Logger out = Logger.getLogger(className);

    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String criteriaString = super.getVariableValue(viewCtx, variableName);
        HttpServletRequest request = viewCtx.getRequest();
        // The patch id is resolved before the variable name is checked, so it is computed for
        // every placeholder; Long.parseLong throws NumberFormatException for a non-numeric
        // parameter, which reaches the caller.
        Long patchID = (Long) request.getAttribute("dsPatchID");
        if (patchID == null) {
            String patchIDStr = request.getParameter("dsPatchID");
            patchID = patchIDStr != null ? Long.valueOf(Long.parseLong(patchIDStr)) : null;
        }
        
        if (variableName.equals("PATCHID")) {
            return patchID.toString();
        } else if (variableName.equals("USER_JOIN")) {
            String userJoin = "";
            String SPACE = " ";
            try {
                 Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

                // Users managing all computers get an empty join and so see every branch office;
                // other users are limited either by their custom-group resources or by their
                // remote-office mapping.
                if (!DCCoreUserHandler.isUserManagingAllComputers(loginID)) {
                    if(DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)){
                        // The resources are joined with commas, e.g. [10, 20] gives IN (10,20); an
                        // empty list becomes IN (-1), so the SQL stays valid.
                        ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
                        StringBuffer resListStr = new StringBuffer("");
                        if (!resourceList.isEmpty()) {
                            for (Object res : resourceList) {
                                if (!resListStr.toString().equalsIgnoreCase("")) {
                                    resListStr.append(",");
                                }
                                resListStr.append(res.toString());
                            }
                        } else {
                            resListStr.append("-1");
                        }
                      

                        userJoin = "inner join branchmemberresourcerel bmr on bod.BRANCH_OFFICE_ID=bmr.BRANCH_OFFICE_ID and bmr.RESOURCE_ID IN ("+resListStr.toString() + ")" + SPACE; 
                        
                    }
                    else
                    userJoin = "inner join userremoteofficemapping urm on bod.BRANCH_OFFICE_ID=urm.BRANCH_OFFICE_ID and urm.LOGIN_ID=" + loginID + SPACE;
                }
            } catch (Exception e) {
                // If the user lookup fails, the join is limited to resource -1 rather than left
                // empty, so a failure does not widen the result to all branch offices.
                userJoin = "inner join branchmemberresourcerel bmr on bod.BRANCH_OFFICE_ID=bmr.BRANCH_OFFICE_ID and bmr.RESOURCE_ID IN (-1)" + SPACE;
                try {
                    throw new Exception(e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            return userJoin;
        } else if (variableName.equals("SCRITERIA")) {
            String remoteOfficeIDStr = request.getParameter("remoteOfficeID");
            String downloadStatusStr = request.getParameter("downloadStatus");
            String languageIDStr = request.getParameter("languageID");
            String SPACE = " ";
            String AND = "AND";
            StringBuffer sb = new StringBuffer();
            // An absent parameter or -1 means no filter; Integer.parseInt keeps anything but a
            // number out of the SQL text by throwing instead.
            if(languageIDStr != null && !languageIDStr.equals("-1")){
            	String languageCrit = "bds.LANGUAGEID="+Integer.parseInt(languageIDStr) +SPACE;
            	if (!sb.toString().equals("")) {
                    sb.append(AND + SPACE);
                }
                sb.append(languageCrit);
            }
            
            if (remoteOfficeIDStr != null && !remoteOfficeIDStr.equals("-1")) {
                // only a numeric id may reach the SQL text; anything else matches no row
                String roCit = "bod.BRANCH_OFFICE_ID=" + (remoteOfficeIDStr.matches("-?\\d+") ? remoteOfficeIDStr : "NULL") + SPACE;
                if (!sb.toString().equals("")) {
                    sb.append(AND + SPACE);
                }
                sb.append(roCit);
            }
            else
            {
                // Only when no single branch office was chosen does a test-group request limit
                // rows to the branch ids in the tgBranchList attribute, joined with commas the
                // same way as the resource list above.
                Boolean isTestGroup = (Boolean)request.getAttribute("isTestGroup");
                if (isTestGroup != null && isTestGroup) 
                {
                    List branchList = (List) request.getAttribute("tgBranchList");
                    StringBuffer branchListStr = new StringBuffer("");
                    if (!branchList.isEmpty()) {
                        for (Object b : branchList) {
                            if (!branchListStr.toString().equalsIgnoreCase("")) {
                                branchListStr.append(",");
                            }
                            branchListStr.append(b.toString());
                        }
                    } else {
                        branchListStr.append("-1");
                    }
                    String roCit = "bod.BRANCH_OFFICE_ID IN (" + branchListStr.toString() + ")" + SPACE;
                    if (!sb.toString().equals("")) {
                        sb.append(AND + SPACE);
                    }
                    sb.append(roCit);
                }
            }

            if (downloadStatusStr != null && !downloadStatusStr.equals("-1")) {
                String downloadStatusCrit = "";
                // 222 selects rows with no download record, 223 and 221 compare the status id
                // directly, and any other value contributes an empty criterion.
                if(downloadStatusStr.equals("222")){
                	downloadStatusCrit = "bds.STATUS_ID IS NULL" +SPACE;
                }                
                else if(downloadStatusStr.equals("223"))
                {
                	downloadStatusCrit = "bds.STATUS_ID=223"+SPACE;
                }
                else if(downloadStatusStr.equals("221")){
                	downloadStatusCrit = "bds.STATUS_ID=221"+SPACE;
                }
                if (!sb.toString().equals("")) {
                    sb.append(AND + SPACE);
                }
                sb.append(downloadStatusCrit);
            }
            // Every clause in sb ends with a space, so languageID=5 and remoteOfficeID=7 give
            // "bds.LANGUAGEID=5 AND bod.BRANCH_OFFICE_ID=7 AND bod.HAS_MASTERAGENT=true AND "
            // followed by the superclass criteria.
            String dsCrit = "bod.HAS_MASTERAGENT=true";
            criteriaString = dsCrit  + " AND "  + criteriaString;
            if (sb != null && !sb.toString().equals("")) {
                criteriaString = sb.toString() + "AND " + criteriaString;
            }

        }
        // PATCHID and USER_JOIN return earlier, so this log covers SCRITERIA and the pass-through
        // names.
        out.log(Level.INFO, "SQL SCriteria " + criteriaString);
        return criteriaString;
    }
}
