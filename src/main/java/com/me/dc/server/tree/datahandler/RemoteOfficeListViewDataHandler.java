/*
 * Builds the flat, checkable list of branch offices for a tree view. createChildTreeNodeList
 * queries BranchOfficeDetails with an optional name-prefix filter, sorted by office name. When the
 * request's "treeId" is "803", it first sets the thread-local flag that skips customer filtering.
 * It then inner-joins DisServerDetails on BRANCH_OFFICE_ID, requires DS_STATUS 22 and blanks the
 * row icon. Each office becomes a leaf node whose user data carries platform, isGroup and a
 * checked value. Offices whose ids are keys of resourceJSON come back checked. JSON and
 * data-access failures are logged and the list built so far is returned.
 */
package com.me.dc.server.tree.datahandler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.tree.NodeSettings;
import com.me.devicemanagement.framework.server.tree.TreeNode;
import com.me.devicemanagement.framework.server.tree.datahandler.DefaultListViewNodeDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of remote offices
 */

public class RemoteOfficeListViewDataHandler extends DefaultListViewNodeDataObject{
	/**
	 * This method forms the resource details and sets all the properties for
	 * form the initial entire resource tree
	 * param nodeSettings -request from the UI, user data has the request as key-value pairs
	 * throws Exception
	 * return List <TreeNode> Node details
	 */
	
	@Override
	public List getChildTreeNodes(NodeSettings nodeSettings) throws Exception {
		Map requestMap = nodeSettings.userData;
		List treeNodeList = createChildTreeNodeList(requestMap);
		return treeNodeList;
	}

	private List createChildTreeNodeList(Map requestMap){
		List treeNodeList = new ArrayList();
		try{
			// processing the searchitems
			String searchValue = (String) requestMap.get("search");
			String resourceJSONStr = (String) requestMap.get("resourceJSON");
			// Only the keys of resourceJSON matter; invalid JSON throws JSONException, caught
			// below, and an empty list is returned.
			JSONObject resourceJSON = new  JSONObject(resourceJSONStr);
			// Fetching resource information
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
			// Uses a wildcard column; rows are later read only from BranchOfficeDetails.
			selectQuery.addSelectColumn(Column.getColumn(null, "*"));
			Column nameCol = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
			
			if (searchValue != null) {
				Criteria searchCri = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), searchValue, QueryConstants.STARTS_WITH, false);
				// The search criteria are set before the tree-803 block so that block can AND onto
				// them rather than replace them.
				selectQuery.setCriteria(searchCri);
			}
			
			// treeId arrives as a string and is compared with the literal "803".
			String treeID = (String) requestMap.get("treeId");
			// For tree 803, only branch offices joined to a distribution server with status 22 are listed
			if (treeID != null && treeID.equals("803")) { 
				
				//skipping the customer filter
				CustomerInfoThreadLocal.setSkipCustomerFilter("true");
				// The inner join keeps only offices that have a matching DisServerDetails row.
				selectQuery.addJoin(new Join("BranchOfficeDetails", "DisServerDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
				Criteria cri = new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), Integer.valueOf(22), QueryConstants.EQUAL);
				// If a search criterion is already set it is combined with AND, e.g. search "Ch"
				// plus status 22 lists only status-22 offices starting with "Ch"; otherwise the
				// status criterion stands alone.
				if (selectQuery.getCriteria() != null) {
					selectQuery.setCriteria(selectQuery.getCriteria().and(cri));
				} else {
					selectQuery.setCriteria(cri);
				}
			}
			
			// Sorts ascending by branch office name.
			SortColumn sortCol = new SortColumn(nameCol, true);
			selectQuery.addSortColumn(sortCol);
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			// Only BranchOfficeDetails rows are iterated, so offices are not repeated per joined
			// row of DisServerDetails.
			Iterator iter = dataObject.getRows("BranchOfficeDetails");
			String resourceName = "";
			String resourceImage = "";
			//Iterating over the branch offices
			while (iter.hasNext()) {
				TreeNode childNode = new TreeNode();
				final Properties userDataProperties = new Properties();
				Row row = (Row) iter.next();
				// The Long id becomes the node id and the key checked in resourceJSON.
				childNode.id = ((Long) row.get("BRANCH_OFFICE_ID")).toString();
				resourceName = (String) row.get("BRANCH_OFFICE_NAME");
				childNode.child = false;
				childNode.nocheckbox = false;
				resourceImage = "/images/addRemoteIcon.png";
				//To avoid displaying the default icon
				if ("803".equals(treeID)) {
					// An empty image leaves the CSS as url() with no icon.
					resourceImage = "";
				}
				childNode.text = resourceName;
				childNode.style = "color:#000; font:12px Arial, Helvetica, sans-serif; text-decoration:none;background: url("
						+ resourceImage
						+ ");background-position: center right;background-repeat: no-repeat; display: inline-block; width:90%; height:18px";
				userDataProperties.put("platform", "dummy");
				userDataProperties.put("isGroup", true);
				
				// Checking whether the resource is selected, in initial case, previous selected resources will be shown selected 
				if(resourceJSON.has(childNode.id)){
					childNode.checked = true;
					// checked 0 marks a selected office and 1 an unselected one.
					userDataProperties.put("checked", 0);
				}else{
					userDataProperties.put("checked", 1);
				}
				childNode.userData = userDataProperties;
				treeNodeList.add(childNode);
			}
		}catch(JSONException ex){
			Logger.getLogger(RemoteOfficeListViewDataHandler.class.getName()).log(Level.SEVERE, null, ex);
		} 
		catch (DataAccessException ex) {
			// Other runtime exceptions, such as a failed cast on a row value, are not caught here
			// and propagate out of getChildTreeNodes.
			Logger.getLogger(RemoteOfficeListViewDataHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
		return treeNodeList;
	}

}
