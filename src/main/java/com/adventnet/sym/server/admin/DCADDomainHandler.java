/*
 * Changes how a domain is added or updated for MSP or SAS setups, and otherwise hands the whole
 * call to the inherited handler. For an AD domain it packs the domain details and encrypted
 * credentials into properties, builds an LDAP filter, query and request, and sends it through
 * LDAPRequestHandler, putting "inProgress;;<serviceID>;;<loading text>" under ERROR_MESSAGE. LDAP
 * failures become a localized message under the same key. Non-AD domains are saved through the
 * inherited handleAddOrUpdateDomainDetails and report "true".
 */
package com.adventnet.sym.server.admin;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.ldap.LDAPConstructor;
import com.adventnet.sym.server.ldap.LDAPException;
import com.adventnet.sym.server.ldap.LDAPFilter;
import com.adventnet.sym.server.ldap.LDAPQueryData;
import com.adventnet.sym.server.ldap.LDAPRequestData;
import com.adventnet.sym.server.ldap.LDAPRequestHandler;
import com.adventnet.sym.webclient.admin.som.SoMWebClientUtil;
import com.me.devicemanagement.framework.server.admin.ADdomainHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Collections;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCADDomainHandler extends ADdomainHandler{
	private Logger out = Logger.getLogger("SoMLogger");
	@Override
	protected Properties requestAddOrUpdateDomain(String domainName, String adDomainName, String dnsName,
			String dcName, String userName, String password, String isADDomain, Long customerID, int networkType,
			String action, Boolean isSSL, Integer portNo) throws Exception 
	{
		if (!CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS()) {	// neither MSP nor SAS: default handling
			return super.requestAddOrUpdateDomain(domainName, adDomainName, dnsName, dcName,
					userName, password, isADDomain, customerID, networkType, action, isSSL, portNo);
		}
		Properties addDomainResults=new Properties();
		Properties domainProps = new Properties();
		if (Boolean.parseBoolean(isADDomain)) {
			domainProps.put("RESOURCE_ID", new Long(1));	
			domainProps.setProperty("AD_DOMAIN_NAME", adDomainName);
			domainProps.setProperty("DOMAIN_NETBIOS_NAME", domainName);
			domainProps.setProperty("CRD_USERNAME", userName);
			// The password is stored encrypted, and CRD_ENC_TYPE records the same type value
			// passed to encrypt, so the two values must change together.
			domainProps.setProperty("CRD_PASSWORD",ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8)));
			domainProps.setProperty("CRD_ENC_TYPE", Integer.toString(8));
			domainProps.setProperty("DC_NAME", dcName);
			domainProps.setProperty("IS_AD_DOMAIN", String.valueOf(true));
			domainProps.put("USE_SSL", isSSL);
			domainProps.put("PORT_NO", portNo);
			// Turns each dot of the AD domain name into a DC component; for example,
			// corp.example.com gives "CN=Configuration,DC=corp, DC=example, DC=com".
			String guid = "CN=Configuration,DC="+domainProps.getProperty("AD_DOMAIN_NAME").replace(".", ", DC=");
			LDAPConstructor ldapConstructor = new LDAPConstructor();
			try {
				LDAPFilter domainFilter = ldapConstructor.createLDAPFilter(5, 50, adDomainName);
				LDAPQueryData addDomainQuery = 
						ldapConstructor.createLDAPQueryData(151, guid, domainProps, domainFilter);
				LDAPRequestData domainDetReq = ldapConstructor.createLDAPRequestData(150,
						Collections.singletonList(addDomainQuery));
				// The request is sent for the current thread's customer from getCustomerId, not
				// for the customerID parameter.
				Long serviceID = new LDAPRequestHandler().sendLDAPRequest(domainDetReq, 
						CustomerInfoUtil.getInstance().getCustomerId());
				out.log(Level.INFO, "LDAP Requested for request {0}", new Object[] {domainDetReq});
				// For example, service ID 42 gives "inProgress;;42;;" followed by the localized
				// loading text.
				addDomainResults.put("ERROR_MESSAGE", "inProgress;;"+serviceID+";;"+I18N.getMsg("dc.common.LOADING", new Object[0]));
			} catch (LDAPException ex) {
				out.log(Level.SEVERE, "Exception in sending the request to server..", ex);
				// A known error code maps to a specific message; otherwise the exception message
				// is used as an i18n key and localized.
				String errMsg = SoMWebClientUtil.getADUpdateFailureMsg(ex.getErrorCode());
				if (errMsg != null) {
					addDomainResults.put("ERROR_MESSAGE", errMsg);
				} else {
					addDomainResults.put("ERROR_MESSAGE", I18N.getMsg(ex.getMessage(), new Object[0]));
				}
			}
		}
		else
		{	
			// Null goes in place of a customer ID here; "true" is reported once the call returns,
			// and any exception it throws propagates to the caller.
			handleAddOrUpdateDomainDetails(domainName, isADDomain, dcName, adDomainName, dnsName,
					userName, password, null, true, networkType, action, isSSL, portNo);
			addDomainResults.put("ERROR_MESSAGE", String.valueOf(true));
		}
		return addDomainResults;
		
	}
	
	
	
}
