/*
 * Extends the framework AD helper with a table from filter constants to resource type codes, a
 * merged attribute list for user lookups, and LDAP search filter strings built per resource type
 * or creation time. The methods are independent and keep no state beyond logging, and failures
 * surface as SyMException code 1001.
 */
package com.adventnet.sym.winaccess;

import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ADAccessUtil extends com.me.devicemanagement.framework.winaccess.ADAccessUtil {

	private Logger logger = SyMLogger.getADLogger();
	private String sourceClass = "ADAccessUtil";

	/**
	 * Converts Filter constants to Resource constants
	 */
	public int getResourceTypeByFilterConst(int nFilterConstant) {
		// Fixed mapping: 9 gives 1, 7 gives 2, 2 gives 4, 1 gives 5, 3 gives 6 and 4 gives 7; any
		// other input, such as 5 or 0, falls through to 111.
		if (nFilterConstant == 9) {
			return 1;
		} else if (nFilterConstant == 7) {
			return 2;
		} else if (nFilterConstant == 2) {
			return 4;
		} else if (nFilterConstant == 1) {
			return 5;
		} else if (nFilterConstant == 3) {
			return 6;
		} else if (nFilterConstant == 4) {
			return 7;
		}
		return 111;
	}

	@Override
	public List getADDCUserAttributes() throws SyMException {
		// Any failure while reading or merging the lists, including a non-String resource
		// attribute, is logged and rethrown as SyMException 1001.
		try {
			ADObjectsConvertor obj = new ADObjectsConvertor();
			List lisResourceAttr = obj.getADResourceAttrList();
			List lisADDCUserAttr = obj.getADDCUserAttrList();

			int nCount2 = lisADDCUserAttr.size();

			int nCount3 = lisResourceAttr.size();

			List lisTotalADDCUserAttr = new ArrayList();
			// User attributes come first in their own order, then resource attributes are
			// appended; duplicates between the two lists are kept.
			for (int index2 = 0; index2 < nCount2; index2++) {
				lisTotalADDCUserAttr.add(lisADDCUserAttr.get(index2));
			}
			for (int index3 = 0; index3 < nCount3; index3++) {
				String attribute = (String) lisResourceAttr.get(index3);
				// compareTo is case-sensitive, so only the exact name domainName is dropped.
				if (attribute.compareTo("domainName") != 0) {
					lisTotalADDCUserAttr.add(attribute);
				}
			}
			return lisTotalADDCUserAttr;
		} catch (Exception ex) {
			SyMLogger.info(logger, sourceClass, "getADDCUserAttributes", "Exception occured : " + ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Joins attribute and value into an AND filter, e.g. type 7 with cn and lab gives
	 * (&(objectCategory=group)(cn=lab)); types 1 and 3 share one filter, type 2 tests objectClass,
	 * and unlisted types raise SyMException 1001.
	 */
	public String getADSearchFilterWithAttribute(int nResType, String strAttribute, String strValue) throws SyMException {
		String sourceMethod = "getADSearchFilterWithAttribute";
		// Get the category
		if (nResType == 6) {
			return ("(&(objectCategory=organizationalUnit)(" + strAttribute + "=" + strValue + "))");
		} else if (nResType == 12) {
			return ("(&(objectCategory=groupPolicyContainer)(" + strAttribute + "=" + strValue + "))");
		} else if (nResType == 7) {
			return ("(&(objectCategory=group)(" + strAttribute + "=" + strValue + "))");
		} else if (nResType == 1 || nResType == 3) {
			return ("(&(objectCategory=computer)(" + strAttribute + "=" + strValue + "))");
		} else if (nResType == 2) {
			return ("(&(objectClass=user)(" + strAttribute + "=" + strValue + "))");
		} else if (nResType == 4) {
			return ("(&(objectCategory=site)(" + strAttribute + "=" + strValue + "))");
		} else if (nResType == 5) {
			return ("(&(objectCategory=domain)(" + strAttribute + "=" + strValue + "))");
		} else if (nResType == 9) {
			return ("(&(objectcategory=container)(" + strAttribute + "=" + strValue + "))");
		}
		SyMLogger.warning(logger, sourceClass, sourceMethod, "Filter not present for resource type : " + nResType);
		throw new SyMException(1001, new Exception("Filter not present for given resource type : " + nResType));
	}
	
	/**
	 * The GMT string gets a .0Z suffix to form an LDAP generalized-time value, so this matches
	 * computers created at or after time.
	 */
	public String getSoMADSearchFilterWithTime(long time) throws SyMException {
		return ("(&(objectCategory=computer)(whenCreated>=" +
				WinAccessProvider.getInstance().getGMTString(time) + ".0Z))");
	}
}
