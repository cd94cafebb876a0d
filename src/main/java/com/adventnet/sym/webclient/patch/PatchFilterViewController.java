/*
 * Builds the SQL for patch list views by repeatedly finding the next ${name} placeholder in the
 * superclass query and replacing it with the result of getVariableValue. getVariableValue turns
 * each placeholder name into a SQL fragment. These cover the customer and login ids, a user join
 * and criterion that depend on the user's role, sub-joins and sub-criteria, and a composite
 * SCRITERIA built from severity, time-bucket, missing-patch, language and status request values.
 * They also cover critical-vulnerability patch lists, a language join condition, and a static or
 * dynamic systems subquery. The SCRITERIA, LANG_JOIN_CRIT and SUBQUERY branches each parse the
 * criteriaJSON filter on their own, taking it from the request or from the view's saved state.
 * Names not handled here go to the superclass.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.net.URLDecoder;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatchFilterViewController extends DCSqlViewController {

	private static String className = PatchFilterViewController.class.getName();
	private static Logger logger = Logger.getLogger(className);

	public String getSQLString(ViewContext viewCtx) throws Exception {
		String sQuery = super.getSQLString(viewCtx);

		// The loop starts at "" rather than null so it runs at least once, and it stops when
		// getNextPlaceHolder returns null. Each pass replaces every occurrence of one placeholder.
		// Values are inserted as-is, so any ${...} inside a value is expanded on a later pass.
		String placeHolder = "";
		while (placeHolder != null) {
			placeHolder = PatchFilterUtil.getInstance().getNextPlaceHolder(
					sQuery);
			if (placeHolder != null) {

				sQuery = sQuery.replace("${" + placeHolder + "}",
						getVariableValue(viewCtx, placeHolder));
			}

		}
		logger.log(Level.INFO, "Patch Details View Query  ---- " + sQuery);
		return sQuery;
	}

	public String getVariableValue(ViewContext viewCtx, String variableName) {
		String uniqueID = viewCtx.getUniqueId();
		HttpServletRequest request = viewCtx.getRequest();
		String isScheduledReport = String.valueOf(request
				.getParameter("isScheduledReport"));
		String scheduledID = String
				.valueOf(request.getParameter("scheduleID"));
		ReportCriteriaUtil criteriaUtil = ReportCriteriaUtil.getInstance();
		logger.log(Level.INFO, "Patch Managemnet  : ViewName : " + uniqueID);
		// The login id feeds TECH_ID and the role checks for USER_JOIN and USER_CRIT.
		Long loginID = SYMClientUtil.getLoginId(request);
		if (variableName.equals("CUST_ID")) {
			// When no customer id is available, "1" is used.
			Long custId = CustomerInfoUtil.getInstance().getCustomerId();
			if (custId != null) {
				return custId.toString();
			}
			return "1";
		} else if (variableName.equals("SUPPORTED_PATCHES_CRIT")) {
			return "(" + PatchUtil.getInstance().SupportedPatchTypesStr() + ")";

		} else if (variableName.equals("TECH_ID")) {
			return loginID.toString();

		} else if (variableName.equals("SUBJOIN1")
				|| variableName.equals("SUBJOIN2")
				|| variableName.equals("SUBJOIN3")) {
			// A null sub-join becomes "", so the placeholder simply disappears from the query.
			String subJoin = super.getVariableValue(viewCtx, variableName);
			if (subJoin == null) {
				subJoin = "";
			}
			return subJoin;
		} else if (variableName.equals("SCRITERIA1")
				|| variableName.equals("SCRITERIA2")
				|| variableName.equals("SCRITERIA3")) {
			String subCrit = super.getVariableValue(viewCtx, variableName);
			// A null or empty sub-criterion becomes the always-true "(1=1)", so the surrounding
			// condition still parses.
			if (subCrit == null || "".equals(subCrit)) {
				subCrit = "(1=1)";
			}
			return subCrit;
		} else if (variableName.equals("USER_JOIN")) {
			String userJoin = "";
			// Users in the All_Managed_Computer role get no join. All other users get a join that
			// introduces alias urm, which USER_CRIT below relies on, so the two must resolve the
			// same way.
			boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID,
					"All_Managed_Computer");
			if (!isAdmin) {
				userJoin = " inner join UserResourceMapping urm on m.RESOURCE_ID = urm.RESOURCE_ID";
			}

			return userJoin;
		} else if (variableName.equals("USER_CRIT")) {
			String userCrit = "";
			boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID,
					"All_Managed_Computer");
			// The fragment ends in " and", so the template must follow it with another condition.
			// For example, login 7 gives " urm.LOGIN_ID=7 and".
			if (!isAdmin) {
				userCrit = " urm.LOGIN_ID=" + loginID + " and";
			}
			return userCrit;
		} else {
			if (variableName.equals("MAINJOIN")) {
				try {
					String joinString = super.getVariableValue(viewCtx,
							variableName);
					if (joinString == null) {
						joinString = "";
					}
					return joinString;
				} catch (Exception ee) {
					ee.printStackTrace();
				}

			} else if (variableName.equals("SCRITERIA")) {
				// crit starts from the superclass value. Each filter below is ANDed onto it, or
				// becomes crit on its own if crit is empty.
				String crit = super.getVariableValue(viewCtx, variableName);
				String severityValue = "";
				if (request.getParameter("severity") != null
						&& !request.getParameter("severity").equals("")) {
					severityValue = request.getParameter("severity");
					// only numeric severity ids are put into the query
					if (severityValue != null && severityValue.matches("[0-9]+")) {
						// For example, severity "3" with an empty base gives "p.SEVERITYID=3".
						if (crit != null && ! crit.equals("")) {
							crit += " and p.SEVERITYID=" + severityValue;
						} else {
							crit = "p.SEVERITYID=" + severityValue;
						}
						
					}
				}
				
				String releaseCategory = request.getParameter("releaseDateCategory");
				if (releaseCategory != null && ! releaseCategory.equals("")) {
					
					// Each age bucket maps to a pair of bounds. interval[0] is the bound used for
					// "less_eq_30" (>=) and "gt_90" (<), and the middle buckets use BETWEEN
					// interval[1] AND interval[0]. With a pair of {2000, 1000}, "30_to_60" gives
					// "pd.RELEASEDTIME BETWEEN 1000 AND 2000". A category missing from the map
					// adds nothing.
					Map<String, long[]> intervals = new PatchConfigUtil().getTimeIntervalSplitMap();
					long interval[] = intervals.get(releaseCategory);
					
					if (interval != null) {
						String releaseCrit = "";
						if (releaseCategory.equals("less_eq_30")) {
							releaseCrit = "pd.RELEASEDTIME >=" + interval[0];
						} else if(releaseCategory.equals("30_to_60") || releaseCategory.equals("60_to_90")) {
							releaseCrit = "pd.RELEASEDTIME BETWEEN "+ interval[1] +" AND "+ interval[0];
						} else if(releaseCategory.equals("gt_90")) {
							releaseCrit = "pd.RELEASEDTIME <" + interval[0];
						}
						
						if (crit != null && ! crit.equals("")) {
							crit += " and " + releaseCrit;
						} else {
							crit = releaseCrit;
						}
					}
				}
				
				String approvedTimeCategory = request.getParameter("approvedTimeCategory");
				if (approvedTimeCategory != null && ! approvedTimeCategory.equals("")) {
					
					// The same buckets are applied to the approval time column cps.UPDATED_TIME.
					Map<String, long[]> intervals = new PatchConfigUtil().getTimeIntervalSplitMap();
					long interval[] = intervals.get(approvedTimeCategory);
					if (interval != null) {
						String approveCrit = "";
						if (approvedTimeCategory.equals("less_eq_30")) {
							approveCrit = "cps.UPDATED_TIME >=" + interval[0];
						} else if(approvedTimeCategory.equals("30_to_60") || approvedTimeCategory.equals("60_to_90")) {
							approveCrit = "cps.UPDATED_TIME BETWEEN "+ interval[1] +" AND "+ interval[0];
						} else if(approvedTimeCategory.equals("gt_90")) {
							approveCrit = "cps.UPDATED_TIME <" + interval[0];
						}
						
						if (crit != null && ! crit.equals("")) {
							crit += " and " + approveCrit;
						} else {
							crit = approveCrit;
						}
					}
				}
				
				String missingPatches = "";
				if (request.getParameter("missingPatches") != null
						&& !request.getParameter("missingPatches").equals("")) {
					missingPatches = request.getParameter("missingPatches");
					
					// Only "unapproved" adds a criterion; other values add none.
					if (missingPatches.equals("unapproved")) {
						String missingPatchCrit = "cps.STATUS_ID is NULL";
						if (crit != null && ! crit.equals("")) {
							crit += " and "+missingPatchCrit;
						} else {
							crit = missingPatchCrit;
						}
					}
				}
				
				// This makes crit non-empty before the unconditional " AND ..." clauses below are
				// appended, so the result cannot start with AND.
				if (crit == null  || crit.equals("")) {
					crit = "(1=1)";
				}
				
				String criteriaJSONString = request
				.getParameter("criteriaJSON");
				String isDCViewFilterReset = request
				.getParameter("isDCViewFilterReset");
				// When the request has no criteriaJSON and no reset flag, the filter saved in the
				// view state is used. If the reset flag is present, no JSON is used at all.
				criteriaJSONString = (criteriaJSONString == null
						&& isDCViewFilterReset == null ? (String) viewCtx
								.getStateParameter("criteriaJSON") : criteriaJSONString);
				boolean isLangFilterAvailable = false;
				boolean isSysFilterApplied = false;
                try {
					if (criteriaJSONString!=null) {
						// The value is URL-decoded before parsing, and it must contain a
						// "criteria" array. If decoding or parsing fails first, both flags stay
						// false, so the default language clause and the status check below apply.
						criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
						JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
						JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
						
						isLangFilterAvailable = PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "LANGUAGEID");
						isSysFilterApplied = PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "");
						if(isLangFilterAvailable)
						{
							// For example, selected languages "1,5" give " AND ppl.LANGUAGEID IN
							// (1,5,0)". Language 0 is always included.
							crit +=" AND ppl.LANGUAGEID IN ("+ PatchFilterUtil.getInstance().getLangListStrFromJSON(criteriaArray)+",0)";
						}
					}
					
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				if (!isLangFilterAvailable) {
					// Without a language filter, rows for language 0 and the default patch
					// language are kept. For example, default 1 gives "IN (0,1)".
					crit +=" AND ppl.LANGUAGEID IN (0,"+ String.valueOf(PatchUtil.getInstance().getPatchDefaultLanguageId())+")";
				}
				
				try {
					if(!isSysFilterApplied)
					{
						String patchStatus = request.getParameter("patchStatus");
						// The status 201 condition is added only when patchStatus is "201" and no
						// computer filter was found in the criteria JSON.
						if(patchStatus != null && !patchStatus.equals("-1") && patchStatus.equalsIgnoreCase("201"))
						{
                            crit+=" AND taps.STATUS_ID = 201";
						}
					}
				} 
				catch (Exception ee) 
				{
					ee.printStackTrace();
				}
				
				return crit;
			} else if (variableName.equals("CRITICAL_PATCHES_CRITERIA")) {
				String critcalPatchesCriteria = " (1=1) ";
				try {
					// Only the view criticalMissingPatchFilterView narrows by patch id, and every
					// other view gets the always-true " (1=1) ".
					if (uniqueID.equals("criticalMissingPatchFilterView")) {
						String criticalVulName = request
								.getParameter("criticalVulType");

						String patchesCSV = PatchUtil.getInstance()
								.getPatchesCSVForCriticalVul(criticalVulName);

						if (patchesCSV != null && !patchesCSV.equals("")) {
							critcalPatchesCriteria = " taps.PATCH_ID IN ("
									+ patchesCSV + ") ";
						}
						else {
							// An empty patch list gives the always-false "(1!=1)", so the view
							// shows no rows instead of all patches.
							critcalPatchesCriteria = "(1!=1)";
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();

				}
				return critcalPatchesCriteria;
			} else if (variableName.equals("LANG_JOIN_CRIT")) {
				// The fragment is empty when no language filter is present. Otherwise it starts
				// with "and" so it can extend an existing join condition. For example, "1,5" gives
				// "and psl.LANGUAGEID IN (1,5,0) ".
				String joinCrit = "";
				
				String criteriaJSONString = request
				.getParameter("criteriaJSON");
				String isDCViewFilterReset = request
				.getParameter("isDCViewFilterReset");
				criteriaJSONString = (criteriaJSONString == null
						&& isDCViewFilterReset == null ? (String) viewCtx
								.getStateParameter("criteriaJSON") : criteriaJSONString);
				boolean isLangFilterAvailable = false;
				try {
					if (criteriaJSONString!=null) {
						criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
						JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
						JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
						isLangFilterAvailable = PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "LANGUAGEID");
					
						if(isLangFilterAvailable)
						{
							String langListStr = PatchFilterUtil.getInstance().getLangListStrFromJSON(criteriaArray);
							joinCrit = "and psl.LANGUAGEID IN ("+ langListStr+",0) ";
						}
					}
					
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
		
				return joinCrit;
			}
			else if (variableName.equals("SUBQUERY1") || variableName.equals("SUBQUERY2") || variableName.equals("SUBQUERY3")) 
			{
				String subquery = "";
				try {
					// The placeholder number, 1 to 3, picks which subquery the util builds.
					int subQueryNum = 0 ;
					if (variableName.equals("SUBQUERY1") ) {
						subQueryNum = 1;
					}
					else if (variableName.equals("SUBQUERY2")) {
						subQueryNum = 2;
					}
					else if (variableName.equals("SUBQUERY3")) {
						subQueryNum = 3;
					}
					
					String criteriaJSONString = request.getParameter("criteriaJSON");
					String isDCViewFilterReset = request.getParameter("isDCViewFilterReset");
					criteriaJSONString = (criteriaJSONString == null
							&& isDCViewFilterReset == null ? (String) viewCtx
									.getStateParameter("criteriaJSON") : criteriaJSONString);
							
					boolean isSystemFilterAvailable=false;
					if (criteriaJSONString!=null){
						criteriaJSONString = URLDecoder.decode(criteriaJSONString,"UTF-8");
						JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
						JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
						// If any of these three filters is present (a computer filter, deploy
						// status or installed time), the dynamic systems subquery is used.
						// Otherwise the static one is used.
						isSystemFilterAvailable = PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "") ||
																PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray, "desktopcentral.common.patch", "DEPLOY_STATUS_ID") ||
																PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray, "desktopcentral.common.patch", "INSTALLED_TIME");
					}
					if(!isSystemFilterAvailable)
					{
						subquery = PatchFilterUtil.getInstance().getStaticSystemsSubqueryForPatchView(subQueryNum);
					}else{
						subquery = PatchFilterUtil.getInstance().getDynamicSystemsSubqueryForPatchView(subQueryNum);
						String s = "";
					}
					
					return subquery;
				}
				catch (Exception ee) 
				{
					// On failure the stack trace is printed and control reaches the superclass
					// call below.
					ee.printStackTrace();
				}
			} 
		}
		// This handles names not matched above, plus MAINJOIN and SUBQUERY cases whose try block
		// threw.
		return super.getVariableValue(viewCtx, variableName);
	}

}
