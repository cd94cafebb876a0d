package com.adventnet.sym.server.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SWPackageHandler implements SDConstants {

  private static Logger out = Logger.getLogger("SWDeploymentLogger");

  /**
   * Writes one XML file per SWPackage row into the customer's client data directory, as
   * swpackage/sw<PACKAGE_ID>.xml. Synchronized so that two calls on the same handler never write
   * the same files at once.
   */
  public synchronized void generateSWPackageXML(Long customerID) throws SyMException {
    String source = "SWPackageHandler::generateSWPackageXML";
    out.log(Level.INFO, source + "Inside Method ..");
    try {
      String clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir(customerID);
      Criteria crit = null;
      // crit is still null here, so every SWPackage row is read, not only this customer's. Only
      // the output directory depends on customerID.
      DataObject swpackageDO = SyMUtil.getPersistence().get("SWPackage", crit);
      Iterator iter = swpackageDO.getRows("SWPackage", crit);
      while (iter.hasNext()) {
        Row row = (Row) iter.next();
        Long packageId = (Long) row.get("PACKAGE_ID");
        // For example, PACKAGE_ID 17 gives <clientdatadir>/swpackage/sw17.xml.
        String metaDataXMLFile = clientdatadir + File.separator + "swpackage" + File.separator + "sw" + packageId + ".xml";
        String baseTblName = "SWPackage";
        SelectQuery query = new SelectQueryImpl(new Table(baseTblName));
        query.addJoin(new Join(baseTblName, "SWPackagePath", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, 2));
        query.addJoin(new Join(baseTblName, "SWPackageSourceURL", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, 1));
        query.addJoin(new Join(baseTblName, "SWPackageInstall", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, 1));
        query.addJoin(new Join(baseTblName, "SWPackageUninstall", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, 1));
        query.addJoin(new Join(baseTblName, "SWPackageSettings", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, 1));
        query.addJoin(new Join(baseTblName, "SWPackageTransforms", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, 1));
        query.addJoin(new Join(baseTblName, "SWPackageToDCUserRel", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, 1));
        query.addJoin(new Join(baseTblName, "SWPkgToCustomerRel", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, 1));
        // Selects all columns of the base table and every joined table, so the generated XML
        // carries each related table's rows.
        query.addSelectColumn(Column.getColumn(null, "*"));
        // Reassigning crit here affects only this per-package query. The outer row iteration
        // already ran with the null criteria.
        crit = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId, 0);
        query.setCriteria(crit);
        DataObject resultDO = SyMUtil.getPersistence().get(query);
        // Any failure on one package ends the loop. Packages after it get no XML written in this
        // call.
        DCMetaDataUtil.getInstance().generateXML(resultDO, metaDataXMLFile);
      }
    } catch (Exception ex) {
      out.log(Level.WARNING, "Caught exception while generating swpackage xmls for customerID : " + customerID, ex);
      // Every failure leaves this method as SyMException code 1002, with the original exception as
      // the cause.
      throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    }
  }

  /**
   * Loads the repository rows, each with its credential relation. Returns null, not an empty
   * DataObject, when the query throws, so callers must check for null.
   */
  public DataObject getSharePathDataObject(Long customerId) {
    DataObject resultDO = null;
    try {

      SelectQuery query = new SelectQueryImpl(new Table("SWPackageRepository"));
      query.addJoin(new Join("SWPackageRepository", "RepositoryCredentialRel", new String[] { "SWREPOSITORY_ID" }, new String[] { "SWREPOSITORY_ID" }, 1));
      query.addSelectColumn(Column.getColumn(null, "*"));
      // A null customerId applies no filter, so rows of all customers are returned.
      // isSharePathPresent relies on this.
      if (customerId != null) {
        Criteria customerCriteria = new Criteria(new Column("SWPackageRepository", "CUSTOMER_ID"), customerId, 0);

        query.setCriteria(customerCriteria);
      }
      resultDO = SyMUtil.getPersistence().get(query);
    } catch (Exception e) {
      out.log(Level.WARNING, "Exception in getSharePathDataObject...", e);
    }
    return resultDO;
  }

  /**
   * Creates the repository row when the customer has none, otherwise updates the first one. A
   * credential link is stored only when isLocked is true and credentialId is non-null. Returns the
   * DataObject passed to update.
   */
  public DataObject saveSharePath(Long customerId, String sharePath, Long credentialId, Boolean isLocked,
      Boolean isCreated, String localPath) throws Exception {
    DataObject shareDO = null;
    try {
      shareDO = getSharePathDataObject(customerId);
      // If getSharePathDataObject returned null, this throws. The catch below then rethrows it as
      // SyMException 1034.
      if (shareDO.isEmpty()) {
        Row repositoryRow = new Row("SWPackageRepository");
        repositoryRow.set("CUSTOMER_ID", customerId);
        repositoryRow.set("IS_SWREPOSITORY_CREATE", isCreated);
        repositoryRow.set("SWREPOSITORY_NW_PATH", sharePath);
        repositoryRow.set("IS_SWREPOSITORY_LOCKED", isLocked);
        repositoryRow.set("SWREPOSITORY_LOCAL_PATH", localPath);
        shareDO.addRow(repositoryRow);
        // isLocked is unboxed here, so a null isLocked throws and ends up as SyMException 1034.
        if (isLocked && credentialId != null) {
          Row relationRow = new Row("RepositoryCredentialRel");
          // The relation row takes whatever SWREPOSITORY_ID the new repository row holds at this
          // point, before the DataObject is persisted.
          relationRow.set("SWREPOSITORY_ID", repositoryRow.get("SWREPOSITORY_ID"));
          relationRow.set("CREDENTIAL_ID", credentialId);
          shareDO.addRow(relationRow);
        }
      } else {
        // Only the first repository row is changed. If a customer has several rows, the others are
        // left as they were.
        Row repositoryRow = shareDO.getRow("SWPackageRepository");
        repositoryRow.set("CUSTOMER_ID", customerId);
        repositoryRow.set("IS_SWREPOSITORY_CREATE", isCreated);
        repositoryRow.set("SWREPOSITORY_NW_PATH", sharePath);
        repositoryRow.set("IS_SWREPOSITORY_LOCKED", isLocked);
        repositoryRow.set("SWREPOSITORY_LOCAL_PATH", localPath);
        shareDO.updateRow(repositoryRow);
        // When the share is not locked or credentialId is null, an existing credential relation is
        // kept unchanged, not removed.
        if (isLocked && credentialId != null) {
          Row relationRow = shareDO.getRow("RepositoryCredentialRel");
          if (relationRow != null) {
            relationRow.set("SWREPOSITORY_ID", repositoryRow.get("SWREPOSITORY_ID"));
            relationRow.set("CREDENTIAL_ID", credentialId);
            shareDO.updateRow(relationRow);
          } else {
            relationRow = new Row("RepositoryCredentialRel");
            relationRow.set("SWREPOSITORY_ID", repositoryRow.get("SWREPOSITORY_ID"));
            relationRow.set("CREDENTIAL_ID", credentialId);
            shareDO.addRow(relationRow);
          }
        }
      }
      // A single update call writes both the new and the changed rows of the repository and
      // relation tables.
      SyMUtil.getPersistence().update(shareDO);
    } catch (Exception ex) {
      out.log(Level.WARNING,
          "Exception in saveSharePath with params customerId:{0},sharePath:{1},credentialId:{2},isLocked:{3},isCreated:{4}",
          new Object[] { customerId, sharePath, credentialId, isLocked, isCreated });
      // The log call passes no exception, so the stack trace is only visible through this print.
      ex.printStackTrace();
      throw new SyMException(1034, ex.getMessage(), ex.fillInStackTrace());
    }
    return shareDO;
  }

  /**
   * True if any customer has a repository row, because the lookup runs with a null customer.
   */
  public boolean isSharePathPresent() {
    boolean returnValue = false;
    DataObject shareDO = getSharePathDataObject(null);
    if (shareDO != null && !shareDO.isEmpty()) {
      returnValue = true;
    }
    return returnValue;
  }

  /**
   * Returns the network path of the first repository row, or null when there is no row or the
   * lookup fails.
   */
  public String getSharePathValue(Long customerID) {
    String returnValue = null;
    DataObject shareDO = getSharePathDataObject(customerID);
    if (shareDO != null && !shareDO.isEmpty()) {
      try {

        returnValue = (String) shareDO.getFirstValue("SWPackageRepository", "SWREPOSITORY_NW_PATH");
      } catch (Exception e) {
        out.log(Level.WARNING, "Exception while getting share path value...");
      }
    }
    return returnValue;
  }

  /**
   * False when the customer has no repository row. A row whose lock flag is null throws on
   * unboxing, and that exception is logged and rethrown.
   */
  public boolean isShareLocked(Long customerId) throws Exception {

    boolean isLocked = false;
    DataObject dataObj = getSharePathDataObject(customerId);
    try {
      if (dataObj != null && !dataObj.isEmpty()) {

        Boolean returnValue = (Boolean) dataObj.getFirstValue("SWPackageRepository", "IS_SWREPOSITORY_LOCKED");
        isLocked = returnValue.booleanValue();
      }

    } catch (Exception e) {

      out.log(Level.WARNING, "Exception while checking the share path lock", e);
      throw e;

    }
    return isLocked;
  }

  /**
   * An absent or empty settingsData falls back to the customer's repository rows.
   */
  public void generateSWSettingsXML(Long customerID, DataObject settingsData) throws Exception {
    if (settingsData == null || settingsData.isEmpty()) {
      settingsData = getSharePathDataObject(customerID);
    }
    // The file is written before it is registered in the master repository and before master
    // metadata is regenerated. A write failure throws first, so neither registration step runs.
    createSWXmlFile(settingsData, "swpackage-settings.xml", customerID);
    String repositoryDirectory = "swpackage";
    DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("swpackage-settings", repositoryDirectory,
        "swpackage-settings.xml", DCMetaDataUtil.DS_GLOBAL_DATA, customerID);
    DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
  }

  /**
   * Writes swDO as XML to <clientdatadir>/swpackage/<fileName>, creating the directory if it is
   * missing.
   */
  public void createSWXmlFile(DataObject swDO, String fileName, Long customerID) throws Exception {
    out.log(Level.INFO, "createSWXmlFile function called");
    out.log(Level.FINE,"DATA OBJECT\t:\t" + swDO + "\nPacKage file path\t:\t" + fileName+"\t : customerID: "+customerID);
    // swDO is passed through checkColonInDO before it is logged nowhere else and serialized, so
    // the written XML reflects the checked object.
    swDO = ConfigUtil.checkColonInDO(swDO);
    OutputStream os = null;
    try {
      String serverXMLDir = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "swpackage";
      String serverXMLPath = serverXMLDir + File.separator + fileName;
      boolean success = ApiFactory.getFileAccessAPI().isFileExists(serverXMLDir);
      if (success) {
        out.log(Level.INFO, "No need to create the directory.Because " + serverXMLDir + "is already present");
      } else {
        // A failed directory creation is not handled here. The writeFile call below still runs,
        // and any error it raises becomes SyMException 1001.
        success = ApiFactory.getFileAccessAPI().createDirectory(serverXMLDir);
        if (success) {
          out.log(Level.INFO, serverXMLDir + " created");
        }
      }
      os = ApiFactory.getFileAccessAPI().writeFile(serverXMLPath);
      // The root name is always "swpackage-settings", whatever fileName is.
      Do2XmlConverter.transform(swDO, os, "swpackage-settings", true);
    } catch (Exception exp) {
      out.log(Level.WARNING, "Exception creating xml file under webapps...", exp);
      throw new SyMException(1001, exp);
    } finally {
      // The stream is closed even when transform fails. A close error is only logged, so it never
      // replaces the original exception.
      if (os != null) {
        try {
          os.close();
        } catch (Exception e) {
          out.log(Level.WARNING, "Exception while closing streams", e);
        }
      }
    }
  }

  public DataObject getFileFolderData(Long packageId) throws Exception {

    Criteria criteria = new Criteria(new Column("SWPackageFiles", "PACKAGE_ID"), packageId, 0);

    DataObject dataObject = SyMUtil.getPersistence().get("SWPackageFiles", criteria);
    return dataObject;
  }

  /**
   * Returns null, not an empty list, when the package has no SWPackageFiles rows.
   */
  public List getFileFolderList(Long packageId) throws Exception {
    ArrayList fileFolderList = null;
    DataObject filesData = getFileFolderData(packageId);
    if (!filesData.isEmpty()) {
      fileFolderList = new ArrayList();
      Iterator iter = filesData.get("SWPackageFiles", "FILE_PATH");
      while (iter.hasNext()) {
        String filePath = (String) iter.next();
        fileFolderList.add(filePath);
      }
    }
    return fileFolderList;
  }

  /**
   * Loads packages matching swPakCriteria together with path, install, version, license, pre/post
   * and customer data. The caller's criteria may refer to any joined table.
   */
  public DataObject createSWPkgData(Criteria swPakCriteria) throws DataAccessException {
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
    Join packagePathJoin = new Join("SWPackage", "SWPackagePath", new String[] { "PACKAGE_ID" },
        new String[] { "PACKAGE_ID" }, 2);
    Join packageInstallJoin = new Join("SWPackage", "SWPackageInstall",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join packageUninstallJoin = new Join("SWPackage", "SWPackageUninstall",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join packageTransformsJoin = new Join("SWPackage", "SWPackageTransforms",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join packageSettingsJoin = new Join("SWPackage", "SWPackageSettings",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join packageCustomerJoin = new Join("SWPackage", "SWPkgToCustomerRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join packageRepository = new Join("SWPackage", "SWPkgToRepositoryRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join swPackageVersion = new Join("SWPackage", "SWPackageVersion",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join swPackageUninstallFilePath = new Join("SWPackage", "SWUninstallFiles",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join swPkgLicDetails = new Join("SWPackage", "SWPkgLicenseDetails",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join swPackageCollnRel = new Join("SWPackage", "SWPkgPrePostCollnRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join SWPkgPrePostConfigRel = new Join("SWPackage", "SWPkgPrePostConfigRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    // Pre/post configuration rows come back in ascending ORDER_OF_DEPLOYMENT.
    selectQuery.addSortColumn(new SortColumn(new Column("SWPkgPrePostConfigRel", "ORDER_OF_DEPLOYMENT"),
        true));
    selectQuery.addJoin(packagePathJoin);
    selectQuery.addJoin(packageInstallJoin);
    selectQuery.addJoin(packageUninstallJoin);
    selectQuery.addJoin(packageTransformsJoin);
    selectQuery.addJoin(packageSettingsJoin);
    selectQuery.addJoin(packageCustomerJoin);
    selectQuery.addJoin(packageRepository);
    selectQuery.addJoin(swPackageVersion);
    selectQuery.addJoin(swPackageUninstallFilePath);
    selectQuery.addJoin(swPkgLicDetails);
    selectQuery.addJoin(swPackageCollnRel);
    selectQuery.addJoin(SWPkgPrePostConfigRel);
    selectQuery.setCriteria(swPakCriteria);
    selectQuery.addSelectColumn(new Column(null, "*"));
    DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

    return dataObject;

  }

  /**
   * Same as createSWPkgData, plus patch, user and filter-expression data. The filter tables are
   * chained through FilterExpression rather than joined directly on PACKAGE_ID.
   */
  public DataObject createSWData(Criteria swPakCriteria) throws DataAccessException {
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
    Join packagePathJoin = new Join("SWPackage", "SWPackagePath", new String[] { "PACKAGE_ID" },
        new String[] { "PACKAGE_ID" }, 2);
    Join packageInstallJoin = new Join("SWPackage", "SWPackageInstall",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join packageUninstallJoin = new Join("SWPackage", "SWPackageUninstall",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join packageTransformsJoin = new Join("SWPackage", "SWPackageTransforms",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join packageSettingsJoin = new Join("SWPackage", "SWPackageSettings",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join packageCustomerJoin = new Join("SWPackage", "SWPkgToCustomerRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join packageRepository = new Join("SWPackage", "SWPkgToRepositoryRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join swPackageVersion = new Join("SWPackage", "SWPackageVersion",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join swPackageUninstallFilePath = new Join("SWPackage", "SWUninstallFiles",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join swPkgLicDetails = new Join("SWPackage", "SWPkgLicenseDetails",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);

    Join swPkgtoPatchRel = new Join("SWPackage", "SWPackageToPatchRel", new String[] { "PACKAGE_ID" },
        new String[] { "PACKAGE_ID" }, 1);
    Join swPkgtoDCUserRel = new Join("SWPackage", "SWPackageToDCUserRel", new String[] { "PACKAGE_ID" },
        new String[] { "PACKAGE_ID" }, 1);
    Join swPackageToFilterRel = new Join("SWPackage", "SWPkgToFilterExpRel", new String[] { "PACKAGE_ID" },
        new String[] { "PACKAGE_ID" }, 1);
    // These joins depend on SWPkgToFilterExpRel being joined first, since they link from it by
    // FILTER_EXPRESSION_ID and not by PACKAGE_ID.
    Join filterExpression = new Join("SWPkgToFilterExpRel", "FilterExpression",
        new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, 1);
    Join filter = new Join("FilterExpression", "Filter", new String[] { "FILTER_ID" },
        new String[] { "FILTER_ID" }, 1);

    Join filterCompExpr = new Join("FilterExpression", "FilterComponentExpr",
        new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, 1);
    Join filterCompExprParams = new Join("FilterComponentExpr", "FilterComponentParams",
        new String[] { "FILTER_COMP_EXPR_ID" }, new String[] { "FILTER_COMP_EXPR_ID" }, 1);

    Join swUnInstallDetails = new Join("FilterExpression", "SWUninstallDetails",
        new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, 1);
    Join swPackageCollnRel = new Join("SWPackage", "SWPkgPrePostCollnRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    Join SWPkgPrePostConfigRel = new Join("SWPackage", "SWPkgPrePostConfigRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);

    // Sorting is by filter order first, then by pre/post configuration order.
    selectQuery.addSortColumn(new SortColumn(new Column("SWPkgToFilterExpRel", "ORDER_OF_DEPLOYMENT"), true));
    selectQuery.addSortColumn(new SortColumn(new Column("SWPkgPrePostConfigRel", "ORDER_OF_DEPLOYMENT"),
        true));
    selectQuery.addJoin(packagePathJoin);
    selectQuery.addJoin(packageInstallJoin);
    selectQuery.addJoin(packageUninstallJoin);
    selectQuery.addJoin(packageTransformsJoin);
    selectQuery.addJoin(packageSettingsJoin);
    selectQuery.addJoin(packageCustomerJoin);
    selectQuery.addJoin(packageRepository);
    selectQuery.addJoin(swPackageVersion);
    selectQuery.addJoin(swPackageUninstallFilePath);
    selectQuery.addJoin(swPkgLicDetails);
    selectQuery.addJoin(swPackageCollnRel);
    selectQuery.addJoin(SWPkgPrePostConfigRel);
    selectQuery.addJoin(swPkgtoPatchRel);
    selectQuery.addJoin(swPkgtoDCUserRel);
    selectQuery.addJoin(swPackageToFilterRel);
    selectQuery.addJoin(filterExpression);
    selectQuery.addJoin(filter);
    selectQuery.addJoin(filterCompExpr);
    selectQuery.addJoin(filterCompExprParams);
    selectQuery.addJoin(swUnInstallDetails);
    selectQuery.setCriteria(swPakCriteria);
    selectQuery.addSelectColumn(new Column(null, "*"));
    DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
    return dataObject;
  }

  /**
   * Joins only the customer relation, so criteria may filter on SWPackage or SWPkgToCustomerRel
   * columns alone.
   */
  public DataObject createSWPackageDataObject(Criteria criteria) throws DataAccessException {
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
    Join packageCustomerJoin = new Join("SWPackage", "SWPkgToCustomerRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        1);
    selectQuery.addJoin(packageCustomerJoin);
    selectQuery.setCriteria(criteria);
    selectQuery.addSelectColumn(new Column(null, "*"));
    DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
    return dataObject;
  }

}
