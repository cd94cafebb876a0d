/*
 * Builds the flat, checkable list of Active Directory users for a tree view. getChildTreeNodes
 * hands the request map from the node settings to createChildTreeNodeList. That method queries the
 * ADUser table for id, display name and e-mail, narrows by an optional search prefix and sorts by
 * display name. Each row becomes a leaf TreeNode. Nodes whose ids are keys of the request's
 * resourceJSON come back checked, so earlier selections reappear. JSON and data-access failures
 * are logged and the list built so far is returned, while other runtime exceptions propagate to
 * the caller.
 */
package com.me.dc.server.tree.datahandler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.tree.NodeSettings;
import com.me.devicemanagement.framework.server.tree.TreeNode;
import com.me.devicemanagement.framework.server.tree.datahandler.DefaultListViewNodeDataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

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
 * List of users present in AD
 */
public class ADUserListViewDataHandler extends DefaultListViewNodeDataObject{
	/**
	 * This method forms the resource details and sets all the properties for
	 * form the initial entire resource tree
	 * 
	 * @param nodeSettings -request from the UI, user data has the request as key-value pairs
	 * 
	 * @throws Exception
	 * @return List <TreeNode> Node details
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
			//processing the searchitems
			String searchValue = (String) requestMap.get("search");		
			//processing resource json
			String resourceJSONStr = (String) requestMap.get("resourceJSON");
			// resourceJSON is only consulted for its keys, the ids already selected; a string that
			// is not valid JSON throws JSONException, caught below, so no nodes are returned.
			JSONObject resourceJSON = new  JSONObject(resourceJSONStr);
			//fetching resource information
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADUser"));
			selectQuery.addSelectColumn(Column.getColumn("ADUser", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ADUser", "DISPLAY_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("ADUser", "EMAIL_ADDR"));

			// The same DISPLAY_NAME column serves both as a selected column and as the sort key
			// further down.
			Column nameCol = Column.getColumn("ADUser", "DISPLAY_NAME");

			// With no "search" entry the query has no criteria and every ADUser row is listed.
			if (searchValue != null) {
				Criteria nameCri = new Criteria(Column.getColumn("ADUser", "DISPLAY_NAME"), searchValue, QueryConstants.STARTS_WITH, false);
				Criteria emailCri =  new Criteria(Column.getColumn("ADUser", "EMAIL_ADDR"), searchValue, QueryConstants.STARTS_WITH, false);
				// A user matches if either the display name or the e-mail starts with the search
				// text, e.g. "Jo" matches display name "John Smith" or an address beginning "Jo".
				Criteria searchCri = nameCri.or(emailCri);
				selectQuery.setCriteria(searchCri);
			}
			// Sorts the users ascending by display name.
			SortColumn sortCol = new SortColumn(nameCol, true);
			selectQuery.addSortColumn(sortCol);

			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);			
			Iterator iter = dataObject.getRows("ADUser");
			// These holders are reused across iterations and overwritten for every row.
			String userDisplayName = "";
			String userImage = "";
			String userEmailAddr = "";
			//iterating over the users in the Active Directory
			while (iter.hasNext()) {
				TreeNode childNode = new TreeNode();
				final Properties userDataProperties = new Properties();

				Row row = (Row) iter.next();
				// The Long id is turned into a string because resourceJSON keys are strings, e.g.
				// id 1001 is looked up as key "1001".
				childNode.id = ((Long) row.get("RESOURCE_ID")).toString();
				userDisplayName = (String) row.get("DISPLAY_NAME");
				userEmailAddr = (String) row.get("EMAIL_ADDR");

				// Each user is a leaf with a checkbox; there is nothing to expand.
				childNode.child = false;
				childNode.nocheckbox = false;
				userImage = "/images/addRemoteIcon.png";
				childNode.text = userDisplayName;
				// Inline CSS places the icon on the right of the label.
				childNode.style = "color:#000; font:12px Arial, Helvetica, sans-serif; text-decoration:none;background: url("
						+ userImage
						+ ");background-position: center right;background-repeat: no-repeat; display: inline-block; width:90%; height:18px";
				
				// checking whether the resource is selected, in initial case, previous selected resources will be shown selected 
				userDataProperties.put("email", userEmailAddr);
				if(resourceJSON.has(childNode.id)){
					// checked 0 marks a selected node and 1 an unselected one, alongside the
					// node's own checked flag.
					childNode.checked = true;
					userDataProperties.put("checked", 0);
				}else{
					userDataProperties.put("checked", 1);
				}
				childNode.userData = userDataProperties;
				treeNodeList.add(childNode);
			}
		}catch(JSONException ex){
			// Logs with no message, then falls through to return the possibly empty list.
			Logger.getLogger(ADUserListViewDataHandler.class.getName()).log(Level.SEVERE, null, ex);
		} 
		catch (DataAccessException ex) {
			Logger.getLogger(ADUserListViewDataHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
		return treeNodeList;
	}
}
