/*
 * Queues the inventory asset-alert mail and keeps the alert-type choices and recipient addresses
 * it depends on in persistence tables. sendInvSummaryMail reads recipients through the customer-
 * and technician-scoped getEMailAddress, builds the body from the HTML report that
 * InvAlertsMailGenerator writes, attaches that generator's PDF path and hands the mail to the mail
 * queue. setEMailAlertsAndAddress stores the settings in two steps: alert-type rows per
 * technician, then addresses for module "Inventory". Addresses live in EMailAddr and are turned
 * off through the SEND_MAIL flag rather than deleted. EMailAddrToCustTechRel links each address to
 * a customer and login. Each public method catches and logs its own exceptions instead of passing
 * them to the caller.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailContentGeneratorUtil;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Has only static fields, so every instance behaves the same and all state lives in the
 * persistence layer.
 */
public class InvMailManager {

	/**
	 * Also handed to MailContentGeneratorUtil and AlertMailGeneratorUtil, so their messages go to
	 * the same inventory log.
	 */
	private static Logger logger = Logger.getLogger("InventoryLog");

	/**
	 * Class label passed with each SyMLogger call, paired with a per-method sourceMethod string.
	 */
	private static String sourceClass = "InvMailManager";

	public static final int ADDED = 1;

	public static final int REMOVED = 3;

	/**
	 * Gathers recipients, body and attachment in that order and queues the mail. It returns early,
	 * with only a warning, when there is no recipient or no body, so nothing is queued in those
	 * cases.
	 */
	public void sendInvSummaryMail(Long auditID, Long customerID,
			Long technicianID) {
		String sourceMethod = "sendInvSummaryMail";
		try {
			// Sender display name and address come from the mail settings, not from this class.
			Hashtable<String, String> mailSenderDetails = ApiFactoryProvider
					.getMailSettingAPI().getMailSenderDetails();
			String fromName = mailSenderDetails.get("mail.fromName");
			String fromAddress = mailSenderDetails.get("mail.fromAddress");
			String subject = "Inventory - Asset Alerts";
			// Looks up enabled addresses of module "inventory-schedule" linked to this customer
			// and technician. The result is comma-joined with a trailing comma, such as
			// "a@x,b@y,", or null when nothing matches.
			String strToAddress = getEMailAddress("inventory-schedule",
					customerID, technicianID);
			if (strToAddress == null) {
				SyMLogger.warning(logger, sourceClass, sourceMethod,
						"E-Mail address is null.  Cant Proceed!!!");
				return;
			}

			// Runs the report generator; a null result means generation failed or produced nothing
			// to send.
			String strMessage = getAlertMessage(auditID, customerID,
					technicianID);

			// The literal text "null" is rejected as well as null and the empty string.
			if ((strMessage == null) || ("".equals(strMessage))
					|| ("null".equals(strMessage))) {
				SyMLogger.warning(logger, sourceClass, sourceMethod,
						"Mail Body Contents is NULL.  Cant Proceed!!!");
				return;
			}

			// Read after getAlertMessage has already run the generator for this audit.
			String[] filesToAttach = getFilesToAttach();
			
			MailDetails mailDetails = new MailDetails(fromAddress, strToAddress);
			mailDetails.bodyContent = strMessage;
			mailDetails.senderDisplayName = fromName;
			mailDetails.subject = subject;
			mailDetails.attachment = filesToAttach;
			// The mail is only queued here; any exception from the queue call is logged by the
			// catch below.
			ApiFactoryProvider.getMailSettingAPI().addToMailQueue(mailDetails, 0);

			SyMLogger.info(logger, sourceClass, sourceMethod,
					"Successfully added inventory alert mail to mail queue..");
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while sending alert mail", ex);
		}
	}

	/**
	 * Returns the contents of the generated HTML file as the mail body. It returns null when
	 * generateMailContents reports failure, and sendInvSummaryMail treats that as a reason not to
	 * send.
	 */
	private String getAlertMessage(Long auditID, Long customerID,
			Long technicianID) {
		String sourceMethod = "getAlertMessage";
		String mailContents = null;
		if (InvAlertsMailGenerator.getInstance().generateMailContents(auditID,
				customerID, technicianID)) {
			String htmlFile = InvAlertsMailGenerator.getInstance()
					.getHTMLFilePath();
			SyMLogger.info(logger, sourceClass, sourceMethod,
					"Mail Contents generated at : " + htmlFile);
			MailContentGeneratorUtil contentGenerator = new MailContentGeneratorUtil(
					logger);
			// The body is read from the file on disk, so it reflects whatever the generator just
			// wrote to getHTMLFilePath().
			mailContents = contentGenerator.getMailContentFromHTML(htmlFile);
		} else {
			SyMLogger.warning(logger, sourceClass, sourceMethod,
					"Mail Contents are not generated.");
		}
		return mailContents;
	}

	/**
	 * Method to get the resource name for a resource. Returns the resource name
	 * if the corresponding resourceID is present.
	 * 
	 * @param Long
	 *            resID
	 * @return String resName
	 * @throws Exception
	 */
	public String getResourceName(Long resid) throws Exception {
		// Looks up a single Resource row by ID, restricted to RESOURCE_TYPE 1, and returns its
		// NAME.
		String sourceMethod = "getResourceName";
		try {
			Column col1 = Column.getColumn("Resource", "RESOURCE_ID");
			Column col2 = Column.getColumn("Resource", "RESOURCE_TYPE");
			Criteria cri1 = new Criteria(col1, resid, QueryConstants.EQUAL);
			Criteria cri2 = new Criteria(col2, new Integer("1"),
					QueryConstants.EQUAL);
			cri1 = cri1.and(cri2);
			SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
			query.setCriteria(cri1);
			query.addSelectColumn(Column.getColumn(null, "*"));
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria "
					+ query);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			// Both "No computer present" exceptions are caught by this method's own catch, so the
			// caller gets null, not an exception, for an unknown ID.
			if (dobj.isEmpty()) {
				throw new Exception("No computer present with resource id : "
						+ resid);
			}
			Row row = dobj.getRow("Resource");
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Resource row "
					+ row);
			if (row == null) {
				throw new Exception("No computer present with resource id : "
						+ resid);
			}

			// NAME is cast to String; the method returns null on any failure, so callers must
			// handle null.
			return (String) row.get("NAME");
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
		}
		return null;
	}

	/**
	 * The two steps run in separate try blocks so a failure while saving alert types still lets
	 * the addresses be saved, and the other way round.
	 */
	public void setEMailAlertsAndAddress(Long customerId, Long technicianID,
			Hashtable hashAlerts, String strAddr) {
		String sourceMethod = "setEMailAlertsAndAddress";
		SyMLogger.debug(logger, sourceClass, sourceMethod,
				"E-Mail alerts hashtable : " + hashAlerts);
		SyMLogger.debug(logger, sourceClass, sourceMethod,
				"E-Mail addresses : " + strAddr);

		try {
			setCustomerEMailAlerts(customerId, technicianID, hashAlerts);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured while setting E-Mail alerts", ex);
		}
		try {
			// Addresses are always stored under module "Inventory" for this customer and
			// technician.
			setEMailAddress(strAddr, "Inventory", customerId, technicianID);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"sException occured while setting E-Mail Addresses", ex);
		}
	}

	/**
	 * To set E-Mail Alerts
	 * 
	 * @param Long
	 *            customerId
	 * @param Long
	 *            technicianID
	 * @param Hashtable
	 *            hashAlerts alert type mapped to whether its mail alert is enabled
	 * @return void
	 * @throws Exception
	 */
	public void setCustomerEMailAlerts(Long customerId, Long technicianID,
			Hashtable hashAlerts) throws Exception {
		// Replaces the alert-type settings of one technician, or of every all-computers login when
		// the caller is such a user, with the contents of hashAlerts.
		String sourceMethod = "setEMailAlerts";
		try {
			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"Received hash alerts : " + hashAlerts);
			Boolean bObj = null;
			boolean isUpdated = false;
			ArrayList technicianList = new ArrayList();

			// Loads the alert types of module ID 5. An empty result aborts the method before any
			// existing settings are deleted.
			Criteria criteria = new Criteria(Column.getColumn("DCAlertType",
					"MODULE_ID"), Integer.valueOf(5), QueryConstants.EQUAL);
			DataObject dobj = SyMUtil.getPersistence().get("DCAlertType",
					criteria);
			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"AlertType DataObject : " + dobj);
			if (dobj.isEmpty()) {
				SyMLogger.warning(logger, sourceClass, sourceMethod,
						"alert-type.xml file didnt load during startup");
				return;
			}

			// A user managing all computers changes settings for every login holding role
			// "All_Managed_Computer" in this customer. Any other user changes only their own.
			boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(
					technicianID);
			if(isAdmin) {
				technicianList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer", customerId);
			} else {
				technicianList.add(technicianID);
			}
			// Deletes every existing alert relation of these logins in this customer first. Alert
			// types missing from hashAlerts therefore end up with no row at all.
			Criteria alertRelCriteria = new Criteria(Column.getColumn("CustomerTechAlertTypeRel", "TECH_ID"), technicianList.toArray(),QueryConstants.IN);
			alertRelCriteria = alertRelCriteria.and(new Criteria(Column.getColumn("CustomerTechAlertTypeRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
			SyMUtil.getPersistence().delete(alertRelCriteria);

			ArrayList alertsEnabledList = new ArrayList();
			ArrayList alertsDisabledList = new ArrayList();
			// Keys are cast to Long and values to Boolean. A null key is skipped. A null value
			// fails when it is unboxed at the branch below, and the outer catch then ends the
			// method after the delete above has already run.
			Iterator iter = (Iterator) hashAlerts.keys();
			DataObject alertsDO = SyMUtil.getPersistence().constructDataObject();
			while (iter.hasNext()) {
				Long alertType = (Long) iter.next();
				if(alertType != null){
					bObj = (Boolean) hashAlerts.get(alertType);
					// The helper receives alertsDO and returns it with rows added for every
					// technician in the list. The rows are then written in one add after the loop.
					alertsDO = AlertsUtil.getInstance().addorUpdateCustomerTechnicianAlertTypeRel(customerId, technicianList, alertType, bObj, alertsDO);
					if (bObj)
						alertsEnabledList.add(alertType);
					else
						alertsDisabledList.add(alertType);
					}
			}
			SyMUtil.getPersistence().add(alertsDO);

			// Both event log entries are written even when a list is empty, for example "Email
			// alerts enabled for [2, 4]" and "Email alerts disabled for []".
			String remarksArgs = "Email alerts enabled for "
					+ alertsEnabledList;

			InvUtil.addEventLog(EventConstant.EMAIL_ALERTS_ENABLED, customerId, remarksArgs, remarksArgs);

			remarksArgs = "Email alerts disabled for " + alertsDisabledList;

			InvUtil.addEventLog(EventConstant.EMAIL_ALERTS_DISABLED, customerId, remarksArgs, remarksArgs);

			// Runs after the new settings are saved so the check sees them; a failure here is only
			// logged as a warning.
			try {
				isAllMailAlertsDisabled();
			} catch (Exception ex) {
				SyMLogger
						.warning(
								logger,
								sourceClass,
								sourceMethod,
								"Exception occured while verifying whether all EMailAlerts are disabled or not!!");
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred!!", ex);
		}
	}

	/**
	 * Method to check if all Mail Alerts are disabled
	 * 
	 * @throws Exception
	 *             to be handled by the callee
	 */
	public void isAllMailAlertsDisabled() throws Exception {
		// Returns nothing; it acts only through its side effect. If no CustomerAlertTypeRel row
		// has EMAIL_ALERT true, it calls stopSendingMails, and one enabled row anywhere leaves the
		// addresses untouched.
		String sourceMethod = "isAllMailAlertsDisabled";

		try {
			Column col1 = Column
					.getColumn("CustomerAlertTypeRel", "EMAIL_ALERT");
			Criteria crit1 = new Criteria(col1, new Boolean(true),
					QueryConstants.EQUAL);

			SelectQuery query = new SelectQueryImpl(Table
					.getTable("CustomerAlertTypeRel"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(crit1);

			DataObject dobj = SyMUtil.getPersistence().get(query);

			if (dobj.isEmpty()) {
				stopSendingMails();
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured : \n", ex);
		}

	}

	/**
	 * Method to stop sending Mails.
	 * 
	 * @throws Exception
	 *             to be handled by the callee
	 */
	public void stopSendingMails() throws Exception {
		// Sets SEND_MAIL false on every "Inventory" address row. The rows are kept, so
		// setEMailAddress can turn them back on later by matching the same address.
		String sourceMethod = "stopSendingMails";
		try {
			Column col = Column.getColumn("EMailAddr", "MODULE");
			Criteria crit = new Criteria(col, "Inventory",
					QueryConstants.EQUAL, false);

			SelectQuery query = new SelectQueryImpl(Table.getTable("EMailAddr"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(crit);

			DataObject mailDObj = SyMUtil.getPersistence().get(query);
			Iterator iter = mailDObj.getRows("EMailAddr");
			Row row = null;
			while (iter.hasNext()) {
				row = (Row) iter.next();
				row.set("SEND_MAIL", new Boolean(false));
			}
			// The changed rows are written in one update; with no matching rows the DataObject is
			// unchanged.
			SyMUtil.getPersistence().update(mailDObj);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured : \n", ex);
		}
	}

	/**
	 * Set the E-Mail addresses to which the E-Mail alerts have to be sent.
	 * 
	 * @param String
	 *            strEMailAddress
	 * @param String
	 *            module
	 * @param Long
	 *            customerID
	 * @throws Exception
	 */
	public void setEMailAddress(String strEMailAddress, String module,
			Long customerID) throws Exception {
		// Makes the stored addresses of a module match the given list: listed addresses are
		// enabled or added, and the module's other addresses are disabled. A null list throws, but
		// the exception is caught and logged below, so the caller sees no error.
		String sourceMethod = "setEMailAddress";
		ArrayList emailAddrIDs = new ArrayList();
		try {
			if (strEMailAddress == null) {
				SyMLogger.warning(logger, sourceClass, sourceMethod,
						"Sent E-Mail IDs : " + strEMailAddress);
				throw new Exception("No E-Mail ids sent for storage");
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"Calling getEMailAddressArray(...) using string : "
							+ strEMailAddress);
			AlertMailGeneratorUtil mg = new AlertMailGeneratorUtil(logger);
			String[] arrAddress = mg.getEMailAddressArray(strEMailAddress);

			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"Array of E-Mail Ids : " + arrAddress);

			// Reads every EMailAddr row of every module; the module filter is applied later, in
			// memory.
			SelectQuery query = new SelectQueryImpl(Table.getTable("EMailAddr"));
			query.addSelectColumn(Column.getColumn(null, "*"));

			DataObject dobj = SyMUtil.getPersistence().get(query);

			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"EMailAddr DataObject : " + dobj);

			// With an empty table every address is inserted as enabled. In this branch no links to
			// admins are created.
			if (dobj.isEmpty()) {
				for (int i = 0; i < arrAddress.length; i++) {
					Row row = new Row("EMailAddr");

					row.set("EMAIL_ADDR", arrAddress[i]);
					row.set("MODULE", module);
					row.set("SEND_MAIL", new Boolean(true));

					dobj.addRow(row);
					emailAddrIDs.add(row.get("EMAIL_ADDR_ID"));
				}
				SyMUtil.getPersistence().add(dobj);
			} else {
				boolean isUpdated = false;
				boolean isAdded = false;
				// New rows go into a separate DataObject, because dobj holds rows that already
				// exist and is written with update.
				DataObject newDObj = SyMUtil.getPersistence().constructDataObject();
				for (int i = 0; i < arrAddress.length; i++) {
					Column col1 = Column.getColumn("EMailAddr", "EMAIL_ADDR");
					Criteria crit1 = new Criteria(col1, arrAddress[i],
							QueryConstants.EQUAL, false);

					Column col2 = Column.getColumn("EMailAddr", "MODULE");
					Criteria crit2 = new Criteria(col2, module,
							QueryConstants.EQUAL, false);

					crit1 = crit1.and(crit2);

					// The match is made against the rows already loaded, using both address and
					// module.
					Row row = dobj.getRow("EMailAddr", crit1);

					if (row == null) {
						row = new Row("EMailAddr");

						row.set("EMAIL_ADDR", arrAddress[i]);
						row.set("MODULE", module);
						row.set("SEND_MAIL", new Boolean(true));

						newDObj.addRow(row);
						emailAddrIDs.add(row.get("EMAIL_ADDR_ID"));
						if (!isAdded) {
							isAdded = true;
						}
					} else {
						row.set("SEND_MAIL", new Boolean(true));
						dobj.updateRow(row);
						emailAddrIDs.add(row.get("EMAIL_ADDR_ID"));
						if (!isUpdated) {
							isUpdated = true;
						}
					}
				}

				SyMLogger.debug(logger, sourceClass, sourceMethod,
						"EMailAddr DataObject before adding in DB : " + dobj);

				// The insert runs only if at least one address was new.
				if (isAdded) {
					SyMUtil.getPersistence().add(newDObj);
				}

				// Disable sending mail to every address not in the given list
				Criteria crit2 = new Criteria(Column.getColumn("EMailAddr",
						"MODULE"), module, QueryConstants.EQUAL, false);

				// Only rows of this module are checked, so other modules' addresses keep their
				// flags.
				Iterator iter = dobj.getRows("EMailAddr", crit2);
				String strMailID = null;
				while (iter.hasNext()) {
					boolean isPresent = false;
					Row row = (Row) iter.next();
					strMailID = (String) row.get("EMAIL_ADDR");
					for (int i = 0; i < arrAddress.length; i++) {
						// Example: the list is "a@x" and the stored rows are "a@x" and "b@x". Row
						// "b@x" is not found in the list and gets SEND_MAIL false.
						if (strMailID.compareToIgnoreCase(arrAddress[i]) == 0) {
							isPresent = true;
							break;
						}
					}
					if (!isPresent) {
						row.set("SEND_MAIL", new Boolean(false));
						dobj.updateRow(row);
						if (!isUpdated) {
							isUpdated = true;
						}
					}
				}
				if (isUpdated) {
					SyMUtil.getPersistence().update(dobj);
				}
				// The collected IDs cover both re-enabled and newly added addresses, and all of
				// them are linked to every admin.
				if(!emailAddrIDs.isEmpty()) {
					copyEmailToAllAdmins(emailAddrIDs, customerID, module);
				}
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured!!", ex);
		}
	}

	/**
	 * Replaces the admin links of a module for one customer. It removes every existing link
	 * between an "All_Managed_Computer" login and any address of the module, not only the
	 * addresses passed in. It then inserts one link per address per admin.
	 */
	private void copyEmailToAllAdmins(ArrayList<Long> emailAddrIDs, Long customerID, String module) {
		String sourceMethod = "copyEmailToAllAdmins";
		try {
			ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer", customerID);
			SelectQuery query = new SelectQueryImpl(Table
					.getTable("EMailAddrToCustTechRel"));
			query.addJoin(new Join("EMailAddrToCustTechRel", "EMailAddr",
					new String[] { "EMAIL_ADDR_ID" },
					new String[] { "EMAIL_ADDR_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn(
					"EMailAddrToCustTechRel", "LOGIN_ID"), adminList.toArray(),
					QueryConstants.IN);
			criteria = criteria.and(new Criteria(Column.getColumn("EMailAddrToCustTechRel",  "CUSTOMER_ID"), 
					customerID, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("EMailAddr", "MODULE"), module, QueryConstants.EQUAL));
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn(null, "*"));
			// The inner join limits the fetch to links whose address belongs to this module.
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			// The rows are deleted in memory, and the update below writes the deletion to the
			// database.
			dataObject.deleteRows("EMailAddrToCustTechRel", (Criteria)null);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Email ID delete query : " + RelationalAPI.getInstance().getSelectSQL(query));
			SyMUtil.getPersistence().update(dataObject);
			DataObject newDObj = SyMUtil.getPersistence().constructDataObject();
			for(int a=0;a<emailAddrIDs.size();a++) {
				Object emailAddrID = emailAddrIDs.get(a);
				for(int s=0; s<adminList.size(); s++) {
					Long technicianID = (Long)adminList.get(s);
					criteria = criteria.and(new Criteria(Column.getColumn("EMailAddrToCustTechRel", "EMAIL_ADDR_ID"), emailAddrID, QueryConstants.EQUAL));
					// Builds the cross product: 2 addresses and 3 admin logins give 6 link rows.
					Row techRow = new Row("EMailAddrToCustTechRel");
					techRow.set("EMAIL_ADDR_ID", emailAddrID);
					techRow.set("CUSTOMER_ID",customerID );
					techRow.set("LOGIN_ID", technicianID);
					newDObj.addRow(techRow);
				}
			}
			SyMUtil.getPersistence().add(newDObj);
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred!!", e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred!!", e);
		}
	}

	/**
	 * Set the E-Mail addresses to which the E-Mail alerts have to be sent.
	 * 
	 * @param String
	 *            strEMailAddress
	 * @param String
	 *            module
	 * @param Long
	 *            customerID
	 * @param Long
	 *            technicianID
	 * @throws Exception
	 */
	public void setEMailAddress(String strEMailAddress, String module,
			Long customerID, Long technicianID) throws Exception {
		// Works like the three-argument form but scopes the address rows and their links to a
		// customer and login, then rebuilds those links after reconciling.
		String sourceMethod = "setEMailAddress";
		try {
			if (strEMailAddress == null) {
				SyMLogger.warning(logger, sourceClass, sourceMethod,
						"Sent E-Mail IDs : " + strEMailAddress);
				throw new Exception("No E-Mail ids sent for storage");
			}
			// Collects the login IDs that the new links will point to.
			ArrayList<Long> list = new ArrayList<Long>();
			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"Calling getEMailAddressArray(...) using string : "
							+ strEMailAddress);
			AlertMailGeneratorUtil mg = new AlertMailGeneratorUtil(logger);
			String[] arrAddress = mg.getEMailAddressArray(strEMailAddress);

			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"Array of E-Mail Ids : " + arrAddress);

			SelectQuery query = new SelectQueryImpl(Table.getTable("EMailAddr"));
			query.addSelectColumn(Column.getColumn(null, "*"));

			Criteria criteria = new Criteria(Column.getColumn(
					"EMailAddr", "MODULE"), module, QueryConstants.EQUAL);

			Criteria extnCriteria = null;
			// With a customerID the query reads only addresses linked to that customer, through an
			// inner join.
			if(customerID != null) {
				query.addJoin(new Join("EMailAddr", "EMailAddrToCustTechRel",
						new String[] { "EMAIL_ADDR_ID" },
						new String[] { "EMAIL_ADDR_ID" }, Join.INNER_JOIN));
				extnCriteria  =
						new Criteria(
							Column.getColumn("EMailAddrToCustTechRel",  "CUSTOMER_ID"), 
							customerID, 
							QueryConstants.EQUAL	);
			}
			if(technicianID != null) {
				// A non-admin is filtered to their own login. An admin is filtered to every
				// "All_Managed_Computer" login of the customer, and all of them are collected for
				// linking.
				boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
				if(!isAdmin) {
					extnCriteria = extnCriteria.and(new Criteria(Column.getColumn("EMailAddrToCustTechRel", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
					list.add(technicianID);
				} else {
					ArrayList users = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer", customerID);
					extnCriteria = extnCriteria.and(new Criteria(Column.getColumn("EMailAddrToCustTechRel", "LOGIN_ID"), users.toArray(), QueryConstants.IN));
					list.addAll(users);
				}
			}
			// The filter is applied only when extnCriteria was built. With customerID and
			// technicianID both null, the query reads every EMailAddr row of every module.
			if(criteria != null && extnCriteria != null) {
				query.setCriteria(criteria.and(extnCriteria));
			}
			DataObject dobj = SyMUtil.getPersistence().get(query);
			// The fetched links are deleted before they are rebuilt below. The joined EMailAddr
			// rows stay in dobj and are what the reconciliation compares against.
			dobj.deleteRows("EMailAddrToCustTechRel", (Criteria)null);
			SyMUtil.getPersistence().update(dobj);
			
			ArrayList emailAddrIDs = new ArrayList();

			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"EMailAddr DataObject : " + dobj);

			// An empty result inserts every given address as enabled.
			if (dobj.isEmpty()) {
				for (int i = 0; i < arrAddress.length; i++) {
					Row row = new Row("EMailAddr");

					row.set("EMAIL_ADDR", arrAddress[i]);
					row.set("MODULE", module);
					row.set("SEND_MAIL", new Boolean(true));
					emailAddrIDs.add(row.get("EMAIL_ADDR_ID"));

					dobj.addRow(row);
				}
				SyMUtil.getPersistence().add(dobj);
			} else {
				boolean isUpdated = false;
				boolean isAdded = false;
				DataObject newDObj = SyMUtil.getPersistence().constructDataObject();
				for (int i = 0; i < arrAddress.length; i++) {
					Column col1 = Column.getColumn("EMailAddr", "EMAIL_ADDR");
					Criteria crit1 = new Criteria(col1, arrAddress[i],
							QueryConstants.EQUAL, false);

					Column col2 = Column.getColumn("EMailAddr", "MODULE");
					Criteria crit2 = new Criteria(col2, module,
							QueryConstants.EQUAL, false);

					crit1 = crit1.and(crit2);

					// Only addresses linked to the logins filtered above are loaded. A listed
					// address linked only to other users is not found here, so it is inserted as a
					// new row.
					Row row = dobj.getRow("EMailAddr", crit1);

					if (row == null) {
						row = new Row("EMailAddr");

						row.set("EMAIL_ADDR", arrAddress[i]);
						row.set("MODULE", module);
						row.set("SEND_MAIL", new Boolean(true));
						emailAddrIDs.add(row.get("EMAIL_ADDR_ID"));
						newDObj.addRow(row);
						if (!isAdded) {
							isAdded = true;
						}
					} else {
						row.set("SEND_MAIL", new Boolean(true));
						emailAddrIDs.add(row.get("EMAIL_ADDR_ID"));
						dobj.updateRow(row);
						if (!isUpdated) {
							isUpdated = true;
						}
					}
				}

				SyMLogger.debug(logger, sourceClass, sourceMethod,
						"EMailAddr DataObject before adding in DB : " + dobj);

				if (isAdded) {
					SyMUtil.getPersistence().add(newDObj);
				}

				// Disable sending mail to every address not in the given list
				Column col2 = Column.getColumn("EMailAddr", "MODULE");
				Criteria crit2 = new Criteria(col2, module,
						QueryConstants.EQUAL, false);

				Iterator iter = dobj.getRows("EMailAddr", crit2);
				String strMailID = null;
				while (iter.hasNext()) {
					boolean isPresent = false;
					Row row = (Row) iter.next();
					strMailID = (String) row.get("EMAIL_ADDR");
					for (int i = 0; i < arrAddress.length; i++) {
						// This comparison is case-insensitive, like the lookup above. An address
						// stored as "A@x" and sent as "a@x" is re-enabled by the loop above and
						// stays enabled here.
						if (strMailID.compareToIgnoreCase(arrAddress[i]) == 0) {
							isPresent = true;
							break;
						}
					}
					if (!isPresent) {
						row.set("SEND_MAIL", new Boolean(false));
						dobj.updateRow(row);
						if (!isUpdated) {
							isUpdated = true;
						}
					}
				}
				if (isUpdated) {
					SyMUtil.getPersistence().update(dobj);
				}
			}
			// Rebuilds the links. A non-admin gets one row per address for their own login, so 3
			// addresses give 3 rows. For an admin the work goes to copyEmailToAllAdmins.
			boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
			if(!isAdmin) {
				DataObject newDO = SyMUtil.getPersistence().constructDataObject();
				for (int q = 0; q < emailAddrIDs.size(); q++) {
					for(int o=0; o<list.size(); o++) {
						Row techRow = new Row("EMailAddrToCustTechRel");
						techRow.set("EMAIL_ADDR_ID", emailAddrIDs.get(q));
						techRow.set("CUSTOMER_ID", (Object)customerID);
						techRow.set("LOGIN_ID", (Object)list.get(o));
						newDO.addRow(techRow);
					}
				}
				// The add is skipped when there were no addresses to link.
				if (!newDO.isEmpty()) {
					SyMUtil.getPersistence().add(newDO);
				} 
			} else {
				copyEmailToAllAdmins(emailAddrIDs, customerID, module);
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured!!", ex);
		}
	}

	/**
	 * Returns the E-Mail addresses to which the E-Mail alerts have to be sent.
	 * Returns null if no E-Mail address is present
	 * 
	 * @param String
	 *            module
	 * @throws Exception
	 * @return String strEMailAddress
	 */
	public String getEMailAddress(String module) throws Exception {
		// Returns the enabled addresses of a module, with no customer or technician filter, as one
		// comma-joined string with a trailing comma. It returns null when none are enabled or when
		// the query fails.
		String sourceMethod = "getEMailAddress";
		String strEMailAddr = null;

		try {
			Column col1 = Column.getColumn("EMailAddr", "MODULE");
			Criteria crit1 = new Criteria(col1, module, QueryConstants.EQUAL,
					false);

			Column col2 = Column.getColumn("EMailAddr", "SEND_MAIL");
			Criteria crit2 = new Criteria(col2, new Boolean(true),
					QueryConstants.EQUAL, false);

			SelectQuery query = new SelectQueryImpl(Table.getTable("EMailAddr"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(crit1.and(crit2));

			DataObject dobj = SyMUtil.getPersistence().get(query);

			// Creating a Single String of E-Mail addresses separated by ,
			if (!dobj.isEmpty()) {
				StringBuffer buffer = new StringBuffer();
				Iterator iter = dobj.getRows("EMailAddr");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					buffer.append((String) row.get("EMAIL_ADDR")).append(",");
				}
				strEMailAddr = buffer.toString();
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured!!", ex);
		}
		return strEMailAddr;
	}

	/**
	 * Returns the E-Mail addresses to which the E-Mail alerts have to be sent.
	 * Returns null if no E-Mail address is present
	 * 
	 * @param String
	 *            module
	 * @throws Exception
	 * @return String strEMailAddress
	 */
	public String getEMailAddress(String module, Long customerID, Long technicianID) throws Exception {
		// Returns the enabled addresses of a module as a comma-joined string with a trailing
		// comma, or null. The inner join is always added, so addresses with no
		// EMailAddrToCustTechRel row are never returned, even when both IDs are null.
		String sourceMethod = "getEMailAddress";
		String strEMailAddr = null;

		try {
			Column col1 = Column.getColumn("EMailAddr", "MODULE");
			Criteria crit1 = new Criteria(col1, module, QueryConstants.EQUAL, false);

			Column col2 = Column.getColumn("EMailAddr", "SEND_MAIL");
			Criteria crit2 = new Criteria(col2, new Boolean(true), QueryConstants.EQUAL, false);

			SelectQuery query = new SelectQueryImpl(Table.getTable("EMailAddr"));
			query.addSelectColumn(Column.getColumn(null, "*"));

			Criteria criteria = crit1
					.and(crit2);
			query.addJoin(new Join("EMailAddr", "EMailAddrToCustTechRel",
					new String[] { "EMAIL_ADDR_ID" },
					new String[] { "EMAIL_ADDR_ID" }, Join.INNER_JOIN));
			if(customerID != null) {
				criteria = criteria.and(new Criteria(
							Column.getColumn("EMailAddrToCustTechRel",  "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			}
			if(technicianID != null) {
				DCCoreUserHandler.isUserManagingAllComputers(technicianID);
				// Filters by this exact login, so only addresses linked to this user are returned,
				// whether or not the user is an admin.
				criteria = criteria.and(new Criteria(Column.getColumn("EMailAddrToCustTechRel", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
			}
			query.setCriteria(criteria);

			DataObject dobj = SyMUtil.getPersistence().get(query);

			// Creating a Single String of E-Mail addresses separated by ,
			if (!dobj.isEmpty()) {
				StringBuffer buffer = new StringBuffer();
				Iterator iter = dobj.getRows("EMailAddr");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					buffer.append((String) row.get("EMAIL_ADDR")).append(",");
				}
				strEMailAddr = buffer.toString();
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured!!", ex);
		}
		return strEMailAddr;
	}

	/**
	 * Wraps the generator's current PDF path in a one-element array for MailDetails.attachment.
	 */
	private String[] getFilesToAttach() {
		String filePath = InvAlertsMailGenerator.getInstance().getPDFFilePath();
		String[] filesToAttach = { filePath };
		return filesToAttach;
	}

}
