/*
 * Converts non-registry configuration forms into rows of a DataObject and back. getDataObject
 * builds one row per listed table for each form, keyed by the CONFIG_DATA_ID of the ConfigData row
 * already in the DataObject. getModifiedDO removes the existing child rows, persists that removal
 * and then calls getDataObject to rebuild them. populateDynaForm reverses the mapping, filling one
 * form per row. Quote escaping of message title and content, and the seconds conversion of
 * MSG_EXEC_EXP_TIME, are applied in opposite directions on the write and read paths, so the two
 * must stay in step.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SchemaBrowserUtil;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.struts.action.DynaActionForm;

public class NonRegistryFormBean extends DefaultFormBean
{
	private static Logger out = Logger.getLogger(NonRegistryFormBean.class.getName());
	
	/**
	 * Returns this form as the DynaActionForm bean object
	*/

	public DynaActionForm initializeBean()
	{
		return this;
	}

	/**
	 * Each form's rows go into the same DataObject, so N forms produce N rows for every listed
	 * table. A DataAccessException or MetaDataException on any form becomes SyMException 1001, and
	 * no later forms are processed.
	 */
	public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject)throws SyMException
	{
		for(int k=0 ; k<dynaActionForm.length ; k++)
		{
			DynaActionForm dynaForm = dynaActionForm[k];
			String personality = (String)dynaForm.get("PERSONALITY");
			try
			{
				// The ConfigData row must already be present; every form's rows reuse its
				// CONFIG_DATA_ID.
				Row configData = dataObject.getFirstRow("ConfigData");
		 		Object configDataID = configData.get("CONFIG_DATA_ID");
				out.log(Level.FINEST,"Constructing config DO for configData with ID {0}",new Object[]{configDataID}); 

				DynaClass dynaClass = dynaForm.getDynaClass();
				String formName=dynaClass.getName();
				List tableList=null;
				// A table list registered for the form's class name takes precedence over the
				// constituent tables of the form's PERSONALITY value.
				if(ConfigFormBeanUtil.isTablesListAvailable(formName))
				{
					tableList = ConfigFormBeanUtil.getTableNamesList(formName);
				}	
				else
				{
					tableList = PersonalityConfigurationUtil.getConstituentTables(personality);
				}
				for(int i=0 ; i<tableList.size() ; i++)
				{
					String tableName = (String)tableList.get(i);
					// ConfigData is the parent row already held in the DataObject, so it is not
					// built again here.
					if(!tableName.equals("ConfigData"))
					{
						TableDefinition tableDefinition = SchemaBrowserUtil.getTableDefinition(tableName);
						Row nonReg = new Row(tableName);
						nonReg.set("CONFIG_DATA_ID",configDataID); 

						// Columns come from the new row's own table. A column with no matching
						// form property is never set here, and a form property with no matching
						// column is ignored.
						List columnList = nonReg.getColumns(); 
						for(int j=0 ; j<columnList.size() ; j++)
						{
							String columnName = (String)columnList.get(j);
							ColumnDefinition columnDefinition = tableDefinition.getColumnDefinitionByName(columnName);
							Object defaultValue = columnDefinition.getDefaultValue();
							DynaProperty dynaProperty = dynaClass.getDynaProperty(columnName);
							if(dynaProperty != null)
							{
								String colName = dynaProperty.getName();
								if(!colName.equals("MSG_EXEC_EXP_TIME"))
								{
									Object value = dynaForm.get(columnName);
									if(colName.equals("MSG_TITLE") || colName.equals("MSG_CONTENT"))
									{
											// Double quotes are stored as "&quot" (no semicolon);
											// populateDynaForm reverses exactly this text, so both
											// sides must change together. A null title or content
											// throws here before the null check below.
											String repvalue = value.toString();
											value = repvalue.replace("\"","&quot"); 
									}
									if(value != null)
									{
										// An empty string stores the column's schema default when
										// one exists; otherwise the empty string itself is stored.
										// A null value leaves the column unset.
										if(value.equals("") && defaultValue != null)
										{
											nonReg.set(columnName,defaultValue);
										}
										else
										{
											nonReg.set(columnName,value); 
										}
									}
								}
								else
								{
									// The form holds the expiry as text in the pattern "dd MMM
									// yyyy, HH:mm:ss", and the column holds whole seconds. Null,
									// empty, "0" and "-1" leave the column unset. For example, a
									// parse result of 1700000000123 ms is stored as 1700000000,
									// because the integer division drops the milliseconds.
									Object value = dynaForm.get(columnName);
									String expTime=((String) value);
									Long dt=new Long(0);
									if(expTime!=null && !expTime.equals("0") && !expTime.equals("") && !expTime.equals("-1"))
									{
										long dattim=DateTime.dateInLong(expTime,"dd MMM yyyy, HH:mm:ss");
										dattim=dattim/1000;
										dt = dattim;
										nonReg.set(columnName,dt); 
									} 
								}
							}
						}
						dataObject.addRow(nonReg);
						out.log(Level.FINEST,"{0} Row constructed...",new Object[]{tableName}); 
					}
				}
			}
			catch(DataAccessException ex)
			{
				out.log(Level.WARNING,"Caught exception while constructing DO for Non Registry Configuration.",ex); 
				throw new SyMException(1001,ex);
			}
			catch(MetaDataException ex)
			{
				out.log(Level.WARNING,"Caught exception while constructing DO for Non Registry Configuration.",ex); 
				throw new SyMException(1001,ex);
			}
		}
		out.log(Level.INFO,"Config DO constructed for Non Registry Configuration..."); 
		return dataObject;
	}

	/**
	 * Only the first form supplies PERSONALITY and the class name used to choose tables, so at
	 * least one form is required. Every child row whose CONFIG_DATA_ID matches the ConfigData row
	 * is deleted first.
	 */
	public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject)throws SyMException
	{
		String personality = (String)dynaActionForm[0].get("PERSONALITY");
		Row configDataRow=null;
		Long configDataId=null;
		try
		{
			configDataRow = dataObject.getRow("ConfigData");
			configDataId = (Long)configDataRow.get("CONFIG_DATA_ID");
			String formName = dynaActionForm[0].getDynaClass().getName();
			List tableList = null;
			if(ConfigFormBeanUtil.isTablesListAvailable(formName))
			{
				tableList = ConfigFormBeanUtil.getTableNamesList(formName);
			}	
			else
			{
				tableList = PersonalityConfigurationUtil.getConstituentTables(personality);
			}
			for(int i=0 ; i<tableList.size() ; i++)
			{
				String tableName = (String)tableList.get(i);
				if(!tableName.equals("ConfigData"))
				{
					Column col = Column.getColumn(tableName,"CONFIG_DATA_ID");
					Criteria criteria = new Criteria(col,configDataId,QueryConstants.EQUAL);
					dataObject.deleteRows(tableName,criteria); 
				}
			}
			// The deletions are persisted before the rebuild, and the DataObject returned by
			// update is the one that receives the new rows.
			dataObject = SyMUtil.getPersistence().update(dataObject);
			return getDataObject(multipleConfigForm , dynaActionForm, dataObject);
		}
		catch(DataAccessException ex)
		{
			out.log(Level.WARNING,"Caught exception while modifying DO for Non Registry Configuration.",ex); 
			throw new SyMException(1001,ex);
		}
	}

	/**
	 * The form class comes from this bean's DynaClass, not from the stored data. The seven listed
	 * bookkeeping tables are skipped. Row n of every remaining table is merged into form n, so the
	 * tables are combined by position. Returns null when no table qualifies.
	 */
	public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException
	{
		DynaActionForm[] multiFormBean = null;
		DynaActionForm dynaForm;
		DynaClass dynaClass = getDynaClass(); 
		String formName = dynaClass.getName();
		try
		{
			List tableList = dataObject.getTableNames();
			for(int i=0 ; i<tableList.size() ; i++)
			{
				String tableName = (String)tableList.get(i);
				if(!(tableName.equals("ConfigData")||  tableName.equals("ConfigDataStatus") || tableName.equals("CfgDataToCollection") || tableName.equals("TargetStatusSummary") || tableName.equals("CollSchExecution") || tableName.equals("CollnActivePeriod") || tableName.equals("CollnToCustomerRel")))
				{
					Iterator iterator = dataObject.getRows(tableName);
					int size = dataObject.size(tableName);
					if(multiFormBean == null)
					{
						// The array is sized once, from the row count of the first qualifying
						// table.
						multiFormBean = new DynaActionForm[size];
					}
					int index = 0;
					while(iterator.hasNext())
					{
						dynaForm  = multiFormBean[index];
						if(dynaForm == null)
						{
							dynaForm = SYMConfigUtil.getDynaActionForm(formName);
						}
						Row row = (Row)iterator.next();
						List columnList = row.getColumns();
						List pkColumnList = row.getPKColumns();
						for(int j=0 ; j<columnList.size() ; j++)
						{
							String columnName = (String)columnList.get(j);
							// CONFIG_DATA_ID and primary-key columns are not copied into the form.
							// MSG_EXEC_EXP_TIME is handled only by the conversion below.
							if(columnName.equals("CONFIG_DATA_ID") || pkColumnList.contains(columnName) || columnName.equals("MSG_EXEC_EXP_TIME"))
							{
								if(columnName.equals("MSG_EXEC_EXP_TIME"))
								{
									// Stored seconds become milliseconds, and the result is
									// formatted in the same pattern that getDataObject parses. For
									// example, 1700000000 becomes 1700000000000 ms. A value of 0
									// stays "0", which getDataObject again treats as unset.
									long datetime = (Long)row.get(columnName);
									String dateTime = "0";
									if(datetime!=0)
									{
										datetime = datetime*1000;
										dateTime = DateTime.longdateToString(datetime,"dd MMM yyyy, HH:mm:ss");
									}
									dynaForm.set(columnName,dateTime);
								}
								continue;
							}
							Object colValue = row.get(columnName);
							// A stored "--" is shown in the form as an empty field.
							if(colValue instanceof String && ((String)colValue).equals("--"))
							{
								colValue = "";
							}
							if(columnName.equals("MSG_TITLE") || columnName.equals("MSG_CONTENT"))
							{
								// Reverses the "&quot" substitution made by getDataObject.
								String repvalue = colValue.toString();
								colValue = repvalue.replace("&quot","\""); 
							}
							dynaForm.set(columnName,colValue);
						}
						multiFormBean[index] = dynaForm;
						index++;
					}
					out.log(Level.FINEST,"Properties constructed from the table, {0}",new Object[]{tableName}); 
				}
			}
		}
		catch(DataAccessException exp)
		{
			out.log(Level.WARNING,"Caught DataAccessException while populating DO for Non Registry Configuration.",exp); 
			throw new SyMException(1001,exp);
		}
		return multiFormBean;
	}

	/**
	 * Checks one form according to its class name. On the first failed check it returns a vector
	 * holding one localized message. It returns null when the form is valid, when the class name
	 * matches no case, or when an exception is caught and logged, for example a failed cast of a
	 * property value.
	 */
	public Vector validateBean(DynaActionForm dynaForm)
	{
		Vector errorCodes = new Vector();
		try
		{
			DynaClass dynaClass = dynaForm.getDynaClass();
			String formName = dynaClass.getName();
			if(formName.equals("ENVIRONMENT_VARIABLE"))
			{
				if( (((String)dynaForm.get("VARIABLE_NAME")).equals("")) )
				{
					out.log(Level.INFO,"Error in Environment Variable FormBean..."); 
					errorCodes.add(I18N.getMsg("dc.conf.error.envar_not_empty")); 
					return errorCodes;
				}
				else if( (((String)dynaForm.get("VALUE")).equals("")) )
				{
					out.log(Level.INFO,"Error in Environment Variable FormBean..."); 
					errorCodes.add(I18N.getMsg("dc.conf.error.envar_val_not_empty")); 
					return errorCodes;
				}
				out.log(Level.INFO,"Valid Environment Variable FormBean...");
				return null;
			}
			if(formName.equals("DRIVE_MAP"))
			{
				if( (((String)dynaForm.get("DRIVE_PATH")).equals("")) )
				{
					out.log(Level.INFO,"Error in Drive Mapping FormBean..."); 
					errorCodes.add(I18N.getMsg("dc.conf.error.drive_not_empty")); 
					return errorCodes;
				}
				out.log(Level.INFO,"Valid Drive Mapping FormBean...");
				return null;
			}
			if(formName.equals("OUTLOOK"))
			{
				out.log(Level.INFO,"Valid Outlook FormBean...");
				return null;
			}
			
			if(formName.equals("GENERAL"))
			{
				// Fails only when all five settings are unset together: both flags equal 2 and the
				// three text fields are empty.
				if( (((Integer)dynaForm.get("DISPLAY_LAST_USER")).intValue() == 2) && (((String)dynaForm.get("TIME_SERVER")).equals("")) && (((String)dynaForm.get("REGTD_OWNER")).equals("")) && (((String)dynaForm.get("REGTD_COMPANY")).equals("")) && (((Integer)dynaForm.get("MY_DOCUMENT_DESKTOP_ICON")).intValue() == 2))
				{
					out.log(Level.INFO,"Error in General FormBean..."); 
					errorCodes.add(I18N.getMsg("dc.conf.error.conf_atleast_one_param_conf")); 
					return errorCodes;
				}
				out.log(Level.INFO,"Valid General FormBean...");
				return null;
			}
			
			if(formName.equals("ALERTS"))
			{
				// A positive password-expiry warning or a positive drive-space warning is enough
				// on its own. Only when neither is set does PURGE_ON_TEMP equal to "Never" produce
				// the error.
				if( (dynaForm.get("WARN_PSWD_EXPIRE_DAYS") != null) && (((Integer)dynaForm.get("WARN_PSWD_EXPIRE_DAYS")).intValue() > 0) )
				{
					out.log(Level.INFO,"Valid Alerts FormBean..."); 
					return null;
				}
				if( (dynaForm.get("WARN_ON_DRIVE_SPACE") != null) && (((Integer)dynaForm.get("WARN_ON_DRIVE_SPACE")).intValue() > 0) )
				{
					out.log(Level.INFO,"Valid Alerts FormBean..."); 
					return null;
				}
				if( (((String)dynaForm.get("PURGE_ON_TEMP")).equals("Never")) )
				{
					out.log(Level.INFO,"Error in Alerts FormBean..."); 
					errorCodes.add(I18N.getMsg("dc.conf.error.conf_atleast_one_param_conf")); 
					return errorCodes;
				}
				out.log(Level.INFO,"Valid Alerts FormBean...");
				return null;
			}
			
			if(formName.equals("MESSAGE_BOX"))
			{
				int msgOperation=((Integer)dynaForm.get("MSG_OPERATION")).intValue();
                // Title and content are required only when MSG_OPERATION is 1. Other operations
                // pass unchecked.
                if( (msgOperation == 1) && ( ( ((String)dynaForm.get("MSG_TITLE")).equals("") ) || ( ((String)dynaForm.get("MSG_CONTENT")).equals("") ) ) )
				{
					out.log(Level.INFO,"Error in Message Box FormBean..."); 
					errorCodes.add(I18N.getMsg("dc.conf.error.conf_msg_box")); 
					return errorCodes;
				}
				out.log(Level.INFO,"Valid Message Box FormBean...");
				return null;
			}
			
			
			if(formName.equals("MAIL_PROFILE"))
			{
				if( (((String)dynaForm.get("MAIL_PROFILE_NAME")).equals(""))  )
				{
					out.log(Level.INFO,"Error in Mail Profile FormBean..."); 
					errorCodes.add(I18N.getMsg("dc.conf.error.mail_prof_is_mand")); 
					return errorCodes;
				}
				out.log(Level.INFO,"Valid Mail Profile FormBean...");
				return null;
			}
			
			
			if(formName.equals("OUTLOOK_PROFILE"))
			{
				if((((String)dynaForm.get("PROFILE_NAME")).equals("")))
				{
					out.log(Level.INFO,"Error in Outlook Profile FormBean..."); 
					errorCodes.add(I18N.getMsg("dc.conf.outlookprof.profile_name_cantbe_empty")); 
					return errorCodes;
				}
				out.log(Level.INFO,"Valid Outlook Profile FormBean...");
				return null;
			}
			
			
			
		}
		catch(Exception ex)
		{
			out.log(Level.WARNING,"Exception in getting error codes", ex); 
		}
		return null;
	}

	
	/**
	 * Compares the key property of the first form with each later form, using DRIVE_LETTER for
	 * DRIVE_MAP and VARIABLE_NAME for ENVIRONMENT_VARIABLE. It returns false on the first match.
	 * Later forms are not compared with each other, so forms with keys A, B, B return true. The
	 * array must be non-empty.
	 */
	public boolean validateBean(DynaActionForm[] dynaActionForm)
	{
		DynaClass dynaClass = getDynaClass();
		String formName = dynaClass.getName();
		String propertyName = null;
		if(formName.equals("DRIVE_MAP"))
		{
			propertyName = "DRIVE_LETTER";
		}
		else if(formName.equals("ENVIRONMENT_VARIABLE"))
		{
			propertyName = "VARIABLE_NAME";
		}	
		String drive = (String)dynaActionForm[0].get(propertyName);
		for(int i=1 ; i<dynaActionForm.length ; i++)
		{
			String driveLetter = (String)dynaActionForm[i].get(propertyName);
			if(drive.equals(driveLetter))
			{
				return false;
			}
		}
		return true;
	}

	// Only environment variable forms provide bean properties; others return null.
	public Properties getBeanProps(DynaActionForm dynaForm)
	{
		// The class name checked is this bean's, not that of the dynaForm argument.
		DynaClass dynaClass = getDynaClass();
		String formName = dynaClass.getName();
		Properties props = null;
		if(formName.equals("ENVIRONMENT_VARIABLE"))
		{
			props = new Properties();
			// Properties rejects null values, so a null VARIABLE_NAME or VALUE throws here.
			props.put("VARIABLE_NAME",(String)dynaForm.get("VARIABLE_NAME"));
			props.put("VALUE",(String)dynaForm.get("VALUE"));
		}
		return props;
	}
}
