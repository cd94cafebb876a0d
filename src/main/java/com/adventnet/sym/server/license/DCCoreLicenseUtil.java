/*
 * Runs the follow-up work after a license change, and maps license state to a message key and a
 * store address. postLicenseUpgradeActions clears the free-edition parameter and sets the agent
 * multi-language flag from the language-pack license. When the pack is not licensed, it moves
 * every user to en_US in both the profile table and the user cache. It then regenerates agent
 * settings XML for all customers and clears the home-page summary tables when the two product-type
 * reads differ. The other static helpers read DCLicenseHandler and CustomerInfoUtil independently
 * and share no state.
 */
package com.adventnet.sym.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static helpers and a logger, so it keeps no per-call state.
 */
public class DCCoreLicenseUtil {

	private static Logger logger = Logger.getLogger(DCCoreLicenseUtil.class.getName());

	/**
	 * Any exception stops the remaining steps and is only logged at INFO, so callers never see a
	 * failure; for example, a failed table update also skips XML regeneration.
	 */
	public static void postLicenseUpgradeActions(){
		try {
			final DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();

			//To reset Free Edition Computer Count after Purchase
			SyMUtil.deleteSyMParameter("free_edition_computer_defined");

			//Locale-Settings
			//Enable MultiLanguage in agent settings according to the language pack license
			UpdateQuery updateQuery = new  UpdateQueryImpl("AgentCommonSettings");
			// The update has no criteria, so every AgentCommonSettings row gets the same flag.
			updateQuery.setUpdateColumn("IS_MULTI_LANG_ENABLED", dcLicenseHandler.isLanguagePackEnabled());
			SyMUtil.getPersistence().update(updateQuery);
			//Reset all user profiles to US-English if MultiLanguage is not Purchased
			if (!LicenseProvider.getInstance().isLanguagePackEnabled()) {
				// The profile rows are rewritten first, then each user's cached locale entry is
				// replaced, so both places hold en_US.
				updateQuery = new  UpdateQueryImpl("AaaUserProfile");
				updateQuery.setUpdateColumn("COUNTRY_CODE", "US");
				updateQuery.setUpdateColumn("LANGUAGE_CODE", "en");
				SyMUtil.getPersistence().update(updateQuery);
				final SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaUserProfile"));
				selectQuery.addSelectColumn(Column.getColumn("AaaUserProfile", "USER_ID"));
				final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
				if (dataObject != null && !dataObject.isEmpty()) {
					Iterator userIdItr = dataObject.getRows("AaaUserProfile");
					while(userIdItr.hasNext()) {
						Row userIdRow = (Row)userIdItr.next();
						Long userId = (Long)userIdRow.get("USER_ID");
						Locale locale = new java.util.Locale("en","US");
						// The cache key joins the id and a suffix, e.g. user 42 gives
						// "42_USERLOCALE".
						DMUserHandler.updateUserDataInCache( (userId +"_"+ "USERLOCALE"), locale);
					}
				}
			}

			//Generate Agent Settings XML for all customers
			CustomerInfoUtil.getInstance().getCustomerId();
			AgentSettingsUtil.generateAgentSettingsXMLsForAllCustomers();

			//delete all records in HomePageSummaryDisplayOrder and UserSoMSummaryMapping if product type changed
			String newProductType = dcLicenseHandler.getProductType();
			String oldProductType = dcLicenseHandler.getProductType();
			if (!oldProductType.equalsIgnoreCase(newProductType)) {
				// A null criteria deletes every row of the table.
				DataAccess.delete("HomePageSummaryDisplayOrder", (Criteria) null);
				DataAccess.delete("UserSoMSummaryMapping", (Criteria) null);
			}
		} 
		catch (final Exception ex) {
			logger.log(Level.INFO, "Exception in postLicenseUpgradeActions", ex);
		}
	}

	/**
	 * Returns true only for a SAS deployment whose product type equals "Professional", ignoring
	 * case.
	 */
	public static boolean isSasProfessionalEdition(){
		final DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
		String productType = dcLicenseHandler.getProductType();
		if(CustomerInfoUtil.getInstance().isSAS() && productType.equalsIgnoreCase("Professional")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an i18n key chosen from the license type, product type and MSP flag, or "" with a
	 * warning when a type is null or unrecognised. Example: ("R", "Enterprise", true) sets the
	 * professional key, then the enterprise key, then the MSP key. "Standard" is matched
	 * case-sensitively while the other names ignore case, so "standard" falls through to the
	 * professional key.
	 */
	public static String getKeyForLicense(String licenseType, String productType, boolean isMSP) {
		String key = "";

		if (licenseType != null) {
			if (licenseType.equals("T")) {
				key = "dc.license.enterprise_trial_version";

				// For trial licenses, the MSP flag swaps the enterprise trial key for the generic
				// trial key.
				if (isMSP) {
					key = "dc.license.trial_version";
				}
			}
			else if (licenseType.equals("F")) {
				key = "dc.license.edtion.free_edition";
			}
			else if (licenseType.equals("R")) {
				if(productType != null) {
					if (productType.equals("Standard")) {
						key = "dc.license.standard_registered_version";
					}
					else if (productType.equalsIgnoreCase("TOOLSADDON")) {
						key = "dc.license.tools_registered_version";
					}
					else if (productType.equalsIgnoreCase("Patch")) {
						key = "dc.license.patch_registered_version";
					}					
					else {
						// This default is kept only if neither the Enterprise nor the UEM check
						// below overwrites it.
						key = "dc.license.professional_registered_version";

						if (productType.equalsIgnoreCase("Enterprise")) {
							key = "dc.license.enterprise_registered_version";

							if (isMSP) {
								key = "dc.license.registered_version";
							}
						}
						
						// Runs apart from the Enterprise block, so ("R", "uem", false) ends on the
						// UEM key.
						if (productType.equalsIgnoreCase("UEM")) {
							key = "dc.license.uem_registered_version";
						}				
					}
				}
				else{
					logger.log(Level.WARNING, "productType is null while getting key for license");
				}
			}	
			else {
				logger.log(Level.WARNING, "unknown license type "+licenseType);
			}
		}
		else {
			logger.log(Level.WARNING, "licenseType is null while getting key for license");				
		}
		return key;
	}		

	/**
	 * Builds the purchase address. Outside SAS, the configured store_url value is resolved as a
	 * message key and "?did=" plus the DID is appended. If that append throws, the message without
	 * the suffix is returned; if the lookup throws, "" is returned. SAS deployments use the server
	 * URL plus the subscription action path.
	 */
	public static String getStoreUrl() {
		String store_url = "";
		if(!CustomerInfoUtil.getInstance().isSAS()) {
			try {
				String url = ProductUrlLoader.getInstance().getValue("store_url");
				store_url = I18N.getMsg(url,new Object[0]); 
				store_url += "?did="+SyMUtil.getDIDValue();
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Exception in DCCoreLicenseUtil.getStoreUrl() ");
			}
		} else {
			store_url = ApiFactoryProvider.getUtilAccessAPI().getServerURL()+"/store.do?actionToCall=showSubscription";
		}
		return store_url;
	}
}
