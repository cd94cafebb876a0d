/*
 * Form bean for blocking executables that serves as its own form, passes the data object back
 * unchanged, and accepts every entry.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Properties;
import java.util.Vector;

import org.apache.struts.action.DynaActionForm;

public class BlockExecFormBean extends DefaultFormBean {

    @Override
    public DynaActionForm initializeBean() throws SyMException {
        return this;
    }

    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        return dataObject;
    }

    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        return true;
    }

    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        // Null means the entry has no errors.
        return null;
    }

    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        // No properties are exposed; callers receive null.
        return null;
    }

}
