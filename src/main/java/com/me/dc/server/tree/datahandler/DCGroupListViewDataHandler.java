/*
 * Builds the flat, checkable list of static custom groups belonging to one customer.
 * getChildTreeNodes passes the request map to createChildTreeNodeList. That method ANDs criteria
 * for group type 1, category 5, the customer id from "cid" and an optional name prefix, then
 * fetches matches through CustomGroupingHandler. Each returned Hashtable becomes a leaf TreeNode.
 * Groups whose ids are keys of resourceJSON come back checked. Any exception is logged and the
 * list built so far is returned, so the method never throws.
 */
package com.me.dc.server.tree.datahandler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.me.devicemanagement.framework.server.tree.NodeSettings;
import com.me.devicemanagement.framework.server.tree.TreeNode;
import com.me.devicemanagement.framework.server.tree.datahandler.DefaultListViewNodeDataObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of static groups
 */
public class DCGroupListViewDataHandler extends DefaultListViewNodeDataObject{
	/**
	 * This method returns the static group details present for the customer
	 * given in the request
	 * 
	 * @param nodeSettings -request
	 *            from the UI, user data has the request as key-value pairs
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

		try {
			// processing the requested object values
			Long customerID = (Long) requestMap.get("cid");
			String searchValue = (String) requestMap.get("search");
			// processing resources
			String resourceJSONStr = (String) requestMap.get("resourceJSON");
			JSONObject resourceJSON = new JSONObject(resourceJSONStr);

			//Only groups of type 1 and category 5 are listed
			List groupTypeList = new ArrayList();
			// The type filter is an IN over this list, so adding further type values widens it
			// without touching the criteria code.
			groupTypeList.add(1);
			int category = 5;
			Criteria typeCri = new Criteria(Column.getColumn("CustomGroup","GROUP_TYPE"), groupTypeList.toArray(),
					QueryConstants.IN);			
			
			Criteria categoryCriStaticUnique  = new Criteria(Column.getColumn("CustomGroup","GROUP_CATEGORY"),category,QueryConstants.EQUAL);
			Criteria customerCri = new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
			// All three conditions must hold: right type, category 5 and the requesting customer.
			Criteria cri = typeCri.and(categoryCriStaticUnique).and(customerCri);
			
			if (searchValue != null) {
				// The name prefix is ANDed onto the existing criteria, so searching only narrows
				// the customer's groups.
				Criteria searchCri = new Criteria(Column.getColumn("Resource", "NAME"), searchValue,
						QueryConstants.STARTS_WITH, false);
				cri = cri.and(searchCri);
			}
			List customGroupsList = CustomGroupingHandler
					.getCustomGroupsList(cri);
			
			// obtaining the group details and processing as tree nodes
			Iterator groupItr = customGroupsList.iterator();
			String resourceName = "";
			String resourceImage = "";
			while (groupItr.hasNext()) {
	 			// Each element is a Hashtable of group details keyed by names such as CUSTOM_GP_ID
	 			// and CUSTOM_GP_NAME.
	 			Hashtable groupDetails = (Hashtable) groupItr.next();
				TreeNode childNode = new TreeNode();
				final Properties userDataProperties = new Properties();

				// The id string is what resourceJSON keys are compared against, e.g. group 42 is
				// checked when the key "42" exists.
				childNode.id = ((Long) groupDetails.get("CUSTOM_GP_ID"))
						.toString();
				resourceName = (String) groupDetails.get("CUSTOM_GP_NAME");
				childNode.child = false;
				childNode.nocheckbox = false;
				int groupType = (Integer) groupDetails.get("CUSTOM_GP_TYPE");
				// for groups computers icon to be displayed
				resourceImage = "/images/computer_blue_managed_icon.gif";
				childNode.text = resourceName;
				childNode.style = "color:#000; font:12px Arial, Helvetica, sans-serif; text-decoration:none;background: url("
						+ resourceImage
						+ ");background-position: center right;background-repeat: no-repeat; display: inline-block; width:90%; height:16px";
				// platform and isGroup are passed in the node's user data for the consumer of the
				// tree.
				userDataProperties.put("platform", "dummy");
				userDataProperties.put("isGroup", true);
				//processing selected groups
				if (resourceJSON.has(childNode.id)) {
					childNode.checked = true;
					// checked 0 marks a selected group and 1 an unselected one.
					userDataProperties.put("checked", 0);
				} else {
					userDataProperties.put("checked", 1);
				}
				childNode.userData = userDataProperties;
				treeNodeList.add(childNode);
			}
		}catch(JSONException ex){
			Logger.getLogger(DCGroupListViewDataHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (Exception ex) {
			// Catches everything else, including failed casts and nulls from the group details, so
			// callers always get a list back.
			Logger.getLogger(DCGroupListViewDataHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
		return treeNodeList;
	}
}
