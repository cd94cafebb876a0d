/*
 * Builds the filter for the upload patch table query from request parameters. It always excludes
 * superseded patches and limits rows to languages found in the network plus language 0. It also
 * narrows the PatchStoreLocation join to rows with the available status. Optional filters for
 * approval, language, scan, upload status and platform are skipped when their parameter is null,
 * empty or -1. The query is then made distinct and logged, and super.setCriteria runs last even
 * when building the filter threw.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class UploadPatchTRAction extends DCTableRetrieverAction {
	static Logger out = Logger.getLogger(UploadPatchTRAction.class.getName());
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		HttpServletRequest request = viewCtx.getRequest();
		String approvedValue = request.getParameter("approvedValue");
		String languadeId = request.getParameter("languageId");
		String scanStatus = request.getParameter("scanStatus");
		String uploadStatus = request.getParameter("uploadStatus");
		String platFormId = request.getParameter("platFormId");

		try {
			Criteria criteria = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
			Iterator iterator = selectQuery.getJoins().iterator();
			while (iterator.hasNext()) {
				Join join = (Join) iterator.next();
				String tableName = join.getReferencedTableAlias();

				// The join condition matches store rows of the same patch and language that also
				// carry the available status, so store columns on the joined rows describe only
				// such entries.
				if(tableName.equalsIgnoreCase("PatchStoreLocation")){
					Criteria crit = new Criteria(Column.getColumn("PMPatchLocation","PATCHID"), Column.getColumn("PatchStoreLocation","PATCHID"), QueryConstants.EQUAL);
					crit = crit.and(new Criteria(Column.getColumn("PMPatchLocation","LANGUAGEID"), Column.getColumn("PatchStoreLocation","LANGUAGEID"), QueryConstants.EQUAL));
					// 221 is the uploaded status
					crit = crit.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), Integer.valueOf(StatusConstants.PATCH_DLOAD_AVAILABLE), QueryConstants.EQUAL));
					join.setCriteria(crit); 
				}							 
			}
			ArrayList<Long> languagesInNetwork = PatchUtil.getInstance().getLanguagesInNetwork();
			// Language 0 is added so rows stored with LANGUAGEID 0 pass the IN filter. The same
			// list, including 0, is later passed to getMissingUploadPatch.
			languagesInNetwork.add(new Long(0));
			criteria = criteria.and(Column.getColumn("PMPatchLocation","LANGUAGEID"), languagesInNetwork.toArray(), QueryConstants.IN);
			if(approvedValue!=null && !approvedValue.equals("") && !approvedValue.equals("-1"))
			{
				int approveType = Integer.parseInt(approvedValue);
				// 0 maps to approved and 2 to declined. Any other number becomes null, which is
				// then used as the compared value.
				Integer approveStatus = (approveType == 0) ? StatusConstants.PATCH_APPROVED : (approveType == 2 ? StatusConstants.PATCH_DECLINED : -1); 
				approveStatus = (approveStatus.intValue() == -1) ? null : approveStatus;
				criteria = criteria.and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), approveStatus, QueryConstants.EQUAL));
			}
			if(languadeId!=null && !languadeId.equals("") && !languadeId.equals("-1"))
			{
				// A chosen language keeps language-0 rows too, e.g. languageId 5 gives IN (0, 5).
				int[] langauges = {0,Integer.parseInt(languadeId)};
				criteria = criteria.and(new Criteria(Column.getColumn("PMPatchLocation","LANGUAGEID"),langauges,QueryConstants.IN));
			}
			if(scanStatus!=null && !scanStatus.equals("") && !scanStatus.equals("-1"))
			{
				int sStatus= Integer.parseInt(scanStatus);
				// Only scan status 1 adds a filter, to patches in the missing-upload list; other
				// values add nothing.
				if(sStatus==1)
				{
					ArrayList missingPatches = PatchUtil.getInstance().getMissingUploadPatch(languagesInNetwork);
					criteria = criteria.and(new Criteria(Column.getColumn("PMPatchLocation","PATCHID"), missingPatches.toArray(), QueryConstants.IN));
				}

			}
			if(uploadStatus!=null && !uploadStatus.equals("") && !uploadStatus.equals("-1"))
			{
				// "1" compares STATUS_ID with null. Any other value is parsed, e.g. "3" gives
				// STATUS_ID = 3, and a non-numeric value throws into the catch.
				Integer uploadStatusValue = uploadStatus.equals("1") ? null : Integer.valueOf(Integer.parseInt(uploadStatus));
				criteria = criteria.and(new Criteria(Column.getColumn("PatchStoreLocation","STATUS_ID"), uploadStatusValue, QueryConstants.EQUAL));
			}
			if(platFormId!=null && !platFormId.equals("") && !platFormId.equals("-1"))
			{
				// The platform id is compared as the raw request string, without parsing.
				criteria = criteria.and(new Criteria(Column.getColumn("Platform","PLATFORM_ID"), platFormId, QueryConstants.EQUAL));
			}

			selectQuery.setCriteria(criteria);
			// Joins can repeat identical rows, and distinct collapses them in the result.
			selectQuery.setDistinct(Boolean.TRUE);
			String sQuery = (RelationalAPI.getInstance()).getSelectSQL(selectQuery);
			out.log(Level.INFO," UploadPatchTRAction Query  ----- "+sQuery);
		}catch(Exception ee) {
			ee.printStackTrace();
			out.log(Level.WARNING, " Exception while rendering Upload patch view. ", ee);
		}
		// This runs even after an exception. The query then keeps whatever criteria it had,
		// because setCriteria above was not reached.
		super.setCriteria(selectQuery, viewCtx);

	}
}
