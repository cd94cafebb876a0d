/*
 * Maps the Internet Explorer settings form to database rows and back. getDataObject reads the main
 * form and the IE_FAVORITE subforms, and appends RegistryConfig, IEHomepageConfig, ConfigDataItem
 * and IEFavoritesConfig rows to a DataObject that already holds a ConfigData row. getModifiedDO
 * deletes the config's existing child rows, persists that, then rebuilds the rows through
 * getDataObject. populateDynaForm reverses the mapping: it rejoins home pages, splits the proxy
 * address and bypass list, and builds favorite forms whose index 0 is an unfilled form that
 * getDataObject skips. validateBean rejects a form in which nothing is configured.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

public class IEFormBean extends DefaultFormBean {

	String className = IEFormBean.class.getName();
	Logger out = Logger.getLogger(className);

	public IEFormBean() {
        super();
    }
	
	/**
	 * Returns the bean itself and resets no fields.
	 */
	public DynaActionForm initializeBean() {
		return this;
	}
	/**
	 * Requires a ConfigData row in dataObject, the IE form at dynaActionForm[0] and a non-null
	 * IE_FAVORITE array. It only adds rows and never removes any, so callers updating an existing
	 * config must clear the old rows first, as getModifiedDO does. Form fields read with equals()
	 * without a null check must be non-null or a NullPointerException escapes, since only
	 * DataAccessException is caught.
	 */
	public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
		
		DynaActionForm dynaForm = dynaActionForm[0];
		DynaActionForm[] IEFavoriteForm = (DynaActionForm[]) multipleConfigForm.get("IE_FAVORITE");
		int ieFavoriteCount = IEFavoriteForm.length;
		
		try {
			Row configData = dataObject.getRow("ConfigData");
			Object configDataID = configData.get("CONFIG_DATA_ID");
			out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});
			String value = (String)dynaForm.get("SEARCH_PAGE");
			if (!value.equals("") && !value.equals("http://")) {
				Row reg = new Row("RegistryConfig");
				reg.set("CONFIG_DATA_ID", configDataID);
				reg.set("CONFIG_KEY_ID", new Integer(SYMConfigUtil.getConfigKeyID("SEARCH_URL")));
				reg.set("VALUE_DATA", "1");
				reg.set("REG_ACTION", new Integer(1));
				dataObject.addRow(reg);
			
				reg = new Row("RegistryConfig");
				reg.set("CONFIG_DATA_ID", configDataID);
				reg.set("CONFIG_KEY_ID", new Integer(SYMConfigUtil.getConfigKeyID("SEARCH_PAGE")));
				reg.set("VALUE_DATA", value);
				reg.set("REG_ACTION", new Integer(1));
				dataObject.addRow(reg);
				
				out.log(Level.FINEST, "RegistryConfig Rows constructed for Search page...");
			}
			
			value = (String)dynaForm.get("START_PAGE");
			// Splits on LF or CRLF. The first line becomes the START_PAGE registry value and later
			// lines become IEHomepageConfig rows. For example, "a.com\r\nb.com\n\nc.com" gives
			// ["a.com","b.com","","c.com"]: a.com is the start page, b.com and c.com are secondary
			// pages, and the empty line is skipped. An empty field yields [""], so index 0 always
			// exists.
			String[] valueArray = value.split("\\r?\\n");
			int valuesize = valueArray.length; 
			if(!valueArray[0].equals("") && !valueArray[0].equals("http://")){
				Row reg = new Row("RegistryConfig");
			    reg.set("CONFIG_DATA_ID", configDataID);
			    reg.set("CONFIG_KEY_ID", new Integer(SYMConfigUtil.getConfigKeyID("START_PAGE")));
			    reg.set("VALUE_DATA", valueArray[0]);
			    reg.set("REG_ACTION", new Integer(1));
			    dataObject.addRow(reg);
			    out.log(Level.FINEST, "RegistryConfig Row constructed for Start page...");
			}
		    //Additional Home Pages
		    for(int i = 1; i< valuesize;i++){
		    		if(!valueArray[i].equals("") && !valueArray[i].equals("http://")){
		    		Row reg = new Row("IEHomepageConfig");
				reg.set("CONFIG_DATA_ID", configDataID);
				reg.set("SEC_START_PAGE", valueArray[i]);
				dataObject.addRow(reg);
				out.log(Level.FINEST, "IEHomepageConfig Row constructed for Home page...{0}", valueArray[i]);
		    		}
		    }
			value = (String)dynaForm.get("PROXY_SERVER");
			// "0" stores a disabled-proxy row with REG_ACTION 0. "1" stores the enable flag, the
			// address and the bypass list. Any other value, such as the "2" that validateBean
			// treats as untouched, writes no proxy rows.
			if (value.equals("0")) {
				Row reg = new Row("RegistryConfig");
				reg.set("CONFIG_DATA_ID", configDataID);
				reg.set("CONFIG_KEY_ID", new Integer(SYMConfigUtil.getConfigKeyID("PROXY_SERVER")));
				reg.set("VALUE_DATA", value);
				reg.set("REG_ACTION", new Integer(0));
				dataObject.addRow(reg);
			}
			else if (value.equals("1")) {
				Row reg = new Row("RegistryConfig");
				reg.set("CONFIG_DATA_ID", configDataID);
				reg.set("CONFIG_KEY_ID", new Integer(SYMConfigUtil.getConfigKeyID("PROXY_SERVER")));
				reg.set("VALUE_DATA", value);
				reg.set("REG_ACTION", new Integer(1));
				dataObject.addRow(reg);
			
				// Address and port are stored as one "host:port" value, for example "proxy.local"
				// and "8080" give "proxy.local:8080". populateDynaForm splits this at the last
				// colon.
				value = dynaForm.get("ADDRESS") + ":" + dynaForm.get("PORT");
				reg = new Row("RegistryConfig");
				reg.set("CONFIG_DATA_ID", configDataID);
				reg.set("CONFIG_KEY_ID", new Integer(SYMConfigUtil.getConfigKeyID("PROXY_ADDRESS")));
				reg.set("VALUE_DATA", value.trim());
				reg.set("REG_ACTION", new Integer(1));
				dataObject.addRow(reg);
				out.log(Level.FINEST, "RegistryConfig Rows constructed for proxy server...");
				String bypassAddresses ="";
				value = (String)dynaForm.get("BYPASS_LOCAL_ADDRESS");
                
				// Bypass option "0" appends the marker "$None$" with REG_ACTION 0, and "1" appends
				// "<local>". Any other option appends nothing, so only the exclusion list is
				// stored.
				Integer regAction;
				if (value.equals("0")) {
					regAction = new Integer(0);
                    bypassAddresses = "$None$";
				}
				else if (value.equals("1")) {
                    
					bypassAddresses = "<local>";
					regAction = new Integer(1);
				}
				else {
					regAction = new Integer(1);
				}

                String excludeProxy = (String)dynaForm.get("EXCLUDEPROXY");
                // The exclusion list is placed before the marker and joined with exactly one ";".
                // For example, "a.com;b.com" with option "1" gives "a.com;b.com;<local>", and
                // "a.com;" with option "0" gives "a.com;$None$".
                if(excludeProxy !="")
                {
                    int length = excludeProxy.length();
                    if(length > 0 ){
                        if(excludeProxy.charAt(length-1) == ';')
                        {
                            bypassAddresses =  excludeProxy + bypassAddresses;
                        }
                        else
                            bypassAddresses = excludeProxy + ";" + bypassAddresses;
                        
                    }
                }
			
				reg = new Row("RegistryConfig");
				reg.set("CONFIG_DATA_ID", configDataID);
				reg.set("CONFIG_KEY_ID", new Integer(SYMConfigUtil.getConfigKeyID("BYPASS_LOCAL_ADDRESS")));
				reg.set("VALUE_DATA", bypassAddresses);
				reg.set("REG_ACTION", regAction);
				dataObject.addRow(reg);
				out.log(Level.FINEST, "RegistryConfig Row constructed for bypass local address...");
			}
		
			value = (String)dynaForm.get("REMOVE_WIZARD");
			// "2" or an empty value means the wizard setting is left unconfigured.
			if (!value.equals("2") && !value.equals("")) {
				Row reg = new Row("RegistryConfig");
				reg.set("CONFIG_DATA_ID", configDataID);
				reg.set("CONFIG_KEY_ID", new Integer(SYMConfigUtil.getConfigKeyID("REMOVE_WIZARD")));
				reg.set("VALUE_DATA", value);
				reg.set("REG_ACTION", new Integer(1));
				dataObject.addRow(reg);
			}

			value = (String)dynaForm.get("DOWNLOAD_DIR");
			if (value != null && !value.equals("")) {
				Row reg = new Row("RegistryConfig");
				reg.set("CONFIG_DATA_ID", configDataID);
				reg.set("CONFIG_KEY_ID", new Integer(SYMConfigUtil.getConfigKeyID("DOWNLOAD_DIR")));
				reg.set("VALUE_DATA", value);
				reg.set("REG_ACTION", new Integer(1));
				dataObject.addRow(reg);
			}

			value = (String)dynaForm.get("AUTO_CONFIG_SCRIPT");
			if (value != null && !value.equals("")) {
				Row reg = new Row("RegistryConfig");
				reg.set("CONFIG_DATA_ID", configDataID);
				reg.set("CONFIG_KEY_ID", new Integer(SYMConfigUtil.getConfigKeyID("AUTO_CONFIG_SCRIPT")));
				reg.set("VALUE_DATA", value);
				reg.set("REG_ACTION", new Integer(1));
				dataObject.addRow(reg);
			}
			// Starts at 1 because index 0 is the unfilled form that populateDynaForm puts first.
			// Each favorite gets its own ConfigDataItem row, and the favorite copies that row's
			// CONFIG_DATA_ITEM_ID, so the item row must be built first.
			for(int i=1;i<ieFavoriteCount;i++) {
				DynaActionForm IEForm = IEFavoriteForm[i];
				Row dataItemRow = getDataItemRow(configDataID);
				dataObject.addRow(dataItemRow);
				Row ieFavoriteRow = new Row("IEFavoritesConfig");
				ieFavoriteRow.set("CONFIG_DATA_ITEM_ID",dataItemRow.get("CONFIG_DATA_ITEM_ID"));
				ieFavoriteRow.set("ACTION", (Integer)IEForm.get("OPERATION_TYPE"));
				ieFavoriteRow.set("FAVORITE_NAME",(String)IEForm.get("FAVOURITE_NAME"));
				ieFavoriteRow.set("FOLDER_PATH",(String)IEForm.get("FAVOURITE_FOLDER"));
				ieFavoriteRow.set("TARGET_URL",(String)IEForm.get("TARGET_PATH"));
				dataObject.addRow(ieFavoriteRow);
			}
		}
		catch (DataAccessException ex) {
			out.log(Level.WARNING, "Caught exception while constructing DO for Display.", ex);
			throw new SyMException(1001, ex);
		}
		out.log(Level.INFO, "Config DO constructed for Internet Explorer...");
		return dataObject;
	}

	/**
	 * Replaces the stored IE settings of the ConfigData row in dataObject with those from the
	 * forms, and returns the rebuilt DataObject.
	 */
	public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
		try {

			Row configDataRow = dataObject.getRow("ConfigData");
			Long configDataId = (Long) configDataRow.get("CONFIG_DATA_ID");
			Column col = Column.getColumn("RegistryConfig", "CONFIG_DATA_ID");
			// Every RegistryConfig, IEHomepageConfig and ConfigDataItem row (with its favorite) of
			// this config is deleted and persisted before being rebuilt from the form.
			Criteria criteria = new Criteria(col, configDataId, QueryConstants.EQUAL);
			dataObject.deleteRows("RegistryConfig", criteria);
			dataObject.deleteRows("IEHomepageConfig", new Criteria(Column.getColumn("IEHomepageConfig", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL));
			dataObject.deleteRows("ConfigDataItem", new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL));
			// The deletions are persisted before rebuilding, and the new rows are added to the
			// object returned by update.
			dataObject = SyMUtil.getPersistence().update(dataObject);
			return getDataObject(multipleConfigForm, dynaActionForm, dataObject);
		}
		catch (DataAccessException ex) {
			out.log(Level.WARNING, "Caught exception while constructing DO for Display.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Returns a one-element array holding the INTERNET_EXPLORER form filled from the stored rows.
	 * As side effects it sets IE_FAVORITE and IE_FAVORITE_COUNT on multipleConfigForm. It returns
	 * null if a DataAccessException occurs.
	 */
	public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {

		try {
		Hashtable beanProps = SYMConfigUtil.getRegistryConfigProps(dataObject);
		// The form has no SEARCH_URL field, and getDataObject writes that value again whenever a
		// search page is saved.
		beanProps.remove("SEARCH_URL");
		
		//To get the multiple Home Pages
		if(dataObject.containsTable("IEHomepageConfig") && dataObject.size("IEHomepageConfig") > 0){
			String secHomePage = "";
			Iterator it = dataObject.getRows("IEHomepageConfig");
			while(it.hasNext()) {
				Row row = (Row) it.next();
				secHomePage =secHomePage+"\n"+row.get("SEC_START_PAGE");
			}
			String homePage = (String)beanProps.get("START_PAGE");
			beanProps.remove("START_PAGE");
			beanProps.put("START_PAGE", homePage+secHomePage);
				
			
		}
			
		
		// Splitting at the last colon keeps any earlier colons in the host. "proxy.local:8080"
		// gives ADDRESS "proxy.local" and PORT "8080". Without a colon only ADDRESS is set.
		String proxyAddress = (String)beanProps.remove("PROXY_ADDRESS"); 
		if (proxyAddress != null) {
			int portIndex = proxyAddress.lastIndexOf(":");
			if (portIndex != -1) {
				beanProps.put("ADDRESS", proxyAddress.substring(0, portIndex));
				beanProps.put("PORT", proxyAddress.substring(portIndex+1));
			} else {
				beanProps.put("ADDRESS", proxyAddress);
			}
			out.log(Level.FINEST, "Populating the proxy address...");
		}
        
		String byPassAddress = (String)beanProps.get("BYPASS_LOCAL_ADDRESS");
        if (byPassAddress != null) {
            // A value of just "$None$" maps back to option "0". Any other value without ";" is
            // kept whole as the exclusion list under option "2".
            if(byPassAddress.equals("$None$")){ //$NON-NLS-1$
                beanProps.put("BYPASS_LOCAL_ADDRESS", "0");//$NON-NLS-1$ //$NON-NLS-2$
            }
            else{
                if (byPassAddress.indexOf(";") == -1) {
                beanProps.put("BYPASS_LOCAL_ADDRESS","2");
                beanProps.put("EXCLUDEPROXY", byPassAddress);
                           
                }
                else {
                    // A trailing "<local>" or "$None$" entry selects option "1" or "0"; the remaining entries
                    // are rejoined with ";" and no trailing separator, so "a.com;<local>" gives
                    // EXCLUDEPROXY "a.com". Without such a trailing entry the whole string is kept
                    // as the exclusion list under option "2".
                    List strList = SYMClientUtil.getStringList(byPassAddress,";");
                    Object lastEntry = strList.get(strList.size()-1);
                    if(lastEntry.equals("<local>") || lastEntry.equals("$None$")){
                        strList.remove(strList.size()-1);
                
                        beanProps.put("BYPASS_LOCAL_ADDRESS", lastEntry.equals("<local>") ? "1" : "0");
                        // When the marker was the only remaining entry, EXCLUDEPROXY is not set.
                        if(strList.size()>0)
                        {
                            byPassAddress ="";
                            for(int i=0;i<strList.size();i++)
                            {
                                if(i == strList.size()-1){
                                    byPassAddress=byPassAddress+(String)strList.get(i);
                                }
                                else
                                    byPassAddress=byPassAddress+(String)strList.get(i)+";";
                            }
                                        
                            beanProps.put("EXCLUDEPROXY",byPassAddress);
                                        
                        }                        
                    }
                    else{
                        beanProps.put("BYPASS_LOCAL_ADDRESS","2");
                        beanProps.put("EXCLUDEPROXY", byPassAddress);
                    }
                }
                
			}
			out.log(Level.FINEST, "Populating the bypass local address...");
		}
        
		// The favorite forms array has one slot more than the row count. Slot 0 holds an unfilled
		// IE_FAVORITE form, and IE_FAVORITE_COUNT counts only the filled ones.
		int ieFormIndex = 0;
		int favObjectSize = 0;
		DynaActionForm[] ieFavoriteForm = null;
		DynaActionForm ieFavoriteConfigForm = SYMConfigUtil.getDynaActionForm("IE_FAVORITE");
			if(dataObject.containsTable("IEFavoritesConfig")) {
			if(dataObject.size("IEFavoritesConfig") > 0) {
				Iterator iterator = null;
				favObjectSize = dataObject.size("IEFavoritesConfig");
				ieFavoriteForm = new DynaActionForm[favObjectSize+1];

				ieFavoriteForm[ieFormIndex] = ieFavoriteConfigForm;
				FormBeanIfc formClass = (FormBeanIfc)ieFavoriteForm[ieFormIndex];
				// Each slot is replaced by whatever initializeBean returns for that form.
				ieFavoriteForm[ieFormIndex++] = formClass.initializeBean();

				iterator = dataObject.getRows("IEFavoritesConfig");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					DynaActionForm ieIterForm = SYMConfigUtil.getDynaActionForm("IE_FAVORITE");

					ieIterForm.set("OPERATION_TYPE",row.get("ACTION"));
					ieIterForm.set("FAVOURITE_NAME",row.get("FAVORITE_NAME"));
					ieIterForm.set("FAVOURITE_FOLDER",row.get("FOLDER_PATH"));
					ieIterForm.set("TARGET_PATH",row.get("TARGET_URL"));

					ieFavoriteForm[ieFormIndex] = ieIterForm;
					FormBeanIfc favFormCls = (FormBeanIfc)ieFavoriteForm[ieFormIndex];
					ieFavoriteForm[ieFormIndex++] = favFormCls.initializeBean();
				}
				multipleConfigForm.set("IE_FAVORITE_COUNT",new Integer(favObjectSize));
			}
			}
			else {
				// No favorites table: the array holds only the unfilled form, and the count is 0.
				ieFavoriteForm = new DynaActionForm[favObjectSize+1];
				ieFavoriteForm[ieFormIndex] = ieFavoriteConfigForm;
				FormBeanIfc formClass = (FormBeanIfc)ieFavoriteForm[ieFormIndex];
				ieFavoriteForm[ieFormIndex] = formClass.initializeBean();
				multipleConfigForm.set("IE_FAVORITE_COUNT",new Integer(favObjectSize));
			}
			multipleConfigForm.set("IE_FAVORITE",ieFavoriteForm);

			DynaActionForm[] multiFormBean = new DynaActionForm[1];
			DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("INTERNET_EXPLORER");
			// The remaining beanProps, including the ADDRESS, PORT and EXCLUDEPROXY values derived
			// above, fill the form.
			dynaForm = SYMConfigUtil.populateFormBean(beanProps, dynaForm);
			multiFormBean[0] = dynaForm;
			return multiFormBean;
		}
		catch (DataAccessException ex) {
			out.log(Level.SEVERE, "Caught exception while getting data from IEFavoritesConfig...", ex);
		}
		return null;
	}
	
	
	public Vector validateBean(DynaActionForm dynaForm) {
		Vector errorCodes = new Vector();
		try {
			String startPage = (String)dynaForm.get("START_PAGE");
			String searchPage = (String)dynaForm.get("SEARCH_PAGE");
			if ((startPage.equals("http://") || startPage.equals("https://")) && (searchPage.equals("http://") || searchPage.equals("https://")) && (((String)dynaForm.get("DOWNLOAD_DIR")).equals("")) && (((String)dynaForm.get("AUTO_CONFIG_SCRIPT")).equals("")) && (((String)dynaForm.get("PROXY_SERVER")).equals("2")) && (((String)dynaForm.get("REMOVE_WIZARD")).equals("2"))) {
				out.log(Level.INFO, "Error in IE FormBean...");
				errorCodes.add(I18N.getMsg("dc.conf.error.conf_atleast_one_param_conf", new Object[0]));
				return errorCodes;
			}
			else if (!startPage.startsWith("http://") && !startPage.startsWith("https://") && !searchPage.startsWith("http://") && !searchPage.startsWith("https://")) {
				out.log(Level.INFO, "Error in IE FormBean...");
				errorCodes.add(I18N.getMsg("dc.conf.error.conf_atleast_one_param_conf", new Object[0]));
				return errorCodes;
			}
			else {
				out.log(Level.INFO, "Valid IE FormBean...");
			}
		}
		catch (Exception ex) {
			out.log(Level.WARNING, "Exception in getting error codes", ex);
		}
		return null;
	}

	
	/**
	 * The array overload accepts every input.
	 */
	public boolean validateBean(DynaActionForm[] dynaActionForm) {
		return true;
	}

	/**
	 * Always returns null; this bean builds no properties.
	 */
	public Properties getBeanProps(DynaActionForm dynaForm) {
		return null;
	}
	
	/**
	 * Builds the parent row for one favorite. EXECUTION_ORDER is 0 for every item, so favorites
	 * carry no ordering.
	 */
	private Row getDataItemRow(Object configDataID) {
		Row dataItemRow = new Row("ConfigDataItem");
		dataItemRow.set("CONFIG_DATA_ID", configDataID);
		dataItemRow.set("EXECUTION_ORDER", 0);
		return dataItemRow;
	}
		
}
