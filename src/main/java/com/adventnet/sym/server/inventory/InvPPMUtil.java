/*
 * Maintenance routines for grouped software. updateLicenseDetails fetches the group parent IDs,
 * finds software managed under those parents that is not itself a parent, and deletes each one's
 * license for its customer. resetDisplayName sets DISPLAY_NAME back to SOFTWARE_NAME for software
 * outside the parent list. generateXMLsForGroupSW delegates uninstall-XML generation. Each public
 * method logs exceptions and does not rethrow them.
 */
package com.adventnet.sym.server.inventory;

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
import com.adventnet.sym.server.SyMLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InvPPMUtil {
  private static Logger logger = Logger.getLogger("InventoryLog");
  private static String  sourceClass = "InvPPMUtil";
  private static InvPPMUtil ppmUtil = null;

  private InvPPMUtil(){
  }

  /**
   * Creates the shared instance on the first call and returns that same instance afterwards.
   */
  public static InvPPMUtil getInstance(){
    if (ppmUtil == null) {
        ppmUtil = new InvPPMUtil();
      }
    return ppmUtil;
  }
  
  /**
   * Deletes the license details of the software grouped under group software parents.
   */
  public void updateLicenseDetails(){
    String sourceMethod = "updateLicenseDetails";
    try {
      List parentSWList = InvSWUtils.getInstance().getGroupSWParentIDs();
      List childSWList = getChildSWList(parentSWList);
      SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to delete license details for : "+childSWList);
      // One try wraps the loop, so a failure on one item ends it and later items keep their
      // licenses.
      for(int w=0; w<childSWList.size(); w++){
        Hashtable table = (Hashtable)childSWList.get(w);
        Long swID = (Long)table.get("SOFTWARE_ID");
        Long custID = (Long)table.get("CUSTOMER_ID");
        InvSWLicenseHandler swLicenseHandler = new InvSWLicenseHandler();
        swLicenseHandler.deleteSWLicense(swID, null, custID);
      }
    } catch (Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while updating license details for PPM..", ex);
    }
  }

  /**
   * Returns one Hashtable holding SOFTWARE_ID and CUSTOMER_ID per InvSW row joined to
   * InvManagedSW. Example: with parents [10, 20], a managed row with SOFTWARE_ID 30 and
   * MANAGED_SW_ID 10 is included, while SOFTWARE_ID 20 under MANAGED_SW_ID 10 is excluded. On any
   * failure, the rows gathered so far are returned.
   */
  private List getChildSWList(List parentsList){
    String sourceMethod = "getChildSWList";
    List childSWList = new ArrayList();
    try {
      SelectQuery query = new SelectQueryImpl(new Table("InvManagedSW"));
      Join join = new Join("InvManagedSW", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN);
      query.addJoin(join);
      query.addSelectColumn(Column.getColumn(null, "*"));
      // managed under a parent, but not a parent itself
      Criteria criteria = new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), parentsList.toArray(), QueryConstants.IN);
      criteria = criteria.and(new Criteria(Column.getColumn("InvManagedSW", "SOFTWARE_ID"), parentsList.toArray(), QueryConstants.NOT_IN));
      query.setCriteria(criteria);

      DataObject dobj = DataAccess.get(query);
      // Values come from the InvSW side of the join. Hashtable rejects null values, so a row with
      // a null column throws and ends the loop.
      Iterator iter = dobj.getRows("InvSW");
      while(iter.hasNext()){
        Row row = (Row)iter.next();
        Hashtable table = new Hashtable();
        table.put("SOFTWARE_ID", row.get("SOFTWARE_ID"));
        table.put("CUSTOMER_ID", row.get("CUSTOMER_ID"));
        childSWList.add(table);
      }

    } catch (Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured..", ex);
    }
    return childSWList;
  }

  /**
   * resetDisplayName
   *
   * Function to set the display name back to the software name for software
   * that is not a group parent and whose display name differs from its name.
   */
  public void resetDisplayName(){
    String sourceMethod = "resetDisplayName";
    try {
      List parentSWList = InvSWUtils.getInstance().getGroupSWParentIDs();
      // Same parent list as updateLicenseDetails, so group parents keep their display names.
      Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), parentSWList.toArray(), QueryConstants.NOT_IN);
      criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), Column.getColumn("InvSW", "DISPLAY_NAME"), QueryConstants.NOT_EQUAL, false));
      DataObject dobj = DataAccess.get("InvSW", criteria);
      Iterator iter = dobj.getRows("InvSW");
      while(iter.hasNext()){
        Row row = (Row)iter.next();
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Resetting name for sw : "+row.get("SOFTWARE_NAME"));
        row.set("DISPLAY_NAME", row.get("SOFTWARE_NAME"));
        dobj.updateRow(row);
      }
      // A single update call after the loop writes every row changed above.
      DataAccess.update(dobj);
    } catch (Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured..", ex);
    }
  }

  public void generateXMLsForGroupSW(){
    String sourceMethod = "generateXMLsForGroupSW";
    try {
      InvAutoUninstallSWUtils.getInstance().generateSWUnistallXMLForCustomers();
    } catch (Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured..", ex);
    }
  }

}
