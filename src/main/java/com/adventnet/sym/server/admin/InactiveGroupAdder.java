/*
 * A scheduled task that builds two fixed-name custom groups for a domain: one for inactive users
 * and one for inactive computers. executeTask reads domainName and customerID from the task
 * properties and calls createInactiveGroups. That method checks the domain's user count and
 * requests either a populated or an empty user group, then always an empty computer group.
 * createInactiveGroup stores each inactive resource under the customer and records its GUID
 * mapping. It then adds a non-editable, non-criteria group holding the collected resource IDs.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InactiveGroupAdder implements SchedulerExecutionInterface
{
    private Logger logger = Logger.getLogger(InactiveGroupAdder.class.getName());
    @Override
    public void executeTask(Properties taskProps)
    {
        logger.log(Level.INFO,"InactiveGroupAdder is invoked.....");
        String domainName = (String) taskProps.get("domainName");
        // customerID must be present as a Long, since unboxing a missing value throws before the
        // domain check and outside the try.
        long customerID  = (Long) taskProps.get("customerID");
        // A null domain skips group creation and only logs completion.
        if(domainName != null)
        {
            try{
                createInactiveGroups(customerID,domainName);
            }catch(Exception ex)
            {
                logger.log(Level.WARNING,"Caught exception while executing InactiveGroupAdder.",ex);
                // Returns early, so the finish log is written only when creation succeeds or is
                // skipped.
                return;
            }
        }
        logger.log(Level.INFO,"Finished Executing InactiveGroupAdder");
    }


    private void createInactiveGroups(long customerID ,String domainName)throws SyMException
    {
        logger.log(Level.INFO,"Going to add inactive groups for customerID : "+customerID+" , domain : "+domainName);
        String userGroup  = "Inactive_Users_"+domainName;
        String computerGroup = "Inactive_Computers_"+domainName;
        // Type 2 is the user type, matching the user branch in createInactiveGroup.
        int userCount = ADAccessProvider.getInstance().getADObjectCount(domainName,2,null);
        System.out.println("userCount : "+userCount);
        // Members are added only for counts from 1 to 1000. For example, 500 gives a populated
        // group, while 0 or 1500 gives an empty one.
        if(userCount > 0 && userCount <= 1000)
        {
            createInactiveGroup(userGroup,customerID,domainName,2,false);
        }
        else
        {
            System.out.println("************************************************************************");
            System.out.println("Since the number of inactive users are more than 1000 or less than 0, the members wont be added to this group.");
            System.out.println("************************************************************************");
            createInactiveGroup(userGroup,customerID,domainName,2,true);
        }
        System.out.println("************************************************************************");
        System.out.println("Inactive computer group will not contain any members since only managed computers are allowed");
        System.out.println("************************************************************************");
        // The computer group is always created empty.
        createInactiveGroup(computerGroup,customerID,domainName,1,true);
    }

    /**
     * Type 1 reads inactive computers and type 2 inactive users. When createEmpty is false, type
     * must be one of these, or resourceList stays null.
     */
    private void createInactiveGroup(String groupName, long customerID, String domName, int type, boolean createEmpty) throws SyMException {
		logger.log(Level.INFO, "groupName:" + groupName + " customerID : " + customerID + " domName:" + domName
				+ " type:" + type + " createEmpty:" + createEmpty);
		List resourceList = null;
		ArrayList resGuid = new ArrayList();
		Integer groupType = new Integer(type);
		// An empty group takes its groupType from the type.
		if (createEmpty) {
			resourceList = new ArrayList();
		} else if (type == 1) {
			resourceList = com.adventnet.sym.winaccess.ADAccessProvider.getInstance()
					.getInActiveComputers(domName);
			groupType = new Integer(1);
		} else if (type == 2) {
			resourceList = com.adventnet.sym.winaccess.ADAccessProvider.getInstance().getInActiveUsers(domName);
			groupType = new Integer(2);
		}

		int length = resourceList.size();
		Long[] resourceIds = new Long[length];
		int count = 0;
		// Each element is a list holding the resource Row at index 0 and the Row carrying the GUID
		// at index 1.
		for (Iterator itr = resourceList.iterator(); itr.hasNext();) {
			HashMap resGuHash = new HashMap();
			List tempList = (List) itr.next();
			logger.log(Level.INFO, "List obtained : " + tempList);
			Row adRow = ((Row) tempList.subList(1, 2).get(0));
			tempList = tempList.subList(0, 1);
			String GUID = (String) adRow.get("GUID");

			Row resRow = (Row) tempList.get(0);
			// The customer ID is set on the resource row before it is added or updated.
			resRow.set("CUSTOMER_ID", customerID);
			tempList = new ArrayList();
			tempList.add(resRow);
			DataObject obj = ResourceDataPopulator.addOrUpdateResource(tempList, type);
			try {
				Row r = obj.getRow("Resource");
				// If the stored row cannot be read, count is not advanced, so the array keeps one
				// null at its end for each such failure.
				resourceIds[count] = (Long) r.get("RESOURCE_ID");
				resGuHash.put("resourceId", resourceIds[count]);
				resGuHash.put("GUID", GUID);
				resGuid.add(resGuHash);
				count++;
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occoured in createInactiveGroup while getting resourceId from row");
			}
		}
		try {
			// A failure in the GUID mapping is logged, and the group is still added.
			CustomGroupingHandler.addUpdateResourceToGUID(resGuid);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occoured while updating ResourceToGUID....", e);
		}
		CustomGroupingHandler handler = new CustomGroupingHandler();
		CustomGroupDetails cgDetails = new CustomGroupDetails();
		cgDetails.groupName = groupName;
		cgDetails.customerId = customerID;
		cgDetails.domainName = domName;
		cgDetails.groupType = groupType;
		cgDetails.resourceIds = resourceIds;
		// The group is fixed: it is neither editable nor criteria-based.
		cgDetails.isEditable = false;
		cgDetails.isCriteriaCG = false;
		cgDetails.criteriaParams = null;
		handler.addGroup(cgDetails);
	}

}
