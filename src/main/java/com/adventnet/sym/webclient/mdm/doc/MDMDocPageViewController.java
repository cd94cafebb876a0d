/*
 * Before the docDetails view renders, this controller loads one document's details for the
 * requesting customer, finds the custom groups the document is assigned to, and puts both on the
 * request as the "docDetails" attribute. Other views only run the parent pre-rendering. Any
 * exception is logged as a warning and swallowed, so the page still renders, just without the
 * attribute.
 */
package com.adventnet.sym.webclient.mdm.doc;

import com.adventnet.client.components.form.web.AjaxFormController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.mdm.server.doc.DocMgmt;
import com.me.mdm.server.doc.DocMgmtDataHandler;

import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MDMDocPageViewController extends AjaxFormController {
	public String processPreRendering(ViewContext viewCtx,HttpServletRequest request,HttpServletResponse response,String viewUrl) throws Exception{
		try {
			super.processPreRendering(viewCtx, request, response, viewUrl);
			String viewName = viewCtx.getUniqueId(); 
			JSONParser jsonParser = new JSONParser();
			// Only the view whose unique id is docDetails gets the extra data.
			if("docDetails".equals(viewName)){
				// A missing or non-numeric DOC_ID throws here, is caught below, and leaves
				// docDetails unset.
				Long docID = Long.valueOf(request.getParameter("DOC_ID"));
				
				// The details lookup takes an array of customer IDs, so the single current
				// customer is wrapped in a one-element array.
				Long[] customerIDs = new Long[1];
				customerIDs[0] = MSPWebClientUtil.getCustomerID(request);
				JSONObject docDetails = DocMgmtDataHandler.getInstance().getDocDetails(customerIDs, docID);
				
				SelectQuery sQuery = new SelectQueryImpl(new Table("DocumentToDeviceGroup"));
				// 0 = equal comparison
				Criteria viewDetails = new Criteria(new Column("DocumentToDeviceGroup", "DOC_ID"),docDetails.get("DOC_ID"), QueryConstants.EQUAL);
				// The filter uses the DOC_ID returned in docDetails, not the raw request
				// parameter.
				sQuery.setCriteria(viewDetails);
				sQuery.addSelectColumn(new Column("DocumentToDeviceGroup", "*"));
				DataObject dO = DataAccess.get(sQuery);
				
				// Collects the CUSTOMGROUP_ID of every mapping row; these IDs are then matched
				// against CustomGroup.RESOURCE_ID.
				List<Long> staticUniqueGroupList = DBUtil.getColumnValuesAsList(dO.getRows("DocumentToDeviceGroup"), "CUSTOMGROUP_ID");
				// 8 = IN comparison
				Criteria staticUniqueGroupListCri = new Criteria(Column.getColumn("CustomGroup","RESOURCE_ID"),staticUniqueGroupList.toArray(), QueryConstants.IN);
				MDMGroupHandler.getInstance();
				List customGroupsList = MDMGroupHandler.getCustomGroupsList(staticUniqueGroupListCri);
				JSONArray grpJsonAry = new JSONArray();
				// The group list is copied into a JSONArray so it can sit inside docDetails under
				// customGrpList.
				grpJsonAry.addAll(customGroupsList);
				docDetails.put("customGrpList", grpJsonAry);
				request.setAttribute("docDetails", docDetails);
			}
		} catch (Exception ex) {
			DocMgmt.logger.log(Level.WARNING, "Exception occured in processPreRendering -  MDMDocPageViewController",ex);
		}
		// viewUrl is returned unchanged in every case, including after a caught exception.
		return viewUrl;
	}
}
