/*
 * Fills in the computer-specific hooks of the shared AD framework. Metadata generation and
 * post-add work are delegated to DCMetaDataUtil, SoMHandler and SoMUtil. Deleting a domain removes
 * the ManagedComputer rows of that domain's computers and then regenerates the customer's
 * branch-to-domain and master metadata. generateMetaData, postAddDomainActions and
 * deleteManagedResource catch and log their own exceptions, so callers never see them fail.
 * deleteManagedResource returns the customer ID and domain name it resolved, or empty properties
 * if neither its query nor the managed-domain lookup found the domain.
 */
package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.common.ADFrameworkImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCADImpl extends ADFrameworkImpl {

  private Logger logger = Logger.getLogger("SoMLogger");

  @Override
  public void generateMetaData(Long customerID, String domainName) {
    try {
      DCMetaDataUtil.getInstance().generateMetaData(customerID, domainName);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Exception in generateMetaData...", e);
    }

  }

  @Override
  public void updateHasManagedResourceInHash(
      String domainName, Long customerID, Boolean hasManagedComputers) {
    SoMHandler.getInstance().updateHasManagedComputersInHash(domainName, customerID, hasManagedComputers);
  }

  @Override
  public void postAddDomainActions(Properties domainProps, Properties addDomainProps) {

    try {
      SoMHandler.getInstance().updateHasManagedComputersForDomain(domainProps);
      // Generate AD OU Meta data if the domain details are not available in db and added manually
      if (!(Boolean) addDomainProps.get("isDomainDetailsAvailableInDB")) {
        DCMetaDataUtil.getInstance()
            .generateMetaData(
                (Long) domainProps.get("CUSTOMER_ID"), domainProps.getProperty("DOMAIN_NETBIOS_NAME"));
        SoMUtil.getInstance();
        SoMUtil.writeSoMPropsInFile();
      }
    } catch (Exception ex) {
      logger.log(Level.SEVERE, "Exception in postAddDomainActions...", ex);
    }

  }

  @Override
  public Properties deleteManagedResource(String domainName) {

    Properties domainProperties = new Properties();
    try {

      SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
      query.addJoin(new Join("Resource", "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
      // Selecting all columns makes the DataObject carry both Resource and ManagedComputer rows,
      // and both are read below.
      query.addSelectColumn(new Column(null, "*"));
      // The domain name and resource type 1 must both match.
      Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
      criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(1), QueryConstants.EQUAL));
      query.setCriteria(criteria);

      DataObject dataObject = SyMUtil.getPersistence().get(query);
      logger.log(Level.FINEST, "dataObject for deleteDomainDetails: {0}", new Object[] {dataObject});

      List resIDList = null;

      // If no computer matched, the table is absent and resIDList stays null, so nothing is
      // deleted.
      if (dataObject.containsTable("ManagedComputer")) {
        Iterator it = dataObject.getRows("ManagedComputer");
        resIDList = new ArrayList();
        while (it.hasNext()) {
          Row managedCompRow = (Row) it.next();
          resIDList.add(managedCompRow.get("RESOURCE_ID"));
        }
      }

      logger.log(Level.INFO, "Managed computer resIDList for Delete Domain: " + resIDList);

      Long customerId = null;
      // The customer ID comes from the first Resource row; with no rows, it falls back to the
      // managed-domain record, and if that is null too, customerId stays null and no metadata is
      // regenerated.
      if (dataObject.containsTable("Resource")) {
        Row resourceRow = dataObject.getRow("Resource");
        customerId =
            (Long) resourceRow.get("CUSTOMER_ID");
        domainProperties.put("customerId", customerId);
        domainProperties.put("domainName", domainName);
      }
      else {
        Properties props = SoMADUtil.getInstance().getManagedDomainInfo(domainName);
        if(props!=null){
          domainProperties.put("customerId", props.get("CUSTOMER_ID"));
          domainProperties.put("domainName", domainName);
        }
      }

      if (resIDList != null && resIDList.size() > 0) {
        for (int i = 0; i < resIDList.size(); i++) {
          Criteria crit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), (Long) resIDList.get(i), QueryConstants.EQUAL);
          DataAccess.delete(crit);
        }
      }

      // A SyMException in metadata regeneration is logged here; the ManagedComputer deletions
      // above have already run.
      try {
        //Update the xml of branch->domain rels
        if (customerId != null) {
          DCMetaDataUtil dcMetaDataUtil = new DCMetaDataUtil();
          dcMetaDataUtil.generateBranchToDomainRelXML(customerId);
          // For customer 7 this gives "client-data/7/ds-data" on a system whose separator is "/".
          String domainsDir = "client-data" + File.separator + customerId + File.separator + "ds-data";
          dcMetaDataUtil.addOrUpdateMasterRepository("branch-domains", domainsDir, "branch-domains.xml", new Integer(100), customerId);
          dcMetaDataUtil.generateMasterMetaData(customerId);
        }
      }
      catch (SyMException ex) {
        logger.log(Level.SEVERE, "Exception in updating the branch to domain rel in xml..", ex);
      }
    }
    catch (Exception e) {
      logger.log(Level.SEVERE, "Exception in delete Managed Computers..", e);
    }
    return domainProperties;
  }

  @Override
  public void removeHasManagedResourceFromHash(String domainName, Long customerID) {
    SoMHandler.getInstance().removeHasManagedComputersFromHash(domainName, customerID);

  }

  @Override
  public Criteria getManagedResourceCriteriaForPasswordChangedDomain() {
    Column criCol = Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS");
    Criteria criteria = new Criteria(criCol, Boolean.TRUE, QueryConstants.EQUAL);
    return criteria;
  }

  @Override
  public Criteria getCriteriaForDomainWithoutCredential() {

    // Narrows the parent's criteria to domains with managed computers, and leaves out resources
    // named macosgroup or linuxosgroup.
    Criteria criteria = super.getCriteriaForDomainWithoutCredential();
    Column criCol = Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS");
    criteria=criteria.and(new Criteria(criCol, Boolean.TRUE, QueryConstants.EQUAL));
    criteria=criteria.and(new Criteria(Column.getColumn("Resource","NAME"), new String[]{"macosgroup","linuxosgroup"}, QueryConstants.NOT_IN));
    return criteria;
  }

}
