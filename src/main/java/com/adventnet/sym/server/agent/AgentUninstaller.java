/*
 * Removes agent-managed computers by customer or by branch office. The customer path loads every
 * Resource id for the customer and passes them to uninstallAgents. That method re-reads the
 * matching SoM computers, builds one Properties per computer and hands the list to
 * processRemovedComputers. The branch-office path passes the raw ids straight to removeComputers,
 * then refreshes the branch's managed-computer flag and rewrites the SoM properties file.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class AgentUninstaller
{
	/**
	 * Created lazily on first getInstance call, with no synchronization.
	 */
	private static AgentUninstaller agentUninstaller=null;

	public static AgentUninstaller getInstance()
	{
		if(agentUninstaller == null)
		{
			agentUninstaller = new AgentUninstaller();
		}
		return agentUninstaller;
	}

	/**
	 * Every Resource row for the customer is collected, whatever its type. uninstallAgents keeps
	 * only those that getAllSoMComputer returns.
	 */
	public void unInstallAgentsUnderCustomer(Long customerID, Long userId) throws Exception
	{
		Criteria crit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		DataObject resLists = SyMUtil.getPersistence().get("Resource", crit);
		Iterator itr = resLists.getRows("Resource");
		List<Long> resIDs = new ArrayList<>();

		while(itr.hasNext())
		{
			Row row = (Row)itr.next();
			Long resourceId = (Long)row.get("RESOURCE_ID");
			resIDs.add(resourceId);
		}
		uninstallAgents(resIDs, userId);
	}

	public void unInstallAgentsUnderBranchOffice(Long branchOfficeID, Long userId) throws Exception
	{
		Criteria crit = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL);
		DataObject resLists = SyMUtil.getPersistence().get("BranchMemberResourceRel", crit);
		Iterator itr = resLists.getRows("BranchMemberResourceRel");
		List<Long> resIDs = new ArrayList<>();

		while(itr.hasNext())
		{
			Row row = (Row)itr.next();
			Long resourceId = (Long)row.get("RESOURCE_ID");
			resIDs.add(resourceId);
		}
		// Unlike the customer path, no per-computer Properties are built; the ids go straight to
		// removeComputers with the caller's userId as given, including null.
		Object[] resourceIDs = resIDs.toArray();
		SoMUtil.getInstance().removeComputers(resourceIDs, userId);
		SoMHandler.getInstance().updateHasManagedComputers(branchOfficeID);
		SoMUtil.writeSoMPropsInFile();
	}

	private void uninstallAgents(List resIDs, Long userId) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("Resource","RESOURCE_ID"), resIDs.toArray(), QueryConstants.IN);
		DataObject dataObject = SoMUtil.getInstance().getAllSoMComputer(criteria);
		Iterator itr = dataObject.getRows("Resource");
		// A null caller id falls back to the system user. USER_ID is still guarded below in case
		// that lookup also yields null.
		if(userId == null){
			userId = DCCoreUserHandler.getDCSystemUserId();
		}
		List<Properties> resourceList = new ArrayList<>();

		while(itr.hasNext())
		{
			Properties prop = new Properties();
			Row row = (Row) itr.next();
			String name = (String) row.get("NAME");
			String domainName = (String) row.get("DOMAIN_NETBIOS_NAME");
			Long resourceId = (Long) row.get("RESOURCE_ID");
			Long customerId = (Long) row.get("CUSTOMER_ID");
			// Properties rejects null values, so a computer with a null NAME, DOMAIN_NETBIOS_NAME
			// or CUSTOMER_ID makes these puts throw, and the whole batch is aborted.
			prop.put("NAME", name);
			prop.put("DOMAIN_NETBIOS_NAME", domainName);
			prop.put("RESOURCE_ID", resourceId);
			prop.put("CUSTOMER_ID", customerId);
			if(userId !=null)
			{
				prop.put("USER_ID",userId);
			}
			String fullName = null;
			// The ManagedComputer row is taken from the same DataObject. FULL_NAME is added only
			// when both the row and its value exist.
			criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
			Row mcRow = dataObject.getRow("ManagedComputer", criteria);
			if(mcRow !=null)
			{
				fullName = (String) mcRow.get("FULL_NAME");
			}
			if(fullName != null)
			{
				prop.put("FULL_NAME", fullName);
			}
			resourceList.add(prop);
		}
		SoMUtil.getInstance().processRemovedComputers(resourceList);
	}
}
