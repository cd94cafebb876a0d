/*
 * Clears AD sync bookkeeping in reaction to SoM events. A deleted domain, or a domain updated with
 * IS_AD_DOMAIN "false", has its SoMADSelectedOu rows removed by NetBIOS name. A newly added
 * computer has its SomAdCompAdded rows removed by the GUID looked up from its managed computer
 * record.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoMAdSyncListener extends AbstractSoMListenerImpl {

	private static Logger somLogger=Logger.getLogger("SoMLogger");
	
	  @Override
	  public void domainsDeleted(SoMEvent[] somEvents){
	    for (int s = 0; s < somEvents.length; s++)
	    {
	      SoMEvent e = somEvents[s];
	      Long resourceId = e.resourceID;
	      Properties domainProps = e.resourceProperties;
	      // A null property set returns from the whole method, so later events in the same array
	      // are not processed.
	      if (domainProps == null ){
	    	  SyMLogger.warning(somLogger,"SoMAdSyncListener", "domainsDeleted", "SoMEvent.resourceProperties is set as null for resourceId: "+resourceId+" for the somevent: "+e);
	    	  return;
	      }
	      String domainName = domainProps.getProperty("DOMAIN_NETBIOS_NAME");
	      if(domainName!=null) {
	    	  deleteSelectedOu(domainName);
	      }
	    }
	  }
	  
	  @Override
	  public void domainsUpdated(SoMEvent[] somEvents){
		    for (int s = 0; s < somEvents.length; s++)
		    {
		      SoMEvent e = somEvents[s];
		      Properties domainProps = e.resourceProperties;
		      if (domainProps == null ){
		    	  SyMLogger.warning(somLogger,"SoMAdSyncListener", "domainsUpdated", "SoMEvent.resourceProperties is set as null "+e);
		    	  return;
		      }
		      String isADDomain = domainProps.getProperty("IS_AD_DOMAIN");
		      // Only an explicit "false" removes the OUs. A missing or other value leaves them in
		      // place.
		      if(isADDomain != null && isADDomain.equals("false")) {
		    	  String domainName=(String) domainProps.get("DOMAIN_NETBIOS_NAME");
		    	  if(domainName!=null)
		    		 deleteSelectedOu(domainName);
		      }      
		    }
		  }
	  
	  @Override
	  public void computersAdded(SoMEvent[] somEvents)
	  {
		  for (int s = 0; s < somEvents.length; s++)
		  {
			  SoMEvent e = somEvents[s];
			  Long resourceId = e.resourceID;
			  try {
					  // The GUID comes from the managed computer record for this resource. A
					  // failure for one computer is logged and the loop moves on to the next
					  // event.
					  DataObject DO =  SoMUtil.getInstance().getManagedComputer(resourceId);
					  Row resRow = DO.getFirstRow("ManagedComputer");
					  String guid = (String) resRow.get("GUID");
					  Criteria cname = new Criteria(new Column("SomAdCompAdded", "GUID"), guid, QueryConstants.EQUAL);
					  DataAccess.delete(cname);
			  }
			  catch(Exception ex){
				  somLogger.log(Level.SEVERE,"Exception while removing computer from AD Sync table ",ex);
			  }			  
		  }
	  }
	  /**
	   * Loads the matching rows, deletes them in the data object and persists that change. Errors
	   * are logged and not rethrown.
	   */
	  private void deleteSelectedOu(String domainName) {
	    	Criteria criteria = new Criteria(new Column("SoMADSelectedOu", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
	    	try {
	    	DataObject DO =SyMUtil.getPersistence().get("SoMADSelectedOu", criteria);
	    	DO.deleteRows("SoMADSelectedOu", criteria);
	    	SyMUtil.getPersistence().update(DO);
	    	}catch(Exception e){
	    		somLogger.log(Level.SEVERE,"Exception while removing ou for domain "+domainName,e);
	    	}
	    }
}
