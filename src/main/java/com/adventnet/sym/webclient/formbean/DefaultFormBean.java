/*
 * Gives the default FormBeanIfc behaviour, mapping form fields to DataObject rows by column name
 * in the table the form names in TABLE_NAME. dynaFormToDO writes JSON forms into rows: it updates
 * an existing row, or adds a ConfigDataItem and a linked payload row ordered by array index.
 * DOToDynaForm copies a table's non-null column values back into a DynaActionForm. The
 * DynaActionForm save path calls an overload that throws UnsupportedOperationException in this
 * class, as do validateBean(DynaActionForm) and getBeanProps.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;

public class DefaultFormBean extends DynaActionForm implements FormBeanIfc {

    private static Logger logger = Logger.getLogger(DefaultFormBean.class.getName());

    @Override
    public DynaActionForm initializeBean() throws SyMException {
        return this;
    }

    /**
     * Both DynaActionForm methods call the dynaFormToDO overload below, which throws
     * UnsupportedOperationException in this class.
     */
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm,
            DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {

        dynaFormToDO(dynaActionForm, dataObject);
        return dataObject;
    }
    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm,
            DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {

        dynaFormToDO(dynaActionForm, dataObject);
        return dataObject;
    }

    /**
     * Both JSON methods run the same code. Whether a row is created or updated is decided per form
     * by CONFIG_DATA_ITEM_ID, not by which method is called.
     */
    @Override
    public DataObject getDataObject(JSONObject multipleConfigForm,
            JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
        
        dynaFormToDO(dynaActionForm, dataObject);
        return dataObject;
    }

    @Override
    public DataObject getModifiedDO(JSONObject mulitpleConfiForm,
            JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
        
        dynaFormToDO(dynaActionForm, dataObject);
        return dataObject;
    }

    /**
     * Fills the caller's form in place and returns it as the only element.
     */
    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm singleConfigForm) throws SyMException {

        DynaActionForm[] multiBean = null;

        multiBean = new DynaActionForm[1];

        DOToDynaForm(dataObject, singleConfigForm);
        multiBean[0] = singleConfigForm;

        return multiBean;
    }

    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        return true;
    }

    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    /**
     * Needs a ConfigData row in the DataObject. A form with CONFIG_DATA_ITEM_ID above 0 updates
     * the first row of its table. A missing or zero ID (optLong gives 0) adds a new ConfigDataItem
     * whose EXECUTION_ORDER is the form's index, so three new forms get orders 0, 1 and 2.
     */
    public void dynaFormToDO(JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
        int executionOrder = dynaActionForm.length;

        try{
            for(int k = 0; k < executionOrder; k++){

                JSONObject dynaForm = dynaActionForm[k];
                // get throws if TABLE_NAME is absent, and that error is rethrown below as
                // SyMException 1002.
                String tableName = (String) dynaForm.get("TABLE_NAME");
                Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");

                if(tableName != null){

                    Row configData = dataObject.getRow("ConfigData");
                    Object configDataID = configData.get("CONFIG_DATA_ID");
                    boolean isAdded = false;
                    Row payloadRow = null;
                    if(configDataItemID!= null && configDataItemID > 0){
                        payloadRow = dataObject.getFirstRow(tableName);
                    }else{
                        Row dataItemRow = null; 
           
                        dataItemRow = new Row("ConfigDataItem");
                        dataItemRow.set("CONFIG_DATA_ID", configDataID);
                        dataItemRow.set("EXECUTION_ORDER", k);
           
                        dataObject.addRow(dataItemRow);
    
                        payloadRow = new Row(tableName);
                        // The payload row links to its item through the CONFIG_DATA_ITEM_ID value
                        // read after the item row has been added.
                        payloadRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                        isAdded = true;
                    }

                    // Only columns of the row's table are copied. JSON keys that are not columns
                    // are ignored, columns missing from the JSON keep their value, and
                    // JSONObject.NULL is stored as Java null.
                    List payloadColumns = payloadRow.getColumns();
                    for (int i = 0; i < payloadColumns.size(); i++) {
                        String columnName = (String) payloadColumns.get(i);
                        if (!"CONFIG_DATA_ITEM_ID".equals(columnName) && dynaForm.has(columnName)) {
                            Object columnValue = dynaForm.get(columnName);
                            payloadRow.set(columnName, JSONObject.NULL.equals(columnValue) ? null : columnValue);
                        }
                    }

                    if(isAdded){
                        dataObject.addRow(payloadRow);
                    }else{
                        dataObject.updateRow(payloadRow);
                    }
                    
                }

            }
        }catch(Exception exp){
            exp.printStackTrace();
            throw new SyMException(1002, exp.getCause());
        }
    }

    public void dynaFormToDO(final DynaActionForm[] dynaActionForm, final DataObject dataObject) throws SyMException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Does nothing for an empty DataObject or a blank TABLE_NAME. Every row of the table is
     * copied, so when there are several rows the later ones overwrite earlier values. Null columns
     * are skipped, which leaves the form's current value in place.
     */
    public void DOToDynaForm(DataObject dataObject, DynaActionForm dynaForm) throws SyMException {
        try {
            if (dataObject.isEmpty()==false) {
                String tableName = (String) dynaForm.get("TABLE_NAME");
                if ((tableName != null) && !tableName.isEmpty()) {
                    Iterator iterator = dataObject.getRows(tableName);
                    while (iterator.hasNext()) {
                        String columnName = null;
                        Object columnValue = null;
                        Row payloadRow = (Row) iterator.next();
                        List columns = payloadRow.getColumns();
                        for (int i = 0; i < columns.size(); i++) {
                            columnName = (String) columns.get(i);
                            columnValue = payloadRow.get(columnName);

                            if ((columnName != null) && (columnValue != null)) {
                                dynaForm.set(columnName, columnValue);
                            }
                        }
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            throw new SyMException(1002, exp.getCause());
        }

    }

    @Override
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
    }

}
