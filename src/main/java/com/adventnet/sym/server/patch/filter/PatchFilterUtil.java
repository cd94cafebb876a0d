/*
 * Turns saved filter definitions into database joins and conditions for patch and system views.
 * Each definition is a JSON object whose "criteria" array holds entries with a numeric "selcol"
 * code, a "selCrit" comparison, "selValues" and a "comp" link. getJoinString and
 * getRuleCriteriaString render these entries as native SQL text over short aliases. For the query
 * API, getPatchSelectQuery or getResourceSelectQuery builds a base query, setAffectedTablesJoin
 * adds the joins a filter needs, and getRuleCriteria adds the matching Criteria. Other helpers
 * look up CRColumns rows by column id. Most methods print and swallow exceptions and return a
 * default or partly built value.
 */
package com.adventnet.sym.server.patch.filter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchFilterUtil{

	/**
	 * Lazily created shared instance. No other field exists, so the instance carries no state
	 * between calls and any method can be called on it in any order.
	 */
	private static PatchFilterUtil patchfilterutil = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards. Internal
	 * calls such as getInstance().isFilterAvailableInCriteriaJSON go through it.
	 */
	public static PatchFilterUtil getInstance(){
		if(patchfilterutil == null){
			patchfilterutil = new PatchFilterUtil();
		}
		return patchfilterutil;
	}

    /**
     * Appends to joinString the native SQL join clauses that each criterion needs, and returns the
     * result. viewType 0 with subJoinNum 0 uses the plain aliases p, pad and pr. viewType 1 with a
     * nonzero subJoinNum suffixes every alias with that number, so subJoinNum 2 yields pad2 and
     * pr2. Codes 44 and 45 use the fixed aliases bmr, bod, c and cr. Other combinations and
     * unlisted codes add nothing. On any exception the string built so far is returned.
     */
    public String getJoinString(JSONObject jsonObject,String joinString,int viewType,int subJoinNum) {
        try {      
            JSONArray catArr = jsonObject.getJSONArray("criteria");
            for(int i=0;i< catArr.length();i++){
                JSONObject childJSONObject = catArr.getJSONObject(i);
                String column = childJSONObject.getString("selcol");
                // A non-numeric selcol throws NumberFormatException. That ends the loop, and only
                // the joins from the earlier entries are returned.
                int selectedColumn = Integer.parseInt(column);
                String join = "";
                switch(selectedColumn) {
                    case 21:
                        //Product Name
                        if(viewType==0 && subJoinNum==0) {
                            // Product filters need PatchApplicableDetails first, because the
                            // Product join reads pad.PRODUCTID. Only rows with AFFECTEDSTATUS 1
                            // take part.
                            String padjoin="INNER JOIN PatchApplicableDetails pad ON p.PATCHID=pad.PATCHID AND pad.AFFECTEDSTATUS=1 "; 
                            // Duplicates are avoided by searching the text built so far for the
                            // clause prefix. For example, codes 21 and 34 in one filter add one
                            // PatchApplicableDetails join and one Product join.
                            if(!joinString.contains("INNER JOIN PatchApplicableDetails")) {
                                joinString += padjoin;
                            }    
                            join="INNER JOIN Product pr ON pad.PRODUCTID=pr.PRODUCTID ";
                        }     
                        else if(viewType==1 && subJoinNum!=0) {
                            // In a numbered subquery the pad<n> alias is not joined here, so the
                            // caller's subquery text has to provide it already.
                            join="INNER JOIN Product pr"+subJoinNum+" ON pad"+subJoinNum+".PRODUCTID=pr"+subJoinNum+".PRODUCTID ";
                        }
                        if(!join.equals("")){
                            // The prefix test ignores the alias suffix. Once any Product join is
                            // in the text, a Product join for another subquery number is not
                            // appended.
                            if(!joinString.contains("INNER JOIN Product")) {
                                joinString += join;
                            }    
                        }
                        break; 
                    case 22:
                        //Service Pack
                        if(viewType==0 && subJoinNum==0) {
                            String padjoin="INNER JOIN PatchApplicableDetails pad ON p.PATCHID=pad.PATCHID AND pad.AFFECTEDSTATUS=1 ";
                            if(!joinString.contains("INNER JOIN PatchApplicableDetails")) {
                                joinString += padjoin;
                            }    
                        }      
                        break;
                    case 25:
                        //Vendor
                        if(viewType==1 && subJoinNum!=0) {
                            // Vendor is joined only for numbered subqueries. At top level
                            // getRuleCriteriaString refers to Vendor.NAME by table name, so the
                            // caller's query must already contain Vendor.
                            String venJoin ="INNER JOIN Vendor v"+subJoinNum+" ON p"+subJoinNum+".VENDORID=v"+subJoinNum+".VENDORID  ";
                            if(!joinString.contains("INNER JOIN Vendor")) {
                                joinString += venJoin;
                            }
                        }
                        break;
                    case 26:
                        //Update Classification
                        if(viewType==1 && subJoinNum!=0) {                           
                            // Links the subquery's ppt<n>.TYPE to UpdateDefinition, so that code
                            // 26 can compare ud<n>.UPDATEID.
                            join="INNER JOIN UpdateDefinition ud"+subJoinNum+" ON ppt"+subJoinNum+".TYPE=ud"+subJoinNum+".UPDATEID "; 
                        }
                        if(!join.equals("")){
                            if(!joinString.contains("INNER JOIN UpdateDefinition")) {                                
                                joinString += join;
                            } 
                        }                       
                        break;
                    case 27:
                          //Approval Status
                        if(viewType==1 && subJoinNum!=0) {                            
                            // This is a LEFT JOIN, so patches with no CustomerPatchStatus row for
                            // the customer keep a null STATUS_ID. The is null branch of the code
                            // 27 handling in getRuleCriteriaString matches those patches.
                            join="LEFT JOIN CustomerPatchStatus cps"+subJoinNum+" on cps"+subJoinNum+".PATCH_ID=ppl"+subJoinNum+".PATCHID and cps"+subJoinNum+".CUSTOMER_ID=r"+subJoinNum+".CUSTOMER_ID ";                           
                        }
                        if(!join.equals("")) {
                            if(!joinString.contains("LEFT JOIN CustomerPatchStatus")) {
                                joinString += join;
                            }
                        }                        
                        break;
                    case 28:
                        //Download Status
                        if(viewType==1 && subJoinNum!=0) {                           
                            // The status value 221 sits in the ON clause of this LEFT JOIN. Only
                            // store rows with that status match, and every other patch gets a null
                            // STATUS_ID. The code 28 conditions therefore compare against 221 or
                            // test for null.
                            join="LEFT JOIN PatchStoreLocation psl"+subJoinNum+" on ppl"+subJoinNum+".PATCHID=psl"+subJoinNum+".PATCHID and psl"+subJoinNum+".STATUS_ID="+221+" ";
                            // When a code 31 entry exists, its language ids plus 0 also restrict
                            // the store rows. Example: selValues "3,5" with subJoinNum 2 appends
                            // "and psl2.LANGUAGEID IN (0,3,5) ".
                            String languageStr = PatchFilterUtil.getInstance().getLanguageIdStringFromJSon(jsonObject);
                            if(!languageStr.equals("")) {
                                join += "and psl"+subJoinNum+".LANGUAGEID IN "+languageStr+" ";
                            }
                        }
                        if(!join.equals("")) {
                            if(!joinString.contains("LEFT JOIN PatchStoreLocation")) {
                                joinString += join;
                            }
                        }                                             
                        break;
                    case 33:
                        //MS ID
                        if(viewType==1 && subJoinNum!=0) {                          
                            // Needed for code 33, which compares msp<n>.SQNUMBER in the same
                            // subquery.
                            join="INNER JOIN MSPatch msp"+subJoinNum+" ON p"+subJoinNum+".PATCHID=msp"+subJoinNum+".PATCHID ";
                        }
                        if(!join.equals("")) {
                            if(!joinString.contains("INNER JOIN MSPatch")) {
                                joinString += join;
                            }
                        }                                              
                        break;
                     case 34:    
                        //Affected Products&Services
                        if(viewType==0 && subJoinNum==0) {                           
                            String padjoin="INNER JOIN PatchApplicableDetails pad ON p.PATCHID=pad.PATCHID AND pad.AFFECTEDSTATUS=1 ";
                            if(!joinString.contains("INNER JOIN PatchApplicableDetails")) {
                                joinString += padjoin;
                            }    
                            join="INNER JOIN Product pr ON pad.PRODUCTID=pr.PRODUCTID ";
                        }     
                        else if(viewType==1 && subJoinNum!=0) {
                            join="INNER JOIN Product pr"+subJoinNum+" ON pad"+subJoinNum+".PRODUCTID=pr"+subJoinNum+".PRODUCTID ";
                        }
                        if(!join.equals("")){
                            if(!joinString.contains("INNER JOIN Product")) {
                                joinString += join;
                            }    
                        }
                        break; 
                    case 35:
                        //Affected Service Pack
                        if(viewType==0 && subJoinNum==0) {    
                            String padjoin="INNER JOIN PatchApplicableDetails pad ON p.PATCHID=pad.PATCHID AND pad.AFFECTEDSTATUS=1 ";
                            if(!joinString.contains("INNER JOIN PatchApplicableDetails")) {
                                joinString += padjoin;
                            }   
                            
                        }
                        break;
                    case 41:
                        //Platform Type
                        if(viewType==1 && subJoinNum!=0) {                           
                            // Platform is reached through ppt<n>.PLATFORM_ID, so that code 41 can
                            // compare pf<n>.PLATFORM_ID or pf<n>.PLATFORM_NAME.
                            join="INNER JOIN PlatForm pf"+subJoinNum+" ON  ppt"+subJoinNum+".PLATFORM_ID=pf"+subJoinNum+".PLATFORM_ID "; 
                        }                                                
                        if(!join.equals("")) {
                            if(!joinString.contains("INNER JOIN PlatForm")) {
                                joinString += join;
                            }
                        }                        
                        break;
                    case 44:
                        //Filter join condition for System View - BO name filter
                        if(viewType == 0 && subJoinNum != 0){
                            // Both branch office tables are LEFT JOINed. Computers that belong to
                            // no branch office stay in the result with a null BRANCH_OFFICE_NAME.
                            join = "LEFT JOIN BranchMemberResourceRel bmr ON m.RESOURCE_ID=bmr.RESOURCE_ID LEFT JOIN BranchOfficeDetails bod on bmr.BRANCH_OFFICE_ID=bod.BRANCH_OFFICE_ID ";
                        }
                        if(!join.equals("")){
                            if(!joinString.contains("LEFT JOIN BranchMemberResourceRel")) {
                                joinString += join;
                            }
                        }
                        break;
                    case 45:
                        //Filter join condition for System View - Custom Group filter
                        if(viewType == 0 && subJoinNum != 0){
                            // Joins group membership, then Resource again as cr, which is the
                            // group's own resource row whose NAME code 45 compares. The LEFT JOINs
                            // keep computers that belong to no custom group.
                            join = "LEFT JOIN CustomGroupMemberRel c ON r.RESOURCE_ID=c.MEMBER_RESOURCE_ID LEFT JOIN Resource cr on cr.RESOURCE_ID = c.GROUP_RESOURCE_ID ";
                        }else if(viewType == 1 && subJoinNum == 0){
                            join = "LEFT JOIN CustomGroupMemberRel c ON r.RESOURCE_ID=c.MEMBER_RESOURCE_ID LEFT JOIN Resource cr on cr.RESOURCE_ID = c.GROUP_RESOURCE_ID ";
                        }
                        if(!join.equals("")){
                            if(!joinString.contains("LEFT JOIN CustomGroupMemberRel")) {
                                joinString += join;
                            }
                        }
                        break;
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return joinString;
    }

	/**
	 * Builds a native SQL condition string by wrapping the incoming criteria text and adding one
	 * condition per entry. From the selcol code and the view/subquery pair, each entry picks a
	 * column alias and a value type (int, long or str); selCrit then picks the comparison. The
	 * result is " (old) and new" or " (old) or new", according to comp. Example: criteria "1=1"
	 * with an and entry for code 23, equal, "2,3" gives " (1=1) and p.SEVERITYID IN (2,3)".
	 */
	public String getRuleCriteriaString(JSONObject jsonObject,String criteria,int viewType,int subqueryNum) {
        try {
            JSONArray catArr = jsonObject.getJSONArray("criteria");
            // Becomes true when a language entry is present. Otherwise a default language
            // condition is added after the loop.
            boolean islangFilterAvailable = Boolean.FALSE;
            for(int i=0;i< catArr.length();i++){
            	JSONObject childJSONObject = catArr.getJSONObject(i);
            	String criteriaColumn =null;
            	String type="str";

            	String operator = childJSONObject.getString("comp");
            	String column = childJSONObject.getString("selcol");
            	String selectedCriteria = childJSONObject.getString("selCrit");
            	String value = childJSONObject.getString("selValues");
            	int selectedColumn = Integer.parseInt(column);

                // Code 31 or 47 anywhere in the list counts, even when its own view/subquery pair
                // sets no column.
                if(selectedColumn == 47 || selectedColumn == 31) {
                    islangFilterAvailable = Boolean.TRUE;
                }

            	switch(selectedColumn){
            	//Patch Filters

                case 21:
                    //Select Column as Product Name
                	if(viewType == 0 && subqueryNum == 0){
                		// Equal and not equal compare numeric product ids. Every other comparison,
                		// such as contains, matches the product name text through pr.
                		if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
                			criteriaColumn="pad.PRODUCTID";
                			type = "int";
                		}else{
                			criteriaColumn="pr.NAME";
                			type = "str";
                		}
                    }else if (viewType == 1 && subqueryNum != 0){
                    	if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
                			criteriaColumn="pad"+subqueryNum+".PRODUCTID";
                			type = "int";
                		}else{
                			criteriaColumn="pr"+subqueryNum+".NAME";
                			type = "str";
                		}
                    }
                    break;
                case 22:
                    //Service Pack   
                	if(viewType == 0 && subqueryNum == 0){
                        // Service pack filters compare the numeric SERVICEPACKID on pad, the
                        // PatchApplicableDetails alias that getJoinString adds.
                        criteriaColumn="pad.SERVICEPACKID";
                        type = "int";
                	}else if (viewType == 1 && subqueryNum != 0){
                		criteriaColumn="pad"+subqueryNum+".SERVICEPACKID";
                        type = "int";
                	}
                    break;
                case 23: 
                	//Severity  
                	if(viewType == 0 && subqueryNum == 0){
                	   criteriaColumn="p.SEVERITYID";
                       type = "int"; 
                	}else if (viewType == 1 && subqueryNum != 0){
                		criteriaColumn="p"+subqueryNum+".SEVERITYID";
                		type = "int";
                	}                    
                    break;
                case 24:
                	//MS Bulletin ID
                	if(viewType == 0 && subqueryNum == 0){
                		criteriaColumn="p.BULLETINID";
                	}else if (viewType == 1 && subqueryNum != 0){
                		criteriaColumn="p"+subqueryNum+".BULLETINID";
                	}
                	break;
                case 25:
                	//Vendor Name
                	if(viewType == 0 && subqueryNum == 0){
                		// At top level the vendor name is addressed by table name. getJoinString
                		// adds no Vendor join in that case.
                		criteriaColumn="Vendor.NAME";                		
                	}else if (viewType == 1 && subqueryNum != 0){
                	    criteriaColumn="v"+subqueryNum+".NAME";  
                	}
                    break;
                case 26:
                	//Update Classification
                	if(viewType == 0 && subqueryNum == 0){
                		// At top level the aliases ud, cps and psl are expected from the caller's
                		// query text. getJoinString adds these joins only for numbered subqueries.
                		criteriaColumn="ud.UPDATEID";
                		type = "int";
                	}else if (viewType == 1 && subqueryNum != 0){
                	    criteriaColumn="ud"+subqueryNum+".UPDATEID";  
                	    type = "int";
                	}
                	break;
                case 27:
                	//Approval Status
                	if(viewType == 0 && subqueryNum == 0){
                		criteriaColumn="cps.STATUS_ID";
                		type = "int";
                	}else if (viewType == 1 && subqueryNum != 0){
                	    criteriaColumn="cps"+subqueryNum+".STATUS_ID";
                	    type = "int";
                	}
                	break;
                case 28:
                	//Download Status
                	if(viewType == 0 && subqueryNum == 0){
                		criteriaColumn="psl.STATUS_ID";
                		type = "int";
                	}else if (viewType == 1 && subqueryNum != 0){
                	    criteriaColumn="psl"+subqueryNum+".STATUS_ID";
                	    type = "int";
                	}
                	break;
                case 29:
                    //Deploy Status
                    if(subqueryNum != 0){
                        criteriaColumn="i"+subqueryNum+".DEPLOY_STATUS_ID";
                    }
                    // Code 29 applies only inside a numbered subquery, where i<n> is the alias
                    // being compared. At top level no column is set and nothing is added, even
                    // though type becomes long.
                    type = "long";
                    break;
                case 31:
                	//Patch Language
                	if(viewType == 0 && subqueryNum == 0){
                		criteriaColumn="ppl.LANGUAGEID"; 
                		type ="int";
                	}else if (viewType == 1 && subqueryNum != 0){
                	    criteriaColumn="ppl"+subqueryNum+".LANGUAGEID";
                	    type ="int";
                	}
                    // Language 0 is always added to the requested languages. A filter on "5"
                    // becomes IN (0,5), so rows with language id 0 match together with the chosen
                    // ones.
                    value = "0,"+value;
                	break;
                case 32:
                	//Uninstallable
                	if(viewType == 0){
                		if(subqueryNum == 0){
                			criteriaColumn="p.UNINSTALL_STATUS";
                		}
                	}else if (viewType == 1 && subqueryNum != 0){
                		criteriaColumn="p"+subqueryNum+".UNINSTALL_STATUS";
                	}
                	type = "int";
                	break;
                case 33:
                	//MS ID
                	if(viewType == 0 && subqueryNum == 0){
                		criteriaColumn="msp.SQNUMBER";
                	}else if (viewType == 1 && subqueryNum != 0){
                	    criteriaColumn="msp"+subqueryNum+".SQNUMBER";
                	}
                	break;
                case 34:
                	//Select Column as Affected Products and Services
                	if(viewType == 0 && subqueryNum == 0){
                		if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
                			criteriaColumn="pad.PRODUCTID";
                			type = "int";
                		}else{
                			criteriaColumn="pr.NAME";
                			type = "str";
                		}
                    }else if (viewType == 1 && subqueryNum != 0){
                    	if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
                			criteriaColumn="pad"+subqueryNum+".PRODUCTID";
                			type = "int";
                		}else{
                			criteriaColumn="pr"+subqueryNum+".NAME";
                			type = "str";
                		}
                    }
                    break;
                case 35:
                	//Select Column as Affected ServicePacks
                	if(viewType == 0 && subqueryNum == 0){
                        criteriaColumn="pad.SERVICEPACKID";
                        type = "int";
                    }else if (viewType == 1 && subqueryNum != 0){
                		criteriaColumn="pad"+subqueryNum+".SERVICEPACKID";
                        type = "int";
                	}
                    break;
                case 41:
                	//Platform Type
                	if(viewType == 0 && subqueryNum == 0){
                		if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
                			criteriaColumn="pf.PLATFORM_ID";
                			type = "int";
                		}else{
                			criteriaColumn="pf.PLATFORM_NAME";
                			type = "str";
                		}
                	}else if(viewType == 1 && subqueryNum != 0){
                		if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
                			criteriaColumn="pf"+subqueryNum+".PLATFORM_ID";
                			type = "int";
                		}else{
                			criteriaColumn="pf"+subqueryNum+".PLATFORM_NAME";
                			type = "str";
                		}
                	}else if(viewType == 1 && subqueryNum == 0){
                		// Platform at the top level of viewType 1 reads the computer's OS platform
                		// from opt instead of the patch platform. Equal and not equal still use
                		// the id, and other comparisons use the name.
                		if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
                			criteriaColumn="opt.OS_PLATFORM_ID";
                			type = "int";
                		}else{
                			criteriaColumn="opt.OS_PLATFORM_NAME";
                			type = "str";
                		}
                	}
                	break;
                	
                //System Members
                case 42:
                	//System Name
                	if(viewType == 0 && subqueryNum != 0){
                		// System codes 42 to 52 apply with viewType 0 inside numbered subqueries,
                		// or with viewType 1 at top level. This is the reverse of the patch codes
                		// 21 to 35.
                		criteriaColumn="r.NAME";
                	}else if(viewType == 1 && subqueryNum == 0){
                		criteriaColumn="r.NAME";
                	}
                	break;
                case 43:
                	//Domain Name
                	if(viewType == 0 && subqueryNum != 0){
                		criteriaColumn="r.DOMAIN_NETBIOS_NAME";
                	}else if(viewType == 1 && subqueryNum == 0){
                		criteriaColumn="r.DOMAIN_NETBIOS_NAME";
                	}
                	break;
                case 44:
                	//BO Name
                	if(viewType == 0 && subqueryNum != 0){
                		criteriaColumn="bod.BRANCH_OFFICE_NAME";
                	}else if(viewType == 1 && subqueryNum == 0){
                		criteriaColumn="bod.BRANCH_OFFICE_NAME";
                	}
                	break;
                case 45:
                	//CG Name
                	if(viewType == 0 && subqueryNum != 0){
                		criteriaColumn="cr.NAME";
                	}else if(viewType == 1 && subqueryNum == 0){
                		criteriaColumn="cr.NAME";
                	}
                	break;
                case 46:
                	//OS Version
                	if(viewType == 0 && subqueryNum != 0){
                		// The OS version compares OS_NAME text. poi carries the subquery number
                		// only in the viewType 0 branch.
                		criteriaColumn="poi"+subqueryNum+".OS_NAME";
                	}else if(viewType == 1 && subqueryNum == 0){
                		criteriaColumn="poi.OS_NAME";
                	}
                	break;
                case 47:
                	//OS Language
                	if(viewType == 0){
                		if(subqueryNum != 0){
                			criteriaColumn="poi"+subqueryNum+".LANGUAGEID";
                		}
                		else{
                			criteriaColumn="ppl.LANGUAGEID";
                			value = "0,"+value;
                		}
                	}else if(viewType == 1){
                		if(subqueryNum != 0){
                			criteriaColumn="ppl"+subqueryNum+".LANGUAGEID";
                			value = "0,"+value;
                		}
                		else{
                			criteriaColumn="poi.LANGUAGEID";
                		}
                	}
                	type ="int";
                	break;
                case 52:
                	//Service Pack
                	if(viewType == 0 && subqueryNum != 0){
                		criteriaColumn="poi"+subqueryNum+".SERVICE_PACK";
                	}else if(viewType == 1 && subqueryNum == 0){
                		criteriaColumn="poi.SERVICE_PACK";
                	}
                	break;

                case 61:
                	//Released Date
                	if(viewType == 0 && subqueryNum == 0){
                		// The released time is a long. Equal lists go through convertAsLongString,
                		// and date selections become inclusive ranges below.
                		criteriaColumn="pd.RELEASEDTIME";
                	}else if (viewType == 1 && subqueryNum != 0){
                	    criteriaColumn="pd"+subqueryNum+".RELEASEDTIME"; 
                	}
                	type = "long";
                	break;

                case 62:
                	//Installed Time
                    if(subqueryNum != 0){
                        // Like deploy status, the installed time exists only inside numbered
                        // subqueries, under the alias i<n>.
                        criteriaColumn="i"+subqueryNum+".INSTALLED_TIME";
                    }
                    type = "long";
                	break;

        }
        // A column that stays null adds no condition. This happens for unknown codes or an
        // unsupported view/subquery pair.
        if(criteriaColumn !=null){
            String queryConstant ="";
            // Maps selCrit to a SQL operator. The text comparisons wrap the value in % wildcards,
            // double every single quote and put DBUtil.getConditionPrefix() in front. Example:
            // contains with O'Neil becomes the prefix followed by '%O''Neil%'. Date selections
            // leave queryConstant empty and are handled further down.
            if(selectedCriteria.equalsIgnoreCase("equal")){
                queryConstant =" IN ";
            }else if(selectedCriteria.equalsIgnoreCase("not equal")){
                queryConstant =" NOT IN ";
            }else if(selectedCriteria.equals("like")){
                queryConstant =" LIKE ";
                value =DBUtil.getConditionPrefix()+"'%"+value.replace("'", "''")+"%'";
            }else if(selectedCriteria.equalsIgnoreCase("contains")){
                queryConstant =" LIKE ";
                value =DBUtil.getConditionPrefix()+"'%"+value.replace("'", "''")+"%'";
            }else if(selectedCriteria.equalsIgnoreCase("not like")){
                queryConstant =" NOT LIKE ";
                value =DBUtil.getConditionPrefix()+"'%"+value.replace("'", "''")+"%'";
            }else if(selectedCriteria.equalsIgnoreCase("starts with")){
                queryConstant =" LIKE ";
                value =DBUtil.getConditionPrefix()+"'"+value.replace("'", "''")+"%'";
            }else if(selectedCriteria.equalsIgnoreCase("ends with")){
                queryConstant =" LIKE ";
                value =DBUtil.getConditionPrefix()+"'%"+value.replace("'", "''")+"'";
            }

            String newCrit="";

            // For IN and NOT IN, the value list is rendered by type. Long and int lists are parsed
            // number by number, so a non-numeric entry throws and ends the whole method through
            // the catch. String lists are quoted by convertAsString.
            if(queryConstant.trim().equalsIgnoreCase("IN") || queryConstant.trim().equalsIgnoreCase("NOT IN")){
                if(type.equalsIgnoreCase("long")){
                    newCrit =criteriaColumn+queryConstant+convertAsLongString(value,",");
                }else if(type.equalsIgnoreCase("int")){
                    Integer[] intValue =convertAsIntArray(value,",");
                    // Approval values are codes picked in the filter: 0 maps to STATUS_ID 211, 2
                    // to 212, and any other value to is null, all joined with or. Example: "0,1"
                    // yields "( cps.STATUS_ID = 211 or cps.STATUS_ID is null )". Exactly three
                    // values add no condition. This branch does not read queryConstant, so not
                    // equal produces the same text.
                    if(selectedColumn == 27) {
                        if(intValue.length!=3) {
                            newCrit="(";
                            StringBuilder newCritBuilder = new StringBuilder(newCrit);
                            for(int app=0;app<intValue.length;app++){
                                int approveType = intValue[app];
                                String interCrit="";
                                if(approveType == 0){
                                    interCrit= criteriaColumn +" = "+211;
                                }else if(approveType == 2){
                                    interCrit= criteriaColumn +" = "+212;
                                }else{
                                    interCrit= criteriaColumn +" is null";
                                }
                                if(newCritBuilder.toString().equalsIgnoreCase("(")){
                                    newCritBuilder.append(" ").append(interCrit); 
                                }else{
                                    newCritBuilder.append(" or ").append(interCrit);
                                }
                            }
                            newCritBuilder.append(" )");
                            newCrit=newCritBuilder.toString();
                        }
                    }else if(selectedColumn == 28) {
                        // Unless exactly two values are chosen, only the first value counts. 0
                        // gives STATUS_ID = 221. Anything else gives != 221 or null, which also
                        // matches patches that have no store row through the LEFT JOIN.
                        if(intValue.length !=2) {
                            int dLoadValue = intValue[0];
                            if(dLoadValue == 0){
                                newCrit = criteriaColumn + " = "+221;
                            }else{
                                newCrit = "("+criteriaColumn + " != "+221+
                                        " or "+criteriaColumn + " is null)";
                            }
                        }
                    }else if(selectedColumn == 32){
                        // Uninstallable follows the same pattern: a first value of 0 or 1 becomes
                        // an equality. Any other first value, or exactly two values, adds nothing.
                        if(intValue.length !=2) {
                            int uninstallStatus = intValue[0];
                            if(uninstallStatus == 0){
                                newCrit = criteriaColumn + "="+ 0;
                            }else if(uninstallStatus == 1)
                            {
                                newCrit = criteriaColumn + "="+ 1;
                            }
                        }
                    }else{
                        newCrit = criteriaColumn +queryConstant+convertAsIntString(value,",");
                    }
                }else if(type.equalsIgnoreCase("str")){
                    newCrit =criteriaColumn +queryConstant+convertAsString(value,",");
                }
            }else{
                // Utils.getStartAndEndDates supplies the relative ranges as startDate and endDate
                // Longs. Each range becomes an inclusive pair, "col >= start and col <= end". When
                // no table comes back, nothing is added.
                if(selectedCriteria.equalsIgnoreCase("today") || selectedCriteria.equalsIgnoreCase("yesterday") || selectedCriteria.equalsIgnoreCase("this_week") ||
                        selectedCriteria.equalsIgnoreCase("last_week") || selectedCriteria.equalsIgnoreCase("this_month") || selectedCriteria.equalsIgnoreCase("last_month")
                        || selectedCriteria.equalsIgnoreCase("current_quarter") || selectedCriteria.equalsIgnoreCase("last_quarter")){
                    Hashtable startEndDates = Utils.getStartAndEndDates(selectedCriteria);
                    if(startEndDates != null){
                        Long startDate = (Long) startEndDates.get("startDate");
                        Long endDate = (Long) startEndDates.get("endDate");
                        //Add Start Date filter
                        String startCriteria = criteriaColumn+" >= "+startDate+ " ";
                        newCrit +=startCriteria;
                        //Add End Date filter
                        String endCriteria =criteriaColumn+" <= "+endDate;
                        newCrit += "and "+endCriteria;
                    }
                }else if(selectedCriteria.equalsIgnoreCase("custom")){
                	// Custom ranges expect selValues as "start,end", and Utils.getTime converts
                	// each part. A value without a comma throws ArrayIndexOutOfBoundsException,
                	// which is caught below; that catch also skips the default language condition.
                	String startDateStr = value.split(",")[0];
                	String endDateStr = value.split(",")[1];
                	
                	Long startDate = Utils.getTime(startDateStr);
                	Long endDate = Utils.getTime(endDateStr);
                	
                	String startCriteria = criteriaColumn+" >= "+startDate+ " ";
                    newCrit +=startCriteria;
                    //Add End Date filter
                    String endCriteria =criteriaColumn+" <= "+endDate;
                    newCrit += "and "+endCriteria;
                }else if(!queryConstant.equals(""))
                {
                    // The remaining operators are the LIKE family, whose values are already quoted
                    // above. An unrecognised selCrit leaves queryConstant empty and adds nothing.
                    newCrit =criteriaColumn+queryConstant+value;
                }
            }
            if(!newCrit.equalsIgnoreCase("")){
                // Any comp other than "and", case ignored, is treated as or. Wrapping the earlier
                // text in parentheses fixes the evaluation order: starting from a, then "and b",
                // then "or c" gives " ( (a) and b) or c".
                if(operator.equalsIgnoreCase("and")){
                    criteria = " ("+criteria+") and "+newCrit;
                }else{
                    criteria = " ("+criteria+") or "+newCrit;
                }
            }
        }

    }

	//append the language filter if not already available.
	if(!islangFilterAvailable){
	    // Runs only when no language entry was seen. The patch language must then be 0 or
	    // PatchUtil's default language, using the same alias rules as the patch columns. Other
	    // view/subquery pairs get no language condition.
	    int languageid=PatchUtil.getInstance().getPatchDefaultLanguageId();
        if(viewType == 0 && subqueryNum == 0){
            criteria = " ("+criteria+") and ppl.LANGUAGEID IN (0,"+languageid+")";
        }else if (viewType == 1 && subqueryNum != 0){
            criteria = " ("+criteria+") and ppl"+subqueryNum+".LANGUAGEID IN (0,"+languageid+")";
        }
	}

        }catch (Exception ee) {
            ee.printStackTrace();
        }
        return criteria;
	}

/**
 * Builds a query over Resource for the computer side of a filter. ManagedComputer, Computer,
 * PatchMgmtOSInfo and OSLanguage are inner joined, so a resource missing any of them is dropped.
 * Branch office, custom group membership and OS family are left joined, so missing values stay
 * null. Returns null only if creating the query fails; a later failure returns the query with the
 * joins added so far.
 */
public SelectQuery getResourceSelectQuery(JSONArray jsonObject,Long customerId){
	SelectQuery selectQuery=null;
    try {
    	selectQuery= new SelectQueryImpl(Table.getTable("Resource"));
    	//Managed Computer Join
    	Join mcJoin = new Join("Resource","ManagedComputer",
    			new String[] { "RESOURCE_ID" },
    			new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
    	
    	Join pmosinfoJoin = new Join("ManagedComputer", "PatchMgmtOSInfo",
				new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
	    Join osLangJoin = new Join("PatchMgmtOSInfo","OSLanguage", 
    			new String[] {"LANGUAGEID"},
    			new String[] {"LANGUAGEID" }, Join.INNER_JOIN);
	    
	  //Computer Join
	    Join compJoin = new Join("Resource","Computer",
    			new String[] { "RESOURCE_ID" },
    			new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
	    
	    
	    Join bmrrJoin = new Join("Resource", "BranchMemberResourceRel",
				new String[] { "RESOURCE_ID" }, 
				new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
		
		Join bodJoin = new Join("BranchMemberResourceRel", "BranchOfficeDetails",
				new String[] { "BRANCH_OFFICE_ID" }, 
				new String[] { "BRANCH_OFFICE_ID" }, Join.LEFT_JOIN);
    	
		Join cgmrJoin = new Join("Resource","CustomGroupMemberRel",new String[]{"RESOURCE_ID"},
				new String[]{"MEMBER_RESOURCE_ID"},Join.LEFT_JOIN);
		
		//Join for fetching the OS family for the system
		Join osFamilyJoin = new Join("Computer", "OSFamily",
				new String[] { "OSFAMILY_ID" }, 
				new String[] { "OSFAMILY_ID" }, Join.LEFT_JOIN);
		
		
    	  // Each join is added after the table it starts from, for example bodJoin after bmrrJoin
    	  // and osLangJoin after pmosinfoJoin.
    	  selectQuery.addJoin(mcJoin);
    	  selectQuery.addJoin(compJoin);
    	  selectQuery.addJoin(bmrrJoin);
    	  selectQuery.addJoin(cgmrJoin);
    	  selectQuery.addJoin(osFamilyJoin);
    	  selectQuery.addJoin(pmosinfoJoin);
          selectQuery.addJoin(osLangJoin);
          selectQuery.addJoin(bodJoin);
     
       boolean isLangFilterAvailable=false;
       // A computer-language filter under OSLanguage also pulls in AffectedPatchStatus and
       // PMPatchLocation. These inner joins keep only computers that have affected patch rows, and
       // each computer appears once per joined row.
       isLangFilterAvailable = getInstance().isFilterAvailableInCriteriaJSON(jsonObject, "dc.common.COMPUTER", "LANGUAGEID", "OSLanguage");
       if(isLangFilterAvailable) {
       //AffectedPatchStatus join
	        Join apsJoin = new Join("ManagedComputer", "AffectedPatchStatus",
				new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			selectQuery.addJoin(apsJoin);
		
	    //PMPatchLocation join
	      Join pmpLocJoin = new Join("AffectedPatchStatus", "PMPatchLocation",
				new String[] { "PATCH_ID" },
				new String[] { "PATCHID" }, Join.INNER_JOIN);
	      selectQuery.addJoin(pmpLocJoin);
	   }
    } catch (Exception ee) {
        ee.printStackTrace();
    }
    return selectQuery;
}

/**
 * Builds a query over Patch with inner joins to PMPatchLocation, PatchApplicableDetails,
 * PMPatchType with UpdateDefinition, and PatchDetails. Status, deploy and download tables are
 * joined only when isFilterAvailableInCriteriaJSON finds a matching column among the entries.
 * Returns null if creating the query fails; otherwise it returns the query with whatever joins
 * were added before any error.
 */
public SelectQuery getPatchSelectQuery(JSONArray jsonObject,Long customerId){
	SelectQuery selectQuery=null;
    try {
    	selectQuery=new SelectQueryImpl(Table.getTable("Patch"));
        Join pmpatchJoin = new Join("Patch", "PMPatchLocation",
				new String[] { "PATCHID" },
				new String[] { "PATCHID" }, Join.INNER_JOIN);
		Join patchappdetailsJoin = new Join("Patch", "PatchApplicableDetails",
				new String[] { "PATCHID" },
				new String[] { "PATCHID" }, Join.INNER_JOIN);
		Join pmpatchTypeJoin = new Join("Patch", "PMPatchType",
				new String[] { "PATCHID" },
				new String[] { "PATCHID" }, Join.INNER_JOIN);
        Join updateDefinitionJoin = new Join("PMPatchType", "UpdateDefinition", 
        				 new String[]{"TYPE"}, 
        				 new String[]{"UPDATEID"}, 
        				 Join.INNER_JOIN);
        Join patchdetailsJoin = new Join("Patch", "PatchDetails", 
				 new String[]{ "PATCHID" },
				 new String[]{ "PATCHID" }, 
				 Join.INNER_JOIN);
        
        boolean isDeployFilterApplied=false;
        // Deploy status and installed time filters both read InstallPatchStatus, which is reached
        // through AffectedPatchStatus. The LEFT JOIN matches on both patch id and resource id, so
        // affected systems without an install row still appear, with null values.
        isDeployFilterApplied = getInstance().isFilterAvailableInCriteriaJSON(jsonObject, "desktopcentral.common.patch", "DEPLOY_STATUS_ID", "InstallPatchStatus") || 
        		getInstance().isFilterAvailableInCriteriaJSON(jsonObject, "desktopcentral.common.patch", "INSTALLED_TIME", "InstallPatchStatus");
        
        if(isDeployFilterApplied){
            Join affPatchStatusJoin = new Join("Patch","AffectedPatchStatus",
            		new String[]{"PATCHID"},
            		new String[]{"PATCH_ID"}, 
            				Join.INNER_JOIN);
            Criteria ipsJoinCriteria = new Criteria(Column.getColumn("AffectedPatchStatus","PATCH_ID"),
                    Column.getColumn("InstallPatchStatus","PATCH_ID"), QueryConstants.EQUAL);
            ipsJoinCriteria=ipsJoinCriteria.and(new Criteria(Column.getColumn("AffectedPatchStatus","RESOURCE_ID"),
            		Column.getColumn("InstallPatchStatus","RESOURCE_ID"), QueryConstants.EQUAL));
            Join ipsJoin = new Join("AffectedPatchStatus", "InstallPatchStatus", 
                    ipsJoinCriteria, 
                    Join.LEFT_JOIN);
            
            
            selectQuery.addJoin(affPatchStatusJoin);
            selectQuery.addJoin(ipsJoin);
        }
        // An AffectedPatchStatus status filter needs that table as well. The existing joins are
        // scanned by referenced alias so the table is not joined a second time after the deploy
        // block. This check only works while the block stays after the deploy block.
        if(getInstance().isFilterAvailableInCriteriaJSON(jsonObject, "desktopcentral.common.patch", "STATUS_ID", "AffectedPatchStatus")){
        	boolean isAffectedTableJoinAvailable=false;
            Iterator iterator=selectQuery.getJoins().iterator();
            while(iterator.hasNext()){
            	Join join = (Join)iterator.next();
            	String table = join.getReferencedTableAlias();
            	if(table.equalsIgnoreCase("AffectedPatchStatus")){
            		isAffectedTableJoinAvailable=true;
            		break;
            	}
            }
            if(!isAffectedTableJoinAvailable){
		    Join affPatchStatusJoin = new Join("Patch","AffectedPatchStatus",
		    		new String[]{"PATCHID"},
		    		new String[]{"PATCH_ID"}, 
		    				Join.INNER_JOIN);
		    selectQuery.addJoin(affPatchStatusJoin);
            }
	        }
        
        
        selectQuery.addJoin(pmpatchJoin);
        selectQuery.addJoin(patchappdetailsJoin);
        selectQuery.addJoin(pmpatchTypeJoin);
        selectQuery.addJoin(updateDefinitionJoin);
        selectQuery.addJoin(patchdetailsJoin);
        
        boolean isDownloadFilterApplied=false;
        isDownloadFilterApplied = getInstance().isFilterAvailableInCriteriaJSON(jsonObject, "desktopcentral.common.patch", "STATUS_ID", "PatchStoreLocation");
        
        // The download status condition sits inside the LEFT JOIN, so patches without a matching
        // store row stay in the result with a null STATUS_ID. For code 28, setAffectedTablesJoin
        // replaces this join's criteria and may add a language limit.
        if(isDownloadFilterApplied){
            Criteria joinCrit = new Criteria(Column.getColumn("PMPatchLocation","PATCHID"), 
                    Column.getColumn("PatchStoreLocation", "PATCHID"), QueryConstants.EQUAL);
            Criteria joinCrit1=new Criteria(Column.getColumn("PatchStoreLocation","STATUS_ID"), StatusConstants.PATCH_DLOAD_AVAILABLE,QueryConstants.EQUAL);
            Join critJoin = new Join("PMPatchLocation", "PatchStoreLocation", joinCrit.and(joinCrit1), Join.LEFT_JOIN);
            
            selectQuery.addJoin(critJoin);
        }
    } catch (Exception ee) {
        ee.printStackTrace();
    }
    return selectQuery;
}

/**
 * Same as the three-argument form with criteriaFor 0. With 0, every branch below applies its
 * default table choice.
 */
public Criteria getRuleCriteria(JSONObject jsonObject,Criteria criteria) {
	return getRuleCriteria(jsonObject, criteria,0);
}

/**
 * Adds one Criteria per entry to criteria, joined with and or or as in getRuleCriteriaString, but
 * built from Column objects on table names. criteriaFor 2 skips most patch codes, and 1 skips most
 * system codes. For codes 41 and 47, criteriaFor 2 also switches to the computer's OS tables. The
 * tables named here must already be joined, which getPatchSelectQuery, getResourceSelectQuery and
 * setAffectedTablesJoin do. A null criteria throws at the first combination; the exception is
 * printed and null is returned.
 */
public Criteria getRuleCriteria(JSONObject jsonObject,Criteria criteria,int criteriaFor) {
    try {
        JSONArray catArr = jsonObject.getJSONArray("criteria");
        boolean islangFilterAvailable = Boolean.FALSE;
        for(int i=0;i< catArr.length();i++){
        	JSONObject childJSONObject = catArr.getJSONObject(i);
        	Column criteriaColumn =null;
        	String type="str";

        	String operator = childJSONObject.getString("comp");
        	String column = childJSONObject.getString("selcol");
        	String selectedCriteria = childJSONObject.getString("selCrit");
        	String value = childJSONObject.getString("selValues");
        	int selectedColumn = Integer.parseInt(column);

            if(selectedColumn == 47 || selectedColumn == 31) {
                islangFilterAvailable = Boolean.TRUE;
            }

        	switch(selectedColumn){
        	//Patch Filters

            case 21:
                //Select Column as Product Name
                if(criteriaFor != 2){
                	if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
            			criteriaColumn=Column.getColumn("PatchApplicableDetails", "PRODUCTID");
            			type = "int";
            		}else{
            			criteriaColumn=Column.getColumn("Product", "NAME");
            			type = "str";
            		}
                }
                break;
            case 22:
                //Service Pack   
            	if(criteriaFor != 2){
            	criteriaColumn=Column.getColumn("PatchApplicableDetails", "SERVICEPACKID");
                type = "int";
            	}
                break;
            case 23: 
            	//Severity  
            	if(criteriaFor != 2){
                criteriaColumn=Column.getColumn("Patch", "SEVERITYID");
                type = "int"; 
            	}                 
                break;
            case 24:
            	//MS Bulletin ID
            	if(criteriaFor != 2){
            		criteriaColumn=Column.getColumn("Patch", "BULLETINID");
            	}
            	break;
            case 25:
            	//Vendor Name
            	if(criteriaFor != 2){
	            criteriaColumn=Column.getColumn("Vendor", "NAME");
            	}
                break;
            case 26:
            	//Update Classification
            	if(criteriaFor != 2){
            		criteriaColumn=Column.getColumn("UpdateDefinition", "UPDATEID");
                	type = "int";
            	}
            	break;
            case 27:
            	//Approval Status
            	if(criteriaFor != 2){
            		criteriaColumn=Column.getColumn("CustomerPatchStatus", "STATUS_ID");
            		type = "int";
            	}
            	break;
            case 28:
            	//Download Status   
            	if(criteriaFor != 2){
            		criteriaColumn=Column.getColumn("PatchStoreLocation", "STATUS_ID");
            		type = "int";
            	}
            	break;
            // Deploy status and installed time apply for every criteriaFor. They read
            // InstallPatchStatus, which getPatchSelectQuery joins only when such a filter is
            // found.
            case 29:
                //Deploy Status
                criteriaColumn=Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID");
                type = "long";
                break;
            // Code 30 also ignores criteriaFor. Equal and not equal compare PLATFORM_ID, and other
            // comparisons use PLATFORM_NAME.
            case 30:
            	//Platform Type
            	if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
          			criteriaColumn=Column.getColumn("Platform", "PLATFORM_ID");
          			type = "int";
          		}else{
          			criteriaColumn=Column.getColumn("Platform", "PLATFORM_NAME");
          			type = "str";
          		}
            	break;
            case 31:
            	//Patch Language
            	if(criteriaFor != 2){
            	    criteriaColumn=Column.getColumn("PMPatchLocation", "LANGUAGEID");
            	    type ="int";
            	    value = "0,"+value;
            	}
            	break;
            case 32:
            	//Uninstallable
            	if(criteriaFor != 2){
            		criteriaColumn=Column.getColumn("Patch", "UNINSTALL_STATUS");
            		type = "int";
            	}
            	break;
            case 33:
            	//MS ID
            	if(criteriaFor != 2){
            		criteriaColumn=Column.getColumn("MSPatch", "SQNUMBER");
            	}
            	break;
            case 34:
            	//Select Column as Affected Products and Services
            	if(criteriaFor != 2){
            		if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
            			criteriaColumn=Column.getColumn("PatchApplicableDetails", "PRODUCTID");
            			type = "int";
            		}else{
            			criteriaColumn=Column.getColumn("Product", "NAME");
            			type = "str";
            		}
            	}
                break;
            case 35:
            	//Select Column as Affected ServicePacks
            	if(criteriaFor != 2){
                  criteriaColumn=Column.getColumn("PatchApplicableDetails", "SERVICEPACKID");
                type = "int";
            	}
                break;
        //System filters
            case 41:
            	//Platform Type
            	if(criteriaFor != 2){
            		if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
            			criteriaColumn=Column.getColumn("Platform", "PLATFORM_ID");
            			type = "int";
            		}else{
            			criteriaColumn=Column.getColumn("Platform", "PLATFORM_NAME");
            			type = "str";
            		}
            	}else{
            		if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
            			criteriaColumn=Column.getColumn("OSPlatformType", "OS_PLATFORM_ID");
            			type = "int";
            		}else{
            			criteriaColumn=Column.getColumn("OSPlatformType", "OS_PLATFORM_NAME");
            			type = "str";
            		}
            	}
            break;
            	//System Members
            	
            case 42:
            	//System Name
            	if(criteriaFor != 1){
            	criteriaColumn = Column.getColumn("Resource", "NAME");
            	}
                break;
            case 43:
            	//Domain Name
            	if(criteriaFor != 1){
            		criteriaColumn = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            	}
                break;
            case 44:
            	//BO Name
            	if(criteriaFor != 1){
            		criteriaColumn = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
            	}
                break;
            case 45:
            	//Custom Group Name
            	if(criteriaFor != 1){
            		// CustomResource is the alias under which setAffectedTablesJoin joins the
            		// group's own Resource row for code 45.
            		criteriaColumn = Column.getColumn("CustomResource", "NAME");
            	}
                break;
            case 46:
            	//OS Version
            	if(criteriaFor != 1){
            		criteriaColumn = Column.getColumn("PatchMgmtOSInfo", "OS_NAME");
            	}
                break;
            case 47:
            	//OS Language
            	if(criteriaFor != 2){
            		criteriaColumn = Column.getColumn("PMPatchLocation", "LANGUAGEID");
            		type ="int";
            		value = "0,"+value;
            	}else{
            		criteriaColumn = Column.getColumn("PatchMgmtOSInfo", "LANGUAGEID");
            		type ="int";
            	}
                break;
            case 48:
            	//Agent Health
            	if(criteriaFor != 1){
            	criteriaColumn = Column.getColumn("PMResHealthStatus", "HEALTH_STATUS");
            	type ="int";
            	}
            	break;
            case 49:
            	//Patch Scan Status
            	if(criteriaFor != 1){
            	criteriaColumn = Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID");
            	type = "int";
            	}
            	break;
            case 50:
                //Reboot Status
            	if(criteriaFor != 1){
                criteriaColumn = Column.getColumn("ResourceDeploymentStatus", "DEPLOY_STATUS_ID");
                type = "int"; 
            	}
                break;
            case 51:
                //Reboot On
                criteriaColumn = Column.getColumn("ResourceDeploymentStatus", "DEPLOY_STATUS_ID");
                type = "long"; 
                break;
            case 52:
            	//Service Pack
            	if(criteriaFor != 1){
            	criteriaColumn = Column.getColumn("PatchMgmtOSInfo", "SERVICE_PACK");
            	}
            	break;
            case 53:
            	//Managed Status
            	if(criteriaFor != 1){
            		criteriaColumn = Column.getColumn("ResourceLiveStatus", "STATUS");
            		type ="int";
            	}
                break;
            //Patch View		
            case 61:
            	//Released Date
            	if(criteriaFor != 2){
                criteriaColumn = Column.getColumn("PatchDetails", "RELEASEDTIME");
                type = "long"; 
            	}
                break;

            case 62:
                criteriaColumn = Column.getColumn("InstallPatchStatus", "INSTALLED_TIME");
                type = "long"; 
                break;
                
            case 63:
            	//Last Boot-up time
            	if(criteriaFor != 1){
            		criteriaColumn = Column.getColumn("AgentContact", "LAST_BOOTUP_TIME");
            		type = "long"; 
            	}
            	break;
                
            case 64:
            	//Last scan time
            	if(criteriaFor != 1){
            		criteriaColumn = Column.getColumn("PatchClientScanStatus", "LAST_SCAN_TIME");
            		type = "long"; 
            	}
            	break;
                
            case 65:	
            	//Last Contact time
            	if(criteriaFor != 1){
            		criteriaColumn = Column.getColumn("AgentContact", "LAST_CONTACT_TIME");
            		type = "long"; 
            	}
            	break;
            	
            case 66:
            	//Last Patched Time
            	if(criteriaFor != 1){
            		criteriaColumn = Column.getColumn("ResourceDeploymentStatus", "LAST_PATCHED_TIME");
                	type = "long"; 
            	}
            	break;
            	
            // Unknown codes set no column, so they add no condition.
            default:
            	
            	break;

            
            }

            if(criteriaColumn !=null){
                int queryConstant =-1;
                // The query-API operators replace the SQL keywords, and the wildcard is * instead
                // of %. Quotes are not doubled, because the value is passed as data. Example:
                // starts with "win" becomes STARTS_WITH with "win*", and contains "kb" becomes
                // LIKE with "*kb*".
                if(selectedCriteria.equalsIgnoreCase("equal")){
                    queryConstant =QueryConstants.IN;
                }else if(selectedCriteria.equalsIgnoreCase("not equal")){
                    queryConstant =QueryConstants.NOT_IN;
                }else if(selectedCriteria.equals("like")){
                    queryConstant =QueryConstants.LIKE;
                    value = "*"+value+"*";
                }else if(selectedCriteria.equalsIgnoreCase("contains")){
                    queryConstant =QueryConstants.LIKE;
                    value = "*"+value+"*";
                }else if(selectedCriteria.equalsIgnoreCase("not like")){
                    queryConstant =QueryConstants.NOT_LIKE;
                    value = "*"+value+"*";
                }else if(selectedCriteria.equalsIgnoreCase("starts with")){
                    queryConstant =QueryConstants.STARTS_WITH;
                    value = value+"*";
                }else if(selectedCriteria.equalsIgnoreCase("ends with")){
                    queryConstant =QueryConstants.ENDS_WITH;
                    value = "*"+value;
                }

                Criteria newCrit = null;

                if(queryConstant==QueryConstants.IN || queryConstant == QueryConstants.NOT_IN){
                    if(type.equalsIgnoreCase("long")){
                        newCrit = new Criteria(criteriaColumn,convertAsLongArray(value,","), queryConstant);
                    }else if(type.equalsIgnoreCase("int")){
                        Integer[] intValue =convertAsIntArray(value,",");
                        // Approval values map as in the SQL version: 0 to 211, 2 to 212, and any
                        // other value to a null STATUS_ID. These are ored together starting from
                        // the first one, and exactly three values add nothing.
                        if(selectedColumn == 27) {
                            if(intValue.length!=3) {
                                for(int app=0;app<intValue.length;app++){
                                    int approveType = intValue[app];
                                    Criteria interCrit=null;
                                    if(approveType == 0){
                                        interCrit= new Criteria(criteriaColumn, 211, QueryConstants.EQUAL);
                                    }else if(approveType == 2){
                                        interCrit= new Criteria(criteriaColumn, 212, QueryConstants.EQUAL);
                                    }else{
                                        interCrit=new Criteria(criteriaColumn, null, QueryConstants.EQUAL);
                                    }
                                    if(newCrit == null){
                                        newCrit=interCrit;
                                    }else{
                                        newCrit=newCrit.or(interCrit);
                                    }
                                }
                            }
                        }else if(selectedColumn == 28) {
                            // With one value, or more than two, the first value decides. 0 gives =
                            // 221, and anything else gives != 221 or null. Exactly two values add
                            // nothing.
                            if(intValue.length !=2) {
                                int dLoadValue = intValue[0];
                                if(dLoadValue == 0){
                                    newCrit = new Criteria(criteriaColumn, 221, QueryConstants.EQUAL);
                                }else{
                                    newCrit = new Criteria(criteriaColumn, 221, QueryConstants.NOT_EQUAL);
                                    newCrit=newCrit.or((new Criteria(criteriaColumn, null, QueryConstants.EQUAL)));
                                }
                            }
                        }else if(selectedColumn == 32){
                            if(intValue.length !=2) {
                                int uninstallValue=intValue[0];
                                if(uninstallValue == 0){
                                    newCrit = new Criteria(criteriaColumn, 0, QueryConstants.EQUAL);
                                }else if(uninstallValue == 1)
                                {
                                    newCrit = new Criteria(criteriaColumn, 1, QueryConstants.EQUAL);
                                }
                            }
                        }else if(selectedColumn == 50){
                            // Reboot status uses 207 with the opposite sense. A nonzero first
                            // value selects = 207, and 0 selects != 207 or null. Exactly two
                            // values add nothing.
                            if(intValue.length !=2) {
                                int rebValue=intValue[0];
                                if(rebValue != 0){
                                    newCrit = new Criteria(criteriaColumn, 207, QueryConstants.EQUAL);
                                }else{
                                    newCrit = new Criteria(criteriaColumn, 207, QueryConstants.NOT_EQUAL);
                                    newCrit=newCrit.or((new Criteria(criteriaColumn, null, QueryConstants.EQUAL)));
                                }
                            }
                        }
                        else if(selectedColumn == 53){
                            // For managed status, a first value of 1, 2 or 3 becomes an equality
                            // on that value. Any other first value, or exactly two values, adds
                            // nothing.
                            if(intValue.length !=2) {
                                int uninstallValue=intValue[0];
                                if(uninstallValue == 1){
                                    newCrit = new Criteria(criteriaColumn, 1, QueryConstants.EQUAL);
                                }else if(uninstallValue == 2)
                                {
                                    newCrit = new Criteria(criteriaColumn, 2, QueryConstants.EQUAL);
                                }else if(uninstallValue == 3)
                                {
                                    newCrit = new Criteria(criteriaColumn, 3, QueryConstants.EQUAL);
                                }
                            }
                        }
                        else{                        	
                            // All other int columns take the parsed values directly, with IN or
                            // NOT IN.
                            newCrit = new Criteria(criteriaColumn,intValue, queryConstant);                     
                        }
                    }else if(type.equalsIgnoreCase("str")){
                        // String lists are split by convertAsStringArray, which keeps commas
                        // inside single quotes and then removes the quotes.
                        newCrit = new Criteria(criteriaColumn,convertAsStringArray(value,","), queryConstant);
                    }
                }else{
                    if(selectedCriteria.equalsIgnoreCase("today") || selectedCriteria.equalsIgnoreCase("yesterday") || selectedCriteria.equalsIgnoreCase("this_week") ||
                            selectedCriteria.equalsIgnoreCase("last_week") || selectedCriteria.equalsIgnoreCase("this_month") || selectedCriteria.equalsIgnoreCase("last_month")
                            || selectedCriteria.equalsIgnoreCase("current_quarter") || selectedCriteria.equalsIgnoreCase("last_quarter")){
                        Hashtable startEndDates = Utils.getStartAndEndDates(selectedCriteria);
                        if(startEndDates != null){
                            Long startDate = (Long) startEndDates.get("startDate");
                            Long endDate = (Long) startEndDates.get("endDate");

                            Criteria startCriteria = new Criteria(criteriaColumn, startDate, QueryConstants.GREATER_EQUAL);
                            newCrit=startCriteria;
                            Criteria endCriteria = new Criteria(criteriaColumn, endDate, QueryConstants.LESS_EQUAL);
                            newCrit=newCrit.and(endCriteria);
                        }
                    }else if(selectedCriteria.equalsIgnoreCase("custom")){
                    	String startDateStr = value.split(",")[0];
                    	String endDateStr = value.split(",")[1];
                    	
                    	Long startDate = Utils.getTime(startDateStr);
                    	Long endDate = Utils.getTime(endDateStr);
                    	
                        Criteria startCriteria = new Criteria(criteriaColumn, startDate, QueryConstants.GREATER_EQUAL);
                        newCrit=startCriteria;
                        Criteria endCriteria = new Criteria(criteriaColumn, endDate, QueryConstants.LESS_EQUAL);
                        newCrit=newCrit.and(endCriteria);
                    }else
                    {
                        newCrit = new Criteria(criteriaColumn, value, queryConstant,Boolean.FALSE);
                    }
                }
                if(newCrit!=null){
                    if(operator.equalsIgnoreCase("and")){
                        criteria = criteria.and(newCrit);
                    }else{
                        criteria = criteria.or(newCrit);
                    }
                }
            }

        }
        
      //append the language filter if not already available.
        if(!islangFilterAvailable && criteriaFor != 2 && criteriaFor != 3){
        	// Builds the pair {0, default patch language}, the same pair getRuleCriteriaString
        	// uses. It is added unless a language entry was present or criteriaFor is 2 or 3.
        	Integer[] languageId = new Integer[2];
            languageId[0]=0;
            languageId[1]=PatchUtil.getInstance().getPatchDefaultLanguageId();

            Criteria languageCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), languageId, QueryConstants.IN,false);
            criteria = criteria.and(languageCrit);

        }

    }  catch (Exception ex){
        ex.printStackTrace();
    }

    return criteria;

}

/**
 * Splits on any character of delim with StringTokenizer, which drops empty tokens: "1,,2" yields
 * [1, 2] and "" yields an empty array. A non-numeric token throws NumberFormatException to the
 * caller, since nothing is caught here.
 */
public Long[] convertAsLongArray(String str,String delim) {
    StringTokenizer stt = new StringTokenizer(str, delim);
    int count = stt.countTokens();
    Long arrayList[] = new Long[count];
    String temp = "";
    int i = 0;
    while (stt.hasMoreTokens()) {
        temp = stt.nextToken();
        arrayList[i] = Long.valueOf(temp);
        i++;
    }
    return arrayList;
}
/**
 * Integer counterpart, used for IN lists and the status mappings: "3,5" gives [3, 5]. Tokens are
 * not trimmed, so " 5" throws NumberFormatException, which reaches the caller.
 */
private Integer[] convertAsIntArray(String str,String delim) {
    StringTokenizer stt = new StringTokenizer(str, delim);
    int count = stt.countTokens();
    Integer arrayList[] = new Integer[count];
    String temp = "";
    int i = 0;
    while (stt.hasMoreTokens()) {
        temp = stt.nextToken();
        arrayList[i] = Integer.parseInt(temp);
        i++;
    }
    return arrayList;
}
/**
 * With a comma present, splits only at commas outside single quotes. The lookahead accepts a comma
 * only when an even number of quotes follows it. Example: "'a,b',c" gives ["a,b", "c"] once the
 * quotes are stripped. The -1 limit keeps empty trailing items, so "a," gives ["a", ""]. Without a
 * comma the tokenizer returns the string as one item, or an empty array for "".
 */
private String[] convertAsStringArray(String str,String delim) {
    String[] arrayList = null;
    if(str.contains(",")){
    	String[] splitValue = str.split(",(?=([^']*'[^']*')*[^']*$)",-1);
    	arrayList = new String[splitValue.length];
    	int temptCount=0;
    	for(String tempVal:splitValue){
    		if(tempVal.contains("'")){
    			tempVal=tempVal.replaceAll("'", "");
    		}
    		arrayList[temptCount]=tempVal;
    		temptCount++;
    	}
    }else{
	    StringTokenizer stt = new StringTokenizer(str, delim);
	    int count = stt.countTokens();
	    arrayList = new String[count];
	    String temp = "";
	    int i = 0;
	    while (stt.hasMoreTokens()) {
	        temp = stt.nextToken();
	        arrayList[i] = temp;
	        i++;
	    }
    }
    return arrayList;
}
/**
 * Renders a parenthesised SQL list of quoted strings, each preceded by
 * DBUtil.getConditionPrefix(). It splits the same way as convertAsStringArray, but removes every
 * single quote instead of escaping it. Example: "'a,b',c" gives ('a,b','c') with the prefix before
 * each item. The substring drops the trailing comma before the closing parenthesis.
 */
private String convertAsString(String str,String delim) {
	String arrayList = "(";
	if(str.contains(",")){
		String[] splitValue = str.split(",(?=([^']*'[^']*')*[^']*$)",-1);
	    StringBuilder arrayListBuilder = new StringBuilder(arrayList);
	    String tempVal = "";
	    for(String singleVal:splitValue){
	    	tempVal=singleVal;
	    	if(singleVal.contains("'")){
	    		tempVal=tempVal.replaceAll("'", "");
	    	}
	    	arrayListBuilder.append(DBUtil.getConditionPrefix()).append("'").append(tempVal).append("',");
	    }
		arrayList = arrayListBuilder.substring(0, arrayListBuilder.length() - 1) + ")";
	}else{
		//single value
		arrayList = arrayList + DBUtil.getConditionPrefix() + "'" + str.replaceAll("'", "") + "')";
	}
   return arrayList;
}
/**
 * Parses each token as an int and renders "(3,5)" from "3,5". Each number is printed again after
 * parsing, so "007" becomes 7, and a non-numeric token throws to the caller.
 */
private String convertAsIntString(String str,String delim) {
    StringTokenizer stt = new StringTokenizer(str, delim);
    String arrayList = "(";
    StringBuilder arrayListBuilder = new StringBuilder(arrayList);
    while (stt.hasMoreTokens()) {
        arrayListBuilder.append(Integer.parseInt(stt.nextToken())).append(",");
    }
    arrayList = arrayListBuilder.substring(0,arrayListBuilder.length()-1) + ")";
    return arrayList;
}
/**
 * Long counterpart of convertAsIntString. It is used when a long-typed column is compared with
 * equal or not equal.
 */
private String convertAsLongString(String str,String delim) {
    StringTokenizer stt = new StringTokenizer(str, delim);
    String arrayList = "(";
    StringBuilder arrayListBuilder = new StringBuilder(arrayList);
    while (stt.hasMoreTokens()) {
        arrayListBuilder.append(Long.parseLong(stt.nextToken())).append(",");

    }
    arrayList = arrayListBuilder.substring(0,arrayListBuilder.length()-1) + ")";
    return arrayList;
}

    /**
     * Returns true when any entry's code is 29, 41 to 52, 62, or 63 to 65. The loop keeps checking
     * after a match. A parse error returns whatever was found before it.
     */
    public boolean isJsonHasSystemRelatedFilters(JSONObject jsonObject) {
        Boolean isSystemFiltersAvailable = Boolean.FALSE;
        try {
            JSONArray catArr = jsonObject.getJSONArray("criteria");
            for (int i = 0; i < catArr.length(); i++) {
                JSONObject childJSONObject = catArr.getJSONObject(i);
                String column = childJSONObject.getString("selcol");
                int selectedColumn = Integer.parseInt(column);
                if ((selectedColumn >= 41 && selectedColumn <= 52)
                        || selectedColumn == 62 || selectedColumn == 29 || (selectedColumn >= 63 && selectedColumn <= 65)) { //No I18N
                    isSystemFiltersAvailable = Boolean.TRUE;
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return isSystemFiltersAvailable;
    }

    /**
     * Returns a join fragment to TECHAFFSYSTEMCOUNT under the alias q1, q2 or q3, matched to taps
     * on patch, customer and technician id. Any other number gives "". The caller supplies the
     * JOIN keyword and the taps alias.
     */
    public String getStaticSystemsSubqueryForPatchView(int subQueryNum) {
        String subquery = "";
        try {
            if (subQueryNum == 1) {
                subquery = "TECHAFFSYSTEMCOUNT q1 on taps.PATCH_ID=q1.PATCH_ID and taps.CUSTOMER_ID=q1.CUSTOMER_ID and taps.TECH_ID=q1.TECH_ID";//No I18N
            } else if (subQueryNum == 2) {
                subquery = "TECHAFFSYSTEMCOUNT q2 on taps.PATCH_ID=q2.PATCH_ID and taps.CUSTOMER_ID=q2.CUSTOMER_ID and taps.TECH_ID=q2.TECH_ID";//No I18N
            }else if(subQueryNum == 3) {
                subquery ="TECHAFFSYSTEMCOUNT q3 on taps.PATCH_ID=q3.PATCH_ID and taps.CUSTOMER_ID=q3.CUSTOMER_ID and taps.TECH_ID=q3.TECH_ID";//No I18N
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return subquery;
    }
    
    /**
     * Fetches the SQL text stored under ids 41000 to 41002 from SQLProvider for subquery numbers 1
     * to 3. No variable properties are passed, and other numbers give "".
     */
    public String getDynamicSystemsSubqueryForPatchView(int subQueryNum) {
        String subquery = "";
        try {
            if (subQueryNum == 1) {
                subquery = SQLProvider.getInstance().getSQLString(41000, null);
            } else if (subQueryNum == 2) {
                subquery = SQLProvider.getInstance().getSQLString(41001, null);
            }else if(subQueryNum == 3) {
                subquery = SQLProvider.getInstance().getSQLString(41002,null); 
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return subquery;
    }
    
    /**
     * Same lookup as getDynamicSystemsSubqueryForPatchView, but it reads ids 41003 to 41005.
     */
    public String getFullDynamicSystemsSubqueryForPatchView(int subQueryNum) {
        String subquery = "";
        try {
            if (subQueryNum == 1) {
                subquery = SQLProvider.getInstance().getSQLString(41003, null);
            } else if (subQueryNum == 2) {
                subquery = SQLProvider.getInstance().getSQLString(41004, null);
            }else if(subQueryNum == 3) {
                subquery = SQLProvider.getInstance().getSQLString(41005,null); 
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return subquery;
    }

    /**
     * Returns the name inside the first ${...} placeholder of sQuery, or null when none is left.
     * The sas_start_id and sas_end_id placeholders are first rewritten to bare words in the local
     * copy, so they are never reported. Example: "a ${sas_start_id} ${x}" becomes "a sas_start_id
     * ${x}" and yields "x". The name runs from two characters after the first $ up to the first }.
     */
    public String getNextPlaceHolder(String sQuery) {
        String placeHolder = "";
        sQuery = sQuery.replace("${sas_start_id}", "sas_start_id");
        sQuery = sQuery.replace("${sas_end_id}", "sas_end_id");
        if (sQuery.indexOf("$") != -1) {
            int startIndex = sQuery.indexOf("$");
            int endIndex = sQuery.indexOf("}");
            placeHolder = sQuery.substring(startIndex + 2, endIndex);
        }
        if (!placeHolder.equals("")) {
            return placeHolder;
        }
        return null;
    }

    /**
     * Reads the CRColumns row for a numeric column id and returns its table alias, column alias
     * and data type under tableName, columnName and dataType. A null id, a missing row or any
     * error gives an empty JSONObject. A non-numeric id fails in Long.valueOf and is caught.
     */
    public JSONObject getColumnDetails(String columnID) {
        JSONObject columnDetails = new JSONObject();
        try {
            if (columnID != null) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRColumns"));
                selectQuery.addSelectColumn(Column.getColumn("CRColumns", "COLUMN_ID"));
                selectQuery.addSelectColumn(Column.getColumn("CRColumns", "TABLE_NAME_ALIAS"));
                selectQuery.addSelectColumn(Column.getColumn("CRColumns", "COLUMN_NAME_ALIAS"));
                selectQuery.addSelectColumn(Column.getColumn("CRColumns", "DATA_TYPE"));
                selectQuery.setCriteria(new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), Long.valueOf(columnID), QueryConstants.EQUAL));
                DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
                if (!dataObject.isEmpty()) {
                    Row row = dataObject.getFirstRow("CRColumns");
                    if (row != null) {
                        columnDetails.put("tableName", (String) row.get("TABLE_NAME_ALIAS"));
                        columnDetails.put("columnName", (String) row.get("COLUMN_NAME_ALIAS"));
                        columnDetails.put("dataType", (String) row.get("DATA_TYPE"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columnDetails;
    }

    /**
     * Joins the tableName and columnName from getColumnDetails output into "alias.column", so "pr"
     * and "NAME" give "pr.NAME". Returns "" when either key is missing or null.
     */
    public String getColumnAliasName(JSONObject columnDetails) {
        String columnAlias = "";
        try {
            if (!columnDetails.isNull("tableName") && !columnDetails.isNull("columnName")) {//No I18N
                columnAlias = columnDetails.getString("tableName") + "." + columnDetails.getString("columnName");//No I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columnAlias;
    }

    /**
     * Wraps the condition text from DCViewFilterUtil.constructNativeCriteria in " (" and ")". On
     * error, the builder holds only what was appended before the failure.
     */
    public StringBuilder getCriteriaForNativeQuery(String tableAlias, String columnAlias, String dataType, JSONObject criteriaDetails) {
        StringBuilder criteria = new StringBuilder();
        try {
            criteria.append(" ");//No I18N
            criteria.append("(");
            criteria.append(DCViewFilterUtil.getInstance().constructNativeCriteria(tableAlias, columnAlias, dataType, criteriaDetails));
            criteria.append(")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return criteria;
    }

   
    /**
     * Runs the given SQL text and collects the first column of every row, cast to Long, so that
     * column must hold Long values. The connection is closed in finally. On error, the ids read so
     * far are returned.
     */
    public ArrayList getResIDForNotInCG(String query) {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        ArrayList<Long> resID = new ArrayList<Long>();
        try {
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                resID.add((Long) ds.getValue(1));
            }
            ds.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return resID;
    }
    
    /**
     * Returns the language ids from the language entries as Integer objects. "3,5" gives [3, 5]
     * with no 0 added. When no language entry exists, the result is [0, default patch language]. A
     * non-numeric part stops parsing, leaving the ids added before it.
     */
    public Object[] getLangListFromJSON(JSONArray criteriaArray) {
        String langListStr = getLangListStrFromJSON(criteriaArray);
        ArrayList<Integer> langList = new ArrayList<Integer>();

        try {
            if (!langListStr.equals("")) {//No I18N
                String[] langListStrAray = langListStr.split(",");
                for (int i = 0; i < langListStrAray.length; i++) {
                    langList.add(Integer.valueOf(langListStrAray[i]));
                }
            } else {
                langList.add(Integer.valueOf(0));
                langList.add(Integer.valueOf(PatchUtil.getInstance().getPatchDefaultLanguageId()));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return langList.toArray();
    }
    
    /**
     * Keeps, in input order, the entries whose columnId belongs to the given category in
     * CRColumns. Each entry costs one database query through isCategoryFilter.
     */
    public JSONArray getOnlyCategoryFilters(JSONArray criteriaJSON, String category){
        JSONArray criteriaArray = new JSONArray();
        try{
            for(int i=0;i<criteriaJSON.length();i++){
                JSONObject criteriaDetails = criteriaJSON.getJSONObject(i);
                String columnID = criteriaDetails.getString("columnId");
                boolean isCategoryFilter = isCategoryFilter(Long.valueOf(columnID), category);
                if(isCategoryFilter){
                    criteriaArray.put(criteriaDetails);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return criteriaArray;
    }
    
    /**
     * Returns true when CRColumns has a row with both this column id and this category. Errors
     * give false.
     */
    public  boolean isCategoryFilter(Long columnID, String category){
        boolean isCatergoryFilter = false;
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRColumns"));//No I18N
            Criteria columnCriteria = new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnID, QueryConstants.EQUAL);//No I18N
            Criteria categoryCriteria = new Criteria(Column.getColumn("CRColumns", "COLUMN_CATEGORY"), category, QueryConstants.EQUAL);//No I18N
            selectQuery.setCriteria(columnCriteria.and(categoryCriteria));
            selectQuery.addSelectColumn(Column.getColumn("CRColumns", "*"));//No I18N
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery); 
            if(!dataObject.isEmpty()){
                isCatergoryFilter = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return isCatergoryFilter;
    }
    
    /**
     * Replaces each entry's columnId with the matching column of the view from
     * getColumnIDForDetailedView, and drops entries that have none. Kept entries are the input
     * JSONObjects themselves, changed in place, so the input array also sees the new ids.
     */
    public JSONArray changeColumndIDForDetailedView(Long viewID, JSONArray criteriaJSON) {
        JSONArray criteriaArray = new JSONArray();
        try {
            for (int i = 0; i < criteriaJSON.length(); i++) {
                JSONObject criteriaDetails = criteriaJSON.getJSONObject(i);
                String columnID = criteriaDetails.getString("columnId");
                Long newColumnID = getColumnIDForDetailedView(Long.valueOf(columnID), viewID);
                if(newColumnID != -1){
                    criteriaDetails.put("columnId", newColumnID);
                    criteriaArray.put(criteriaDetails);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return criteriaArray;
    }

    /**
     * Finds a column linked to viewID through ViewToCRColumnsRel that shares COLUMN_NAME,
     * TABLE_NAME, DISPLAY_NAME and SUB_MODULE_ID with columnID, using CRColumns twice, as crc1 and
     * crc2. The first match's id is returned; that is columnID itself when that column is already
     * linked to the view. -1 means no match or an error.
     */
    public Long getColumnIDForDetailedView(Long columnID, Long viewID) {
        Long newColumnID = -1L;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRColumns", "crc1"));
            selectQuery.addSelectColumn(Column.getColumn("crc1", "COLUMN_ID"));
            Criteria columnNameCriteria = new Criteria(Column.getColumn("crc1", "COLUMN_NAME"), Column.getColumn("crc2", "COLUMN_NAME"), QueryConstants.EQUAL);
            Criteria tableNameCriteria = new Criteria(Column.getColumn("crc1", "TABLE_NAME"), Column.getColumn("crc2", "TABLE_NAME"), QueryConstants.EQUAL);
            Criteria displayNameCriteria = new Criteria(Column.getColumn("crc1", "DISPLAY_NAME"), Column.getColumn("crc2", "DISPLAY_NAME"), QueryConstants.EQUAL);
            Criteria SMIDCriteria = new Criteria(Column.getColumn("crc1", "SUB_MODULE_ID"), Column.getColumn("crc2", "SUB_MODULE_ID"), QueryConstants.EQUAL);
            Criteria columnIDCriteria = new Criteria(Column.getColumn("crc2", "COLUMN_ID"), columnID, QueryConstants.EQUAL);
            Criteria joinCriteria = columnNameCriteria.and(tableNameCriteria).and(displayNameCriteria).and(SMIDCriteria).and(columnIDCriteria);
            Join CRCJoin = new Join(new Table("CRColumns", "crc1"), new Table("CRColumns", "crc2"), joinCriteria, Join.INNER_JOIN);

            Criteria joinCriteria2 = new Criteria(Column.getColumn("crc1", "COLUMN_ID"), Column.getColumn("vccr", "COLUMN_ID"), QueryConstants.EQUAL);
            Join VCCRJoin = new Join(new Table("CRColumns", "crc1"), new Table("ViewToCRColumnsRel", "vccr"), joinCriteria2, Join.INNER_JOIN);

            Criteria criteria = new Criteria(Column.getColumn("vccr", "VIEW_ID"), viewID, QueryConstants.EQUAL);

            selectQuery.addJoin(CRCJoin);
            selectQuery.addJoin(VCCRJoin);
            selectQuery.setCriteria(criteria);

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("crc1");
                newColumnID = (Long) row.get("COLUMN_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newColumnID;
    }

    /**
     * Concatenates with commas the raw "value" strings of every entry that isLangColumn accepts.
     * Values "3" and "5,6" give "3,5,6", and no match gives "". Each entry costs one CRColumns
     * query.
     */
    public String getLangListStrFromJSON(JSONArray criteriaArray) {
        String langList = "";
        try {
            StringBuilder langListBuilder = new StringBuilder();
            for (int i = 0; i < criteriaArray.length(); i++) {
                JSONObject criteriaDetails = criteriaArray.getJSONObject(i);
                String columnId = criteriaDetails.getString("columnId");
                if (isLangColumn(Long.valueOf(columnId))) {
                    langListBuilder.append(criteriaDetails.getString("value"))
                            .append(",");
                }
            }
            if (!langListBuilder.toString().equals(""))//No I18N
                langList = langListBuilder.substring(0, langListBuilder.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return langList;
    }

    /**
     * Returns true for a CRColumns row whose alias is LANGUAGEID and whose category is either the
     * patch category or the computer category. A missing row or an error gives false.
     */
    public boolean isLangColumn(Long columnID) {
        boolean isLangColumn = false;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRColumns"));//No I18N
            selectQuery.addSelectColumn(Column.getColumn("CRColumns", "*"));//No I18N
            selectQuery.setCriteria(new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnID, QueryConstants.EQUAL));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject
                    .isEmpty()) {
                Row row = dataObject.getFirstRow("CRColumns");
                if (("LANGUAGEID").equals((String) row.get("COLUMN_NAME_ALIAS")) && (("desktopcentral.common.patch").equals((String) row.get("COLUMN_CATEGORY")) || ("dc.common.COMPUTER").equals((String) row.get("COLUMN_CATEGORY")))){    //No I18N       
                    isLangColumn = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLangColumn;
    }
    
    /**
     * Builds a Criteria for a status filter on a LEFT JOINed table, where rows without a match
     * carry nulls. tableName picks the handling. TechBODownloadSummary and AffectedPatchStatus
     * turn each listed value into its own condition, ored together. Other tables test one fixed
     * status value per table.
     */
    public Criteria getCriteriaForLeftJoin(String dataType,String tableName,String columnName,String comparator,String value,String searchValue2){
    	Criteria criteria = null;
    	Integer statusValue = -1;
    	try{
    		// For the branch office summary, each value picks a count column that must be above 0:
    		// 221 the success count, 223 the failure count, any other value the yet-to-download
    		// count. Example: "221,223" gives BO_SUCCESS_COUNT > 0 or BO_FAILURE_COUNT > 0.
    		if(tableName.equalsIgnoreCase("TechBODownloadSummary")){
    			Criteria crit = null;
    			// An empty value still splits into one empty item, which selects the
    			// yet-to-download count.
    			String[] values = value.split(",");
    			for(String status:values){
    				if(status.equals(String.valueOf(221))){                      	
                      	Criteria successCrit = new Criteria(Column.getColumn("TechBODownloadSummary", "BO_SUCCESS_COUNT"),0, QueryConstants.GREATER_THAN);
                      	if(crit!=null){
                      		crit=crit.or(successCrit);
                      	}else{
                      		crit = successCrit;	
                      	}
    				}else if(status.equals(String.valueOf(223))){
    					Criteria failureCrit = new Criteria(Column.getColumn("TechBODownloadSummary", "BO_FAILURE_COUNT"),0, QueryConstants.GREATER_THAN);
                      	if(crit!=null){
                      		crit=crit.or(failureCrit);
                      	}else{
                      		crit = failureCrit;	
                      	}
    				}else{
    					Criteria yetToCrit = new Criteria(Column.getColumn("TechBODownloadSummary", "BO_YETTODOWNLOAD_COUNT"),0, QueryConstants.GREATER_THAN);
                      	if(crit!=null){
                      		crit=crit.or(yetToCrit);
                      	}else{
                      		crit = yetToCrit;	
                      	}
    				}
    			}
    			 return crit;
    		}else{
	    		// Sets the fixed status per table: 211 for CustomerPatchStatus and 221 for
	    		// PatchStoreLocation. Any other table keeps -1.
	    		if(tableName.equals("CustomerPatchStatus")){
	            	statusValue = 211;
	            }else if(tableName.equals("PatchStoreLocation")){
	            	statusValue = 221;
	            }else if(tableName.equals("AffectedPatchStatus")){
	            	// For AffectedPatchStatus, 201 selects the column equal to 201, and 202
	            	// selects any other value. Other values are ignored, and a list with neither
	            	// one returns null.
	            	Criteria crit = null;
	    			String[] values = value.split(",");
	    			for(String status:values){
	    				if(status.equals(String.valueOf(201))){                      	
	                      	Criteria criteria1 = new Criteria(Column.getColumn(tableName,columnName), 201, QueryConstants.EQUAL);
	                      	if(crit!=null){
	                      		crit=crit.or(criteria1);
	                      	}else{
	                      		crit = criteria1;	
	                      	}
	    				}else if(status.equals(String.valueOf(202))){
	    					Criteria criteria1 = new Criteria(Column.getColumn(tableName,columnName), 201, QueryConstants.NOT_EQUAL);
	                      	if(crit!=null){
	                      		crit=crit.or(criteria1);
	                      	}else{
	                      		crit = criteria1;	
	                      	}
	    				}
	    			}
	    			return crit;
	            }
	    		String[] values = value.split(",");
	    		// A single value "null", case ignored, selects rows whose column is null or
	    		// differs from the fixed status. Any other single value selects the fixed status
	    		// itself, so that value's content is not compared. Two or more values return null.
	    		if(values.length == 1){
			    		if(values[0].equalsIgnoreCase("null")){
			                criteria = new Criteria(Column.getColumn(tableName, columnName), null, QueryConstants.EQUAL);
			                criteria = criteria.or(Column.getColumn(tableName, columnName), statusValue, QueryConstants.NOT_EQUAL);
			            }else{
			                criteria = new Criteria(Column.getColumn(tableName, columnName), statusValue, QueryConstants.EQUAL);
			            }
	    		}else{
	    			return criteria;
	    		}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return criteria;
    }
    
    /**
     * Checks for any entry in the category, with no column alias or table limit.
     */
    public boolean isFilterAvailableInCriteriaJSON(JSONArray criteriaJSON,String category){
    	return isFilterAvailableInCriteriaJSON(criteriaJSON, category, "");
    }
    
    /**
     * Adds a column alias limit and leaves the table unrestricted.
     */
    public boolean isFilterAvailableInCriteriaJSON(JSONArray criteriaJSON,String category ,String columnName){
    	return isFilterAvailableInCriteriaJSON(criteriaJSON, category,columnName, "");
    }
    
    
    /**
     * Collects every columnId from the entries and asks CRColumns, in one query, whether any of
     * them has the category and, when given, the column alias and table name. A null or empty
     * string drops that limit. A non-numeric columnId throws before the query, and the result is
     * false.
     */
    public boolean isFilterAvailableInCriteriaJSON(JSONArray criteriaJSON,String category,String columnName,String tableName){
    	boolean isFilterAvailable = false;
        ArrayList<Long> columnList = new ArrayList<Long>();
    	try {
        for (int i = 0; i < criteriaJSON.length(); i++) {
            JSONObject criteriaDetails = criteriaJSON.getJSONObject(i);
            String columnId = criteriaDetails.getString("columnId");
            columnList.add(Long.valueOf(columnId))  ;      
        }     
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRColumns"));//No I18N
        selectQuery.addSelectColumn(Column.getColumn("CRColumns", "*"));//No I18N
        // The IN list holds every entry's id, so a single row meeting all the limits is enough to
        // return true.
        Criteria criteria = new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnList.toArray() ,QueryConstants.IN);
        criteria = criteria.and(new Criteria(Column.getColumn("CRColumns", "COLUMN_CATEGORY"), category, QueryConstants.EQUAL));
        if((columnName != null && !columnName.equals(""))){
        	criteria = criteria.and(new Criteria(Column.getColumn("CRColumns", "COLUMN_NAME_ALIAS"), columnName, QueryConstants.EQUAL));
        }
        if((tableName != null && !tableName.equals(""))){
        	criteria = criteria.and(new Criteria(Column.getColumn("CRColumns", "TABLE_NAME"), tableName, QueryConstants.EQUAL));
        }
        selectQuery.setCriteria(criteria);
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
          isFilterAvailable = true;
        }
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	return isFilterAvailable;
    }
    
    /**
     * Native SQL form of getCriteriaForLeftJoin, keyed by the column alias instead of the table.
     * It starts from "(1=1)", which is returned unchanged when no rule applies, for example for
     * two or more values.
     */
    public String getCriteriaForLeftJoinForNative(String columnAlias,String tableName,String columnName,String value){
    	String criteria = "(1=1)";
    	Integer statusValue = -1;
    	try{
    		// For bods.PATCH_ID, each value adds a count test on the alias bods; the tests are
    		// ored and wrapped. "221,223" gives "( (bods.BO_SUCCESS_COUNT>0) OR
    		// (bods.BO_FAILURE_COUNT>0))". An empty value still yields one item and selects the
    		// yet-to-download count.
    		if(columnAlias.equals("bods.PATCH_ID")){
    			StringBuffer crit = null;
    			String[] values = value.split(",");
    			tableName = "bods";
    			for(String status:values){
    				if(status.equals(String.valueOf(221))){                      	
                      	String successCrit = new StringBuilder().append(" (").append(tableName).append(".").append("BO_SUCCESS_COUNT").append(">").append(String.valueOf(0)).append(")").toString();
                      	if(crit!=null){
                      		crit=crit.append(" OR ").append(successCrit);
                      	}else{
                      		crit = new StringBuffer(successCrit);	
                      	}
    				}else if(status.equals(String.valueOf(223))){
    					String failureCrit = new StringBuilder().append(" (").append(tableName).append(".").append("BO_FAILURE_COUNT").append(">").append(String.valueOf(0)).append(")").toString();
                      	if(crit!=null){
                      		crit=crit.append(" OR ").append(failureCrit);
                      	}else{
                      		crit = new StringBuffer(failureCrit);	
                      	}
    				}else{
    					String yetToDownloadCrit = new StringBuilder().append(" (").append(tableName).append(".").append("BO_YETTODOWNLOAD_COUNT").append(">").append(String.valueOf(0)).append(")").toString();
                      	if(crit!=null){
                      		crit=crit.append(" OR ").append(yetToDownloadCrit);
                      	}else{
                      		crit = new StringBuffer(yetToDownloadCrit);	
                      	}
    				}
    			}
    			if(crit != null){
    				criteria = "("+crit.toString()+")";
    			}
    			return criteria;
    		}else{
	    		if(columnAlias.equals("cps.STATUS_ID")){
	            	statusValue = 211;
	            }else if(columnAlias.equals("psl.STATUS_ID")){
	            	statusValue = 221;
	            }
	    		// With tableName cps and columnName STATUS_ID, a single "null" gives "
	    		// (cps.STATUS_ID is null OR cps.STATUS_ID!=211)", and any other single value gives
	    		// " cps.STATUS_ID=211". Aliases other than cps.STATUS_ID and psl.STATUS_ID compare
	    		// with -1.
	    		String[] values = value.split(",");
	    		if(values.length == 1){
	    		if(values[0].equalsIgnoreCase("null")){
	                criteria = new StringBuilder().append(" (").append(tableName).append(".").append(columnName).append(" ").append("is").append(" ").append("null").toString();
	                criteria = new StringBuilder().append(criteria).append(" ").append("OR").append(" ").append(tableName).append(".").append(columnName).append("!=").append(String.valueOf(statusValue)).append(")").toString();
	            }else{
	                criteria = " "+tableName+"."+columnName+"="+String.valueOf(statusValue);
	            }
	    		}else{
	    			return criteria;
	    		}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return criteria;	
    }
   
    /**
     * Returns true when any entry's code is 21 to 35, 61 or 62. A parse error returns what was
     * found before it.
     */
    public boolean isJsonHasPatchRelatedFilters(JSONObject jsonObject){
    	Boolean isPatchFiltersAvailable = Boolean.FALSE;
        try {
            JSONArray catArr = jsonObject.getJSONArray("criteria");
            for(int i=0;i< catArr.length();i++){
                JSONObject childJSONObject = catArr.getJSONObject(i);
                String column = childJSONObject.getString("selcol");
                int selectedColumn = Integer.parseInt(column);
                if((selectedColumn >= 21 && selectedColumn <= 35) || selectedColumn == 62 || selectedColumn == 61) {
                    isPatchFiltersAvailable = Boolean.TRUE;
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return isPatchFiltersAvailable;
    }
    
    /**
     * Returns the SQL text from SQLProvider ids 41006 and 41007 for subqueries 1 and 2. Any other
     * number, including 3, gives "".
     */
    public String getStaticPatchSubqueryForSystemView(int subQueryNum) {
        String subquery = "";
        try {
            if (subQueryNum == 1) {
                subquery = SQLProvider.getInstance().getSQLString(41006, null);
            } else if (subQueryNum == 2) {
                subquery = SQLProvider.getInstance().getSQLString(41007, null);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return subquery;
    }

    /**
     * Fetches ids 41008 to 41010 for subqueries 1 to 3. It supplies PatchUtil's supported patch
     * types text under the variable key %SUPPORTED_PATCHES_CRIT%.
     */
    public String getDynamicPatchSubqueryForSystemView(int subQueryNum) {
        String subquery = "";
        try {
            Properties variableProps = new Properties();
            variableProps.setProperty("%SUPPORTED_PATCHES_CRIT%", PatchUtil.getInstance().SupportedPatchTypesStr());
            if (subQueryNum == 1) {
                subquery = SQLProvider.getInstance().getSQLString(41008, variableProps);
            } else if (subQueryNum == 2) {
                subquery = SQLProvider.getInstance().getSQLString(41009, variableProps);
            }else if(subQueryNum == 3) {
                subquery = SQLProvider.getInstance().getSQLString(41010, variableProps);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return subquery;
    }
    
    /**
     * Same as getDynamicPatchSubqueryForSystemView, but with ids 41011 to 41013.
     */
    public String getFullDynamicPatchSubqueryForSystemView(int subQueryNum) {
        String subquery = "";
        try {
            Properties variableProps = new Properties();
            variableProps.setProperty("%SUPPORTED_PATCHES_CRIT%", PatchUtil.getInstance().SupportedPatchTypesStr());
            if (subQueryNum == 1) {
                subquery = SQLProvider.getInstance().getSQLString(41011, variableProps);
            } else if (subQueryNum == 2) {
                subquery = SQLProvider.getInstance().getSQLString(41012, variableProps);
            }else if(subQueryNum == 3) {
                subquery = SQLProvider.getInstance().getSQLString(41013, variableProps);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return subquery;
    }
    
    
    /**
     * Returns the values of the first code 31 entry with 0 appended: "3,5" gives [3, 5, 0]. It
     * returns null when there is no such entry or parsing fails. setAffectedTablesJoin uses the
     * result to limit PatchStoreLocation rows by language.
     */
    public Integer[] getLanguageIdFromJSon(JSONObject jsonObject) {
        Integer[] languageId = null;
        Integer[] langTemp = null;
        try {
            JSONArray catArr = jsonObject.getJSONArray("criteria");
            for (int i = 0; i < catArr.length(); i++) {
                JSONObject childJSONObject = catArr.getJSONObject(i);
                String column = childJSONObject.getString("selcol");
                int selectedColumn = Integer.parseInt(column);
                if (selectedColumn == 31) {
                    String value = childJSONObject.getString("selValues");         
                    languageId = convertAsIntArray(value, ",");//No I18N
                    langTemp = new Integer[languageId.length + 1];
                    System.arraycopy(languageId, 0, langTemp, 0, languageId.length);
                    langTemp[languageId.length] = 0;
                    return langTemp;
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return langTemp;
    }

    /**
     * String form for native SQL. "3,5" gives "(0,3,5)" by rewriting the opening parenthesis of
     * convertAsIntString's output. Returns "" when no code 31 entry exists.
     */
    public String getLanguageIdStringFromJSon(JSONObject jsonObject) {
        String languageIdStr = "";
        try {
            JSONArray catArr = jsonObject.getJSONArray("criteria");
            for (int i = 0; i < catArr.length(); i++) {
                JSONObject childJSONObject = catArr.getJSONObject(i);
                String column = childJSONObject.getString("selcol");
                int selectedColumn = Integer.parseInt(column);
                if (selectedColumn == 31) {
                    String value = childJSONObject.getString("selValues");
                    languageIdStr = convertAsIntString(value, ",");//No I18N
                    StringBuffer langStr=new StringBuffer(languageIdStr);
                    langStr.replace(langStr.indexOf("("), langStr.indexOf("(")+1, "(0,");
                    languageIdStr = langStr.toString();
                    return languageIdStr;
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return languageIdStr;
    }
    
    /**
     * Adds to selectQuery the joins that getRuleCriteria's columns need, following the same
     * criteriaFor rules. Table names are checked in, and recorded to, joinedTablesList, so each
     * table is joined once per call. The new joins start from Patch, PMPatchType, PMPatchLocation,
     * Resource or ManagedComputer, so those tables have to be in the query already. loginID limits
     * the approval join to one technician.
     */
    public void setAffectedTablesJoin(JSONObject jsonObject,SelectQuery selectQuery,int criteriaFor,Long loginID)
    {
    	try {
    		JSONArray catArr = jsonObject.getJSONArray("criteria");
    		List joinedTablesList = selectQuery.getTableList();
	    	for(int i=0;i< catArr.length();i++){
	        	JSONObject childJSONObject = catArr.getJSONObject(i);
	        	Column criteriaColumn =null;
	        	String type="str";
	        	
	        	childJSONObject.getString("comp");
	        	String column = childJSONObject.getString("selcol");
	        	String selectedCriteria = childJSONObject.getString("selCrit");
	        	childJSONObject.getString("selValues");
	        	int selectedColumn = Integer.parseInt(column);
	        	
	        	switch(selectedColumn){
	        	//Patch Filters

	            case 21:
	                //Select Column as Product Name
	                if(criteriaFor != 2){
	                	if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){	                		
	                		// Product id filters need only PatchApplicableDetails, restricted to
	                		// AFFECTEDSTATUS 1. Name filters also need Product, joined on
	                		// PRODUCTID.
	                		if(!joinedTablesList.contains("PatchApplicableDetails")){
	                			Criteria affectedCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
	                			Criteria joincriteria = new Criteria(Column.getColumn("Patch", "PATCHID"),Column.getColumn("PatchApplicableDetails", "PATCHID"), QueryConstants.EQUAL).and(affectedCrit);
	                			Join patchApplicableJoin = new Join("Patch", "PatchApplicableDetails", joincriteria , Join.INNER_JOIN);
	                			selectQuery.addJoin(patchApplicableJoin);
	                			joinedTablesList.add("PatchApplicableDetails");
	                		}
	                			
	            		}else{
	            			if(!joinedTablesList.contains("PatchApplicableDetails")){
	            				Criteria affectedCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
	                			Criteria joincriteria = new Criteria(Column.getColumn("Patch", "PATCHID"),Column.getColumn("PatchApplicableDetails", "PATCHID"), QueryConstants.EQUAL).and(affectedCrit);
			                	Join patchApplicableJoin = new Join("Patch", "PatchApplicableDetails", joincriteria , Join.INNER_JOIN);
			                	selectQuery.addJoin(patchApplicableJoin);
			                	joinedTablesList.add("PatchApplicableDetails");
	            			}
	            			if(!joinedTablesList.contains("Product")){
	                			Join productJoin = new Join("PatchApplicableDetails", "Product",
	                	    			new String[] { "PRODUCTID" },
	                	    			new String[] { "PRODUCTID" }, Join.INNER_JOIN);
	                	    	selectQuery.addJoin(productJoin);
	                	    	joinedTablesList.add("Product");
		                	}
	            		}
	                }
	                break;
	            case 22:
	                //Service Pack   
	            	if(criteriaFor != 2){
	            		if(!joinedTablesList.contains("PatchApplicableDetails")){
		            		Criteria affectedCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
		        			Criteria joincriteria = new Criteria(Column.getColumn("Patch", "PATCHID"),Column.getColumn("PatchApplicableDetails", "PATCHID"), QueryConstants.EQUAL).and(affectedCrit);
		        			Join patchApplicableJoin = new Join("Patch", "PatchApplicableDetails", joincriteria , Join.INNER_JOIN);
		        			selectQuery.addJoin(patchApplicableJoin);
		        			joinedTablesList.add("PatchApplicableDetails");
	            		}
	            	}
	                break;
	            case 27:
	            	//Approval Status
	            	if(criteriaFor != 2){
            		// The approval join goes through TechAffPatchStatus for the current customer,
            		// or customer 1 when none is set, and for the given loginID. Both joins are
            		// LEFT, so patches without status rows keep a null STATUS_ID, which the is
            		// null branch of code 27 matches.
            		if(!joinedTablesList.contains("TechAffPatchStatus")){
            			Long custId = CustomerInfoUtil.getInstance().getCustomerId();
            			if (custId == null) {
                            custId = 1L;
                        }
            			Criteria techStatusCrit = new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
            			Criteria techCrit = new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), loginID, QueryConstants.EQUAL);
	        			Criteria joincriteria = new Criteria(Column.getColumn("Patch", "PATCHID"),Column.getColumn("TechAffPatchStatus", "PATCH_ID"), QueryConstants.EQUAL).and(techStatusCrit).and(techCrit);
	        			Join techAffJoin = new Join("Patch", "TechAffPatchStatus", joincriteria , Join.LEFT_JOIN);
	        			selectQuery.addJoin(techAffJoin);
	        			joinedTablesList.add("TechAffPatchStatus");
	            		}
            		if(!joinedTablesList.contains("CustomerPatchStatus")){
            			Join customerJoin = new Join("TechAffPatchStatus", "CustomerPatchStatus",
                    			new String[] { "PATCH_ID", "CUSTOMER_ID" },
                    			new String[] { "PATCH_ID", "CUSTOMER_ID" }, Join.LEFT_JOIN);
            			selectQuery.addJoin(customerJoin);
            			joinedTablesList.add("CustomerPatchStatus");
            		}
	            	}
	            	break;
	            case 28:
	            	//Download Status   
	            	if(criteriaFor != 2){
                		if(!joinedTablesList.contains("PatchStoreLocation")){
                			Join pmpatchlocJoin = new Join("PMPatchLocation", "PatchStoreLocation",
                	    			new String[] { "PATCHID" },
                	    			new String[] { "PATCHID" }, Join.LEFT_JOIN);
                			selectQuery.addJoin(pmpatchlocJoin);
                			joinedTablesList.add("PatchStoreLocation");
    				    }
	            	}
                	// Whichever PatchStoreLocation join exists gets its ON condition replaced,
                	// whether it was added just above or earlier by getPatchSelectQuery. The new
                	// condition is PATCHID equality plus the PATCH_DLOAD_AVAILABLE status, plus
                	// the code 31 language ids and 0 when present. This loop runs even when
                	// criteriaFor is 2.
                	for(Object join :selectQuery.getJoins()){
                		String table = ((Join) join).getReferencedTableAlias();
                		if(table.equalsIgnoreCase("PatchStoreLocation")){
                			Criteria patchCrit = new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), Column.getColumn("PatchStoreLocation", "PATCHID"), QueryConstants.EQUAL);
                			Criteria statusCrit = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), StatusConstants.PATCH_DLOAD_AVAILABLE, QueryConstants.EQUAL);
                			Integer[] languages = getInstance().getLanguageIdFromJSon(jsonObject);
            				if(languages != null){
            					statusCrit=statusCrit.and(new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), languages, QueryConstants.IN));
            				}
                			((Join) join).setCriteria(patchCrit.and(statusCrit));
                			break;
                		}
                	}
	            	break;
	            case 30:
	            	//Platform Type
	            	if(!joinedTablesList.contains("Platform")){
	            		Join platformJoin = new Join("PMPatchType", "Platform",
    	    			new String[] { "PLATFORM_ID" },
    	    			new String[] { "PLATFORM_ID" }, Join.INNER_JOIN);
	            		selectQuery.addJoin(platformJoin);
	            		joinedTablesList.add("Platform");
	            	}
	            	break;
	            case 34:
	            	//Select Column as Affected Products and Services
	            	if(criteriaFor != 2){
	            		if(selectedCriteria.equalsIgnoreCase("equal") || selectedCriteria.equalsIgnoreCase("not equal")){
	            			if(!joinedTablesList.contains("PatchApplicableDetails")){
	            				Criteria affectedCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
	                			Criteria joincriteria = new Criteria(Column.getColumn("Patch", "PATCHID"),Column.getColumn("PatchApplicableDetails", "PATCHID"), QueryConstants.EQUAL).and(affectedCrit);
	                			Join patchApplicableJoin = new Join("Patch", "PatchApplicableDetails", joincriteria , Join.INNER_JOIN);
	                			selectQuery.addJoin(patchApplicableJoin);
	                			joinedTablesList.add("PatchApplicableDetails");
	            			}
	            			
	        			}else{
	        				if(!joinedTablesList.contains("PatchApplicableDetails")){
	        					Criteria affectedCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
	                			Criteria joincriteria = new Criteria(Column.getColumn("Patch", "PATCHID"),Column.getColumn("PatchApplicableDetails", "PATCHID"), QueryConstants.EQUAL).and(affectedCrit);
	                			Join patchApplicableJoin = new Join("Patch", "PatchApplicableDetails", joincriteria , Join.INNER_JOIN);
	                			selectQuery.addJoin(patchApplicableJoin);
			                	joinedTablesList.add("PatchApplicableDetails");
	        				}
	        				if(!joinedTablesList.contains("Product")){
	                			Join productJoin = new Join("PatchApplicableDetails", "Product",
	                	    			new String[] { "PRODUCTID" },
	                	    			new String[] { "PRODUCTID" }, Join.INNER_JOIN);
	                	    	selectQuery.addJoin(productJoin);
	                	    	joinedTablesList.add("Product");
		                	}
	        			}
	            	}
	                break;
	            case 35:
	            	//Select Column as Affected ServicePacks
	            	if(criteriaFor != 2){
	            		if(!joinedTablesList.contains("PatchApplicableDetails")){
	            			Criteria affectedCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
		                	Criteria joincriteria = new Criteria(Column.getColumn("Patch", "PATCHID"),Column.getColumn("PatchApplicableDetails", "PATCHID"), QueryConstants.EQUAL).and(affectedCrit);
		                	Join patchApplicableJoin = new Join("Patch", "PatchApplicableDetails", joincriteria , Join.INNER_JOIN);
		                	selectQuery.addJoin(patchApplicableJoin);
		                	joinedTablesList.add("PatchApplicableDetails");
	            		}
			                	
	            	}
	                break;
	            case 41:
	            	//Platform Type
	            	if(criteriaFor != 2){
	            		if(!joinedTablesList.contains("Platform")){
	            			Join platformJoin = new Join("PMPatchType", "Platform",
			    	    			new String[] { "PLATFORM_ID" },
			    	    			new String[] { "PLATFORM_ID" }, Join.INNER_JOIN);
			            		selectQuery.addJoin(platformJoin);
			            		joinedTablesList.add("Platform");
	            		}
	            			
	            	}
	            	break;
	            case 45:
	            	//Custom Group Name
	            	if(criteriaFor != 1){
	            		if(!joinedTablesList.contains("CustomGroupMemberRel")){
	            			// The second join reuses Resource under the alias CustomResource for
	            			// the group's own row. This matches the CustomResource column that
	            			// getRuleCriteria reads for code 45.
	            			Join cgmemberJoin = new Join("Resource", "CustomGroupMemberRel",
	    	    			new String[] { "RESOURCE_ID" },
	    	    			new String[] { "MEMBER_RESOURCE_ID" }, Join.LEFT_JOIN);
	            			selectQuery.addJoin(cgmemberJoin);
	            			joinedTablesList.add("CustomGroupMemberRel");
	            		}
	    			    if(!joinedTablesList.contains("CustomResource")){
		    			    Join cgJoin = new Join("CustomGroupMemberRel", "Resource",
			    						new String[] { "GROUP_RESOURCE_ID" },
			    						new String[] { "RESOURCE_ID" },
			    						"CustomGroupMemberRel", "CustomResource", Join.LEFT_JOIN);
			    			selectQuery.addJoin(cgJoin);
			    			joinedTablesList.add("CustomResource");
	    			    }
	            	}
	                break;
                    
                case 49:
	            	//Patch Scan Status
	            	if(criteriaFor != 1){
	            		if(!joinedTablesList.contains("PatchClientScanStatus")){
	            			// A LEFT JOIN keeps computers that have no scan status row.
	            			Join patchscanJoin = new Join("ManagedComputer", "PatchClientScanStatus",
	    	    			new String[] { "RESOURCE_ID" },
	    	    			new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
	            			selectQuery.addJoin(patchscanJoin);
	            			joinedTablesList.add("PatchClientScanStatus");
	            		}
	            	}
	            	break;
                
	            case 63:
	            	//Last Boot-up Time
	            	if(criteriaFor != 1){
	            		if(!joinedTablesList.contains("AgentContact")){
	            			// AgentContact is inner joined, so once this filter is used, computers
	            			// without a contact row drop out of the result.
	            			Join agentconJoin = new Join("ManagedComputer", "AgentContact",
	    	    			new String[] { "RESOURCE_ID" },
	    	    			new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
	            			selectQuery.addJoin(agentconJoin);
	            			joinedTablesList.add("AgentContact");
	            		}
	            	}
	            	break;
	            
	            case 64:
	            	//Last scan time
	            	if(!joinedTablesList.contains("PatchClientScanStatus")){
	            		// Code 64 joins the scan status without a criteriaFor check, as a LEFT
	            		// JOIN.
	            		Join patchscanJoin = new Join("ManagedComputer", "PatchClientScanStatus",
	    	    		new String[] { "RESOURCE_ID" },
	    	    		new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
	            		selectQuery.addJoin(patchscanJoin);
	            		joinedTablesList.add("PatchClientScanStatus");
	            	}
	            	break;
	            	
	            case 65:
	            	//Last contact time
	            	if(criteriaFor != 1){
	            		if(!joinedTablesList.contains("AgentContact")){
	            			Join agentconJoin = new Join("ManagedComputer", "AgentContact",
	    	    			new String[] { "RESOURCE_ID" },
	    	    			new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
	            			selectQuery.addJoin(agentconJoin);
	            			joinedTablesList.add("AgentContact");
	            		}
	            	}
	            	break;
	            	
	            	}
        		}
    	}catch (Exception ex) {
            ex.printStackTrace();
        }    	
    }
}
