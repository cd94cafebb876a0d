/*
 * Maps the patch selection of a patch-deployment form onto InstallPatchConfig rows and back again.
 * getDataObject parses the form's comma-separated "patchStr" into sorted Long IDs and pairs each
 * ConfigData row, by position, with one ID, adding an MSOfficeInstallType row when the patch is an
 * Office patch. getModifiedDO removes the existing InstallPatchConfig rows and rebuilds them
 * through getDataObject. populateDynaForm works the other way, building one form per
 * InstallPatchConfig row and filling in display fields looked up per patch for the customer taken
 * from CollnToCustomerRel.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;

public class PatchInstallFormBean extends DefaultFormBean {

	private static Logger out = Logger.getLogger(PatchInstallFormBean.class.getName());
	@Override
	public DynaActionForm initializeBean() throws SyMException {
		DynaActionForm dynaForm = this;
		out.log(Level.FINEST, "Patch Installer initialized...");
		return dynaForm;
	}

	@Override
	public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
		try {
			String tableName = "InstallPatchConfig";
			String patchID = (String) multipleConfigForm.get("patchStr");
			ArrayList patchList = new ArrayList();
			// A null or empty selection returns the DataObject unchanged, so no install rows are
			// added and the empty list is logged.
			if(patchID == null || patchID.equals("")) {
				out.log(Level.INFO, "The patches configured for deploy are : "+patchList);
				return dataObject;
			}
			int count = 0;
			// StringTokenizer treats both comma and space as separators, so "10,20" and "10, 20"
			// both give [10, 20]. A non-numeric token throws NumberFormatException, which the
			// catch below turns into SyMException 1001.
			patchList = convertAsLongList(patchID, ", ");
			// Sorting fixes which ID each ConfigData row receives: "30, 10" becomes [10, 30], so
			// the first row gets 10 and the second gets 30.
			Collections.sort(patchList);
			out.log(Level.INFO, "The patches configured for deploy are : "+patchList);
			Iterator iterator = dataObject.getRows("ConfigData");

			PatchUtil.getInstance();
			

			while (iterator.hasNext()) 
			{ Long patch_ID = (Long)patchList.get(count);
			Row configdatarow = (Row) iterator.next();
			Row patchinstallconfig = new Row(tableName);
			patchinstallconfig.set("CONFIG_DATA_ID",configdatarow.get("CONFIG_DATA_ID"));
			patchinstallconfig.set("PATCH_ID",(Long) patchList.get(count));
			if(EPMPatchUtil.getInstance().isOfficePatchSelected(patch_ID))
			{	Row msofficeinstalltype = new Row("MSOfficeInstallType");
			// The Office row is linked to the install row through INSTALL_PATCH_ID, with the
			// install type set to "1".
			msofficeinstalltype.set("INSTALL_PATCH_ID", patchinstallconfig.get("INSTALL_PATCH_ID"));	  
			msofficeinstalltype.set("INSTALL_TYPE","1");
			dataObject.addRow(msofficeinstalltype);
			}		  	  
			dataObject.addRow(patchinstallconfig);
			count++;


			}

		} catch (Exception ex) {
			out.log(Level.WARNING, "Caught exception while constructing DO for Patch Installer.", ex);
			throw new SyMException(1001, ex);
		}
		out.log(Level.INFO, "Config DO constructed for Patch Installer...");
		return dataObject;
	}

	@Override
	public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
		try {
			String tableName = "InstallPatchConfig";
			// Removes the current InstallPatchConfig rows before getDataObject adds them again
			// from the form.
			dataObject.deleteRows(tableName, (Row) null);
			getDataObject(multipleConfigForm, dynaActionForm, dataObject);
		} catch (Exception exp) {
			out.log(Level.WARNING, "Caught DataAccessException while modifying DO for Windows Installer.", exp);   
			throw new SyMException(1001, exp);
		}
		out.log(Level.INFO, "No modification in Windows Installer...");
		return dataObject;
	}

	@Override
	public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
		DynaActionForm[] multiFormBean = null;
		DynaClass dynaClass = getDynaClass();
		String formName = dynaClass.getName();
		String tableName = "InstallPatchConfig";
		Long customerId = null;
		try {
			if (dataObject.containsTable("CollnToCustomerRel")) {
				Criteria crit = null;
				// The customer ID stays null when the relation table is absent, and that null is
				// passed to every per-customer lookup below.
				customerId = (Long) dataObject.getValue("CollnToCustomerRel", "CUSTOMER_ID",crit);
			}
			Iterator iterator = dataObject.getRows(tableName);
			int size = dataObject.size(tableName);
			// The array is sized from the row count. From here on, size is reused as the write
			// index into the array.
			if (multiFormBean == null && size != -1) { 
				multiFormBean = new DynaActionForm[size];
			}
			size = 0;
			Long loginId=DCCoreUserHandler.getLoginId("PatchMgmt");
			while (iterator.hasNext()) {
				DynaActionForm dynaForm = multiFormBean[size];
				if(dynaForm == null) {
					dynaForm = SYMConfigUtil.getDynaActionForm(formName);
				}
				Row row = (Row)iterator.next();
				List columnList = row.getColumns();
				List pkColumnList = row.getPKColumns();
				for(int j = 0; j < columnList.size(); j++) {
					String columnName = (String) columnList.get(j);
					// Every remaining column value is treated as a patch ID for the lookups below,
					// so each qualifying column triggers a full set of patch queries.
					if(!columnName.equals("CONFIG_DATA_ID") && !(pkColumnList.contains(columnName))) {
						dynaForm.set(columnName,row.get(columnName));

						DataObject PatchDO = EPMDataProvider.getInstance().getPatchDetails((Long)row.get(columnName));
						Row r = PatchDO.getRow("Patch");
						dynaForm.set("PATCH_NAME", r.get("PATCHNAME"));
						// A NOREBOOT value of 0 shows "required" and 3 shows "auto reboot". Any
						// other value shows "not required".
						if(((Integer)r.get("NOREBOOT"))==0){
							dynaForm.set("REBOOT", I18N.getMsg("dc.patch.patchinfo.Required"));
						}
						else if(((Integer)r.get("NOREBOOT"))==3){
							dynaForm.set("REBOOT", I18N.getMsg("dc.patch.patchinfo.autoReboot"));
						}
						else{

							dynaForm.set("REBOOT", I18N.getMsg("dc.patch.patchinfo.NotRequired"));
						}
						dynaForm.set("PATCH_APPROVE", PatchUtil.getInstance().getPatchApproveStatus((Long)row.get(columnName), customerId) );
						dynaForm.set("UPDATE_NAME",EPMPatchUtil.getInstance().getUpdateName((Long)r.get("PATCHID")));
						dynaForm.set("UPDATE_DESCRIPTION",EPMPatchUtil.getInstance().getPatchDescription((Long)r.get("PATCHID")));
						dynaForm.set("AFFECTED_SYSTEM",PatchUtil.getInstance().getCustomerMissingSystemCount((Long)row.get(columnName), customerId, loginId));
						Long[] patches=new Long[]{(Long)row.get(columnName)};
						// For a declined patch, the installed count comes from the
						// declined-install query instead of the regular installed-system count.
						if(PatchUtil.getInstance().isDeclinedPatches(patches, customerId)){
							dynaForm.set("INSTALLED_SYSTEM",PatchUtil.getInstance().getCustDeclinedInstSysCount((Long)row.get(columnName), customerId, loginId));
						}else {
							dynaForm.set("INSTALLED_SYSTEM",PatchUtil.getInstance().getCustomerInstalledSystemCount((Long)row.get(columnName), customerId, loginId));
						}

					}
				}
				multiFormBean[size] = dynaForm;
				size++;
			}
			out.log(Level.FINEST, "Properties constructed from the table, {0}", new Object[]{tableName});
		} catch (DataAccessException exp) {
			out.log(Level.WARNING, "Caught DataAccessException while populating DO for Patch Configuration.", exp);   
			throw new SyMException(1001, exp);
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		return multiFormBean;
	}

	@Override
	public Properties getBeanProps(DynaActionForm dynaForm) {
		return null;
	}

	@Override
	public Vector validateBean(DynaActionForm dynaForm) {
		return null;
	}

	/**
	 * Validation of the form array always passes.
	 */
	@Override
	public boolean validateBean(DynaActionForm[] dynaActionForm) {
		return true;
	}
	/**
	 * Splits the string on any character in delim and parses each token with Long.valueOf. The
	 * resulting list keeps input order.
	 */
	private ArrayList convertAsLongList(String str, String delim) {
		StringTokenizer stt = new StringTokenizer(str, delim);
		ArrayList list = new ArrayList();
		while (stt.hasMoreTokens()) {
			String temp = stt.nextToken();
			list.add(Long.valueOf(temp));
		}
		return list;   
	}

}
