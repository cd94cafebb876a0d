/*
 * Builds and mails an Active Directory change report, and separately queues a notice about domains
 * that cannot be synchronized. generateXML queries per-domain change summaries, deleted resources
 * and added resources, merges them into one DataObject and writes it as XML to a fixed path under
 * the installation directory. generateXMLToHTML turns that XML into HTML with a localized XSL
 * sheet, and sendEmail reads the HTML back as the body of a mail to the recipients stored in
 * ReportsToEmailDetails. These three share only the fixed XML and HTML files, so they must run in
 * that order for the mail to carry the current report. generateReportPDF exports one PDF per view
 * listed in ReportsToEmail into the same report directory.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.activedir.ADUpdateScopeProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The static methods keep no state in memory between calls and communicate only through the
 * database and the files under the installation directory; only the domain-controller notice is an
 * instance method.
 */
public class ADReportEmailHandler {
	private static Logger logger = Logger.getLogger(ADReportEmailHandler.class.getName());
	/**
	 * Relative to SyMUtil.getInstallationDir(); generateXML writes this file and generateXMLToHTML
	 * reads it.
	 */
	private static final String XML_FILE_NAME = "/webapps/DesktopCentral/reports/ad-reports/EmailReportData.xml";
	/**
	 * Written by generateXMLToHTML and read by sendEmail as the mail body, so a stale file is
	 * mailed if the HTML step fails early.
	 */
	private static final String HTML_FILE_NAME = "/webapps/DesktopCentral/reports/ad-reports/EmailReport.html";
    /**
     * Passed to addToMailQueue by both the report mail and the sync-failure notice.
     */
    public static final int NORMALPRIORITY=0;
	
  /**
   * Returns 1 only when every domain is processed and the XML is written; any exception is caught,
   * its message printed, and 0 returned with no XML written. A null list fails at size() and
   * returns 0. Each element must be a String or the cast throws. An empty list skips the loop and
   * writes an XML built from an empty DataObject.
   */
  public static int generateXML(ArrayList emaildomainlist) {
        
        int status = 0;
        try {

            int len = emaildomainlist.size();
            
            // One slot per domain, filled at the end of each pass and merged only after the loop,
            // so a failure on any domain leaves nothing written.
            DataObject resultDO[] = new WritableDataObject[len];
            
            logger.log(Level.INFO,"Domain List values "+emaildomainlist);
            
            for(int numdomain = 0; numdomain<len; numdomain++){
                String domainnameval = (String)emaildomainlist.get(numdomain);
                               
            // This first query reads only the tracking start time for the domain. That value later
            // bounds which deletions are reported and fills %CREATION_TIME% in the SQL template.
            SelectQuery query = new SelectQueryImpl(Table.getTable("ADDomainTrackPeriod"));
                                          
            ArrayList colList = new ArrayList();
                      
            Column c1 = Column.getColumn("ADDomainTrackPeriod", "DOMAIN_NETBIOS_NAME");
            colList.add(c1);
                
            Column c2 = Column.getColumn("ADDomainTrackPeriod", "START_TIME");
            colList.add(c2);
                                
            query.addSelectColumns(colList);
            Criteria dncriteria = new Criteria(Column.getColumn("ADDomainTrackPeriod", "DOMAIN_NETBIOS_NAME"), (Object)domainnameval, QueryConstants.EQUAL);		        
            query.setCriteria(dncriteria);
            DataObject trackPeriodDO = SyMUtil.getPersistence().get(query);
            
            // Fixed fallback used when the domain has no ADDomainTrackPeriod row.
            Long strtime = new Long(1111111);
            if (!trackPeriodDO.isEmpty()) 
            {
			  // Only the first matching row is read; any further rows for the same domain are
			  // ignored.
			  Row trackperiodrow = trackPeriodDO.getFirstRow("ADDomainTrackPeriod");
		      strtime = (Long)trackperiodrow.get("START_TIME");
		      System.out.println("Start Time is  "+strtime);
            }
          
            // Summary query rooted at ADDomainToSync. Every join is a LEFT_JOIN, so the domain row
            // is still returned when it has no summary, tracking period or date rows.
            SelectQuery domainquery =  new SelectQueryImpl(Table.getTable("ADDomainToSync"));
            ArrayList colList1 = new ArrayList();
                       
            Column cc1 = Column.getColumn("ADDomainToSync", "RESOURCE_ID");
            colList1.add(cc1);
            
            Column cc2 = Column.getColumn("ADDomainToSync", "DOMAIN_NETBIOS_NAME");
            colList1.add(cc2);
            
            Column cc3 = Column.getColumn("ManagedDomain", "RESOURCE_ID"); 
            colList1.add(cc3); 
            
            Column c11 = Column.getColumn("ADChangeSummary", "TOTAL_COUNT");
            colList1.add(c11);
            
            Column c21 = Column.getColumn("ADChangeSummary", "ADDED_COUNT");
            colList1.add(c21);
            
            Column c31 = Column.getColumn("ADChangeSummary", "MODIFIED_COUNT");
            colList1.add(c31);
                      
            Column c41 = Column.getColumn("ADChangeSummary", "DELETED_COUNT");
            colList1.add(c41);
	                
            Column c411 = Column.getColumn("ADChangeSummary", "DOMAIN_NETBIOS_NAME");
            colList1.add(c411);
                
            Column c422 = Column.getColumn("ADChangeSummary", "RESOURCE_TYPE");
            colList1.add(c422);
                
            Column cc12 = Column.getColumn("ResourceType", "RESOURCE_TYPE_ID");
            colList1.add(cc12);

	        Column cc13 = Column.getColumn("ResourceType", "DISPLAY_LABEL");
	        colList1.add(cc13);

            Column cc14 = Column.getColumn("ADDomainTrackPeriod", "DOMAIN_NETBIOS_NAME");
            colList1.add(cc14);

	        Column cc15 = Column.getColumn("ADDomainTrackPeriod", "START_TIME");
	        colList1.add(cc15);

            Column cc16 = Column.getColumn("ADDomainTrackPeriod", "END_TIME");
            colList1.add(cc16);

            Column cc17 = Column.getColumn("ADDomainTrackPeriod", "LAST_SYNC_INVOKED_AT");
            colList1.add(cc17);

            Column cc18 = Column.getColumn("ADDomainTrackPeriod", "LAST_SYNC_STATUS");
            colList1.add(cc18);

	        Column cc22 = Column.getColumn("ADDomainTrackPeriodDate", "DOMAIN_NETBIOS_NAME");
            colList1.add(cc22);

	        Column cc23 = Column.getColumn("ADDomainTrackPeriodDate", "START_TIME");
            colList1.add(cc23);

            Column cc24 = Column.getColumn("ADDomainTrackPeriodDate", "END_TIME");
            colList1.add(cc24);
        
            
	        Join join88 = new Join("ADDomainToSync", "ManagedDomain", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN); 
            domainquery.addJoin(join88); 
	        Join join89 = new Join("ADDomainToSync", "ADChangeSummary", new String[] {"DOMAIN_NETBIOS_NAME"}, new String[]{"DOMAIN_NETBIOS_NAME"}, Join.LEFT_JOIN);
            domainquery.addJoin(join89);
            Join resourcejoin = new Join("ADChangeSummary", "ResourceType", new String[] {"RES_TYPE"}, new String[] {"RESOURCE_TYPE_ID"}, Join.LEFT_JOIN);  
   		    domainquery.addJoin(resourcejoin);
            
            Join statusinfo = new Join("ADDomainToSync", "ADDomainTrackPeriod", new String[] {"DOMAIN_NETBIOS_NAME"}, new String[]{"DOMAIN_NETBIOS_NAME"}, Join.LEFT_JOIN);
            domainquery.addJoin(statusinfo);
            
            Join trackdate = new Join("ADDomainToSync", "ADDomainTrackPeriodDate", new String[] {"DOMAIN_NETBIOS_NAME"}, new String[]{"DOMAIN_NETBIOS_NAME"}, Join.LEFT_JOIN);
            domainquery.addJoin(trackdate);
              
            // The filter is on ADDomainToSync, so only the domain being processed is read even
            // though the joined tables hold every domain.
            Criteria domaincri = new Criteria(Column.getColumn("ADDomainToSync", "DOMAIN_NETBIOS_NAME"), (Object)domainnameval, QueryConstants.EQUAL);		        

            domainquery.addSelectColumns(colList1);
            domainquery.setCriteria(domaincri);
            DataObject adSummaryDO = SyMUtil.getPersistence().get(domainquery);
            
            String domainname = "";
            String cretime = "";
            String modtime = "";
            String resname = "";
            if (!adSummaryDO.isEmpty()) 
            {
            	// For each tracking-period row, a companion ADDomainTrackPeriodDate row is built
            	// with START_TIME and END_TIME formatted by Utils.getEventTime. It is added only
            	// to the in-memory DataObject, which is never passed to update, so the formatted
            	// dates appear in the XML without being stored.
            	Iterator it1 = adSummaryDO.getRows("ADDomainTrackPeriod");
            	String sttime = "";
            	String endtime = "";
            	while (it1.hasNext())
                {
                    Row row = (Row) it1.next();
                    
                    if (row != null) 
                    {
                    	// domainname is overwritten on every row and reused by the deletion block
                    	// below, so it ends up holding the last row's value.
                    	domainname	 = (String)row.get("DOMAIN_NETBIOS_NAME");
                    	sttime = Utils.getEventTime((Long) row.get("START_TIME"));
                    	endtime = Utils.getEventTime((Long) row.get("END_TIME"));
                    
                    	Row r = new Row("ADDomainTrackPeriodDate");
                    	r.set("DOMAIN_NETBIOS_NAME", domainname);
                    	r.set("START_TIME", sttime);
                    	r.set("END_TIME", endtime);

                    	adSummaryDO.addRow(r);
                    } 
                } 
                    
            } 
            
       logger.log(Level.INFO,"First DO completed ");
       
            // Deletion query: rows of ADResourceDeleted for this domain, with the date table
            // joined so the formatted companion rows below have a table to go into.
            SelectQuery deletionquery =  new SelectQueryImpl(Table.getTable("ADDomainToSync"));
            
            ArrayList dellist = new ArrayList();
            
            Column dcc1 = Column.getColumn("ADDomainToSync", "RESOURCE_ID");
            dellist.add(dcc1);

            Column dcc2 = Column.getColumn("ADDomainToSync", "DOMAIN_NETBIOS_NAME");
            dellist.add(dcc2);
                                             
            Column cc5 = Column.getColumn("ADResourceDeleted", "DOMAIN_NETBIOS_NAME");
            dellist.add(cc5);
                      		        
            Column cc5a = Column.getColumn("ADResourceDeleted", "GUID");
            dellist.add(cc5a);
                
            Column cc6 = Column.getColumn("ADResourceDeleted", "RESOURCE_TYPE");
            dellist.add(cc6);
                      
            Column cc7 = Column.getColumn("ADResourceDeleted", "NAME");
            dellist.add(cc7);
                     
            Column cc8 = Column.getColumn("ADResourceDeleted", "DN");
            dellist.add(cc8);
                       
            Column cc9 = Column.getColumn("ADResourceDeleted", "CREATION_TIME");
            dellist.add(cc9);
                      
            Column cc11 = Column.getColumn("ADResourceDeleted", "MODIFIED_TIME");
            dellist.add(cc11);

	        Column cc19 = Column.getColumn("ADResourceDeletedDate", "DOMAIN_NETBIOS_NAME");
            dellist.add(cc19);
                      
            Column cc20 = Column.getColumn("ADResourceDeletedDate", "CREATION_TIME_IN_STR");
            dellist.add(cc20);
                      
            Column cc21 = Column.getColumn("ADResourceDeletedDate", "MODIFIED_TIME_IN_STR");
            dellist.add(cc21);

            // GREATER_THAN is strict, so a deletion found exactly at the start time is excluded.
            // With the fallback start time, every deletion found after that fixed value qualifies.
            Criteria deletioncriteria = new Criteria(Column.getColumn("ADResourceDeleted", "DELETION_FOUND_AT"), (Object)strtime, QueryConstants.GREATER_THAN);		
            Criteria domaincriteria = new Criteria(Column.getColumn("ADResourceDeleted", "DOMAIN_NETBIOS_NAME"), (Object)domainnameval, QueryConstants.EQUAL);		        

			Criteria delcre = deletioncriteria.and(domaincriteria); 
            
            Join deletedjoin = new Join("ADDomainToSync", "ADResourceDeleted", new String[] {"DOMAIN_NETBIOS_NAME"}, new String[]{"DOMAIN_NETBIOS_NAME"}, Join.LEFT_JOIN); 
            deletionquery.addJoin(deletedjoin);
            Join deleteddate = new Join("ADDomainToSync", "ADResourceDeletedDate", new String[] {"DOMAIN_NETBIOS_NAME"}, new String[]{"DOMAIN_NETBIOS_NAME"}, Join.LEFT_JOIN);
            deletionquery.addJoin(deleteddate);
            deletionquery.addSelectColumns(dellist);
            deletionquery.setCriteria(delcre);
            DataObject deletionDO = SyMUtil.getPersistence().get(deletionquery);

            if (!deletionDO.isEmpty()) 
            {
            	// Each deleted resource gets an ADResourceDeletedDate row keyed by domain and
            	// GUID, holding its creation and modification times as text. As with the summary,
            	// these rows stay in memory and are never persisted here.
            	Iterator delit = deletionDO.getRows("ADResourceDeleted");
            	while (delit.hasNext())
                {
                    Row row = (Row) delit.next();
                    
                    if (row != null) 
                    {
                    	domainname	 = (String)row.get("DOMAIN_NETBIOS_NAME");
                        resname	 = (String)row.get("NAME");
            			Integer restype = (Integer)row.get("RESOURCE_TYPE");	
                    	cretime = Utils.getEventTime((Long) row.get("CREATION_TIME"));
                    	modtime = Utils.getEventTime((Long) row.get("MODIFIED_TIME"));
            			String guid = (String)row.get("GUID");	
            
            			Row r = new Row("ADResourceDeletedDate");
                    	r.set("DOMAIN_NETBIOS_NAME", domainname);
            			r.set("GUID", guid);
                    	r.set("CREATION_TIME_IN_STR", cretime);
                    	r.set("MODIFIED_TIME_IN_STR", modtime);
            
                    	deletionDO.addRow(r);
                    } 
                } 
                    
            } 
            
            // All rows of ADResourceAdded are deleted and committed on every pass of the loop,
            // before the statement below runs. Rows left by a previous domain or an earlier run
            // are therefore gone before the table is read back for this domain.
            DataObject do_del = SyMUtil.getPersistence().get("ADResourceAdded", (Criteria) null);
            do_del.deleteRows("ADResourceAdded", (Criteria) null);
            SyMUtil.getPersistence().update(do_del);
            
            RelationalAPI relapiadd = RelationalAPI.getInstance();
            Properties variableProps = new Properties();
			// The domain name is upper-cased only for this template. The other queries compare it
			// exactly as passed in.
			variableProps.setProperty("%DOMAIN_NAME%", domainnameval.toUpperCase());
            variableProps.setProperty("%CREATION_TIME%", strtime.toString());
            // The SQL text is fetched by id from SQLProvider with the two placeholders replaced
            // from variableProps, then run directly through RelationalAPI.execute.
            String insertSQL = SQLProvider.getInstance().getSQLString(1006, variableProps);
            relapiadd.execute(insertSQL);

            // Reads back ADResourceAdded for the current domain, left-joined from ADDomainToSync
            // so the domain row is returned even when nothing was added.
            SelectQuery ADResAdded_Query = new SelectQueryImpl(Table.getTable("ADDomainToSync"));
            
            ArrayList modifylist = new ArrayList();
            
            Column mcc1 = Column.getColumn("ADDomainToSync", "RESOURCE_ID");
            modifylist.add(mcc1);

            Column mcc2 = Column.getColumn("ADDomainToSync", "DOMAIN_NETBIOS_NAME");
            modifylist.add(mcc2);
                                             
            Column mcc3 = Column.getColumn("ADResourceAdded", "DOMAIN_NETBIOS_NAME");
            modifylist.add(mcc3);
                      		        
		    Column mcc11 = Column.getColumn("ADResourceAdded", "GUID");
            modifylist.add(mcc11);

            Column mcc4 = Column.getColumn("ADResourceAdded", "RESOURCE_TYPE");
            modifylist.add(mcc4);
                      
            Column mcc5 = Column.getColumn("ADResourceAdded", "NAME");
            modifylist.add(mcc5);
                     
            Column mcc6 = Column.getColumn("ADResourceAdded", "DN");
            modifylist.add(mcc6);
                       
            Column mcc7 = Column.getColumn("ADResourceAdded", "CREATION_TIME_IN_STR");
            modifylist.add(mcc7);
                      
            Column mcc8 = Column.getColumn("ADResourceAdded", "MODIFIED_TIME_IN_STR");
            modifylist.add(mcc8);
                       
            Column mcc9 = Column.getColumn("ADResourceAdded", "CREATION_TIME");
            modifylist.add(mcc9);
                      
            Column mcc10 = Column.getColumn("ADResourceAdded", "MODIFIED_TIME");
            modifylist.add(mcc10);
                          
           
            Criteria modcriteria = new Criteria(Column.getColumn("ADDomainToSync", "DOMAIN_NETBIOS_NAME"), (Object)domainnameval, QueryConstants.EQUAL);		        
            
            Join modijoin = new Join("ADDomainToSync", "ADResourceAdded", new String[] {"DOMAIN_NETBIOS_NAME"}, new String[]{"DOMAIN_NETBIOS_NAME"}, Join.LEFT_JOIN);
            ADResAdded_Query.addJoin(modijoin);
	                
            ADResAdded_Query.addSelectColumns(modifylist);
            ADResAdded_Query.setCriteria(modcriteria);
            DataObject do_modify = SyMUtil.getPersistence().get(ADResAdded_Query);

            if (!do_modify.isEmpty()) 
            {
            	// Unlike the two blocks above, this one writes the formatted times into the
            	// existing ADResourceAdded rows and persists them through the update below. The
            	// XML and the stored table therefore both carry the text times.
            	Iterator newit = do_modify.getRows("ADResourceAdded");
            	String cre_time = "";
            	String mod_time = "";
            
               	while (newit.hasNext())
                {
            		
                    Row row = (Row) newit.next();
                    
                    if (row != null) 
                    {
                    	cre_time = Utils.getEventTime((Long) row.get("CREATION_TIME"));
			            mod_time = Utils.getEventTime((Long) row.get("MODIFIED_TIME"));
                    
                    	row.set("CREATION_TIME_IN_STR", cre_time);
                    	row.set("MODIFIED_TIME_IN_STR", mod_time);

                    	do_modify.updateRow(row);
			            System.out.println("CREATION_TIME_IN_STR "+cre_time);
					} 
                } 

                SyMUtil.getPersistence().update(do_modify);
            }
		System.out.println("DATA OBJECT ");
            // A fresh DataObject per domain merges the summary, the deletions and the additions,
            // so each domain's rows stay together in its own slot.
            resultDO[numdomain] = SyMUtil.getPersistence().constructDataObject();
            resultDO[numdomain].merge(adSummaryDO);
            resultDO[numdomain].merge(deletionDO);
            resultDO[numdomain].merge(do_modify);
            System.out.println("DO2 end ");

			}

			// All per-domain results are merged into one DataObject. Do2XmlConverter.transform
			// then writes it to the XML path, replacing the previous report file.
			DataObject resDO = SyMUtil.getPersistence().constructDataObject();

			for(int k=0; k<len; k++){
				resDO.merge(resultDO[k]);
			}						
                      
            String server_home = SyMUtil.getInstallationDir();
            String emailReportXMLFile = server_home + XML_FILE_NAME;
		    Do2XmlConverter.transform(resDO, emailReportXMLFile, true); 
            status = 1;
                           
        } catch (Exception eeee) {
            // Only the message is printed; status stays 0, which is the caller's only sign of
            // failure.
            System.out.println("Acutal Error is "+eeee.getMessage());
        }
        return status;
    }


    /**
     * Converts the XML written by generateXML into the HTML report. SyMUtil.createI18NxslFile is
     * given the source sheet and a temp file name, and the transform then loads
     * adreports-summary-temp.xsl from the framework xsl directory, so the localized copy must end
     * up there. Errors are printed, not rethrown, and the caller gets no result.
     */
    public static void generateXMLToHTML() {
        
        try {
            String server_home = SyMUtil.getInstallationDir();
            String emailReportXMLFile = server_home + XML_FILE_NAME;
            String emailReportHTMLFile = server_home + HTML_FILE_NAME;            
         		String emailReportXSLFile = server_home+"/conf/DesktopCentral/reports/adreports-summary.xsl";
		SyMUtil.createI18NxslFile(emailReportXSLFile, "adreports-summary-temp.xsl");
		emailReportXSLFile = server_home+"/conf/DeviceManagementFramework/xsl/adreports-summary-temp.xsl";
		File xslfile = new File(emailReportXSLFile);

            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer(new StreamSource(xslfile));
            // The output stream is closed once the transform ends, so the HTML is fully flushed
            // by the time sendEmail reads it.
            FileOutputStream htmlOut = new FileOutputStream(emailReportHTMLFile);
            try {
                transformer.transform(new StreamSource(emailReportXMLFile), new StreamResult(htmlOut)); 
            } finally {
                htmlOut.close();
            }
            // The temp sheet is deleted only after a successful transform; any exception before
            // this line leaves it on disk.
            xslfile.delete();             
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("Error in generateXMLToHTML  ****   " + e1.getMessage());            
        }
    }
	
	/**
	 * Exports every view listed in ReportsToEmail as a PDF into the ad-reports directory. Inner
	 * joins through ReportSubCategory and ReportCategory drop views that lack a subcategory or
	 * category. A PDF_FILE_NAME from ViewParamsExtn overrides the view title as the file name. Any
	 * exception stops the remaining exports, and the message is only printed.
	 */
	public static void generateReportPDF() {
		
		FileOutputStream fos = null;
		Connection conn = null;
		DataSet ds = null;
		String server_home = "";
		String viname;
		String title;
		Integer vi_id;
		String categname;
		String viewName;
		String listofdomain;
		try
		{
			// Four parallel lists kept index-aligned: each DataSet row appends one value to every
			// list, so index i describes one view throughout the export loop.
			List viewtitle = new ArrayList();
			List viewname = new ArrayList();
			List viewid = new ArrayList();
			List categoryname = new ArrayList();
			RelationalAPI relapi = RelationalAPI.getInstance();
			SelectQuery query = new SelectQueryImpl(Table.getTable("ReportsToEmail"));
			Column c1 = Column.getColumn("ViewParams", "TITLE"); 
			Column c2 = Column.getColumn("ViewParams", "VIEW_NAME");
			Column c3 = Column.getColumn("ReportsToEmail", "VIEW_ID");
			Column c4 = Column.getColumn("ReportCategory", "CATEGORY_NAME");
			ArrayList colList = new ArrayList();
			colList.add(c1);
			colList.add(c2);
			colList.add(c3);
			colList.add(c4);
			query.addSelectColumns(colList);
			Join join = new Join("ReportsToEmail", "ViewParams", new String[]{"VIEW_ID"}, new String[]{"VIEW_ID"}, Join.INNER_JOIN); 
			query.addJoin(join);	
			query.addJoin(new Join("ViewParams","ReportSubCategory", new String[] {"SUB_CATEGORY_ID"}, new String[] {"SUB_CATEGORY_ID"}, Join.INNER_JOIN) );
			query.addJoin(new Join("ReportSubCategory","ReportCategory", new String[] {"CATEGORY_ID"}, new String[] {"CATEGORY_ID"}, Join.INNER_JOIN) );

			conn = relapi.getConnection();
			ds=relapi.executeQuery(query, conn);
			String repname_catname = "";
			while (ds.next())
			{		  
				viname = (String)ds.getValue("VIEW_NAME");
				title = (String)ds.getValue("TITLE");
				vi_id = (Integer)ds.getValue("VIEW_ID");
				categname = (String)ds.getValue("CATEGORY_NAME");

				viewtitle.add(title);
				viewname.add(viname);
				viewid.add(vi_id);
				categoryname.add(categname);

			}
			SelectQuery pdfquery =  new SelectQueryImpl(Table.getTable("ViewParamsExtn"));

			Column pdfc1 = Column.getColumn("ViewParamsExtn", "VIEW_ID");
			Column pdfc2 = Column.getColumn("ViewParamsExtn", "PDF_FILE_NAME");

			ArrayList pdfcolList = new ArrayList();
			pdfcolList.add(pdfc1);
			pdfcolList.add(pdfc2);

			pdfquery.addSelectColumns(pdfcolList);
			// The same connection is reused for the file-name lookup.
			ds = relapi.executeQuery(pdfquery,conn);
			// Maps VIEW_ID to a file base name; if a view id appears twice, the later row wins.
			HashMap pdfdetailMap = new HashMap();
			Integer viewid1=null;
			while(ds.next())
			{
				viewid1 = (Integer)ds.getValue("VIEW_ID");
				String pdffile= (String)ds.getValue("PDF_FILE_NAME");
				pdfdetailMap.put(viewid1, pdffile);
			}
            
            server_home = SyMUtil.getInstallationDir();
			server_home = server_home+"/webapps/DesktopCentral/reports/ad-reports/";
			int length = viewtitle.size();
			listofdomain="";
			List domainList = ADUpdateScopeProvider.getInstance().getOnlyADUpdateScopeProps(null);
			for(int i =0; i<domainList.size(); i++){
				Properties domnamepro = (Properties)domainList.get(i);
				String domname = (String)domnamepro.get("DOMAIN_NETBIOS_NAME");
				listofdomain = listofdomain+"  "+domname;

			}	
			String fileName="";
			for(int i =0;i<length;i++)
			{
				// For example, a view whose id maps to "UserReport" is written to
				// <install>/webapps/DesktopCentral/reports/ad-reports/UserReport.pdf. A view with
				// no entry uses its TITLE, so two views with the same title overwrite one file.
				if(pdfdetailMap.containsKey((Integer)viewid.get(i)))
					fileName = server_home+pdfdetailMap.get(viewid.get(i))+".pdf";
				else
					fileName = server_home+viewtitle.get(i)+".pdf";

				File f = new File(fileName);
				f.toString();
				// Each run overwrites the existing file. The stream is closed right after
				// generation, and the finally block also covers a stream left open when
				// generatePDF throws.
				fos = new FileOutputStream(f);
				// A request object is built in code rather than taken from a live request. Its
				// parameters select the view by toolID and selectedTreeElem, ask for PDF export
				// and pass an empty domain name.
				HttpReqWrapper requestWrapper = new HttpReqWrapper("/"+System.getProperty("contextDIR"));
				String toolid = viewid.get(i).toString();
				requestWrapper.setParameter("toolID", toolid);
				requestWrapper.setParameter("domainName", "");
	  			requestWrapper.setParameter("exportType", "pdf");
	  			requestWrapper.setParameter("selectedTreeElem", toolid);
	  			requestWrapper.setParameter("ADReportsEmail", "ADReportsEmailEnabled");
	  			viewName = (String)viewname.get(i);
	  			PDFUtil.generatePDF(viewName, requestWrapper, fos);
	  			fos.close();
				        
			}
		}
			catch(Exception ee)
		{
				System.out.println("Error in saving file "+ee.getMessage());

		}
			finally{
			// fos may already be closed by the loop; closing a FileOutputStream again has no
			// effect, so this only matters for a stream left open by an exception.
			try{
				if (fos != null)
				fos.close();

				if (ds != null)
				ds.close();
				
				if (conn != null)
				conn.close();
			}
			catch(Exception ex)
			{
				logger.log(Level.WARNING,"Could not close the connection!!",ex);
			}
		}
	}
	
   /**
    * Reads the first ReportsToEmailDetails row and uses only its FROMADDRESS and TOADDRESSES. When
    * that row is present, it queues a sync-failure notice listing the given domains. With no row
    * nothing is sent, and exceptions are logged at INFO instead of being thrown.
    */
   public void sendEmailNotificationForDomainControllerNotReachable(ArrayList <String>domainNames) {
	   try{
		   SelectQuery emailquery = new SelectQueryImpl(Table.getTable("ReportsToEmailDetails"));

	       Column col1 = Column.getColumn("ReportsToEmailDetails", "TOADDRESSES");
	       Column col2 = Column.getColumn("ReportsToEmailDetails", "SUBJECT");
	       Column col3 = Column.getColumn("ReportsToEmailDetails", "DESCDETAIL");
	       Column col4 = Column.getColumn("ReportsToEmailDetails", "FROMADDRESS");
	       ArrayList emailcolList = new ArrayList();
	       emailcolList.add(col1);
	       emailcolList.add(col2);
	       emailcolList.add(col3);
	       emailcolList.add(col4);

	       emailquery.addSelectColumns(emailcolList);
	       
	       String fromAddr="";
	       String toEmailIDs="";
	       String subject="";
	       DataObject dataObject = DataAccess.get(emailquery);
	       if(dataObject!=null){
	    	Row row = dataObject.getFirstRow("ReportsToEmailDetails");
	    	if( row != null )
	    	{
	    		fromAddr = (String) row.get("FROMADDRESS");
	    		toEmailIDs=(String) row.get("TOADDRESSES");
	    		sendMail(fromAddr, toEmailIDs, domainNames);
	    	}
	       }
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception while sending mail for domain controller not reachable..",e);
		}
   }
   
   /**
    * Builds an HTML body from fixed text, one list item per domain, and a link back to the server
    * URL. The mail is queued at NORMALPRIORITY, with the sender display name taken from the
    * mail.fromName property of the mail server settings.
    */
   private void sendMail(String fromAddr,String toEmailIDS,ArrayList <String>domainNames) {
	   try{
		   String baseURLStr = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
		   Properties emailServerProp = ApiFactoryProvider.getMailSettingAPI().getMailServerDetailsProps();
		   MailDetails maildetails = new MailDetails(fromAddr,toEmailIDS);
		   maildetails.senderDisplayName = emailServerProp.getProperty("mail.fromName");
		   String mailContent = "<p style=\"font-size: 12px;\">Dear Admin!<br/>&nbsp;&nbsp;&nbsp;Desktop Central is unable to synchronize the data from the Active Directory, since the domain credential is invalid. This is will impact the following:</p>" +
		   		"<li style=\"font-size: 12px;\">Fetching details of computers which are added/removed from Active Directory</li>" +
		   		"<li style=\"font-size: 12px;\">Generating Active Directory based Reports</li>" +
		   		"<li style=\"font-size: 12px;\">Selecting a domain, to deploy a configuration</li><br/>";

		   mailContent += "<p style=\"font-size: 12px;\">Ensure that the credential for the following domain(s) are updated.<br/>Domain(s) Name :<br/></p>\n";
		   
		   String domainList="";
		   // An empty list yields a body with no domain items. A null list throws here, and the
		   // catch below logs it at SEVERE.
		   for(String domain:domainNames){
			   domainList+= "<li style=\"font-size: 12px;\"><b>"+domain+"</b></li>";
		   }
		   // The link is the server URL from getServerURL with the managed-computers page path
		   // appended.
		   String changePasswordLink = "<p style=\"font-size: 12px;\">[<a href='"+baseURLStr+"/som.do?actionToCall=showManagedComputers&isAddComputers=true'>Click Here</a>] to change password(s)</p> ";
		   String note="<p style=\"font-size: 12px;\"><b>Note : </b>Enable \"Sync Only Modified\" option, on Desktop Central console, to synchronize the updated domain details.</p>";
		   
		   maildetails.bodyContent = mailContent+domainList+changePasswordLink+note+"<br/><p style=\"margin-top: -1%;font: 11px Lato;color: #8a6e6e;\">This is an auto-generated mail <a href='" +baseURLStr + "'> Desktop Central </a>.</p></br>";
		   maildetails.ccAddress = null; 
		   maildetails.subject = "ManageEngine Desktop Central - Unable to sync with Active Directory!" ;
		   ApiFactoryProvider.getMailSettingAPI().addToMailQueue(maildetails, NORMALPRIORITY);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception ocuured while sending mail for AD sync failure..",e);
		}
   }

	/**
	 * Mails the HTML report to the addresses in ReportsToEmailDetails. The recipients, subject and
	 * sender come from the database; the body is the HTML file read from disk plus a footer. A
	 * missing HTML file still queues a mail, with only the footer as body.
	 */
	public static void sendEmail() {

		Connection conn = null;
		DataSet ds = null;
		String server_home = "";
		String title;
		Integer viid;
		try {
			server_home = SyMUtil.getInstallationDir();
			String emailReportHTMLFile = server_home + HTML_FILE_NAME;
			RelationalAPI relapi = RelationalAPI.getInstance();
			String baseURLStr = ApiFactoryProvider.getUtilAccessAPI().getServerURL();

			List viewtitle = new ArrayList();
			List viewid = new ArrayList();
			// The inner finally closes this connection and DataSet before the variables are
			// reassigned below. The outer finally then closes whichever were assigned last.
			try {
				SelectQuery query = new SelectQueryImpl(Table.getTable("ReportsToEmail"));
				Column c1 = Column.getColumn("ViewParams", "TITLE");
				Column c3 = Column.getColumn("ReportsToEmail", "VIEW_ID");
				ArrayList colList = new ArrayList();
				colList.add(c1);
				colList.add(c3);
				query.addSelectColumns(colList);
				Join join = new Join("ReportsToEmail", "ViewParams",
						new String[] { "VIEW_ID" }, new String[] { "VIEW_ID" },
						Join.INNER_JOIN);
				query.addJoin(join);

				conn = relapi.getConnection();
				ds = relapi.executeQuery(query, conn);
				String repname_catname = "";
				while (ds.next()) {
					title = (String) ds.getValue("TITLE");
					viid = (Integer) ds.getValue("VIEW_ID");
					viewid.add(viid);
					viewtitle.add(title);
				}

			} catch (Exception eee) {
				logger
						.log(Level.WARNING,
								"Error in sendMail function ", eee);
			} finally {
				try {
					if (ds != null)
						ds.close();
					if (conn != null)
						conn.close();
				} catch (Exception e) {
					logger.log(Level.WARNING,
							"Could not close the connection!!", e);
				}
			}
			
			SelectQuery emailquery = new SelectQueryImpl(Table
					.getTable("ReportsToEmailDetails"));

			Column col1 = Column.getColumn("ReportsToEmailDetails",
					"TOADDRESSES");
			Column col2 = Column.getColumn("ReportsToEmailDetails", "SUBJECT");
			Column col3 = Column
					.getColumn("ReportsToEmailDetails", "DESCDETAIL");
			Column col4 = Column.getColumn("ReportsToEmailDetails",
					"FROMADDRESS");
			ArrayList emailcolList = new ArrayList();
			emailcolList.add(col1);
			emailcolList.add(col2);
			emailcolList.add(col3);
			emailcolList.add(col4);

			emailquery.addSelectColumns(emailcolList);

			conn = relapi.getConnection();
			ds = relapi.executeQuery(emailquery, conn);
			String fromadd = "";
			String toemailidlist = "";
			String subject = "";
			String desc="";
			// If several rows exist, the last row's values are used; with no rows, the recipients,
			// subject and sender stay empty strings.
			while (ds.next()) {
				toemailidlist = (String) ds.getValue("TOADDRESSES");
				subject = (String) ds.getValue("SUBJECT");
				desc = (String) ds.getValue("DESCDETAIL");
				fromadd = (String) ds.getValue("FROMADDRESS");
			}
			String bodyContent = "";
            emailReportHTMLFile = server_home + HTML_FILE_NAME;
			File file = new File(emailReportHTMLFile);
			FileInputStream fis = null;
			BufferedInputStream bis = null;
			DataInputStream dis = null;
			try {
				fis = new FileInputStream(file);
				bis = new BufferedInputStream(fis);
				dis = new DataInputStream(bis);

				// readLine strips line terminators, so the HTML lines are joined with no
				// separator: lines "<p>a" and "b</p>" become "<p>ab</p>". The loop ends when
				// available() reports zero bytes left.
				while (dis.available() != 0) {
					bodyContent = bodyContent + dis.readLine();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bodyContent = "";
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null)
					fis.close();
				if (bis != null)
					bis.close();
				if (dis != null)
					dis.close();
			}
			
			MailDetails maildetails = new MailDetails(fromadd,toemailidlist);
			    
			// The sender name here comes from getMailSenderDetails, while sendMail takes it from
			// getMailServerDetailsProps.
			maildetails.senderDisplayName = ApiFactoryProvider.getMailSettingAPI().getMailSenderDetails().get("mail.fromName");
				   
			// The footer links to the server URL from getServerURL and is appended after a newline
			// to whatever body was read.
			maildetails.bodyContent = bodyContent + "\n" + "<br/>This is an auto-generated mail <a href='" +baseURLStr + "'> Desktop Central </a>.</br>";
		        	
			maildetails.ccAddress = null; 
		        	
			maildetails.subject = subject;
			ApiFactoryProvider.getMailSettingAPI().addToMailQueue(maildetails, NORMALPRIORITY);
			
		} catch (Exception mex) {
			logger.log(Level.WARNING,
					"Error when creating html file by using XML and XSL ", mex);
		} finally {
			try {
				if (ds != null)
					ds.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				logger.log(Level.WARNING, "Could not close the connection!!",
						e);
			}
		}
	}
}
