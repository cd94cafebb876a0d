/*
 * Converts between the rows of a configuration DataObject and Struts dynamic forms, in both
 * directions, for a configuration whose payload table is named by each form's TABLE_NAME property.
 * getDataObject walks the ConfigData rows and pairs each one with the form at the same position.
 * It then builds one payload row per form by copying matching column values. populateDynaForm does
 * the reverse: it resolves the form type from the ConfigData row's CONFIG_ID and fills one new
 * form per payload row. Both directions convert MSG_EXEC_EXP_TIME between a "dd MMM yyyy,
 * HH:mm:ss" string on the form and whole seconds in the row.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

public class LinuxFormBean extends DefaultFormBean implements FormBeanIfc
{
	private static Logger logger = Logger.getLogger(LinuxFormBean.class.getName());

    public LinuxFormBean()
    {
    }

    public DynaActionForm initializeBean() throws SyMException
    {	
		return this;
    }


    public DataObject getDataObject(DynaActionForm multipleConfigForm,DynaActionForm[] dynaActionForm,DataObject dataObject) throws SyMException
    {
        try{
        	// The counter ties the n-th ConfigData row to dynaActionForm[n], so the form array
        	// must be at least as long as the number of ConfigData rows.
        	Iterator iterator = dataObject.getRows("ConfigData");
    		int rowCount=0;
            while(iterator.hasNext())
            {
                DynaActionForm dynaForm = null;
                dynaForm = dynaActionForm[rowCount++];
                String tableName = (String)dynaForm.get("TABLE_NAME");
                
                // The next ConfigData row is taken only inside this branch, so rows and forms
                // advance together only while each form names a table.
                if(tableName!=null)
    			{
                	Row configDataRow=(Row)iterator.next();
                	Row payloadRow = new Row(tableName);
                	// The payload row is keyed to its ConfigData row by copying CONFIG_DATA_ID,
                	// and only the new row's own column list drives which form properties are
                	// read.
                	payloadRow.set("CONFIG_DATA_ID",configDataRow.get("CONFIG_DATA_ID"));
                	
                	String columnName = null;
                    Object columnValue  = null;
                    List columns = payloadRow.getColumns();
                    for (int j=0;j<columns.size();j++)
                    {
                    	columnName = (String)columns.get(j);
                        columnValue = dynaForm.get(columnName);
                        
                        if(columnName != null && columnValue != null)
                        {
                        	// CONFIG_DATA_ID is matched here only so the final else does not
                        	// overwrite the value already copied from the ConfigData row.
                        	if(columnName.equalsIgnoreCase("CONFIG_DATA_ID"))
                        	{
                        		columnName += "";                        		
                        	}
                        	else if(columnName.equalsIgnoreCase("MSG_EXEC_EXP_TIME"))
                            {
                                Object value =  dynaForm.get(columnName);
                                String expTime =(String)value;
                                Long dt=0L;
                                // An expiry of "0" or an empty string leaves the column unset, so
                                // a blank form field never becomes a timestamp.
                                if((expTime != null) && !(expTime.equals("0")) && !(expTime.equals("")))      // NO I18N
                                {
                                    long dattim = DateTime.dateInLong(expTime,"dd MMM yyyy, HH:mm:ss");
                                    // DateTime.dateInLong yields milliseconds, and the row stores
                                    // seconds: a parsed value of 1700000000123 ms is stored as
                                    // 1700000000.
                                    dattim = dattim /1000L; // GMT in secs
                                    dt = dattim;
                                    payloadRow.set(columnName, dt);
                                }

                            }
                            else
                            {
                                payloadRow.set( columnName, columnValue);
                            }
                        }
                    }
                    // Each built row is added to the same DataObject that was passed in and
                    // returned, so the caller's object holds both the ConfigData rows and the
                    // payload rows.
                    dataObject.addRow(payloadRow);
    			}
        	}
        	
        	return dataObject;
        	
        }
        catch(Exception exp)
        {
        	exp.printStackTrace();
            // The wrapped value is the exception's cause, not the exception itself, and it may be
            // null when the failure had no cause.
            throw new SyMException(1002,exp.getCause());
        }
    }


    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException
    {
        DynaActionForm[] multiBean=null;
        try
        {
            // An empty DataObject, or a form type with no TABLE_NAME, leaves multiBean null, and
            // that null is what the method returns.
            if(!dataObject.isEmpty())
            {
            	Row configDataRow = dataObject.getRow("ConfigData");
            	Integer configID = (Integer)configDataRow.get("CONFIG_ID");
            	
           	    // The form type comes from the CONFIG_ID alone, so the same form definition
           	    // supplies the table name and the blank form for every payload row.
           	    String configName = SYMConfigUtil.getConfigName(configID);
           	    DynaActionForm singleConfigForm = SYMConfigUtil.getDynaActionForm(configName);
            	
           	    String tableName = (String)singleConfigForm.get("TABLE_NAME");
           	    
           	    if(tableName!=null && !tableName.isEmpty()){
           	    
                	int size = dataObject.size(tableName);
                	
                	Iterator iterator = dataObject.getRows(tableName);
                	
                	// The array is sized from the table's row count, so there is exactly one slot
                	// per payload row read below.
                	multiBean = new DynaActionForm[size];
                	
                	int rowCount=0;
                	
                    Row payloadRow=null;
                    while(iterator.hasNext())
					{
                    	// The slot of a freshly allocated array is always null, so in practice
                    	// every row gets its own new form from SYMConfigUtil.
                    	DynaActionForm dynaForm=multiBean[rowCount];
                    	if(dynaForm==null)
                    	{
                    		dynaForm = SYMConfigUtil.getDynaActionForm(configName); 
                    	}
                    	String columnName = null;
                    	Object columnValue = null;
                    	
                    	payloadRow = (Row)iterator.next();
                    	List columns = payloadRow.getColumns();
                    	for (int i=0;i<columns.size();i++)
                    	{
                    		 columnName = (String)columns.get(i);
                    	
                    		 columnValue = payloadRow.get(columnName);
                    		 if(columnName != null && columnValue != null)
                    		 {
                    			  if(columnName.equals("MSG_EXEC_EXP_TIME"))
                    			  {
                    				  long datetime = ((Long)payloadRow.get(columnName)).longValue();
                    				  String dateTime="0";
                    				  // A stored 0 stays as the string "0", which getDataObject
                    				  // also treats as "no expiry". Otherwise the seconds are
                    				  // scaled back to milliseconds: 1700000000 becomes
                    				  // 1700000000000 before formatting.
                    				  if(datetime!=0L)
                    				  {
                    					  datetime = datetime*1000L;// To get milli Secs
                    					  dateTime = DateTime.longdateToString(datetime,"dd MMM yyyy, HH:mm:ss");
                    				  }
                    				  dynaForm.set(columnName,dateTime);
                    			   }
                    			   else
                    			   {
                    	   				dynaForm.set(columnName, columnValue);
                    			   }
                    		  }
                    	}
						
                    	multiBean[rowCount]=dynaForm;
                    	rowCount++;
					}
           	    }
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
            throw new SyMException(1002,exp.getCause());

        }
        return multiBean;
    }


	/**
	 * Always returns null, whatever the form holds.
	 */
	@Override
    public Vector validateBean(DynaActionForm dynaForm)
    {
        Vector validationDetails = null;
        return validationDetails;
    }

	/**
	 * Always accepts the whole set of forms.
	 */
	@Override
	public boolean validateBean(DynaActionForm[] dynaActionForm) {
		return true;
	}

}
