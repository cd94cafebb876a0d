/*
 * Turns each ConfigData row of a configuration DataObject into a matching SWPublishPkgConfig row,
 * pairing rows with the submitted forms by position. getDataObject walks the rows in iteration
 * order and reads the package id and approval flag from the form at the same index. The rest of
 * the bean returns its input unchanged, accepts every array, or exposes the Package_Ids form value
 * as properties.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

public class WindowsPublisherFormBean extends DefaultFormBean {

    private static Logger swdistributelog = Logger.getLogger("SWDistributionLogger");

    @Override
    public DynaActionForm initializeBean() throws SyMException {
        DynaActionForm dynaForm = this;
        return dynaForm;
    }

    @Override
    public DataObject getDataObject(final DynaActionForm multipleConfigForm, final DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        try {
            int count = 0;
            final Iterator configDataObj = dataObject.getRows("ConfigData");
            // Read once before the loop, so every row added in one call gets the same ADDED_TIME.
            Long currentTime = System.currentTimeMillis();
            while (configDataObj.hasNext()) {
                final Row row = (Row) configDataObj.next();
                // An array shorter than the row count throws ArrayIndexOutOfBoundsException here,
                // which the catch below logs and rethrows.
                final DynaActionForm dynaForm = dynaActionForm[count];
                Object configDataID = row.get("CONFIG_DATA_ID");
                swdistributelog.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});
                Row swPublishConfigRow = new Row("SWPublishPkgConfig");
                swPublishConfigRow.set("CONFIG_DATA_ID", configDataID);
                Long packId = (Long) dynaForm.get("Package_Id");
                Integer isApprovalRequired = (Integer) dynaForm.get("IsApprovalRequired");
                swPublishConfigRow.set("PUBLISH_PACKAGE_ID", packId);
                swPublishConfigRow.set("ADDED_TIME", currentTime);
                swPublishConfigRow.set("IS_APPROVAL_REQUIRED", isApprovalRequired);
                dataObject.addRow(swPublishConfigRow);
                // count ties the n-th ConfigData row to dynaActionForm[n]; with two rows, forms 0
                // and 1 are read and any later forms are ignored.
                count++;
            }
            SyMLogger.debug(swdistributelog, "WindowsInstallerFormBean", "getDataObject", "SWPublishPkgConfig Row constructed..." + dataObject);
        } catch (Exception ex) {
            swdistributelog.log(Level.WARNING, "Caught exception while constructing DO for Windows Publisher", ex);
            // Any failure is logged and wrapped as a SyMException with code 1001, including a form
            // value of the wrong type that fails its cast.
            throw new SyMException(1001, ex);
        }
        return dataObject;
    }

    @Override
    public DataObject getModifiedDO(final DynaActionForm multipleConfigForm, final DynaActionForm[] dynaActionForm, final DataObject dataObject) throws SyMException {
        // The object is returned as given; modifying a configuration adds or edits no rows here.
        return dataObject;
    }

    @Override
    public Vector validateBean(final DynaActionForm dynaForm) {
        return null;
    }

    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        return true;
    }

    @Override
    public Properties getBeanProps(final DynaActionForm dynaForm) {
        final Properties props = new Properties();
        // The cast throws ClassCastException if the form holds a non-String under Package_Ids, and
        // a null value makes Properties.put throw NullPointerException.
        props.put("Package_Ids", (String) dynaForm.get("Package_Ids"));
        return props;
    }
}
