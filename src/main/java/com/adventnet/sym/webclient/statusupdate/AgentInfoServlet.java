/*
 * Answers contact-information requests from managed hosts. It picks a lookup by the actionToCall
 * parameter, finds the Resource matching the given computer and domain (and customer when one is
 * given), and joins it to its branch office. The matching rows become a name/value list of
 * AgentParams rows, which is turned into XML and written as the response body. When there is no
 * match, an unknown action or any exception, nothing is written to the response body.
 */
package com.adventnet.sym.webclient.statusupdate;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AgentInfoServlet extends GenericServlet {
	
    String className = AgentInfoServlet.class.getName();
    Logger logger = Logger.getLogger("DSAgentStatusLogger"); 
    private static String sourceClass = "AgentInfoServlet";
    /**
     * Casts both arguments to their HTTP types and sends every request to doPost, whatever its
     * HTTP method.
     */
    public void service ( ServletRequest req, ServletResponse res )
    {
        this.doPost((HttpServletRequest)req,(HttpServletResponse)res);
    }
    public void doPost(HttpServletRequest request,HttpServletResponse response) 
    {
	    String actionToCall = null;
	    Reader reader = null;
	    try
	    {
	        logger.log(Level.INFO,"Data received from host : "+request.getRemoteHost());
            // The reader is kept in a local variable declared outside the try so the finally block
            // can close it.
            reader = new SYMClientUtil().getProperEncodedReader(request, reader);
	        int read = 0;
	        char[] chBuf = new char[500];
	        StringBuilder strBuilder= new StringBuilder();
	        // Reads the whole body in chunks of up to 500 characters, appending only the count
	        // actually read, until read returns -1.
	        while ( ( read=reader.read( chBuf ) ) > -1)
	        {
	            strBuilder.append( chBuf,0,read );
	        }
		
		actionToCall = request.getParameter("actionToCall");
		String computer = request.getParameter("computername");
		String domain = request.getParameter("domainname");
		// A customer id of 0 means no customer filter. It stays 0 when the parameter is absent or
		// not numeric, because Long.parseLong throws on both and the exception is only logged.
		Long customerid = 0L;
		try {
			String custid = request.getParameter("customerid");
			customerid = Long.parseLong(custid);
		}
		catch(Exception ex) {
			logger.log(Level.INFO,"Agentinfo: customer is not found in the request");
	    		}
		logger.log(Level.INFO,"Agentinfo: servletrequest: " + actionToCall );
		logger.log(Level.INFO,"Agentinfo: computername: " + computer + " domain: "+domain );	        
		DataObject data = null;
		// Matching ignores case, so "agentcontactinfo" selects the agent lookup. Any other action
		// leaves data null, so no body is written.
		if (actionToCall.compareToIgnoreCase("AGENTCONTACTINFO") == 0) {
			data = GetAgentInfo(computer,domain, customerid);
			}
		else if (actionToCall.compareToIgnoreCase("DSCONTACTINFO") == 0) {
			data = GetDSInfo(computer,domain, customerid);
			}		
		/* Download data */
		if(data != null) {
			// Serializes into memory first so the exact byte count is known for Content-Length
			// before any output is sent.
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			Do2XmlConverter.transform(data, bytestream, "AgentInfoServlet", true);
			response.setContentLength(bytestream.size());
			bytestream.writeTo(response.getOutputStream());
		}
		
	    }  catch(Exception e) {
		// Any failure in reading, lookup or writing ends here with only a log entry, so the
		// response body stays empty.
		logger.log( Level.WARNING, "Exception occured while updating ",e ); 
	    }
	    finally {
	        if(reader != null) {
	                try {
	                    reader.close();
	                }catch(Exception ex) {
								ex.printStackTrace();
							}
	        }
	    }   
    }
	/**
	 * Looks up an agent host's Resource row, joined through its branch membership to
	 * BranchOfficeDetails, and turns it into a list of parameters. Returns null when nothing
	 * matches or anything throws.
	 */
	private DataObject GetAgentInfo(String computername, String domainname,Long customerID) {
		try{
			SelectQuery query = new SelectQueryImpl(new Table("Resource"));
			query.addJoin(new Join("Resource","BranchMemberResourceRel",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.LEFT_JOIN));
			query.addJoin(new Join("BranchMemberResourceRel","BranchOfficeDetails",new String[] {"BRANCH_OFFICE_ID"},new String[] {"BRANCH_OFFICE_ID"},Join.LEFT_JOIN));
			query.addSelectColumn(Column.getColumn(null,"*"));
			
			// Name and domain are ANDed. The customer condition below is added only for a non-zero
			// id, so with id 0 a host name and domain shared across customers can match rows of
			// several customers.
			Criteria crit = new Criteria(new Column("Resource","NAME"),computername,QueryConstants.EQUAL,false);
			Criteria crit1 = new Criteria(new Column("Resource","DOMAIN_NETBIOS_NAME"),domainname,QueryConstants.EQUAL,false);
			crit = crit.and(crit1);
			Criteria crit2 = null;
			if(customerID != 0L) {
				crit2 = new Criteria(new Column("Resource","CUSTOMER_ID"),customerID,QueryConstants.EQUAL,false);
				crit = crit.and(crit2);
			}
			query.setCriteria(crit);
			
			String query_out = RelationalAPI.getInstance().getSelectSQL(query);
			logger.log(Level.INFO,"Query from  GetAgentInfo>> " + query_out);
			
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			// An empty result makes the servlet send no body.
			if (resultDO.isEmpty()) {
				return null;
			}
						
			// Each table's row is taken without any further criteria. The customer id comes from
			// Resource, and the remaining values come from the joined branch office row.
			Row resource_row = resultDO.getRow("Resource",(Criteria)null);
			Row branchofficedetails_row = resultDO.getRow("BranchOfficeDetails",(Criteria)null);
			
			Long customerid = (Long)resource_row.get("CUSTOMER_ID");
			Boolean has_DS = (Boolean)branchofficedetails_row.get("HAS_MASTERAGENT");
			String branchofficename = (String)branchofficedetails_row.get("BRANCH_OFFICE_NAME");
			Long branchOfficeId = (Long)branchofficedetails_row.get("BRANCH_OFFICE_ID");
		
			Properties agentInfoprops = new Properties();
			
			agentInfoprops.put("CUSTOMERID",customerid.toString());
			
			// Converts the branch office's HAS_MASTERAGENT flag to the strings "yes" or "no".
			if(has_DS) agentInfoprops.put("ENABLEDISTRIBUTIONSERVER","yes");
			else agentInfoprops.put("ENABLEDISTRIBUTIONSERVER","no");
			
			agentInfoprops.put("BRANCHOFFICENAME",branchofficename);
			
			
			// Stored as a Long here, which is why the loop below calls toString rather than
			// casting to String.
			agentInfoprops.put("REMOTEOFFICEID",branchOfficeId);

			// Any office name other than "Local Office" (compared ignoring case) turns on remote
			// office management. For example, "Branch-East" gives "yes" and "LOCAL OFFICE" gives
			// "no".
			if(branchofficename.compareToIgnoreCase("Local Office") !=0)
				agentInfoprops.put("ENABLEREMOTEOFFICEMGMT","yes");
			else agentInfoprops.put("ENABLEREMOTEOFFICEMGMT","no");
			
			Properties serverInfo = SyMUtil.getDCServerInfo();
			String agentVersion = (String)serverInfo.get("AGENT_VERSION");
			agentInfoprops.put("AGENTVERSION",agentVersion);

			DataObject agentparamdata = SyMUtil.getPersistence().constructDataObject();
			// Properties is hash-based, so the order of the generated rows does not follow the
			// order in which the keys were put.
			Iterator keyItr = agentInfoprops.keySet().iterator();
		
			while (keyItr.hasNext()) {
				String key = (String) keyItr.next();
				String value = agentInfoprops.get(key).toString();
				Row agentParamsRow = new Row("AgentParams");
				// Every row carries the same AGENT_PARAM_ID of 1, so PARAM_NAME is what tells the
				// rows apart.
				agentParamsRow.set("AGENT_PARAM_ID",new Integer(1));
				agentParamsRow.set("PARAM_NAME",key);
				agentParamsRow.set("PARAM_VALUE",value);

				agentparamdata.addRow(agentParamsRow);

			}

			return agentparamdata;
	
		}catch(Exception ex)
		{
			logger.log( Level.WARNING, "Exception occured GetAgentInfo:  ",ex ); 
			return null;
		}
	}
	/**
	 * Same lookup as GetAgentInfo, but for a distribution server host. It reaches the branch
	 * office through DisServerDetails and reports the master agent version instead of the agent
	 * version and flags.
	 */
	private DataObject GetDSInfo(String computername, String domainname, Long customerID) {
		try { 
			SelectQuery query = new SelectQueryImpl(new Table("Resource"));
			// The left joins keep the Resource row even when the host has no DisServerDetails
			// entry.
			query.addJoin(new Join("Resource","DisServerDetails",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
			query.addJoin(new Join("DisServerDetails","BranchOfficeDetails",new String[] {"BRANCH_OFFICE_ID"},new String[] {"BRANCH_OFFICE_ID"},Join.LEFT_JOIN));
			query.addSelectColumn(Column.getColumn(null,"*"));
			
			Criteria crit = new Criteria(new Column("Resource","NAME"),computername,QueryConstants.EQUAL,false);
			Criteria crit1 = new Criteria(new Column("Resource","DOMAIN_NETBIOS_NAME"),domainname,QueryConstants.EQUAL,false);
			crit = crit.and(crit1);
			Criteria crit2 = null;
			if(customerID != 0L) {
				crit2 = new Criteria(new Column("Resource","CUSTOMER_ID"),customerID,QueryConstants.EQUAL,false);
				crit = crit.and(crit2);
			}

			query.setCriteria(crit);
			
			String query_out = RelationalAPI.getInstance().getSelectSQL(query);
			logger.log(Level.INFO,"Query from  GetDSInfo>> " + query_out);
			
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			if (resultDO.isEmpty()) {
				return null;
			}
			
			Row resource_row = resultDO.getRow("Resource",(Criteria)null);
			Row branchofficedetails_row = resultDO.getRow("BranchOfficeDetails",(Criteria)null);

			Long customerid = (Long)resource_row.get("CUSTOMER_ID");
			String branchofficename = (String)branchofficedetails_row.get("BRANCH_OFFICE_NAME");
			Long branchofficeid = (Long)branchofficedetails_row.get("BRANCH_OFFICE_ID");
		
			Properties agentInfoprops = new Properties();
			
			agentInfoprops.put("CUSTOMERID",customerid.toString());
			
			agentInfoprops.put("BRANCHOFFICENAME",branchofficename);
			// Converted to a String before storing because the loop below casts each value to
			// String.
			agentInfoprops.put("REMOTEOFFICEID",branchofficeid.toString());

			// Upper-casing yields the key "DISTRIBUTIONSERVERSION".
			String dsversionstr = "distributionserversion";
			String masteragentVersion = AgentUtil.getMasterAgentVersion();
			agentInfoprops.put(dsversionstr.toUpperCase(),masteragentVersion);

			DataObject agentparamdata = SyMUtil.getPersistence().constructDataObject();
			Iterator keyItr = agentInfoprops.keySet().iterator();
		
			while (keyItr.hasNext()) {
				String key = (String) keyItr.next();
				// A direct cast works here because every value put above is already a String.
				String value = (String)agentInfoprops.get(key);
				Row agentParamsRow = new Row("AgentParams");
				agentParamsRow.set("AGENT_PARAM_ID",new Integer(1));
				agentParamsRow.set("PARAM_NAME",key);
				agentParamsRow.set("PARAM_VALUE",value);

				agentparamdata.addRow(agentParamsRow);

			}
			return agentparamdata;
		}catch(Exception ex)
		{
			logger.log( Level.WARNING, "Exception occured GetDSInfo:  ",ex ); 
			return null;
		}
		
	}
}
