/*
 * Supplies the service-configuration form: initializeBean loads all ServiceEntry rows into a JSON
 * string for the page, getDataObject turns each submitted form into a ServiceConfig row tied to
 * the configuration's CONFIG_DATA_ID, and populateDynaForm reverses that by building one SERVICE
 * form per stored row. The two validateBean overloads check one form for required values, then
 * check later forms against the first form's service name. getBeanProps flattens one form into
 * string properties. Persistence failures while saving or loading are logged and rethrown as
 * SyMException code 1001.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;
import org.json.JSONArray;

public class ServiceFormBean extends DefaultFormBean{
    private static Logger out = Logger.getLogger(NonRegistryFormBean.class.getName());

    public ServiceFormBean() {
    }

    @Override
    public DynaActionForm initializeBean() throws SyMException {
        DynaActionForm dynaForm = this;

        try {
            JSONArray servJSONArray = new JSONArray();
            // Selects every column of every ServiceEntry row, with no criteria, so the page
            // receives the full list of known services.
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ServiceEntry"));
            sq.addSelectColumn(new Column(null, "*"));
            DataObject servDO = SyMUtil.getPersistence().get(sq);

            Iterator iter = servDO.getRows("ServiceEntry");
            while(iter.hasNext()) {
                Row servRow = (Row)iter.next();
                // Each service becomes a three-element list [SERVICE_NAME, display name,
                // description]. JSONArray.put(Collection) stores it as a nested array, so the
                // result looks like [["svcA","Name A","Desc A"],...].
                ArrayList serviceObj = new ArrayList();
                serviceObj.add(servRow.get("SERVICE_NAME"));
                
                String display_name = (String)servRow.get("DISPLAY_NAME");
                String description = (String)servRow.get("DESCRIPTION");
                // INPUT_TYPE 2 marks rows whose display name and description are resource keys, so
                // both are resolved through I18N before being sent. Any other value passes the
                // stored text through unchanged.
                if(((Integer)servRow.get("INPUT_TYPE")).intValue() == 2) {
                    display_name = I18N.getMsg(display_name, new Object[0]); //NO I18N
                    description = I18N.getMsg(description, new Object[0]);
                }
                serviceObj.add(display_name);
                serviceObj.add(description);
                servJSONArray.put(serviceObj);
            }
            dynaForm.set("SERVICES_DATA_JSON", servJSONArray.toString());
        }catch (Exception e) {
            // If the query or a cast throws, SERVICES_DATA_JSON is not set, but the bean is still
            // returned and logged as initialized.
            ;
        }
        out.log(Level.FINEST, "Service initialized..."); //NO I18N
        return dynaForm;
    }

    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {

        try {
            // All new ServiceConfig rows share the CONFIG_DATA_ID of the first ConfigData row,
            // which the caller must already have placed in dataObject.
            Row configData = dataObject.getFirstRow("ConfigData"); //NO I18N
            Object configDataID = configData.get("CONFIG_DATA_ID"); //NO I18N
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID}); //NO I18N
            // Adds one row per submitted form in array order, so an empty array adds nothing and
            // returns dataObject as it was.
            for (int k = 0; k < dynaActionForm.length; k++) {
                DynaActionForm dynaForm = dynaActionForm[k];
                Row nonReg = new Row("ServiceConfig"); //NO I18N
                nonReg.set("CONFIG_DATA_ID", configDataID); //NO I18N
                nonReg.set("ACTION", dynaForm.get("ACTION"));
                nonReg.set("SERVICE_NAME", dynaForm.get("SERVICE_NAME"));
                nonReg.set("DISPLAY_NAME", dynaForm.get("DISPLAY_NAME"));
                nonReg.set("SERVICE_TYPE", dynaForm.get("SERVICE_TYPE"));
                dataObject.addRow(nonReg);
            }
            out.log(Level.FINEST, "ServiceConfig Row constructed..."); //NO I18N
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for Service Configuration.", ex); //NO I18N
            throw new SyMException(1001, ex);
        }
        out.log(Level.INFO, "Config DO constructed for Service Configuration..."); //NO I18N
        return dataObject;
    }

    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {

        // Service rows get no extra handling on modification: the object is handed back exactly as
        // received.
        return dataObject;
    }

    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        DynaActionForm[] serviceDetails;
        try {
            // One service-details array is fetched once and attached to every form built below,
            // rather than being queried per row.
            serviceDetails = SYMClientUtil.getServiceDetails();

            Iterator iterator = dataObject.getRows("ServiceConfig"); //NO I18N
            int size = dataObject.size("ServiceConfig"); //NO I18N
            // The size is clamped so a negative count yields an empty array instead of a
            // NegativeArraySizeException.
            if (size < 0) {
                size = 0;
            }
            DynaActionForm multiFormBean[] = new DynaActionForm[size];
            // size is reused as the write index, so each row fills the next slot. For example, two
            // ServiceConfig rows produce forms at indexes 0 and 1.
            size = 0;
            while (iterator.hasNext()) {
                DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("SERVICE"); //NO I18N
                dynaForm.set("SERVICE_DETAILS", serviceDetails);
                Row row = (Row) iterator.next();
                List columnList = row.getColumns();
                for (int j = 0; j < columnList.size(); j++) {
                    String columnName = (String) columnList.get(j);
                    // Key columns are left out, so the form carries only the user-editable values
                    // such as ACTION, SERVICE_NAME, DISPLAY_NAME and SERVICE_TYPE.
                    if (!columnName.equals("CONFIG_DATA_ID") && !columnName.equals("SERVICE_CONFIG_ID")) { //NO I18N
                        dynaForm.set(columnName, row.get(columnName));
                    }
                }
                multiFormBean[size] = dynaForm;
                size++;
            }
            out.log(Level.FINEST, "Properties constructed from the table, ServiceConfig"); //NO I18N
            return multiFormBean;
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "Caught DataAccessException while populating DO for Service Configuration.", exp); //NO I18N
            throw new SyMException(1001, exp);
        }
    }

    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        Vector errorCodes = new Vector();

        try {

            //ServiceEntry is not configured...
            if((((Integer)dynaForm.get("ACTION")).intValue() == 1) && (((Integer)dynaForm.get("SERVICE_TYPE")).intValue() == 0) || (((String)dynaForm.get("SERVICE_NAME")).equals("") == true)){ //NO I18N
                out.log(Level.INFO, "Error in Service FormBean..."); //NO I18N
                errorCodes.add(I18N.getMsg("dc.conf.error.conf_atleast_one_param_conf", new Object[0]));
                // A non-null Vector signals invalid input. Falling through to null means no error,
                // including after a caught exception such as a null field.
                return errorCodes;
            }
            out.log(Level.INFO, "Valid Service FormBean...");
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in getting error codes", ex);
        }
        //No error code
        return null;
    }

    @Override
    public boolean validateBean (DynaActionForm[] dynaActionForm) {
        String propertyName = "SERVICE_NAME"; //NO I18N
        String drive, driveLetter;

        //checking whether a later entry has the same service name as the first one...
        drive = (String)dynaActionForm[0].get(propertyName);
        // Starts at index 1 because index 0 holds the reference name. For names [A, B, A], the
        // loop matches at i = 2 and returns false.
        for(int i = 1; i < dynaActionForm.length; i++) {
            driveLetter = (String)dynaActionForm[i].get(propertyName);
            if(drive.equals(driveLetter)){
                return false;
            }
        }
        return true;
    }


    @Override
    public Properties getBeanProps(DynaActionForm dynaForm){
        Properties props = new Properties();
        out.log(Level.FINEST, "getBeanProps : ACTION : "+(Integer)dynaForm.get("ACTION")); //NO I18N
        out.log(Level.FINEST, "getBeanProps : SERVICE_NAME : "+(String)dynaForm.get("SERVICE_NAME")); //NO I18N
        out.log(Level.FINEST, "getBeanProps : DISPLAY_NAME : "+(String)dynaForm.get("DISPLAY_NAME")); //NO I18N
        out.log(Level.FINEST, "getBeanProps : DESCRIPTION : "+(String)dynaForm.get("DESCRIPTION")); //NO I18N
        out.log(Level.FINEST, "getBeanProps : SERVICE_TYPE : "+(Integer)dynaForm.get("SERVICE_TYPE")); //NO I18N

        // ACTION and SERVICE_TYPE are Integers, so they are converted with toString. Properties is
        // a Hashtable, so a null value in any of these fields makes put throw
        // NullPointerException.
        props.put("ACTION", dynaForm.get("ACTION").toString()); //NO I18N
        props.put("SERVICE_NAME", (String)dynaForm.get("SERVICE_NAME")); //NO I18N
        props.put("DISPLAY_NAME", (String)dynaForm.get("DISPLAY_NAME")); //NO I18N
        props.put("DESCRIPTION", (String)dynaForm.get("DESCRIPTION")); //NO I18N
        props.put("SERVICE_TYPE", dynaForm.get("SERVICE_TYPE").toString()); //NO I18N
        return props;
    }
}
