package com.me.devicemanagement.framework.webclient.formbean;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Properties;
import java.util.Vector;

import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;

/**
 * The form bean of one configuration type: makes its empty form, fills forms from the stored
 * configuration, checks what the user entered and gives the form's values as properties.
 */
public interface FormBeanIfc {

    /**
     * A new form of this configuration type, before any stored values are filled in.
     */
    DynaActionForm initializeBean() throws SyMException;

    /** The configuration's rows built from the forms into the data object. */
    DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForms, DataObject dataObject) throws SyMException;

    /**
     * Same as the form version, with the multiple-config form and the forms given as JSON objects.
     */
    DataObject getDataObject(JSONObject multipleConfigForm, JSONObject[] forms, DataObject dataObject) throws SyMException;

    /** The stored configuration's rows changed to what the forms hold. */
    DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForms, DataObject dataObject) throws SyMException;

    /**
     * Same as the form version, with the forms given as JSON objects.
     */
    DataObject getModifiedDO(JSONObject multipleConfigForm, JSONObject[] forms, DataObject dataObject) throws SyMException;

    /** Copies the configuration's rows into the clone's data object. */
    void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException;

    /**
     * Fills forms from the stored configuration rows in the data object.
     */
    DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm configForm) throws SyMException;

    /** The messages of what is wrong in the form; empty when it is valid. */
    Vector validateBean(DynaActionForm dynaForm);

    /**
     * Whether all of the forms are valid.
     */
    boolean validateBean(DynaActionForm[] dynaActionForms);

    /**
     * The form's values as properties, keyed by field.
     */
    Properties getBeanProps(DynaActionForm dynaForm);
}
