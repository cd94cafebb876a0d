/*
 * Lists Windows network namespaces, and the computers in one namespace, through
 * WinAccessProvider.addNEChildren. Each NetworkElementProvider becomes a Properties holding NAME,
 * DOMAIN_NETBIOS_NAME and RESOURCE_TYPE. Namespaces are tagged with type 5 and computers with type
 * 1. getInstance creates a shared instance lazily.
 */
package com.adventnet.sym.server.discovery;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.winaccess.NetworkElementProvider;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkResourceFinder {

	Logger logger = Logger.getLogger("DiscoveryLogger");
	
	private static NetworkResourceFinder discNR = null;

	/**
	 * The method is synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized NetworkResourceFinder getInstance(){
		if (discNR == null){
			discNR = new NetworkResourceFinder();
		}
		return discNR;
	}

	public List getNameSpaces() throws SyMException{
		logger.log(Level.INFO,"DBG:: Into method getNameSpaceList.");
		List nameSpace = null;
		// Namespaces are requested at level 1 with no parent; getComputers asks for level 2
		// children of a named namespace.
		nameSpace = WinAccessProvider.addNEChildren(null,"Microsoft Windows Network","Microsoft Windows Network",1);
		List returnNameSpaceList = new ArrayList(nameSpace.size());
		for(int i=0 ; i < nameSpace.size() ; i++)
		{
			Properties nameSpaceProp = new Properties();
			NetworkElementProvider nep = (NetworkElementProvider)nameSpace.get(i);
			String nameSpaceName = nep.name;
			// Elements with empty names are skipped, so the returned list can be shorter than its
			// initial capacity.
			if(!nameSpaceName.equals(""))
			{
				nameSpaceProp.setProperty("NAME",nameSpaceName);
				nameSpaceProp.setProperty("DOMAIN_NETBIOS_NAME",nameSpaceName);
				nameSpaceProp.setProperty("RESOURCE_TYPE",String.valueOf(5));			
				returnNameSpaceList.add(nameSpaceProp);
			}
		}
		logger.log(Level.INFO,"DBG:: Returned NameSpace List -> {0}",returnNameSpaceList);
		return returnNameSpaceList;
	}
	
	public List getComputers(String nameSpace) throws SyMException,DataAccessException{
		logger.log(Level.INFO,"DBG:: Going to fill computers in namespace -> "+nameSpace);
		List computerList = null;
		// An empty namespace returns null rather than an empty list, and a null argument throws
		// NullPointerException here.
		if(!nameSpace.equals(""))
		{
			computerList = WinAccessProvider.addNEChildren(nameSpace,nameSpace,"",2);
			List retCompList = new ArrayList(computerList.size());
			for(int i=0 ; i < computerList.size() ; i++)
			{
				Properties compProp = new Properties();
				NetworkElementProvider nep = (NetworkElementProvider)computerList.get(i);
				// element names carry a two-character prefix before the computer name
				String computerName = nep.name.substring(2);
				compProp.setProperty("NAME",computerName);
				// The domain is taken from the namespace that was requested, not from the element
				// itself.
				compProp.setProperty("DOMAIN_NETBIOS_NAME",nameSpace);
				compProp.setProperty("RESOURCE_TYPE",String.valueOf(1));			
				retCompList.add(compProp);
			}
			return retCompList;
		}
		return null;
	}
	
}
