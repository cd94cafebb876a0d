package com.me.devicemanagement.framework.winaccess;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What it takes to bind to a managed domain's directory: NetBIOS and DNS names, the domain
 * controller, the credential and the LDAP port/SSL choice, read from the domain's stored
 * details; and the LDAP paths and bind name built from them.
 */
public class DomainInfo {

    private static final Logger LOGGER = Logger.getLogger(DomainInfo.class.getName());

    public String strNetBIOSName;
    public String strDomainName;
    public String strDCName;
    public String strUserName;
    public String strPassword;
    public boolean isSSL;
    public int portNo;

    public DomainInfo() {
    }

    public DomainInfo(String netBIOSName) {
        strNetBIOSName = netBIOSName;
        try {
            // Any failure of the lookup or of load, including a non-numeric PORT_NO, is only
            // logged. The object is kept with whatever fields were set before the failure.
            load(DomainHandler.getInstance().getDomainInfo(netBIOSName));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read details of domain " + netBIOSName, e);
        }
    }

    public DomainInfo(String netBIOSName, Long customerID) {
        strNetBIOSName = netBIOSName;
        try {
            // Matches the Resource row by name, by RESOURCE_TYPE 5 and by customer, so the same
            // NetBIOS name under another customer is not picked.
            Criteria crit = new Criteria(Column.getColumn("Resource", "NAME"), netBIOSName, QueryConstants.EQUAL, false)
                    .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 5, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            load(DomainHandler.getInstance().getDomainInfo(crit));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read details of domain " + netBIOSName + " of customer " + customerID, e);
        }
    }

    private void load(Properties props) {
        // With no stored details every field except the NetBIOS name stays null, false or 0, and
        // portNo stays 0.
        if (props == null) {
            return;
        }
        strDomainName = (String) props.get("AD_DOMAIN_NAME");
        strDCName = (String) props.get("DC_NAME");
        strUserName = props.getProperty("USER_NAME");
        strPassword = props.getProperty("PASSWORD");
        Object ssl = props.get("USE_SSL");
        // USE_SSL may be a Boolean or a string; only a value whose text is "true", in any case,
        // turns SSL on.
        isSSL = ssl != null && Boolean.parseBoolean(String.valueOf(ssl));
        Object port = props.get("PORT_NO");
        portNo = port == null ? 0 : Integer.parseInt(String.valueOf(port));
        // A missing, zero or negative port falls back to the standard LDAP ports: PORT_NO 0 with
        // USE_SSL true gives 636, and without SSL gives 389.
        if (portNo <= 0) {
            portNo = isSSL ? 636 : 389;
        }
    }

    /** True when the details needed to bind are present; otherwise throws SyMException 1001 naming what is missing. */
    public boolean validateDomainInfoObject() throws SyMException {
        // The checks run in this order and only the first gap is named; the password only has to
        // be non-null, so an empty one passes.
        String missing = isEmpty(strNetBIOSName) ? "NetBIOS name" : isEmpty(strDCName) ? "domain controller"
                : isEmpty(strUserName) ? "user name" : strPassword == null ? "password" : null;
        if (missing != null) {
            throw new SyMException(1001, "Domain details incomplete for " + strNetBIOSName + ": no " + missing, null);
        }
        return true;
    }

    private static boolean isEmpty(String s) {
        // A value of "--", with or without spaces around it, counts as empty just like null or
        // blank text.
        return s == null || s.trim().isEmpty() || "--".equals(s.trim());
    }

    /** The user name as the directory binds it: unchanged when qualified, else user@DNS-domain (or NETBIOS\\user). */
    public String getBindFormatUserName() {
        if (strUserName == null || strUserName.contains("@") || strUserName.contains("\\")) {
            return strUserName;
        }
        return !isEmpty(strDomainName) ? strUserName + "@" + strDomainName : strNetBIOSName + "\\" + strUserName;
    }

    private String getServerPart() {
        // The port part is left out only when portNo is 0 or less, which after load happens only
        // when no details were loaded.
        return "LDAP://" + strDCName + (portNo > 0 ? ":" + portNo : "") + "/";
    }

    /** LDAP path of the domain root: LDAP://dc[:port]/DC=example,DC=com. */
    public String getLdapPath() {
        StringBuilder dn = new StringBuilder();
        if (strDomainName != null) {
            // Each dot-separated label becomes one DC= part, so "sales.corp.local" gives
            // DC=sales,DC=corp,DC=local. A null DNS name leaves only the server prefix.
            for (String part : strDomainName.split("\\.")) {
                dn.append(dn.length() == 0 ? "" : ",").append("DC=").append(part);
            }
        }
        return getServerPart() + dn;
    }

    public String getLdapPathWithGUID(String guid) {
        return getServerPart() + "<GUID=" + guid + ">";
    }

    public String getLdapPathWithDN(String distinguishedName) {
        return getServerPart() + distinguishedName;
    }
}
