/*
 * Report helper contract: refresh a view's dynamic values, fetch per-customer dynamic column
 * details, answer isOldMSSQL.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.persistence.DataObject;

public interface ReportAPI {
	
		public Object updateDynamicValues(String viewName);
		public DataObject fetchDynamicColumnDetails(String customerId, String propName, String propValue);
		public Boolean isOldMSSQL();

}
