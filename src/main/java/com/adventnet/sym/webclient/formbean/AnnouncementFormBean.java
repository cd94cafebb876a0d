/*
 * Converts announcement forms into ConfigDataItem and AnnouncementToolConfig rows, and reads
 * stored AnnouncementToolConfig rows back into a form. Times typed as "dd-MM-yyyy, HH:mm" are
 * parsed in the JVM's default time zone and stored as whole seconds. populateDynaForm multiplies
 * them by 1000 again before formatting them. Each form in the array adds one pair of rows, all
 * linked to the first ConfigData row. The remaining overrides return their input unchanged or
 * accept everything.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

/**
 * AnnouncementFormBean extends DefaultFormBean. This formBean handles all actually requests for Announcement.
 * Announcement Euc app uses AnnouncementFormBean to handle the request.
 * 
 *
 */
public class AnnouncementFormBean extends DefaultFormBean {

	private static Logger out = Logger.getLogger(AnnouncementFormBean.class.getName());

	@Override
	public DynaActionForm initializeBean() {
		return this;
	}

	/**
	 * create Data Object to Save the data into Annoucement Related DB tables
	 * @param multipleConfigForm
	 * @param dynaActionForm
	 * @param dataObject
	 * @return
	 * @throws SyMException
	 */

	@Override
	public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException 
	{
		// The user is resolved again for each form, so forms in one array can carry different
		// creators.
		Long userID = null;
		try {
			for(int i=0 ; i< dynaActionForm.length; i++){
				DynaActionForm announcementform = dynaActionForm[i];
				// The creator SDP-SYSTEM-USER is looked up by login name through
				// DCCoreUserHandler. Any other value falls back to the user who is logged in.
				if(announcementform.get("CREATED_BY").equals("SDP-SYSTEM-USER")){
					String loginName = (String)announcementform.get("CREATED_BY");
					userID = DCCoreUserHandler.getUserID(loginName);
				}else{
					
					userID = SyMUtil.getInstance().getLoggedInUserID();
				}
				Row configData = dataObject.getFirstRow("ConfigData");
				/* ConfigDataItem Table  */
				Row cdiRow = new Row("ConfigDataItem");	
				cdiRow.set("CONFIG_DATA_ID", configData.get("CONFIG_DATA_ID"));
				cdiRow.set("EXECUTION_ORDER", 0);

				Integer repeatFrequency = (Integer)announcementform.get("REPEAT_FREQUENCY");
				String end_time = (String)announcementform.get("END_TIME");
				// A START_TIME that does not match the pattern throws ParseException, which the
				// catch below wraps.
				long startTime =  new SimpleDateFormat("dd-MM-yyyy, HH:mm").parse((String) announcementform.get("START_TIME")).getTime();

				/* AnnouncementToolConfig */
				Row atcRow = new Row("AnnouncementToolConfig");
				atcRow.set("ANNOUNCEMENT_HEADING", announcementform.get("TITLE"));
				atcRow.set("USER_ID", userID);
				atcRow.set("DESCRIPTION", announcementform.get("MESSAGE"));
				atcRow.set("CONFIG_DATA_ITEM_ID", cdiRow.get("CONFIG_DATA_ITEM_ID"));
				// Milliseconds become seconds through integer division. For example,
				// 1,700,000,060,500 ms is stored as 1,700,000,060, dropping the last 500 ms.
				atcRow.set("START_TIME", startTime/1000L );
				atcRow.set("REPEAT_FREQUENCY", repeatFrequency); 
				atcRow.set("ANNOUNCEMENT_ACTION", 1);

				// END_TIME is written only when the form has a non-empty value; populateDynaForm
				// treats a stored -1 as no end time.
				if(end_time != null && !end_time.equals("")) {
					long endTime = new SimpleDateFormat("dd-MM-yyyy, HH:mm").parse(end_time).getTime();
					atcRow.set("END_TIME",endTime/1000L );
				}
				// REPEAT_DURATION is stored only when REPEAT_FREQUENCY is 2. Unboxing a null
				// frequency here would throw NullPointerException.
				if(repeatFrequency==2) {
					Integer repeatDuration = (Integer)announcementform.get("REPEAT_DURATION");
					atcRow.set("REPEAT_DURATION", repeatDuration);
				}

				//Adding cdi & atcRow
				dataObject.addRow(cdiRow);
				dataObject.addRow(atcRow);
			}
		} catch (Exception ex) {
			out.log(Level.WARNING, "Caught exception while getDataObject method...", ex);
			// Every exception, including parse errors, is reported as SyMException code 1001.
			throw new SyMException(1001, ex); 
		}
		return dataObject;
	}

	public DataObject getModifiedDO(DynaActionForm multipleConfigForm, 
			DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException
			{
		// Modify mode returns the DataObject untouched, so edits made to an announcement add no
		// rows here.
		return dataObject;
			}

	public DynaActionForm[] populateDynaForm( DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException  
	{
		// The passed-in multipleConfigForm itself is filled and returned as the only element. A
		// null dataObject returns it unchanged.
		DynaActionForm multiFormBean[] = new DynaActionForm[1];
		try {
			if(dataObject!=null){
				Iterator rows = dataObject.getRows("AnnouncementToolConfig");
				// Every row writes the same form fields, so with several rows the last one read
				// wins.
				while(rows.hasNext()){
					Row row = (Row) rows.next();
					long startTime = (long)row.get("START_TIME");
					multipleConfigForm.set("TITLE", (String)row.get("ANNOUNCEMENT_HEADING"));
					multipleConfigForm.set("MESSAGE", (String)row.get("DESCRIPTION"));
					// Stored seconds are multiplied by 1000 to get milliseconds before formatting
					// with the same pattern used when parsing.
					multipleConfigForm.set("START_TIME", DateTime.longdateToString(startTime*1000, "dd-MM-yyyy, HH:mm"));
					multipleConfigForm.set("REPEAT_FREQUENCY", (Integer)row.get("REPEAT_FREQUENCY"));
					// A stored duration of 0 is shown as 10. A null REPEAT_DURATION would throw on
					// intValue.
					multipleConfigForm.set("REPEAT_DURATION", ((Integer)row.get("REPEAT_DURATION")).intValue() == 0 ? Integer.valueOf(10) : row.get("REPEAT_DURATION"));
					Long endTime=(Long)row.get("END_TIME");
					// An END_TIME of -1 leaves the form's END_TIME as it was. A null value would
					// throw when unboxed for this comparison.
					if(endTime!=-1){
						multipleConfigForm.set("END_TIME", DateTime.longdateToString(endTime*1000, "dd-MM-yyyy, HH:mm"));				
					}
				}
			}
			multiFormBean[0]=multipleConfigForm;

		} catch (DataAccessException ex) {
			out.log(Level.WARNING, "Caught exception while Populate form.", ex); 
			throw new SyMException(1001, ex);
		}
		return multiFormBean;
	}

	/**
	 * No validation is done: null means no errors, and the array overload below always returns
	 * true.
	 */
	public Vector validateBean(DynaActionForm dynaForm) {
		return null;
	}

	public boolean validateBean(DynaActionForm[] dynaActionForm) {
		return true;
	}

	public Properties getBeanProps(DynaActionForm dynaForm) {
		return null;
	}

}
