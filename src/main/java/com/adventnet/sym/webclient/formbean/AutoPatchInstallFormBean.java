/*
 * Form bean for automatic patch installation that does no work: it serves as its own form, passes
 * the data object back unchanged, builds no forms, reports no errors and exposes no properties.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

public class AutoPatchInstallFormBean extends DefaultFormBean {

    private static Logger out = Logger.getLogger(AutoPatchInstallFormBean.class.getName());

    @Override
    public DynaActionForm initializeBean() throws SyMException {
        DynaActionForm dynaForm = this;
        out.log(Level.FINEST, "Patch Installer initialized...");
        return dynaForm;
    }

    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        out.log(Level.INFO, "Config DO constructed for Patch Installer...");
        // No rows are added; only a log line is written.
        return dataObject;
    }

    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        return dataObject;
    }

    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {

        // Null rather than an empty array, so callers get no forms to show.
        return null;
    }

    @Override
    public Vector validateBean(DynaActionForm dynaForm) {

        return null;
    }

    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {

        // Every set of entries is accepted.
        return true;
    }

    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {

        // Null rather than an empty Properties object.
        return null;
    }
}
