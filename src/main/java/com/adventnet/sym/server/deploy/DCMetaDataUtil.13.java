package com.adventnet.sym.server.deploy;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

 /**
  * Patch-module additions to the framework metadata utility: per-customer patch XML files, their
  * registration and lookups of patch tables.
  */
 public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil{

  /**
   * Writes the SuseTokenCheck XML for one customer, registers it and regenerates the domain and
   * master metadata. Any failure is logged and swallowed, so steps already done stay in place.
   */
  public void generateSUSETokenCheckXML(Long customer_id) {
      try {
        //generate the xml for the SuseTokenCheck
        SelectQuery query=new SelectQueryImpl(Table.getTable("SuseProductKeys"));
        query.addSelectColumn(Column.getColumn("SuseProductKeys", "KEY_ID"));
        query.addSelectColumn(Column.getColumn("SuseProductKeys", "CUSTOMER_ID"));
        query.addSelectColumn(Column.getColumn("SuseProductKeys", "IS_VALID"));
        query.addSelectColumn(Column.getColumn("SuseProductKeys", "OS_EDITION"));
        // Only this customer's keys are exported. With no rows, the file is still generated and
        // registered.
        query.setCriteria(new Criteria(Column.getColumn("SuseProductKeys", "CUSTOMER_ID"), customer_id,QueryConstants.EQUAL));
        DataObject suseKeysDO = SyMUtil.getPersistence().get(query);
        String directory = getClientDataDir(customer_id)+File.separator+"patch";
        String filename = getMetaDataFileNameForKey("SuseTokenCheck");
        String filepath = directory+File.separator+filename;
        String webpath = "client-data"+File.separator+customer_id+File.separator+"patch";
        generateXMLFile(suseKeysDO,filepath,"SuseTokenCheck");
        // Registered only after the file is written, so the repository entry refers to freshly
        // generated content.
        getInstance().addOrUpdateMasterRepository("SuseTokenCheck", webpath , filename, DS_GLOBAL_DATA, customer_id);
        List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp(customer_id);
        int mdSize = managedDomains.size();
        // Each managed domain gets its metadata entry updated and regenerated. With no domains,
        // only the master metadata below is rebuilt.
        for (int s=0;s<mdSize;s++){
             Properties prop = (Properties)managedDomains.get(s);

            String domain_name = (String)prop.get("DOMAIN_NETBIOS_NAME");
            addOrUpdateMetaData("SuseTokenCheck",customer_id.longValue(),domain_name);
            generateMetaData(customer_id,domain_name,false);
        }
        // Runs once, after every domain, so the master metadata reflects all per-domain updates.
        generateMasterMetaData(customer_id);
      }catch(Exception ex) {
          logger.log(Level.SEVERE, "Exception at generateSUSETokenCheckXML "+ex);
      }
  }

    /**
     * This method is used to generate the RHYumCacheDetails xml under patch folder under client-data of the customer_id.
     * @param customer_id
     */
    public void generateRedhatNominationXML(Long customer_id) {
        try {
        String redhatNominationKey = "RHYumCacheDetails";
        //generate the xml for the NominatedAgents
        SelectQuery nominationQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
        nominationQuery.addJoin(new Join("NominatedAgents", "Resource", new String[] {"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        nominationQuery.addSelectColumn(Column.getColumn("NominatedAgents", "RESOURCE_ID"));
        nominationQuery.addSelectColumn(Column.getColumn("NominatedAgents", "OS_EDITION"));
        nominationQuery.addSelectColumn(Column.getColumn("NominatedAgents", "SUBSCRIPTION_STATUS"));
        // The customer filter sits on Resource, reached through the inner join. Nominated agents
        // with no matching Resource row are left out.
        nominationQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customer_id,QueryConstants.EQUAL));
        DataObject nominatedDO = SyMUtil.getPersistence().get(nominationQuery);
        //adding the data of RHEditionInNw
        SelectQuery rhEditionQuery = new SelectQueryImpl(Table.getTable("RHEditionInNw"));
		rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "RH_EDITION_ID"));
		rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "CUSTOMER_ID"));
		rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "ARCHITECTURE"));
		rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "OS_VERSION"));
		rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "OS_EDITION"));
        rhEditionQuery.setCriteria(new Criteria(Column.getColumn("RHEditionInNw", "CUSTOMER_ID"), customer_id,QueryConstants.EQUAL));
        DataObject rhEditionDO = SyMUtil.getPersistence().get(rhEditionQuery);
        // Both tables go into one DataObject, so the single RHYumCacheDetails file carries the
        // nominations and the network's RedHat editions together.
        nominatedDO.merge(rhEditionDO);
        
        String directory = getClientDataDir(customer_id)+File.separator+"patch";
        String filename = getMetaDataFileNameForKey(redhatNominationKey);
        String filepath = directory+File.separator+filename;
        String webpath = "client-data"+File.separator+customer_id+File.separator+"patch";
        generateXMLFile(nominatedDO,filepath,redhatNominationKey);
        getInstance().addOrUpdateMasterRepository(redhatNominationKey, webpath , filename, DS_GLOBAL_DATA, customer_id);
        List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp(customer_id);
        int mdSize = managedDomains.size();
        for (int s=0;s<mdSize;s++){
             Properties prop = (Properties)managedDomains.get(s);
            String domain_name = (String)prop.get("DOMAIN_NETBIOS_NAME");
            addOrUpdateMetaData(redhatNominationKey,customer_id.longValue(),domain_name);
            generateMetaData(customer_id,domain_name,false);
        }
        generateMasterMetaData(customer_id);
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception at generateRedhatNominationXML "+ex);
        }
    }
    
    /**
     * This method is used to fill the DSInfo param with specific values.
     * @param xmlProps
     */
    public void addParamsToDSInfoXML(Properties xmlProps) {
        // Properties is a Hashtable, so a null value here makes put throw NullPointerException.
        String dsDirectDownloadEna = PatchUtil.getInstance().getPatchDBParameter("DirectDownloadEnabled");
        xmlProps.put("DirectDownloadEnabled",dsDirectDownloadEna);
    }
    
    
    
    /**
     * Get the Value of a Master Meta Data Parameter.
     * @param paramName - the name of the parameter
     * @param customerID - the customer ID
     * @return String - the parameter value
     */
    public String getMasterMetaDataParam(String paramName, Long customerID) {
        // Stays null when no row matches or the query fails.
        String masterMetaParam = null;
        SelectQuery mmdSq = new SelectQueryImpl(Table.getTable("MasterMetaDataParams"));
        mmdSq.addSelectColumn(Column.getColumn(null, "*"));
        Criteria mmdCri = new Criteria(Column.getColumn("MasterMetaDataParams", "MMD_PARAM_NAME"), paramName, QueryConstants.EQUAL);
        mmdCri.and(new Criteria(Column.getColumn("MasterMetaDataParams", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        mmdSq.setCriteria(mmdCri);
        try {
            DataObject mmdDo = SyMUtil.getPersistence().get(mmdSq);
            if (mmdDo != null && !mmdDo.isEmpty()) {
                // If several rows match the name and customer, only the first is used.
                Row mmdRow = mmdDo.getFirstRow("MasterMetaDataParams");
                masterMetaParam = (String) mmdRow.get("MMD_PARAM_VALUE");
            }
        }catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Caught exception fetching the master meta data parameter"+ex);
        }
        return masterMetaParam;
    }

     /**
     * Get hardware Patch Details Dataobject
     * @return DO
     */

    public DataObject getHardwarePatchDo() {
        // Returns null if the query fails, so callers must check before use.
        DataObject hardwareDetailsDO =null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("HardwarePatchDetails"));
            // No criteria: rows for every customer are returned.
            selectQuery.addSelectColumn(Column.getColumn("HardwarePatchDetails", "*"));
            hardwareDetailsDO= SyMUtil.getPersistence().get(selectQuery);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in retrieving the data for the hardwareDetails. ",ex);
        }
        return hardwareDetailsDO;
    }
 }
