/*
 * Supplies the service-pack install form: getDataObject writes one InstallSPConfig row per
 * ConfigData row for each form that names both a product and a service pack. getModifiedDO clears
 * those rows, merges the collection's RebootPolicy rows, and then calls getDataObject to rebuild
 * them. populateDynaForm turns stored InstallSPConfig rows back into forms and adds readable
 * product and service-pack names through EPMPatchUtil. Only the single-form validateBean checks
 * anything; the array check and getBeanProps are fixed results.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;

public class ServicePackInstallFormBean extends DefaultFormBean {

    String className = PatchInstallFormBean.class.getName();
    Logger out=Logger.getLogger(className);

    public ServicePackInstallFormBean() {
    }

    /**
     * Nothing needs loading here: the bean returns itself and only logs.
     */
    public DynaActionForm initializeBean() throws SyMException {
        DynaActionForm dynaForm = this;
        out.log(Level.FINEST, "Patch Installer initialized...");
        return dynaForm;
    }

    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        out.log(Level.INFO,"@@@@ Inside Method getDataObject @@@@");
        try {

            SyMUtil.getPersistence();
            String tableName = "InstallSPConfig";
            for (int i = 0; i < dynaActionForm.length; i++) {
                DynaActionForm dynForm = dynaActionForm[i];
                Integer productID = (Integer) dynForm.get("PRODUCT_ID");
                Integer servicePackID = (Integer) dynForm.get("SERVICEPACK_ID");
                // A form is skipped unless both IDs are present and non-zero, so partly filled
                // forms add no rows and raise no error here.
                if (productID != null && servicePackID != null && productID != 0 && servicePackID != 0) {


                    // Rows are multiplied across configurations. For example, two valid forms and
                    // one ConfigData row add two InstallSPConfig rows, while a form with
                    // SERVICEPACK_ID 0 adds none.
                    Iterator iterator = dataObject.getRows("ConfigData");
                    while (iterator.hasNext()) {
                        Row configdatarow = (Row) iterator.next();

                        Row patchinstallconfig = new Row(tableName);
                        patchinstallconfig.set("CONFIG_DATA_ID", configdatarow.get("CONFIG_DATA_ID"));
                        patchinstallconfig.set("SERVICEPACK_ID", servicePackID); //NO I18N
                        patchinstallconfig.set("PRODUCT_ID", productID); //NO I18N
                        dataObject.addRow(patchinstallconfig);
                    }

                }
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for ServicePack Installer.", ex); //NO I18N
            throw new SyMException(1001, ex);
        }
        out.log(Level.INFO,"@@@@ End Of Method getDataObject @@@@");
        return dataObject;
    }

    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        out.log(Level.INFO,"@@@@ Inside Method getModifiedDO @@@@");
        try {
            Persistence persistence = SyMUtil.getPersistence();
            String tableName = "InstallSPConfig";
           // Clearing InstallSPConfig must happen before getDataObject runs below, so that the
           // rows added from the submitted forms are the ones left in the object.
           dataObject.deleteRows(tableName, (Row) null);
           
           Long collectionID = null;
           // The reboot policy is merged only when the object already links the configuration to a
           // collection and that link has a non-null COLLECTION_ID. Otherwise this step is
           // skipped.
           if(dataObject.getRow("CfgDataToCollection") != null){
               collectionID = (Long)dataObject.getFirstValue("CfgDataToCollection", "COLLECTION_ID");
           if(collectionID != null){
                Criteria criteria = new Criteria(Column.getColumn("RebootPolicy", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
                DataObject policyDO = persistence.get("RebootPolicy", criteria);
                dataObject.merge(policyDO);
               }
           }
           
            out.log(Level.INFO,"@@@@ End Of Method getModifiedDO @@@@");
            // Delegates to getDataObject, so modify and create both build install rows the same
            // way after the clean-up above.
            return getDataObject(multipleConfigForm, dynaActionForm, dataObject);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught DataAccessException while modifying DO for Windows Installer.", exp); //NO I18N
            throw new SyMException(1001, exp);
        }
    }

    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        DynaActionForm multiFormBean[] =null;

        // Forms are built from this bean's own DynaClass name, so each returned form has the same
        // property set as this one.
        DynaClass dynaClass = getDynaClass();
        String formName = dynaClass.getName();
        String tableName = "InstallSPConfig";
        EPMPatchUtil empPatchUtil = EPMPatchUtil.getInstance();

        SyMUtil.getPersistence();
        try {

            Iterator iterator = dataObject.getRows(tableName);

            int size = dataObject.size(tableName);


            // The array is allocated only when size is not -1, and it has one slot per
            // InstallSPConfig row.
            if (multiFormBean == null && size!=-1) {
                multiFormBean = new DynaActionForm[size];
            }
            size = 0;
            while (iterator.hasNext()) {
                DynaActionForm dynaForm = multiFormBean[size];
                // The freshly allocated slot is still empty at this point, so a new form is
                // created for each row.
                if(dynaForm == null){
                    dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                }
                Row row = (Row) iterator.next();
                List columnList = row.getColumns();
                List pkColumnList = row.getPKColumns();
                for (int j = 0; j < columnList.size(); j++) {
                    String columnName = (String) columnList.get(j);
                    // CONFIG_DATA_ID and all primary-key columns are left off the form, but the
                    // PRODUCT_ID and SERVICEPACK_ID checks below run for every column regardless.
                    if (!columnName.equals("CONFIG_DATA_ID") && !(pkColumnList.contains(columnName))) { //NO I18N

                        dynaForm.set(columnName, row.get(columnName));
                    }
                    if (columnName.equals("PRODUCT_ID")) {

                        // Adds a display name next to the ID. For example, a row with PRODUCT_ID 5
                        // also sets PRODUCT_NAME to getProductName(5).
                        String productName = empPatchUtil.getProductName((Integer) row.get(columnName));
                        dynaForm.set("PRODUCT_NAME", productName);
                   }

                    if (columnName.equals("SERVICEPACK_ID")) {
                        String spName = empPatchUtil.getServicePackName((Integer) row.get(columnName));
                        dynaForm.set("SERVICEPACK_NAME", spName);
                    }                 
                }
                multiFormBean[size] = dynaForm;
                size++;
            }
            out.log(Level.FINEST, "Properties constructed from the table, {0}", tableName); //NO I18N

            return multiFormBean;

        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "Caught DataAccessException while populating DO for ServicePack Configuration.", exp); //NO I18N
            throw new SyMException(1001, exp);
        }
    }

    public Vector validateBean(DynaActionForm dynaForm) {
        Vector errorCodes = new Vector();
        try {
            DynaClass dynaClass = dynaForm.getDynaClass();
            dynaClass.getName();
            Integer productID = (Integer) dynaForm.get("PRODUCT_ID");
            Integer servicePackID = (Integer) dynaForm.get("SERVICEPACK_ID");
            // Both IDs must be non-null and non-zero. For example, PRODUCT_ID 3 with
            // SERVICEPACK_ID 0 returns one "no service pack selected" message.
            if (productID == null || productID == 0 || servicePackID == null || servicePackID == 0) {
                errorCodes.add(I18N.getMsg("dc.conf.error.no_ser_pack_sel",new Object[0]));
                return errorCodes;
            }
        } catch (Exception ex) {
            // After a caught exception the method falls through and returns null, which means no
            // error.
            out.log(Level.WARNING, "Exception in getting error codes", ex);
        }
        //No error code
        return null;
    }

    public boolean validateBean (DynaActionForm[] dynaActionForm) {
        // No cross-form rule applies, so any set of forms passes.
        return true;
    }

    public Properties getBeanProps(DynaActionForm dynaForm){
        // No properties are produced for this form type.
        return null;
    }
}
