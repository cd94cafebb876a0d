/*
 * Maps the browser-settings configuration between a Struts dynamic form and persistence rows, in
 * both directions. getDataObject reads the single settings form plus the IE favorite and Firefox
 * parameter sub-forms. It writes BrowserConfig, BrowserConfigDetails, BrowserConfigDetailsExtn,
 * BrowserConfigParams, ConfigDataItem and IEFavoritesConfig rows, and a per-setting compatibility
 * map decides which columns are filled for the browsers chosen. getModifiedDO deletes and persists
 * the old rows first, then hands the updated object to getDataObject. populateDynaForm rebuilds
 * the forms from stored rows, or from RegistryConfig properties when no BrowserConfig table is
 * present. splitHomePage and mergeHomePage convert multi-line start pages to and from a ';' list
 * escaped with '^'.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

/**
 * Form bean for the browser settings page; the instance itself is the form that initializeBean
 * fills and returns.
 */
public class BrowserFormBean extends DefaultFormBean {

	// Initialize Logger
	private static Logger out = Logger.getLogger(BrowserFormBean.class.getName());

	/**
	 * Fills the lookup data the page needs: favorite names, the distinct Firefox keys already
	 * stored (from a database query), and the compatibility map. Returns this same instance, not a
	 * copy.
	 */
	@Override
	public DynaActionForm initializeBean() throws SyMException {
		DynaActionForm dynaForm = this;
		String[] favArray = SYMClientUtil.getBrowserFavoritesList();
		dynaForm.set("FAVORITE_NAME_ARRAY", favArray);
		String[] ffArray = getFirefoxParamsList();
		dynaForm.set("FIREFOX_KEY_ARRAY", ffArray);
		dynaForm.set("BROWSER_COMPATIBILITY",SYMClientUtil.getBrowserConfigCompatibility());
		
		return dynaForm;
	}

	@Override
	public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
		DynaActionForm dynaForm = dynaActionForm[0]; //There is only one form in the array for browser settings
		// In both sub-form arrays, element 0 is the blank template made by populateDynaForm, so
		// the loops below start at index 1 and a length of 1 means no entries.
		DynaActionForm[] IEFavoriteForm = (DynaActionForm[]) multipleConfigForm.get("IE_FAVORITE");
		DynaActionForm[] firefoxParamsForm = (DynaActionForm[]) multipleConfigForm.get("FIREFOX_PARAMS");
		int ieFavoriteCount = IEFavoriteForm.length;
		int ffParamsCount = firefoxParamsForm.length;
		// Add rows to BrowserConfig, BrowserConfigDetails and BrowserConfigDetailsExtn tables
		try {
			// The ConfigData row must already be in the data object; its CONFIG_DATA_ID links
			// every row added below.
			Row configData = dataObject.getRow("ConfigData");
			Object configDataID = configData.get("CONFIG_DATA_ID");
			// The four browser flags are unboxed, so each must be present in the form as a
			// Boolean.
			boolean applyTo_ie = (Boolean) dynaForm.get("INTERNET_EXPLORER");
			boolean applyTo_gc = (Boolean) dynaForm.get("GOOGLE_CHROME");
			boolean applyTo_ff = (Boolean) dynaForm.get("FIREFOX");
			boolean applyTo_eg = (Boolean) dynaForm.get("EDGE");

			// The BrowserConfig row is added on every call, even when no browser is selected.
			Row configRow = new Row("BrowserConfig");
			configRow.set("CONFIG_DATA_ID", configDataID);
			configRow.set("DEFAULT_BROWSER", dynaForm.get("DEFAULT_BROWSER"));
			configRow.set("INTERNET_EXPLORER", applyTo_ie);
			configRow.set("GOOGLE_CHROME", applyTo_gc);
			configRow.set("FIREFOX", applyTo_ff);
			configRow.set("EDGE", applyTo_eg);
			dataObject.addRow(configRow);

			// Detail, extension, parameter and favorite rows are built only when at least one
			// browser is selected.
			if(applyTo_ie || applyTo_gc || applyTo_ff || applyTo_eg){		
				Row configDetailsRow = new Row("BrowserConfigDetails");
				Row configDetailsExtnRow = new Row("BrowserConfigDetailsExtn");
				configDetailsRow.set("CONFIG_DATA_ID", configDataID);
				configDetailsExtnRow.set("CONFIG_DATA_ID", configDataID);

				int homepageAction = (Integer) dynaForm.get("START_PAGE_ACTION");
				configDetailsRow.set("HOMEPAGE_ACTION", homepageAction);
				// Actions 2 and 3 store empty start pages. Any other action splits START_PAGE by
				// line: "a\nb;c" gives HOMEPAGE "a" and SECONDARY_START_PAGES "b^;c".
				if(homepageAction == 3 || homepageAction == 2){
					configDetailsRow.set("HOMEPAGE", "");
					configDetailsRow.set("SECONDARY_START_PAGES", "");
				}
				else{
					String homepage = (String) dynaForm.get("START_PAGE");
					String[] homepages = splitHomePage(homepage);
					configDetailsRow.set("HOMEPAGE", homepages[0]);
					if (homepages[1] == null){
						homepages[1] = "";
					}
					configDetailsRow.set("SECONDARY_START_PAGES", homepages[1]);
				}

				// The compatibility map is keyed by setting name, and each value is a Properties
				// of "IE", "GC", "FF" and "EG" Boolean flags. A setting is written when any
				// selected browser has its flag set.
				Properties compatibility = SYMClientUtil.getBrowserConfigCompatibility();
				Properties props = (Properties) compatibility.get("DEFAULT_SEARCH");
				// Only the IE, GC and FF flags are tested for the default search, so with Edge as
				// the only selected browser DEFAULT_SEARCH is stored empty.
				if(((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff)){
					String searchPage = (String) dynaForm.get("SEARCH_PAGE");
					if (searchPage.toLowerCase().contains("google") && !searchPage.contains("searchTerms")) {
						searchPage = "http://search.google.com/search?q={searchTerms}";
					} else if (searchPage.toLowerCase().contains("yahoo") && !searchPage.contains("searchTerms")) {
						searchPage = "http://search.yahoo.com/search?p={searchTerms}";
					} else if (searchPage.toLowerCase().contains("ask") && !searchPage.contains("searchTerms")) {
						searchPage = "http://www.ask.com/web?q={searchTerms}";
					} else if (searchPage.toLowerCase().contains("bing") && !searchPage.contains("searchTerms")) {
						searchPage = "http://www.bing.com/search?q={searchTerms}";
					} else if (searchPage.toLowerCase().contains("aol") && !searchPage.contains("searchTerms")) {
						searchPage = "http://search.aol.com/aol/search?q={searchTerms}";
					}
					configDetailsRow.set("DEFAULT_SEARCH", searchPage);
				}
				else{
					configDetailsRow.set("DEFAULT_SEARCH", "");
				}

				// When no selected browser supports it, the download folder is stored as an empty
				// string instead of the form value.
				props = (Properties) compatibility.get("DOWNLOAD_DIR");
				if((((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg)) ){
					configDetailsRow.set("DOWNLOAD_DIR", dynaForm.get("DOWNLOAD_DIR"));
				}
				else{
					configDetailsRow.set("DOWNLOAD_DIR", "");
				}

				// This setting has no else branch, so without support the column is simply left
				// unset on the row.
				props = (Properties) compatibility.get("ICONNECT_WIZARD");
				if( (((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg))){
					configDetailsRow.set("ICONNECT_WIZARD", dynaForm.get("REMOVE_WIZARD"));
				}

				props = (Properties) compatibility.get("AUTO_CONFIG_URL");
				if(((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg)){
					configDetailsRow.set("AUTO_CONFIG_URL", dynaForm.get("AUTO_CONFIG_SCRIPT"));
				}
				else{
					configDetailsRow.set("AUTO_CONFIG_URL", "");
				}

				// Without proxy support only NO_USE_PROXY_ON and PROXY_ADDR are cleared;
				// ENABLE_PROXY, PROXY_PORT and LOCAL_ADDR_BYPASS stay unset.
				props = (Properties) compatibility.get("ENABLE_PROXY");
				if( ((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg)){
					configDetailsRow.set("ENABLE_PROXY", dynaForm.get("PROXY_SERVER") );
					configDetailsRow.set("PROXY_ADDR", dynaForm.get("ADDRESS"));
					configDetailsRow.set("PROXY_PORT", dynaForm.get("PORT"));
					configDetailsRow.set("LOCAL_ADDR_BYPASS", dynaForm.get("BYPASS_LOCAL_ADDRESS"));
					String excludeProxy = (String) dynaForm.get("EXCLUDEPROXY");
					configDetailsRow.set("NO_USE_PROXY_ON", excludeProxy);
				}
				else{
					configDetailsRow.set("NO_USE_PROXY_ON", "");
					configDetailsRow.set("PROXY_ADDR", "");
				}

				// The action is read before the compatibility test; the site list is kept only for
				// action 0, and every other action or an unsupported setting stores an empty list.
				int trustedSitesAction = (Integer) dynaForm.get("TRUSTED_SITES_ACTION");
				props = (Properties) compatibility.get("TRUSTED_SITES_ACTION");
				if( ((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg)){
					configDetailsRow.set("TRUSTED_SITES_ACTION", dynaForm.get("TRUSTED_SITES_ACTION"));
					if (trustedSitesAction == 0) {
						configDetailsRow.set("TRUSTED_SITES", dynaForm.get("TRUSTED_SITES"));
					} else {
						configDetailsRow.set("TRUSTED_SITES", "");
					}
				}
				else{
					configDetailsRow.set("TRUSTED_SITES", "");
				}

				// Same rule as trusted sites: list kept only for action 0.
				int restrictedSitesAction = (Integer) dynaForm.get("RESTRICTED_SITES_ACTION");
				props = (Properties) compatibility.get("RESTRICTED_SITES_ACTION");
				if( ((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg)){
					configDetailsRow.set("RESTRICTED_SITES_ACTION", dynaForm.get("RESTRICTED_SITES_ACTION"));
					if (restrictedSitesAction == 0) {
						configDetailsRow.set("RESTRICTED_SITES", dynaForm.get("RESTRICTED_SITES"));
					} else {
						configDetailsRow.set("RESTRICTED_SITES", "");
					}
				}
				else{
					configDetailsRow.set("RESTRICTED_SITES", "");
				}

				// Same rule again for intranet sites.
				int intranetSitesAction = (Integer) dynaForm.get("INTRANET_SITES_ACTION");
				props = (Properties) compatibility.get("INTRANET_SITES_ACTION");
				if( ((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg)){
					configDetailsRow.set("INTRANET_SITES_ACTION", dynaForm.get("INTRANET_SITES_ACTION"));
					if (intranetSitesAction == 0) {
						configDetailsRow.set("INTRANET_SITES", dynaForm.get("INTRANET_SITES"));
					} else {
						configDetailsRow.set("INTRANET_SITES", "");
					}
				}
				else{
					configDetailsRow.set("INTRANET_SITES", "");
				}

				// From here through AUTO_PROMPT_DOWNLOAD, unsupported settings are not written at
				// all, rather than cleared.
				props = (Properties) compatibility.get("CLEAR_CACHE");
				if( ((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg)){
					configDetailsRow.set("CLEAR_CACHE", dynaForm.get("CLEAR_CACHE"));
				}

				props = (Properties) compatibility.get("ENABLE_TOOLBAR");
				if( ((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg)){
					configDetailsRow.set("ENABLE_TOOLBAR", dynaForm.get("ENABLE_TOOLBAR"));
				}

				props = (Properties) compatibility.get("PASSWORD_CACHE");
				if( ((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg)){
					configDetailsRow.set("PASSWORD_CACHE", dynaForm.get("PASSWORD_CACHE"));
				}

				props = (Properties) compatibility.get("BLOCK_POPUP");
				if( ((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg)){
					configDetailsRow.set("BLOCK_POPUP", dynaForm.get("BLOCK_POPUP"));
				}

				props = (Properties) compatibility.get("AUTO_PROMPT_DOWNLOAD");
				if( ((Boolean)props.get("IE") && applyTo_ie) || ((Boolean)props.get("GC") && applyTo_gc) || ((Boolean)props.get("FF") && applyTo_ff) || ((Boolean)props.get("EG") && applyTo_eg)){
					configDetailsRow.set("AUTO_PROMPT_DOWNLOAD", dynaForm.get("AUTO_PROMPT_DOWNLOAD"));
				}
				// The details row is added only after all its columns are set; the extension row
				// is built the same way and added further down.
				dataObject.addRow(configDetailsRow);

				// checkCompatibility applies the same four-flag test as the inline conditions
				// above.
				props = (Properties) compatibility.get("CONFIGURE_AUTOFILL");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("CONFIGURE_AUTOFILL", dynaForm.get("CONFIG_AUTOFILL"));
				}

				props = (Properties) compatibility.get("CLEAR_HISTORY_ON_EXIT");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("CLEAR_HISTORY_ON_EXIT", dynaForm.get("CLEAR_HISTORY"));
				}

				// Enterprise mode is the only extension setting that is cleared to an empty string
				// when unsupported; the others are left unset.
				props = (Properties) compatibility.get("CONFIG_ENTERPRISE_MODE");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("CONFIG_ENTERPRISE_MODE", dynaForm.get("ENTERPRISE_MODE"));
				}
				else{
					configDetailsExtnRow.set("CONFIG_ENTERPRISE_MODE","");
				}

				props = (Properties) compatibility.get("CONFIG_DO_NOT_TRACK");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("CONFIG_DO_NOT_TRACK", dynaForm.get("CONFIG_DO_NOT_TRACK"));
				}

				props = (Properties) compatibility.get("WIN_DFND_SMARTSCREEN");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("WIN_DFND_SMARTSCREEN", dynaForm.get("WIN_DEF_SMARTSCREEN"));
				}

				props = (Properties) compatibility.get("WIN_DFND_FILES");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("WIN_DFND_FILES", dynaForm.get("WIN_DEF_FILE"));
				}

				props = (Properties) compatibility.get("WIN_DFND_SITES");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("WIN_DFND_SITES", dynaForm.get("WIN_DEF_SITE"));
				}

				props = (Properties) compatibility.get("ALLOW_PRIVATE_BROWSING");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("ALLOW_PRIVATE_BROWSING", dynaForm.get("ALLOW_INPRIVATE"));
				}

				props = (Properties) compatibility.get("CONFIG_DEV_TOOLS");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("CONFIG_DEV_TOOLS", dynaForm.get("CONFIG_DEV_TOOL"));
				}

				props = (Properties) compatibility.get("ALLOW_EXTN");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("ALLOW_EXTN", dynaForm.get("CONFIG_EXTENSION"));
				}

				props = (Properties) compatibility.get("PREVENT_ABOUT_FLAG");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("PREVENT_ABOUT_FLAG", dynaForm.get("ABOUT_FLAG"));
				}

				props = (Properties) compatibility.get("PREVENT_WEBRTC");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("PREVENT_WEBRTC", dynaForm.get("LOCAL_WEBRTC"));
				}

				props = (Properties) compatibility.get("CONFIG_ADOBE_FLASH");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("CONFIG_ADOBE_FLASH", dynaForm.get("CONFIG_FLASH"));
				}

				props = (Properties) compatibility.get("CONFIG_COOKIES");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("CONFIG_COOKIES", dynaForm.get("ALLOW_COOKIE"));
				}

				props = (Properties) compatibility.get("FIREFOX_UPDATE");
				if(checkCompatibility(props, applyTo_ie, applyTo_gc, applyTo_ff, applyTo_eg)){
					configDetailsExtnRow.set("FIREFOX_UPDATE", dynaForm.get("DISABLE_UPDATE"));
				}

				dataObject.addRow(configDetailsExtnRow);

				// One BrowserConfigParams row per Firefox sub-form. Operation 1 stores the value
				// type and value; any other operation stores an empty value and no type.
				if( applyTo_ff ){
					for(int i = 1 ; i < ffParamsCount; i++){
						DynaActionForm ffForm = firefoxParamsForm[i];
						Row firefoxParamsRow = new Row("BrowserConfigParams");
						firefoxParamsRow.set("CONFIG_DATA_ID", configDataID);
						int operation = (Integer) ffForm.get("OPERATION_TYPE");
						firefoxParamsRow.set("FF_OPERATION", operation);
						firefoxParamsRow.set("FF_KEY", (String) ffForm.get("KEY"));
						if(operation == 1){
							firefoxParamsRow.set("FF_VALUE_TYPE", (Integer) ffForm.get("DATA_TYPE"));
							firefoxParamsRow.set("FF_VALUES", (String) ffForm.get("VALUE"));
						}
						else{
							firefoxParamsRow.set("FF_VALUES", "");
						}
						dataObject.addRow(firefoxParamsRow);
					}
				}
				// Each favorite gets its own ConfigDataItem row. The favorite reads
				// CONFIG_DATA_ITEM_ID from that item row only after the item has been added to the
				// data object.
				if( applyTo_ie ){
					for(int i = 1 ; i < ieFavoriteCount; i++){
						DynaActionForm IEForm = IEFavoriteForm[i];				
						Row dataItemRow = getDataItemRow(configDataID);
						dataObject.addRow(dataItemRow);
						Row ieFavoriteRow = new Row("IEFavoritesConfig");
						ieFavoriteRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
						ieFavoriteRow.set("ACTION", (Integer) IEForm.get("OPERATION_TYPE"));
						ieFavoriteRow.set("FAVORITE_NAME", (String) IEForm.get("FAVOURITE_NAME"));
						ieFavoriteRow.set("FOLDER_PATH", (String) IEForm.get("FAVOURITE_FOLDER"));
						ieFavoriteRow.set("TARGET_URL", (String) IEForm.get("TARGET_PATH"));
						dataObject.addRow(ieFavoriteRow);
					}
				}
			}
		} catch (DataAccessException ex) {
			// Data access failures are logged and rethrown as SyMException with code 1001, so no
			// partial data object is returned.
			out.log(Level.WARNING, "Caught exception while constructing DO for Display.", ex);
			throw new SyMException(1001, ex);
		}
		out.log(Level.INFO, "Config DO constructed for Browser Settings...");
		return dataObject;
	}

	/**
	 * Replaces the stored browser settings of one configuration with the submitted ones.
	 */
	@Override
	public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
		try {
			Row configDataRow = dataObject.getRow("ConfigData");
			// The RegistryConfig rows, the browser settings rows and the items (with their
			// favorites) of this configuration are deleted and the change is persisted first. The
			// data object returned by update is then built on again by getDataObject.
			Long configDataId = (Long) configDataRow.get("CONFIG_DATA_ID");
			// RegistryConfig rows for the same configuration are also removed, so the rebuilt data
			// holds only the browser tables read by populateDynaForm.
			Column col = Column.getColumn("RegistryConfig", "CONFIG_DATA_ID");
			Criteria criteria = new Criteria(col, configDataId, QueryConstants.EQUAL);
			dataObject.deleteRows("RegistryConfig", criteria);
			for (String table : new String[] {"BrowserConfig", "BrowserConfigDetails", "BrowserConfigDetailsExtn", "BrowserConfigParams", "ConfigDataItem"}) {
				dataObject.deleteRows(table, new Criteria(Column.getColumn(table, "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL));
			}
			// The deletions are persisted before any new rows exist; getDataObject then adds rows
			// to the object returned by update, which must still hold the ConfigData row.
			dataObject = SyMUtil.getPersistence().update(dataObject);
			return getDataObject(multipleConfigForm, dynaActionForm, dataObject);
		} catch (DataAccessException ex) {
			out.log(Level.WARNING, "Caught exception while constructing DO for Display.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Builds the form array shown on the page. Each sub-form array holds an initialized blank
	 * template at index 0, followed by one form per stored row, and the *_COUNT fields exclude the
	 * template. When IEFavoritesConfig or BrowserConfigParams is present but has no rows, that
	 * array stays null and no count is set.
	 */
	@Override
	public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
		try {
			int ieFormIndex = 0;
			int favObjectSize = 0;
			DynaActionForm[] ieFavoriteForm = null;
			DynaActionForm ieFavoriteConfigForm = SYMConfigUtil.getDynaActionForm("IE_FAVORITE");
			int ffFormIndex = 0;
			int ffObjectSize = 0;
			DynaActionForm[] ffParamsForm = null;
			DynaActionForm ffParamsConfigForm = SYMConfigUtil.getDynaActionForm("FIREFOX_PARAMS");
			if (dataObject.containsTable("IEFavoritesConfig")) {
				if (dataObject.size("IEFavoritesConfig") > 0) {
					favObjectSize = dataObject.size("IEFavoritesConfig");
					ieFavoriteForm = new DynaActionForm[favObjectSize + 1];
					ieFavoriteForm[ieFormIndex] = ieFavoriteConfigForm;
					// The template must implement FormBeanIfc; its initializeBean result replaces
					// it in the array.
					FormBeanIfc formClass = (FormBeanIfc) ieFavoriteForm[ieFormIndex];
					// The post-increment stores the template at 0 and moves the index to 1 for the
					// first stored row.
					ieFavoriteForm[ieFormIndex++] = formClass.initializeBean();

					Iterator iterator = dataObject.getRows("IEFavoritesConfig");
					while (iterator.hasNext()) {
						Row row1 = (Row) iterator.next();
						DynaActionForm ieIterForm = SYMConfigUtil.getDynaActionForm("IE_FAVORITE");
						ieIterForm.set("OPERATION_TYPE", row1.get("ACTION"));
						ieIterForm.set("FAVOURITE_NAME", row1.get("FAVORITE_NAME"));
						ieIterForm.set("FAVOURITE_FOLDER", row1.get("FOLDER_PATH"));
						ieIterForm.set("TARGET_PATH", row1.get("TARGET_URL"));
						ieFavoriteForm[ieFormIndex] = ieIterForm;
						FormBeanIfc favFormCls = (FormBeanIfc) ieFavoriteForm[ieFormIndex];
						ieFavoriteForm[ieFormIndex++] = favFormCls.initializeBean();
					}
					multipleConfigForm.set("IE_FAVORITE_COUNT", favObjectSize);

				}
			} else {
				// With no favorites table, the array holds only the template and the count is 0.
				ieFavoriteForm = new DynaActionForm[favObjectSize + 1];
				ieFavoriteForm[ieFormIndex] = ieFavoriteConfigForm;
				FormBeanIfc formClass = (FormBeanIfc) ieFavoriteForm[ieFormIndex];
				ieFavoriteForm[ieFormIndex] = formClass.initializeBean();
				multipleConfigForm.set("IE_FAVORITE_COUNT", favObjectSize);
			}
			multipleConfigForm.set("IE_FAVORITE", ieFavoriteForm);


			if (dataObject.containsTable("BrowserConfigParams")) {
				if (dataObject.size("BrowserConfigParams") > 0) {
					ffObjectSize = dataObject.size("BrowserConfigParams");
					ffParamsForm = new DynaActionForm[ffObjectSize + 1];
					ffParamsForm[ffFormIndex] = ffParamsConfigForm;
					FormBeanIfc formClass = (FormBeanIfc) ffParamsForm[ffFormIndex];
					ffParamsForm[ffFormIndex++] = formClass.initializeBean();

					Iterator iterator = dataObject.getRows("BrowserConfigParams");
					while (iterator.hasNext()) {
						Row row1 = (Row) iterator.next();
						DynaActionForm ffIterForm = SYMConfigUtil.getDynaActionForm("FIREFOX_PARAMS");
						ffIterForm.set("OPERATION_TYPE", row1.get("FF_OPERATION"));
						ffIterForm.set("DATA_TYPE", row1.get("FF_VALUE_TYPE"));
						ffIterForm.set("KEY", row1.get("FF_KEY"));
						ffIterForm.set("VALUE", row1.get("FF_VALUES"));					
						ffParamsForm[ffFormIndex] = ffIterForm;
						FormBeanIfc favFormCls = (FormBeanIfc) ffParamsForm[ffFormIndex];
						ffParamsForm[ffFormIndex++] = favFormCls.initializeBean();
					}

					multipleConfigForm.set("FIREFOX_PARAMS_COUNT", ffObjectSize);
				}
			} else {
				ffParamsForm = new DynaActionForm[ffObjectSize + 1];
				ffParamsForm[ffFormIndex] = ffParamsConfigForm;
				FormBeanIfc formClass = (FormBeanIfc) ffParamsForm[ffFormIndex];
				ffParamsForm[ffFormIndex] = formClass.initializeBean();
				multipleConfigForm.set("FIREFOX_PARAMS_COUNT", ffObjectSize);
			}
			multipleConfigForm.set("FIREFOX_PARAMS", ffParamsForm);


			// Stored data comes in two shapes: browser tables when BrowserConfig exists, or
			// RegistryConfig properties otherwise, handled in the else branch.
			boolean browser_config = dataObject.containsTable("BrowserConfig");

			String[] favArray = SYMClientUtil.getBrowserFavoritesList();
			String[] ffArray = getFirefoxParamsList();
			if(browser_config){
				DynaActionForm[] multiFormBean = new DynaActionForm[1];
				DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("BROWSER_SETTINGS");
				Row configRow = dataObject.getRow("BrowserConfig");
				dynaForm.set("DEFAULT_BROWSER", configRow.get("DEFAULT_BROWSER"));
				dynaForm.set("INTERNET_EXPLORER", configRow.get("INTERNET_EXPLORER"));
				dynaForm.set("GOOGLE_CHROME", configRow.get("GOOGLE_CHROME"));
				dynaForm.set("FIREFOX", configRow.get("FIREFOX"));
				dynaForm.set("EDGE", configRow.get("EDGE"));

				if(dataObject.containsTable("BrowserConfigDetails")){
					Row configDetailsRow = dataObject.getRow("BrowserConfigDetails");

					// HOMEPAGE_ACTION must be a non-null Integer here, or the unboxing fails.
					int homePageAction = ((Integer) configDetailsRow.get("HOMEPAGE_ACTION")).intValue();
					String startpage = (String) configDetailsRow.get("HOMEPAGE");
					String sec_startpage = (String) configDetailsRow.get("SECONDARY_START_PAGES");
					// mergeHomePage undoes splitHomePage, giving one page per line.
					String mergedStartPage = mergeHomePage(startpage, sec_startpage);

					// A stored action 2 that still has pages is shown as action 1, for example 2
					// with "a\nb" becomes 1.
					if ( homePageAction == 2 && !mergedStartPage.trim().equals("")) {
						homePageAction = 1;
					}
					dynaForm.set("START_PAGE_ACTION", homePageAction);
					dynaForm.set("START_PAGE", mergedStartPage);
					dynaForm.set("SEARCH_PAGE", configDetailsRow.get("DEFAULT_SEARCH"));
					dynaForm.set("DOWNLOAD_DIR", configDetailsRow.get("DOWNLOAD_DIR"));
					dynaForm.set("REMOVE_WIZARD", configDetailsRow.get("ICONNECT_WIZARD"));
					dynaForm.set("AUTO_CONFIG_SCRIPT", configDetailsRow.get("AUTO_CONFIG_URL"));

					dynaForm.set("PROXY_SERVER", configDetailsRow.get("ENABLE_PROXY"));
					dynaForm.set("ADDRESS", configDetailsRow.get("PROXY_ADDR"));
					dynaForm.set("PORT", configDetailsRow.get("PROXY_PORT"));
					dynaForm.set("BYPASS_LOCAL_ADDRESS",configDetailsRow.get("LOCAL_ADDR_BYPASS"));
					dynaForm.set("EXCLUDEPROXY", configDetailsRow.get("NO_USE_PROXY_ON"));

					int trustedSitesAction = ((Integer) configDetailsRow.get("TRUSTED_SITES_ACTION")).intValue();
					int restrictedSitesAction = ((Integer) configDetailsRow.get("RESTRICTED_SITES_ACTION")).intValue();
					String trustedSites = (String) configDetailsRow.get("TRUSTED_SITES");
					String restrictedSites = (String) configDetailsRow.get("RESTRICTED_SITES");
					// Likewise a site action of 2 with a non-empty list is shown as 0; intranet
					// sites are passed through unchanged.
					if ( trustedSitesAction == 2 && !trustedSites.trim().equals("")) {
						trustedSitesAction = 0;
					}
					if ( restrictedSitesAction == 2 && !restrictedSites.trim().equals("")) {
						restrictedSitesAction = 0;
					}
					dynaForm.set("TRUSTED_SITES_ACTION", Integer.valueOf(trustedSitesAction));
					dynaForm.set("RESTRICTED_SITES_ACTION", Integer.valueOf(restrictedSitesAction));
					dynaForm.set("TRUSTED_SITES", trustedSites);
					dynaForm.set("RESTRICTED_SITES", restrictedSites);

					dynaForm.set("INTRANET_SITES_ACTION", configDetailsRow.get("INTRANET_SITES_ACTION"));
					dynaForm.set("INTRANET_SITES", configDetailsRow.get("INTRANET_SITES"));

					dynaForm.set("CLEAR_CACHE", configDetailsRow.get("CLEAR_CACHE"));
					dynaForm.set("ENABLE_TOOLBAR", configDetailsRow.get("ENABLE_TOOLBAR"));
					dynaForm.set("PASSWORD_CACHE", configDetailsRow.get("PASSWORD_CACHE"));
					dynaForm.set("BLOCK_POPUP", configDetailsRow.get("BLOCK_POPUP"));
					dynaForm.set("AUTO_PROMPT_DOWNLOAD", configDetailsRow.get("AUTO_PROMPT_DOWNLOAD"));
				}
				if(dataObject.containsTable("BrowserConfigDetailsExtn")){
					Row configDetailsExtnRow = dataObject.getRow("BrowserConfigDetailsExtn");
					dynaForm.set("CONFIG_EXTENSION",configDetailsExtnRow.get("ALLOW_EXTN"));
					dynaForm.set("ALLOW_COOKIE",configDetailsExtnRow.get("CONFIG_COOKIES"));
					dynaForm.set("CONFIG_DO_NOT_TRACK",configDetailsExtnRow.get("CONFIG_DO_NOT_TRACK"));
					dynaForm.set("CONFIG_FLASH",configDetailsExtnRow.get("CONFIG_ADOBE_FLASH"));
					dynaForm.set("DISABLE_UPDATE", configDetailsExtnRow.get("FIREFOX_UPDATE"));
					dynaForm.set("ALLOW_INPRIVATE", configDetailsExtnRow.get("ALLOW_PRIVATE_BROWSING"));
					dynaForm.set("ABOUT_FLAG", configDetailsExtnRow.get("PREVENT_ABOUT_FLAG"));
					dynaForm.set("LOCAL_WEBRTC", configDetailsExtnRow.get("PREVENT_WEBRTC"));

					dynaForm.set("ENTERPRISE_MODE", configDetailsExtnRow.get("CONFIG_ENTERPRISE_MODE"));
					dynaForm.set("CONFIG_AUTOFILL",configDetailsExtnRow.get("CONFIGURE_AUTOFILL"));
					dynaForm.set("CLEAR_HISTORY",configDetailsExtnRow.get("CLEAR_HISTORY_ON_EXIT"));
					dynaForm.set("CONFIG_DEV_TOOL",configDetailsExtnRow.get("CONFIG_DEV_TOOLS"));
					dynaForm.set("WIN_DEF_SMARTSCREEN",configDetailsExtnRow.get("WIN_DFND_SMARTSCREEN"));
					dynaForm.set("WIN_DEF_FILE",configDetailsExtnRow.get("WIN_DFND_FILES"));
					dynaForm.set("WIN_DEF_SITE",configDetailsExtnRow.get("WIN_DFND_SITES"));
				}
				// The lookup lists are set on every return from this branch, whether or not the
				// detail tables were present.
				dynaForm.set("FAVORITE_NAME_ARRAY", favArray);
				dynaForm.set("FIREFOX_KEY_ARRAY", ffArray);
				dynaForm.set("BROWSER_COMPATIBILITY",SYMClientUtil.getBrowserConfigCompatibility());
				multiFormBean[0] = dynaForm;
				return multiFormBean;
			}
			else{
				// Registry fallback: the property table is reshaped into the form's field names
				// and types before populateFormBean copies it in.
				Hashtable beanProps = SYMConfigUtil.getRegistryConfigProps(dataObject);
				// SEARCH_URL is dropped, so the search page is not filled from registry data.
				beanProps.remove("SEARCH_URL");

				// Each SEC_START_PAGE value is appended to START_PAGE on a line of its own. A null
				// START_PAGE gives the text "null" in the result.
				if (dataObject.containsTable("IEHomepageConfig") && dataObject.size("IEHomepageConfig") > 0) {
					String secHomePage;
					StringBuilder secHomePageBuilder = new StringBuilder();
					Iterator it = dataObject.getRows("IEHomepageConfig");
					while (it.hasNext()) {
						Row row = (Row) it.next();
						secHomePageBuilder.append("\n").append(row.get("SEC_START_PAGE"));
					}
					secHomePage = secHomePageBuilder.toString();
					String homePage = (String) beanProps.get("START_PAGE");
					beanProps.remove("START_PAGE");
					beanProps.put("START_PAGE", homePage + secHomePage);
				}

				// The proxy address is split at the last ':' into host and port, so "host:8080"
				// gives "host" and "8080". A value with no ':' is taken as the address alone, with
				// no port.
				String stringVal = (String) beanProps.remove("PROXY_ADDRESS");
				if (stringVal != null) {
					int portIndex = stringVal.lastIndexOf(":");
					if (portIndex != -1) {
						beanProps.put("ADDRESS", stringVal.substring(0, portIndex));
						beanProps.put("PORT", stringVal.substring(portIndex + 1));
					} else {
						beanProps.put("ADDRESS", stringVal);
					}
					out.log(Level.FINEST, "Populating the proxy address...");
				}
				stringVal = (String) beanProps.get("BYPASS_LOCAL_ADDRESS");

				if (stringVal != null) {
					// The bypass codes map as follows. "$None$" gives 0. A ';' list ending in
					// "<local>" or "$None$" gives 1 or 0, and the remaining entries become the
					// exclusion list. Any other value gives 2, and the whole value becomes the
					// exclusion list.
					if (stringVal.equals("$None$")) {
						beanProps.put("BYPASS_LOCAL_ADDRESS", "0");
					} else if (stringVal.indexOf(";") != -1) {
						List strList = SYMClientUtil.getStringList(stringVal, ";");
						Object lastEntry = strList.get(strList.size() - 1);
						if (lastEntry.equals("<local>") || lastEntry.equals("$None$")) {
							strList.remove(strList.size() - 1);
							beanProps.put("BYPASS_LOCAL_ADDRESS", lastEntry.equals("<local>") ? "1" : "0");
							if (strList.size() > 0) {
								stringVal = "";
								StringBuilder stringValBuilder = new StringBuilder();
								for (int i = 0; i < strList.size(); i++) {
									stringValBuilder.append((String) strList.get(i));
									if (i != strList.size() - 1)
										stringValBuilder.append(";");
								}
								stringVal = stringValBuilder.toString();
								beanProps.put("EXCLUDEPROXY", stringVal);
							}
						} else {
							beanProps.put("BYPASS_LOCAL_ADDRESS", "2");
							beanProps.put("EXCLUDEPROXY", stringVal);
						}
					} else {
						beanProps.put("BYPASS_LOCAL_ADDRESS", "2");
						beanProps.put("EXCLUDEPROXY", stringVal);
					}
					out.log(Level.FINEST, "Populating the bypass local address...");
				}
				// These fields hold numeric strings in the registry data and are converted to
				// Integer. A non-numeric value throws NumberFormatException, which the
				// DataAccessException handler does not catch.
				stringVal = (String) beanProps.remove("PROXY_SERVER");
				if (stringVal != null) {
					beanProps.put("PROXY_SERVER", Integer.parseInt(stringVal));
				}
				// PORT here is the string split out of PROXY_ADDRESS above.
				stringVal = (String) beanProps.remove("PORT");
				if (stringVal != null) {
					beanProps.put("PORT", Integer.parseInt(stringVal));
				}
				// The codes "0", "1" or "2" set by the bypass mapping are converted here.
				stringVal = (String) beanProps.remove("BYPASS_LOCAL_ADDRESS");
				if (stringVal != null) {
					beanProps.put("BYPASS_LOCAL_ADDRESS", Integer.parseInt(stringVal));
				}

				stringVal = (String) beanProps.remove("REMOVE_WIZARD");
				if (stringVal != null) {
					beanProps.put("REMOVE_WIZARD", Integer.parseInt(stringVal));
				}
				DynaActionForm[] multiFormBean = new DynaActionForm[1];
				DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("BROWSER_SETTINGS");
				dynaForm = SYMConfigUtil.populateFormBean(beanProps, dynaForm);
				// Registry data carries no browser choice, so the form defaults to DEFAULT_BROWSER
				// 4 with only Internet Explorer selected; EDGE and FIREFOX_KEY_ARRAY are not set
				// in this branch.
				dynaForm.set("DEFAULT_BROWSER", 4);
				dynaForm.set("INTERNET_EXPLORER", true);
				dynaForm.set("GOOGLE_CHROME", false);
				dynaForm.set("FIREFOX", false);
				dynaForm.set("FAVORITE_NAME_ARRAY", favArray);
				dynaForm.set("BROWSER_COMPATIBILITY",SYMClientUtil.getBrowserConfigCompatibility());
				multiFormBean[0] = dynaForm;
				return multiFormBean;
			}
		} catch (DataAccessException ex) {
			// On a data access failure the error is logged and the method returns null instead of
			// throwing.
			out.log(Level.SEVERE, "Caught exception while getting data from IEFavoritesConfig...", ex);
		}
		return null;
	}

	/**
	 * Returns a list of error messages only when a check fails, and null when the form passes. A
	 * DEFAULT_BROWSER of 4 with no browser selected returns its single error at once. With proxy
	 * 1, a missing address and a zero port are each reported, so up to two messages come back.
	 */
	@Override
	public Vector validateBean(DynaActionForm dynaForm) {
		Vector errorCodes = new Vector();
		try {
			int def_browser = (Integer)dynaForm.get("DEFAULT_BROWSER");
			boolean apply_ie = (Boolean)dynaForm.get("INTERNET_EXPLORER");
			boolean apply_gc = (Boolean)dynaForm.get("GOOGLE_CHROME");
			boolean apply_ff = (Boolean)dynaForm.get("FIREFOX");
			boolean apply_eg = (Boolean)dynaForm.get("EDGE");

			if( def_browser == 4 && !apply_ie && !apply_gc && !apply_ff && !apply_eg ){
				errorCodes.add(I18N.getMsg("dc.conf.browse.spec_browser", new Object[0]));
				return errorCodes;
			}

			int proxy = (Integer) dynaForm.get("PROXY_SERVER");
			if (proxy == 1) {
				String address = (String) dynaForm.get("ADDRESS");
				if (address.equals("")) {
					errorCodes.add(I18N.getMsg("dc.conf.folderRC.pls_enter_proxy", new Object[0]));
				}
				int port = (Integer) dynaForm.get("PORT");
				if (port == 0) {
					errorCodes.add(I18N.getMsg("dc.conf.folderRC.pls_enter_port_val", new Object[0]));
				}
				if (address.equals("") || port == 0) {
					return errorCodes;
				}
			}
			out.log(Level.INFO, "Valid IE FormBean...");
		} catch (Exception ex) {
			out.log(Level.WARNING, "Exception in getting error codes", ex);
		}

		return null;
	}

	/**
	 * The array form of validation accepts every input.
	 */
	@Override
	public boolean validateBean(DynaActionForm[] dynaActionForm) {
		return true;
	}

	/**
	 * No property view of this form is provided; callers get null.
	 */
	@Override
	public Properties getBeanProps(DynaActionForm dynaForm) {
		return null;
	}

	/**
	 * Builds a ConfigDataItem row for the given configuration with EXECUTION_ORDER 0; one is made
	 * for each IE favorite.
	 */
	private Row getDataItemRow(Object configDataID) {
		Row dataItemRow = new Row("ConfigDataItem");
		dataItemRow.set("CONFIG_DATA_ID", configDataID);
		dataItemRow.set("EXECUTION_ORDER", 0);
		return dataItemRow;
	}

	/**
	 * Splits multi-line start page text on LF or CRLF: the first line is the primary page, and the
	 * other lines are escaped and joined with ';'. '^' is doubled before ';' is escaped, because
	 * the reverse order would turn the new "^;" into "^^;". Example: "a\nx^y\nb;c" gives ["a",
	 * "x^^y;b^;c"]. Empty input gives ["", ""], and trailing blank lines are dropped by split.
	 */
	private String[] splitHomePage(String homepage) {
		String[] splitPages = new String[2];
		String[] homepages = homepage.split("\r?\n");
		splitPages[0] = homepages[0];
		StringBuilder sec_homepage_builder = new StringBuilder();
		for ( int i = 1; i < homepages.length; i++) {
			String page = homepages[i];
			page = page.replace("^", "^^");
			page = page.replace(";", "^;");
			if ( sec_homepage_builder.length() != 0) {
				sec_homepage_builder.append(";");
			}
			sec_homepage_builder.append(page);
		}
		splitPages[1] = sec_homepage_builder.toString();
		return splitPages;
	}

	/**
	 * Reverses splitHomePage: secondary entries are split at each ';' not preceded by '^' and
	 * appended one per line to the primary page, then escapes are undone. Trace for "a" and
	 * "b^;c;d": the ';' at 2 follows '^' and is skipped; the one at 4 yields "b^;c"; the last
	 * character yields "d". The result "a\nb^;c\nd" unescapes to "a\nb;c\nd". The unescaping also
	 * applies to the primary page text.
	 */
	private String mergeHomePage( String startpage, String sec_startpage ) {

		if (sec_startpage.equals("")) {
			return startpage;
		}

		// Split the secondary start pages on the unescaped delimiter ;
		String input = sec_startpage;
		String delimiter = ";";
		String escape = "^";
		int lastIndex = 0;
		StringBuilder outputBuilder = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			// A segment ends at an unescaped ';' that is not the first character, or at the last
			// character of the input.
			if ( (input.charAt(i) == delimiter.charAt(0) && i != 0 && input.charAt(i - 1) != escape.charAt(0)) || i == input.length()-1) {
				if ( !(outputBuilder.length() == 0) ) {
					outputBuilder.append("\n");
				}
				// At the last character the index is bumped past it, so the substring includes
				// that character; this also ends the loop.
				if ( i == input.length()-1 ) {
					i = i + 1;
				}
				outputBuilder.append(input.substring(lastIndex, i));
				// The next segment starts after the delimiter.
				lastIndex = i + 1;
			}
		}
		startpage = startpage + "\n" + outputBuilder.toString();
		startpage = startpage.replace("^;",";");
		startpage = startpage.replace("^^","^");

		return startpage;
	}
	/**
	 * True when any selected browser has its flag set in props. Flags are read and unboxed in IE,
	 * GC, FF, EG order until one matches, so a missing flag read before a match throws
	 * NullPointerException.
	 */
	private boolean checkCompatibility(Properties props, boolean ie, boolean gc, boolean ff, boolean eg){
		if( ((Boolean)props.get("IE") && ie) || 
			((Boolean)props.get("GC") && gc) || 
			((Boolean)props.get("FF") && ff) || 
			((Boolean)props.get("EG") && eg) ){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the distinct, non-empty Firefox parameter keys stored across all configurations,
	 * sorted ascending. Only the first 200 rows of the query are read, so keys beyond that are not
	 * offered. Duplicates are skipped by comparing each key with the previous one,
	 * case-insensitively, which relies on the sort: keys "", "a", "a", "b" give ["a", "b"].
	 */
	public String[] getFirefoxParamsList() throws SyMException {

		String[] ffArray = new String[1];
		List ffList = new ArrayList();

		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("BrowserConfigParams"));
			query.addSelectColumn(new Column("BrowserConfigParams", "*"));
			query.addSortColumn(new SortColumn(new Column("BrowserConfigParams", "FF_KEY"), true));

			query.setRange(new Range(0, 200));
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			Iterator iter = dataObject.getRows("BrowserConfigParams");
			String oldFFName = "";
			while (iter.hasNext()) {
				Row ffRow = (Row)iter.next();
				String ffName = (String)ffRow.get("FF_KEY");
				if (!ffName.equalsIgnoreCase("") && !oldFFName.equalsIgnoreCase(ffName)) {
					ffList.add(ffName);
					oldFFName = ffName;
				}
			}

			Object[] objectArray = ffList.toArray();
			// The collected Object array is copied into a String array to match the return type.
			ffArray = Arrays.copyOf(objectArray, objectArray.length, String[].class);

			return ffArray;

		} catch (DataAccessException ex) {
			// Failures are logged and rethrown as SyMException code 1001.
			out.log(Level.WARNING, "Caught DataAccessException while initializing Form for Firewall.", ex);
			throw new SyMException(1001, ex);
		}
	}


}
