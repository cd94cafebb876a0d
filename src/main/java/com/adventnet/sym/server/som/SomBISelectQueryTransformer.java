/*
 * Extends the BI export query for the computers table. It adds three columns carrying the latest
 * Windows, Mac and Linux agent versions read from DCServerInfo, and a remarks column that joins
 * REMARKS and REMARKS_ARGS. It then limits rows by the DomainResource resource type. Queries for
 * other tables are returned untouched, and errors are logged rather than thrown.
 */
package com.adventnet.sym.server.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.reports.ReportBISelectQueryTransformer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SomBISelectQueryTransformer implements ReportBISelectQueryTransformer {

	private static String className = SomBISelectQueryTransformer.class.getName();
	protected static Logger out = Logger.getLogger(className);
	private static final String SOM_COMPUTER_TABLE = "Computers";
	private static final String WINDOWS_LATEST_AGENT_VERSION = "Latest Agent Version for Windows";
	private static final String  MAC_LATEST_AGENT_VERSION = "Latest Agent Version for Mac";
	private static final String LINUX_LATEST_AGENT_VERSION = "Latest Agent Version for Linux";
	private static final String SOM_REMARKS = "Computer Remarks";
	private static final String DOMAIN_RESOURCE = "DomainResource";
	
	/**
	 * Function to Transform the SOM Data BI select query
	 */
	@Override
	public SelectQuery transformSelectQuery(String tableName, SelectQuery tableSelect) {
		String concatSyntax = "STRING_CONCAT";
		// A null result is treated like false, so only a definite old-MSSQL answer switches to the
		// pre-2012 concat function name.
		Boolean isOldMSSQL = DCApiFactoryProvider.getReportAPI().isOldMSSQL();
		if (isOldMSSQL != null && isOldMSSQL) {
			concatSyntax = "STRING_CONCAT_BEFORE_MSSQL_2012";
		}
		try {
			if (tableName.equalsIgnoreCase(SOM_COMPUTER_TABLE)) {
				// Each version is the first value of its DCServerInfo column, read without
				// criteria, and is passed as the argument of a DUMMY_COL function column. That
				// column is aliased and typed CHAR so it is exported as text.
				String windowsLatestAgentVersion = (String) DBUtil.getFirstValueFromDBWithOutCriteria("DCServerInfo","AGENT_VERSION");
				Column windowsLatestAgentVersionColumn = Column.createFunction("DUMMY_COL",
						new Object[] { windowsLatestAgentVersion });
				windowsLatestAgentVersionColumn.setColumnAlias(WINDOWS_LATEST_AGENT_VERSION);
				windowsLatestAgentVersionColumn.setDataType("CHAR");

				String macLatestAgentVersion = (String) DBUtil.getFirstValueFromDBWithOutCriteria("DCServerInfo",
						"MAC_AGENT_VERSION");
				Column maclatestAgentVersionColumn = Column.createFunction("DUMMY_COL",
						new Object[] { macLatestAgentVersion });
				maclatestAgentVersionColumn.setColumnAlias(MAC_LATEST_AGENT_VERSION);
				maclatestAgentVersionColumn.setDataType("CHAR");

				String linuxLatestAgentVersion = (String) DBUtil.getFirstValueFromDBWithOutCriteria("DCServerInfo",
						"LINUX_AGENT_VERSION");
				Column linuxLatestAgentVersionColumn = Column.createFunction("DUMMY_COL",
						new Object[] { linuxLatestAgentVersion });
				linuxLatestAgentVersionColumn.setColumnAlias(LINUX_LATEST_AGENT_VERSION);
				linuxLatestAgentVersionColumn.setDataType("CHAR");

				Column somRemarks = Column.getColumn("ManagedComputer", "REMARKS");
				Column somRemarksArgs = Column.getColumn("ManagedComputer", "REMARKS_ARGS");
				// The two remark columns are joined with "###" between them; for example, a remark
				// R with args A becomes "R###A".
				Column somRemarksColumn = Column.createFunction(concatSyntax, new Object[] { somRemarks, "###", somRemarksArgs});
				somRemarksColumn.setColumnAlias(SOM_REMARKS);
				somRemarksColumn.setDataType("CHAR");

				// The columns are added only after all three versions are read, so a failed read
				// leaves the query without any of the four new columns.
				tableSelect.addSelectColumn(windowsLatestAgentVersionColumn);
				tableSelect.addSelectColumn(maclatestAgentVersionColumn);
				tableSelect.addSelectColumn(linuxLatestAgentVersionColumn);
				tableSelect.addSelectColumn(somRemarksColumn);
				
				Column domainResourceTypeColumn = new Column(DOMAIN_RESOURCE, "RESOURCE_TYPE");
				Criteria domainCriteria = new Criteria(domainResourceTypeColumn, new Integer (5) , QueryConstants.EQUAL);
				tableSelect.setCriteria(domainCriteria);
			}

		} catch (Exception e) {
			// The exception is only logged; the caller still gets the query, in whatever state it
			// reached.
			out.log(Level.WARNING, " Exception while transforming SelectQuery in transformer Class" + e);
		}
		return tableSelect;
	}

}
