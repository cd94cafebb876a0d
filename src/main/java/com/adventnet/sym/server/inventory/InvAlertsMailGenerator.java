/*
 * Builds the content of inventory alert emails for one audit, customer and technician.
 * generateMailContents drives it: generateXMLFile merges the results of eight database lookups
 * into one DataObject, hands that object to generatePDFFile to lay out an iText PDF report, and
 * then writes the same object as XML. The XML is then turned into the HTML mail body by an XSL
 * transform in generateHTMLFile. All output files sit at fixed paths under the installation
 * directory, so each run writes over the same files. Separately, isEmailAlertEnabled and the two
 * customerBasedAlertEnabled overloads read the email switch for an alert type at global, customer
 * or customer-and-technician level.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Do2XmlConverterException;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.inventory.InvPDFUtil;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Obtained through getInstance and holds no instance fields, so the one shared object carries no
 * state from one call to the next. Most methods catch their own exceptions, log them, and report
 * failure by returning false or null.
 */
public class InvAlertsMailGenerator   {
	
	
	/**Get an instance of Logger class. This variable may be used throughout the class for logging
	* purposes
	*/
	private static Logger logger = Logger.getLogger("InventoryLog");
	
	/**Source class name is stored in this variable. This value is used in log files
	*/
	private static String sourceClass = "InvAlertsMailGenerator";
	
	/**
	 * Created by getInstance on its first call and returned unchanged on later calls.
	 */
	private static InvAlertsMailGenerator mailGenerator = null;
	
	/**
	 * Output folder, relative to the installation directory, shared by the XML, HTML and PDF
	 * files. Each of the three output path getters appends its own file name to the installation
	 * directory plus this folder.
	 */
	private static final String INV_EMAIL_REPORTS_DIR = "/webapps/DesktopCentral/inventory/emailReports/";
	/**
	 * Folder of the source stylesheet. It sits under conf rather than beside the outputs, and
	 * generateMailContents only reads it to build a localized copy.
	 */
	private static final String INV_EMAIL_REPORTS_XSL_DIR = "/conf/InventoryManagement/xsl/";
	/**
	 * The file names are fixed, so each generation overwrites the files of the previous one; no
	 * customer or technician id goes into the names.
	 */
	private static final String INV_ALERT_DATA_XML = "AlertData.xml";
	private static final String INV_ALERT_HTML = "AlertHTML.html";
	private static final String INV_ALELRT_PDF = "InventoryAlerts.pdf";
	private static final String INV_EMAIL_REPORTS_XSL = "emailReports.xsl";
	
	//Methods Start
	
	public static InvAlertsMailGenerator getInstance(){
		// The instance is made on the first call and reused afterwards.
		if(mailGenerator == null){
			mailGenerator = new InvAlertsMailGenerator();
		}
		return mailGenerator;
	}
	
	/**
	 * Returns the installation directory, then the email reports folder, then AlertData.xml; a
	 * home of H gives H/webapps/DesktopCentral/inventory/emailReports/AlertData.xml. If
	 * getInstallationDir throws, the error is logged and null is returned, and both
	 * generateXMLFile and generateHTMLFile check for that null.
	 */
	public String getXMLFilePath(){
		String sourceMethod = "getXMLFilePath";
		String xmlPathName = null;
		try{
			String serverHome = SyMUtil.getInstallationDir();
			xmlPathName = serverHome + INV_EMAIL_REPORTS_DIR + INV_ALERT_DATA_XML;
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting XML file path",ex);
		}
		return xmlPathName;
	}
	
	/**
	 * Builds the source stylesheet path from the installation directory, the conf folder and
	 * emailReports.xsl, or null on failure. generateMailContents does not transform with this file
	 * directly but passes it to createI18NxslFile.
	 */
	public String getXSLFilePath(){
		String sourceMethod = "getXSLFilePath";
		String xslPathName = null;
		try{
			String serverHome = SyMUtil.getInstallationDir();			 
			xslPathName = serverHome + INV_EMAIL_REPORTS_XSL_DIR + INV_EMAIL_REPORTS_XSL ;
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting XSL file path",ex);
		}
		return xslPathName;
	}
	
	/**
	 * Path where generateHTMLFile writes the final mail body; generateMailContents also logs it
	 * after success. It is null if the installation directory cannot be read.
	 */
	public String getHTMLFilePath(){
		String sourceMethod = "getHTMLFilePath";
		String htmlPathName = null;
		try{
			String serverHome = SyMUtil.getInstallationDir();
			htmlPathName = serverHome + INV_EMAIL_REPORTS_DIR + INV_ALERT_HTML;
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting HTML file path",ex);
		}
		return htmlPathName;
	}
	
	/**
	 * Path of the PDF report, which generatePDFFile deletes and rewrites on each run.
	 */
	public String getPDFFilePath(){
		String sourceMethod = "getPDFFilePath";
		String pdfFilePathName = null;
		try{
			String serverHome = SyMUtil.getInstallationDir();
			pdfFilePathName = serverHome + INV_EMAIL_REPORTS_DIR + INV_ALELRT_PDF;
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting ProhibitedSW PDF file path",ex);
		}
		return pdfFilePathName;
	}
	
	/**
	 * Runs the pipeline in order and stops at the first failed step, because the transform needs
	 * the XML file to exist. Returns true only when both the XML and the HTML were written. The
	 * PDF is produced as a side effect inside generateXMLFile, and its outcome does not change the
	 * result.
	 */
	public boolean generateMailContents(Long auditID, Long customerID, Long technicianID){
		String sourceMethod = "generateMailContents";
		// This call also builds the PDF. False means the XML was not written: either creating,
		// merging or converting the data object threw, or the XML path was null.
		boolean generated = generateXMLFile(auditID, customerID, technicianID);
		if(!generated){
			SyMLogger.warning(logger, sourceClass , sourceMethod ,  "XML is not generated.  Mail Contents could not be generated.");
			return false;
		}
		
		String xslFile = getXSLFilePath();
		// Makes a localized copy of the stylesheet under the temporary name given here.
		// generateHTMLFile transforms with this copy and then deletes it; the source stylesheet is
		// left untouched.
		String i118nXSLFile = SyMUtil.createI18NxslFile(xslFile, "email-reports-temp.xsl");
		String xmlFile = getXMLFilePath();
		String htmlFile = getHTMLFilePath();
		// createI18NxslFile signals "no localized stylesheet" with an empty string. In that case
		// the HTML step is skipped, no HTML is written, and this method returns false.
		if(!i118nXSLFile.equals("")){
			generated = generateHTMLFile(i118nXSLFile, xmlFile, htmlFile);
		}else{
			generated = false;
		}
		if(!generated){
			SyMLogger.warning(logger, sourceClass , sourceMethod ,  "HTML is not generated.  Mail Contents could not be generated.");
			return false;
		}
		
		// getHTMLFilePath is called again here, so the logged path is recomputed from the same
		// constants rather than taken from htmlFile.
		SyMLogger.debug(logger, sourceClass , sourceMethod ,  "Mail Contents Successfully generated and stored in the location : "+ getHTMLFilePath());
		return true;
	}
	
	/**
	 * Collects the alert data for one run by merging eight lookups into one empty DataObject:
	 * server info, the audit interval selected by auditID, and six tables filtered by both
	 * customerID and technicianID. Each lookup logs its own exception and returns null, so one
	 * failed query only drops that table instead of aborting the run. The merged object is
	 * rendered to PDF first and then written as XML. The result is true only when the XML
	 * conversion ran without throwing.
	 */
	private boolean generateXMLFile(Long auditID, Long customerID, Long technicianID){
		
		String sourceMethod = "generateXMLFile";
		DataObject mailContentsDobj = null;
		boolean generated = false;
		
		try{
			// Starts empty, so the merged result holds only the tables that the lookups below
			// actually return.
			mailContentsDobj = SyMUtil.getPersistence().constructDataObject();
			
			DataObject serverInfoDobj = getServerInfoDobj();
			SyMLogger.debug(logger, sourceClass , sourceMethod ,  "Server Info Data Object Obtained is : " + serverInfoDobj);
			// These null checks skip any lookup whose helper caught an exception and returned
			// null.
			if(serverInfoDobj != null){
				mailContentsDobj.merge(serverInfoDobj);
			}
			
			// This is the only lookup keyed by auditID. setAuditTimeOnPDF later reads the first
			// row of this table, and without that row no PDF is produced.
			DataObject auditTimeDobj = getAuditTimeIntervalDobj(auditID);
			SyMLogger.debug(logger, sourceClass , sourceMethod ,  "Audit Time Interval Data Object Obtained is : " + auditTimeDobj);
			if(auditTimeDobj != null){
				mailContentsDobj.merge(auditTimeDobj);
			}
			
			// generatePDFFile requires the scan summary: if InvCustTechScanSummary is missing from
			// the merged object, no PDF is written.
			DataObject scanSummaryDobj = getScanSummaryDobj(customerID,technicianID);
			SyMLogger.debug(logger, sourceClass , sourceMethod ,  "Scan Summary Data Object Obtained is : " + scanSummaryDobj);
			if(scanSummaryDobj != null){
				mailContentsDobj.merge(scanSummaryDobj);
			}
			
			DataObject prohibitedSWDobj = getProhibitedSWDobj(customerID,technicianID);
			SyMLogger.debug(logger, sourceClass , sourceMethod ,  "Prohibited Software Data Object Obtained is : " + prohibitedSWDobj);
			if(prohibitedSWDobj != null){
				mailContentsDobj.merge(prohibitedSWDobj);
			}
			
			DataObject newHWDobj = getNewlyDetectedHWDobj(customerID,technicianID);
			SyMLogger.debug(logger, sourceClass , sourceMethod ,  "New Hardware detected Data Object Obtained is : " + newHWDobj);
			if(newHWDobj != null){
				mailContentsDobj.merge(newHWDobj);
			}
			
			DataObject newSWDobj = getNewlyDetectedSWDobj(customerID,technicianID);
			SyMLogger.debug(logger, sourceClass , sourceMethod ,  "New Hardware detected Data Object Obtained is : " + newSWDobj);
			if(newSWDobj != null){
				mailContentsDobj.merge(newSWDobj);
			}

			DataObject underLicenseDobj = getUnderLicenseSWDobj(customerID,technicianID);
			SyMLogger.debug(logger, sourceClass , sourceMethod ,  "New Under Licensed SW Data Object Obtained is : " + underLicenseDobj);
			if(underLicenseDobj != null){
				mailContentsDobj.merge(underLicenseDobj);
			}
			
			DataObject licExpDobj = getExipredSWLicenseDobj(customerID,technicianID);
			SyMLogger.debug(logger, sourceClass , sourceMethod ,  "New License Expired Data Object Obtained is : " + licExpDobj);
			if(licExpDobj != null){
				mailContentsDobj.merge(licExpDobj);
			}
			
			SyMLogger.debug(logger, sourceClass , sourceMethod ,  "Merged Data Object to generate XML is : " + mailContentsDobj);
			
			// The PDF is built from the same merged object before the XML step. generatePDFFile
			// catches its own exceptions and its returned path is discarded here, so a PDF failure
			// does not stop the XML from being written.
			generatePDFFile(mailContentsDobj, customerID, technicianID);
			
			String xmlPathName = getXMLFilePath();
			// A null path means getInstallationDir failed; generated then stays false and no XML
			// file is written.
			if(xmlPathName != null){
				Do2XmlConverter.transform(mailContentsDobj,xmlPathName,true);
				SyMLogger.info(logger,sourceClass,sourceMethod,"Successfully created xml file : "+ xmlPathName);
				generated = true;
			}			
		}catch(DataAccessException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"DataAccessException while generating XML file for inventory mail alerts",ex);
		}catch(Do2XmlConverterException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Do2XmlConverterException while generating XML file for inventory mail alerts",ex);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while generating XML file for inventory mail alerts",ex);
		}
		return generated;		
	}
	
	/**
	 * Applies the stylesheet to the XML file, writes the result to the HTML file, and returns true
	 * only after the transform has completed and the stylesheet file has been deleted. The
	 * stylesheet and the output go through the file access API streams, while the transformer
	 * reads the XML directly from its path. Any failure is logged and gives false.
	 */
	public boolean generateHTMLFile(String xslFile, String xmlFile, String htmlFile){
		String sourceMethod = "generateHTMLFile";
		OutputStream fos = null;
		InputStream xslfileObj = null;
		boolean generated = false;
		
		try{
			SyMLogger.debug(logger, sourceClass, sourceMethod, "xslFile : "+xslFile);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "xmlFile : "+xmlFile);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "htmlFile : "+htmlFile);
			
			// The path getters return null when the installation directory cannot be read, and
			// that case ends here. The finally block still runs, but both streams are still null
			// at that point.
			if(xslFile == null || xmlFile == null || htmlFile == null){
				SyMLogger.warning(logger, sourceClass, sourceMethod, "File Name is NULL.  Cannot create HTML File");
				return false;
			}		
			
			xslfileObj = ApiFactory.getFileAccessAPI().readFile(xslFile);
			fos = ApiFactory.getFileAccessAPI().writeFile(htmlFile);
			
			TransformerFactory tFactory = TransformerFactory.newInstance();
			// A new factory and transformer are created on every call; the compiled stylesheet is
			// not kept between runs.
			Transformer transformer = tFactory.newTransformer(new StreamSource(xslfileObj));
			
			transformer.transform(new StreamSource(xmlFile), new StreamResult(fos));
            // Deletes whichever stylesheet was passed in. This is why generateMailContents passes
            // the temporary localized copy rather than the getXSLFilePath path; a caller passing
            // the source stylesheet would remove it. The boolean returned by delete is ignored, so
            // a file that could not be removed still counts as success.
            File fileObj = new File(xslFile);
            fileObj.delete();
			generated = true;
		}
		catch(FileNotFoundException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"FileNotFoundException while generating HTML file for inventory mail alerts",ex);
		}
		catch(TransformerException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"TransformerException while generating HTML file for inventory mail alerts",ex);
		}
		catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while generating HTML file for inventory mail alerts",ex);
		}
		finally{
			if(xslfileObj != null){
				try{
					xslfileObj.close();
				}catch(IOException ex){ 
					SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while closing file output stream",ex);
				}
			}
			if(fos != null){
				try{
					fos.close();
				}catch(IOException ex){ 
					SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while closing file output stream",ex);
				}
			}
		}
		return generated;
	}
	
	/**
	 * Reads the global email switch for one alert type from the first DCAlertType row whose
	 * ALERT_TYPE_ID matches. A missing row or any exception gives false, so an unknown type is
	 * treated as disabled.
	 */
	public boolean isEmailAlertEnabled(int alertType){
		String sourceMethod = "isEmailAlertEnabled";
		boolean enabled = false;
		// The int is boxed into an Integer for the comparison value of the criterion.
		Criteria criteria = new Criteria(Column.getColumn("DCAlertType", "ALERT_TYPE_ID"), new Integer(alertType), QueryConstants.EQUAL);
		try{
			
			DataObject dataObject = SyMUtil.getPersistence().get("DCAlertType",criteria);
			// A null first row leaves enabled false.
			Row row = dataObject.getFirstRow("DCAlertType");
			if(row != null){
				enabled = (Boolean)row.get("EMAIL_ALERT");
			}
		}catch(DataAccessException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"DataAccessException while getting alert enabled status for alert type "+alertType,ex);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting alert enabled status for alert type "+alertType,ex);
		}
		return enabled;
	}
	
	/**
	 * Per-customer version of the switch: it looks up the CustomerAlertTypeRel row matching both
	 * customerId and alertTypeId and returns its EMAIL_ALERT flag. An empty result or an exception
	 * gives false. customerId is a primitive long here, unlike in the three-argument overload.
	 */
	public boolean customerBasedAlertEnabled(long customerId, Long alertTypeId){
		String sourceMethod = "customerBasedAlertEnabled";
		boolean enabled = false;
		try {
			Column cusAleRelCusCol = Column.getColumn("CustomerAlertTypeRel","CUSTOMER_ID");
			Column cusAleRelATypeCol = Column.getColumn("CustomerAlertTypeRel","ALERT_TYPE_ID");
			
			Criteria cusCri = new Criteria(cusAleRelCusCol, customerId, QueryConstants.EQUAL);
			Criteria aleTypeCri = new Criteria(cusAleRelATypeCol, alertTypeId, QueryConstants.EQUAL);
			Criteria cri = cusCri.and(aleTypeCri);
			DataObject dObj = SyMUtil.getPersistence().get("CustomerAlertTypeRel", cri);
			// isEmpty guards getValue, so a customer with no row for this alert type gets false.
			if(!dObj.isEmpty()){
				enabled = (Boolean) dObj.getValue("CustomerAlertTypeRel", "EMAIL_ALERT", cri);
			}
		 
		}catch(DataAccessException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"DataAccessException while getting alert enabled status for alert type "+alertTypeId,ex);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting alert enabled status for alert type "+alertTypeId,ex);
		}
		return enabled;
	}
	
	/**
	 * Narrows the customer check to one technician by adding TECH_ID to the criteria on
	 * CustomerTechAlertTypeRel. The argument order is technician, then customer, then alert type.
	 * All three are Long, so swapping two of them still compiles but queries a different row.
	 */
	public boolean customerBasedAlertEnabled(Long technicianID, Long customerId, Long alertTypeId){
		String sourceMethod = "customerBasedAlertEnabled";
		SyMLogger.info(logger, sourceClass, sourceMethod , "customerBasedAlertEnabled : TechnicianID : "+technicianID);
		boolean enabled = false;
		try {
			Column cusAleRelCusCol = Column.getColumn("CustomerTechAlertTypeRel","CUSTOMER_ID");
			Column cusAleRelATypeCol = Column.getColumn("CustomerTechAlertTypeRel","ALERT_TYPE_ID");
			
			Criteria cusCri = new Criteria(cusAleRelCusCol, customerId, QueryConstants.EQUAL);
			Criteria aleTypeCri = new Criteria(cusAleRelATypeCol, alertTypeId, QueryConstants.EQUAL);
			Criteria cri = cusCri.and(aleTypeCri).and(new Criteria(Column.getColumn("CustomerTechAlertTypeRel","TECH_ID"), technicianID, QueryConstants.EQUAL));
			DataObject dObj = SyMUtil.getPersistence().get("CustomerTechAlertTypeRel", cri);
			if(!dObj.isEmpty()){
				enabled = (Boolean) dObj.getValue("CustomerTechAlertTypeRel", "EMAIL_ALERT", cri);
			}
		 
		}catch(DataAccessException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"DataAccessException while getting alert enabled status for alert type "+alertTypeId,ex);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting alert enabled status for alert type "+alertTypeId,ex);
		}
		return enabled;
	}
	

	/**
	 * Wraps SyMUtil.getDCServerInfoDO, turning any exception into a logged null. generateXMLFile
	 * merges the result when it is not null.
	 */
	public DataObject getServerInfoDobj(){
		
		String sourceMethod = "getServerInfoDobj";
		DataObject dobj = null;
		
		try{
			dobj= SyMUtil.getDCServerInfoDO();
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting DCServerInfo data object",ex);
		}
		return dobj;
	}

	/**
	 * Fetches the InvCustTechAuditTimeInt rows for one audit. It is the only lookup not filtered
	 * by customer or technician, so the audit id alone decides which interval appears in the PDF
	 * heading.
	 */
	private DataObject getAuditTimeIntervalDobj(Long auditID){
		
		String sourceMethod = "getAuditTimeIntervalDobj";
		DataObject dobj = null;
		
		try{
			Criteria criteria = new Criteria(Column.getColumn("InvCustTechAuditTimeInt","AUDIT_ID"), auditID, QueryConstants.EQUAL);
			dobj = SyMUtil.getPersistence().get("InvCustTechAuditTimeInt",criteria);
		}catch (DataAccessException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting InvCustTechAuditTimeInt data object",ex);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting InvCustTechAuditTimeInt data object",ex);
		}
		return dobj;
	}

	/**
	 * Each per-customer lookup builds the same criteria on its own table, CUSTOMER_ID equal to
	 * customerID AND TECH_ID equal to technicianID, and returns the fetched DataObject, or null
	 * after logging if the query throws. This one loads the per-domain scan counts. Those counts
	 * drive both the summary table and the per-domain loop in generatePDFFile.
	 */
	private DataObject getScanSummaryDobj(Long customerID, Long technicianID){
		String sourceMethod = "getScanSummaryDobj";
		DataObject dobj = null;
		
		try{
			Criteria criteria = new Criteria(Column.getColumn("InvCustTechScanSummary","CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("InvCustTechScanSummary","TECH_ID"), technicianID, QueryConstants.EQUAL));
			dobj = SyMUtil.getPersistence().get("InvCustTechScanSummary",criteria);
		}catch (DataAccessException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting scan summary data object",ex);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting scan summary data object",ex);
		}
		return dobj;
	}

	/**
	 * Loads prohibited software rows. The PDF groups them by DOMAIN_NETBIOS_NAME, so rows whose
	 * domain has no scan summary row never appear in the per-domain sections.
	 */
	private DataObject getProhibitedSWDobj(Long customerID, Long technicianID){
		String sourceMethod = "getProhibitedSWDobj";
		DataObject dobj = null;
		
		try{
			Criteria criteria = new Criteria(Column.getColumn("InvCustTechPSWSummary","CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("InvCustTechPSWSummary","TECH_ID"), technicianID, QueryConstants.EQUAL));
			dobj = SyMUtil.getPersistence().get("InvCustTechPSWSummary",criteria);
		}catch (DataAccessException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting prohibited software summary data object",ex);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting prohibited software summary data object",ex);
		}
		return dobj;
	}

	/**
	 * Newly identified hardware for this customer and technician, read per domain by
	 * isAlertsAvailable and setNewHardwareDetails.
	 */
	private DataObject getNewlyDetectedHWDobj(Long customerID, Long technicianID){
		String sourceMethod = "getNewlyDetectedHWDobj";
		DataObject dobj = null;
		
		try{
			Criteria criteria = new Criteria(Column.getColumn("InvCustTechNewlyIdentifiedHW","CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("InvCustTechNewlyIdentifiedHW","TECH_ID"), technicianID, QueryConstants.EQUAL));
			dobj = SyMUtil.getPersistence().get("InvCustTechNewlyIdentifiedHW",criteria);
		}catch (DataAccessException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting hardware detected data object",ex);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting hardware detected data object",ex);
		}
		return dobj;
	}

	/**
	 * Newly detected software, filtered the same way and read per domain by isAlertsAvailable and
	 * setNewSoftwareDetails.
	 */
	private DataObject getNewlyDetectedSWDobj(Long customerID, Long technicianID){
		String sourceMethod = "getNewlyDetectedSWDobj";
		DataObject dobj = null;
		
		try{
			Criteria criteria = new Criteria(Column.getColumn("InvCustTechNewlyDetectedSW","CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("InvCustTechNewlyDetectedSW","TECH_ID"), technicianID, QueryConstants.EQUAL));
			dobj = SyMUtil.getPersistence().get("InvCustTechNewlyDetectedSW",criteria);
		}catch (DataAccessException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting software detected data object",ex);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting software detected data object",ex);
		}
		
		return dobj;
	}

	/**
	 * Under-licensed software rows. Unlike the per-domain tables, setUnderLicenseDetails renders
	 * them as one list across all domains.
	 */
	private DataObject getUnderLicenseSWDobj(Long customerID, Long technicianID){
		String sourceMethod = "getUnderLicenseSWDobj";
		DataObject dobj = null;
		
		try{
			Criteria criteria = new Criteria(Column.getColumn("InvCustTechUnderLicSWAlert","CUSTOMER_ID"), customerID, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("InvCustTechUnderLicSWAlert","TECH_ID"), technicianID, 0));
			dobj = SyMUtil.getPersistence().get("InvCustTechUnderLicSWAlert",criteria);
		}catch (DataAccessException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting InvUnderLicenseSWAlert data object",ex);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting InvUnderLicenseSWAlert data object",ex);
		}
		return dobj;
	}

	/**
	 * Expired licence rows for this customer and technician, rendered as one list by
	 * setLicenseExpiredDetails.
	 */
	private DataObject getExipredSWLicenseDobj(Long customerID, Long technicianID){
		String sourceMethod = "getExipredSWLicenseDobj";
		DataObject dobj = null;
		
		try{
			Criteria criteria = new Criteria(Column.getColumn("InvCustTechExpiredLicAlert","CUSTOMER_ID"), customerID, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("InvCustTechExpiredLicAlert","TECH_ID"), technicianID, 0));		
			dobj = SyMUtil.getPersistence().get("InvCustTechExpiredLicAlert", criteria);
		}catch (DataAccessException ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting InvExipredSWLicenseAlert data object",ex);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while getting InvExipredSWLicenseAlert data object",ex);
		}
		return dobj;
	}
	
	/**
	 * Renders the merged data as a PDF at getPDFFilePath and returns that path, or null when there
	 * was nothing to render or a step threw. The layout order is fixed: main title, audit time
	 * line, scan summary table, one section for each domain that has alerts, then the licence
	 * section. The title, audit time and summary steps rethrow their errors, which abandons the
	 * document, while the detail sections log their errors and continue.
	 */
	private String generatePDFFile(DataObject mailContentsDobj ,Long customerID, Long technicianID ) {
		String fileName = getPDFFilePath();
		String sourceMethod = "generatePDFFile";
		OutputStream os = null;
		try {
			// The previous run's PDF is removed first, so an early return leaves no report from an
			// earlier run at this path.
			ApiFactory.getFileAccessAPI().deleteFile(fileName);
			
			// The scan summary table is what lists the domains, so without it there is nothing to
			// organise the report by and no file is created.
			if(mailContentsDobj.isEmpty() || !mailContentsDobj.containsTable("InvCustTechScanSummary")){
				SyMLogger.info(logger, sourceClass, sourceMethod, "data object contains no values.  Method is returning" );
				return null;
			}
			
			Document document = new Document();
			os = ApiFactory.getFileAccessAPI().writeFile(fileName);
			// The writer is attached before open so that everything later added to the document is
			// written to os.
			PdfWriter.getInstance(document, os);
			document.open();
			// Runs before any paragraph is created with the InvPDFUtil font fields used below.
			InvPDFUtil.setFonts();
			
			setMainTitle(document);
			setAuditTimeOnPDF(document, mailContentsDobj, customerID , technicianID);
			setAuditSummary(document, mailContentsDobj);
						
			// Domains come from the scan summary rows, in iteration order. A domain gets a section
			// only if isAlertsAvailable finds a new hardware, new software or prohibited software
			// row for it. For example, with domains A and B where only B has a new software row,
			// the summary table lists both but only B gets a details section.
			Iterator domainIterator = mailContentsDobj.getRows("InvCustTechScanSummary");
			while(domainIterator.hasNext()){
				Row scanSummaryRow = (Row) domainIterator.next();
				String domainName = (String) scanSummaryRow.get("DOMAIN_NETBIOS_NAME");
				
				if(isAlertsAvailable(domainName,mailContentsDobj)){
					setTitle(document, "Inventory Details For " + domainName );
					setNewHardwareDetails(document, domainName, mailContentsDobj);
					setNewSoftwareDetails(document, domainName, mailContentsDobj);
					setProhibitedSWDetails(document, domainName, mailContentsDobj);
				}
			}
			// Each licence detail method checks for its own table and returns if that table is
			// absent. So this heading can be followed by either subsection, by both, or by
			// neither.
			if( mailContentsDobj.containsTable("InvUnderLicSWAlert") ||
					mailContentsDobj.containsTable("InvExpiredLicAlert") ||
					mailContentsDobj.containsTable("InvCustTechUnderLicSWAlert") ||
					mailContentsDobj.containsTable("InvCustTechExpiredLicAlert")){
				setTitle(document, "Software License Information" );
				setUnderLicenseDetails(document, mailContentsDobj);
				setLicenseExpiredDetails(document, mailContentsDobj);
			}
			// close finishes the PDF. If an exception is thrown earlier this line is skipped, and
			// only the stream is closed in finally.
			document.close();
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while creating file : " + fileName, ex);
			return null;
		}
		finally {
			try {
				// os is still null on the early return, so this check skips the close in that
				// case.
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return fileName;
	}
	
	/**
	 * Returns true as soon as one of three per-domain tables has a row whose DOMAIN_NETBIOS_NAME
	 * equals domainName, checking new hardware first, then new software, then prohibited software.
	 * The licence tables are not consulted because they are not grouped by domain. An exception is
	 * logged and treated as no alerts, so that domain's section is skipped.
	 */
	private boolean isAlertsAvailable(String domainName, DataObject mailContentsDobj){
		String sourceMethod = "isAlertsAvailable";
		try{
			Criteria newHWCriteria = new Criteria(Column.getColumn("InvCustTechNewlyIdentifiedHW", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
			Criteria newSWCriteria = new Criteria(Column.getColumn("InvCustTechNewlyDetectedSW", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
			Criteria prohbSWCriteria = new Criteria(Column.getColumn("InvCustTechPSWSummary", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
			
			Row newHWRow = mailContentsDobj.getRow("InvCustTechNewlyIdentifiedHW", newHWCriteria);
			if(newHWRow != null){
				SyMLogger.info(logger, sourceClass, sourceMethod, "isAlertsAvailable("+domainName+") is returning TRUE : New Hardware alert is present");
				return true;
			}
			
			Row newSWRow = mailContentsDobj.getRow("InvCustTechNewlyDetectedSW", newSWCriteria);
			if(newSWRow != null){
				SyMLogger.info(logger, sourceClass, sourceMethod, "isAlertsAvailable("+domainName+") is returning TRUE : New Software alert is present");
				return true;
			}
			
			Row prohbSWRow = mailContentsDobj.getRow("InvCustTechPSWSummary", prohbSWCriteria);
			if(prohbSWRow != null){
				SyMLogger.info(logger, sourceClass, sourceMethod, "isAlertsAvailable("+domainName+") is returning TRUE : Prohibited Software alert is present");
				return true;
			}
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in isAlertsAvailable() for domain : "+domainName, ex);
		}
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "isAlertsAvailable("+domainName+") is returning FALSE");
		return false;
	}
	
	/**
	 * Adds a section heading as a full-width, single-cell table with a blue background. Errors are
	 * logged and rethrown, so generatePDFFile's catch abandons the document. setMainTitle and
	 * setSubTitle build the same kind of table with other fonts and a white background.
	 */
	private void setTitle(Document document, String title) throws Exception {
		String sourceMethod = "setTitle";
		try {
			// A one-column table, so its single cell spans the whole table width.
			PdfPTable pTable = new PdfPTable(1);
			PdfPCell cell = new PdfPCell(new Paragraph(title, InvPDFUtil.tab_title));
			cell.setBackgroundColor(InvPDFUtil.BLUE_BACKGROUND);
			cell.setColspan(1);
			cell.setBorder(Rectangle.NO_BORDER);
			pTable.addCell(cell);

			// Width is a percentage of the usable page width. The spacing of 10 points above and 5
			// below separates the heading from the tables around it.
			pTable.setWidthPercentage(100f);
			pTable.setSpacingBefore(10f);
			pTable.setSpacingAfter(5f);
			document.add(pTable);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception; while adding title : " + title, ex);
			throw ex;
		}
	}
	
	/**
	 * Adds one bold sentence naming the audit interval, customer and technician, using the first
	 * InvCustTechAuditTimeInt row. If that table has no row, row is null, the get call throws, and
	 * the rethrow makes generatePDFFile abandon the PDF.
	 */
	private void setAuditTimeOnPDF(Document document, DataObject mailContentsDobj,
			Long customerID, Long technicianID) throws Exception {
		String sourceMethod = "setAuditTimeOnPDF";
		String auditString = "";
		try {
			Row row = mailContentsDobj.getFirstRow("InvCustTechAuditTimeInt");
			String currentAuditTime = (String) row.get("CURR_AUDIT_TIME");
			String previousAuditTime = (String) row.get("PREV_AUDIT_TIME");

			// The customer name and technician come from CustomerInfoUtil and DCCoreUserHandler,
			// not from the data object, and both lookups run again when the sentence is rebuilt
			// below.
			auditString = "Inventory Audit observed between "
					+ previousAuditTime + " and " + currentAuditTime
					+ " for the customer "
					+ CustomerInfoUtil.getInstance().getCustomerName(customerID)
					+ " and generated for the technician "
					+ DCCoreUserHandler.getDCUser(technicianID);

			// A previous time of "--" or empty means there is no earlier audit, so the wording
			// changes. With previous "--" and current T the line reads "Inventory Audit observed
			// till T for the customer ..." instead of "between -- and T".
			if (previousAuditTime.equalsIgnoreCase("--")
					|| previousAuditTime.equalsIgnoreCase("")) {
				auditString = "Inventory Audit observed till "
						+ currentAuditTime
						+ " for the customer "
						+ CustomerInfoUtil.getInstance().getCustomerName(customerID)
						+ " and generated for the technician "
						+ DCCoreUserHandler.getDCUser(technicianID);
			}

			PdfPTable pTable = new PdfPTable(1);
			PdfPCell cell = new PdfPCell(new Paragraph(auditString, InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.WHITE);
			cell.setColspan(1);
			cell.setBorder(Rectangle.NO_BORDER);
			pTable.addCell(cell);
			pTable.setWidthPercentage(100f);
			pTable.setSpacingBefore(10f);
			pTable.setSpacingAfter(5f);
			document.add(pTable);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception; while adding audit time ", ex);
			throw ex;
		}
	}
	
	/**
	 * Unlike the other heading helpers, this one only logs its errors, so a missing subtitle does
	 * not stop the table that follows it.
	 */
	private void setSubTitle(Document document, String subTitle) {
		String sourceMethod = "setSubTitle";
		try {
			PdfPTable pTable = new PdfPTable(1);
			PdfPCell cell = new PdfPCell(new Paragraph(subTitle, InvPDFUtil.dark_blue_text_small));
			cell.setBackgroundColor(PDFUtil.WHITE);
			cell.setColspan(1);
			cell.setBorder(Rectangle.NO_BORDER);
			pTable.addCell(cell);

			pTable.setWidthPercentage(100f);
			pTable.setSpacingBefore(10f);
			pTable.setSpacingAfter(5f);
			document.add(pTable);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception; while adding sub title : " + subTitle, ex);
		}
	}

	/**
	 * Adds the fixed report heading in the large dark blue font as the first element of each
	 * generated PDF. A failure is rethrown and abandons the document.
	 */
	private void setMainTitle(Document documentc) throws Exception {
		String sourceMethod = "setMainTitle";
		String title = "Inventory Audit Summary Report";
		try {
			PdfPTable pTable = new PdfPTable(1);
			PdfPCell cell = new PdfPCell(new Paragraph(title, InvPDFUtil.dark_blue_text_big));
			cell.setBackgroundColor(PDFUtil.WHITE);
			cell.setColspan(1);
			cell.setBorder(Rectangle.NO_BORDER);
			pTable.addCell(cell);

			pTable.setWidthPercentage(100f);
			pTable.setSpacingBefore(10f);
			pTable.setSpacingAfter(5f);
			documentc.add(pTable);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception; while adding title : " + title, ex);
			throw ex;
		}
	}

	/**
	 * Builds a five-column table with one row per InvCustTechScanSummary row: the domain name and
	 * four counts. Widths are relative, so {40,15,15,15,15} at 100 percent gives the domain column
	 * 40 percent of the page and each count 15 percent. Each count must be an Integer because it
	 * is cast before toString; any other type throws and, through the rethrow, abandons the PDF.
	 */
	private void setAuditSummary(Document document, DataObject mailContentsDobj) throws Exception {
		String sourceMethod = "setAuditSummary";
		try {
			PdfPTable pTable = new PdfPTable(5);
			float [] widths = {40,15,15,15,15};
			pTable.setWidths(widths);
			
			//Header elements
			PdfPCell cell = new PdfPCell(new Paragraph("Domain Name", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			
			cell = new PdfPCell(new Paragraph("Total Computers", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			
			cell = new PdfPCell(new Paragraph("Scan Success", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			
			cell = new PdfPCell(new Paragraph("Scan Failed", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			
			cell = new PdfPCell(new Paragraph("Not Scanned", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			
			// i is increased before the test, so row 1 is white, row 2 gets ODD_ROW_BLUE and row 3
			// is white again.
			int i = 0;
			Iterator domainIterator = mailContentsDobj.getRows("InvCustTechScanSummary");
			while(domainIterator.hasNext()){
				Row scanSummaryRow = (Row) domainIterator.next();
				
				i++;
				Color colour = PDFUtil.WHITE;
				if(i%2 == 0 ){
					colour = PDFUtil.ODD_ROW_BLUE;
				}
				
				//Data Rows
				cell = new PdfPCell(new Paragraph((String) scanSummaryRow.get("DOMAIN_NETBIOS_NAME"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph(((Integer)scanSummaryRow.get("TOTAL_COMPUTERS_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph(((Integer)scanSummaryRow.get("SCAN_SUCCESS_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph(((Integer)scanSummaryRow.get("SCAN_FAILED_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph(((Integer)scanSummaryRow.get("SCAN_NOT_DONE_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
			}
			
			pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			document.add(pTable);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setAuditSummary", ex);
			throw ex;
		}
	}
	
	/**
	 * Lists one domain's new hardware rows in a four-column table. The subtitle and header cells
	 * are written only when the first matching row is reached, so with zero rows no subtitle or
	 * header appears and an empty table is still added. Errors are logged rather than rethrown, so
	 * the remaining sections of the PDF still render.
	 */
	private void setNewHardwareDetails(Document document, String domainName, DataObject mailContentsDobj){
		String sourceMethod = "setNewHardwareData";
		try {
			PdfPTable pTable = new PdfPTable(4);
			float [] widths = {30,20,10,40};
			pTable.setWidths(widths);
			
			Criteria criteria = new Criteria(Column.getColumn("InvCustTechNewlyIdentifiedHW", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
			Iterator iterator = mailContentsDobj.getRows("InvCustTechNewlyIdentifiedHW", criteria);
			int i=0;
			while(iterator.hasNext()){
				Row newHWRow = (Row) iterator.next();
				
				// i is still 0 only for the first row, which limits the subtitle and header to one
				// appearance per table.
				if(i == 0){
					setSubTitle(document, "New Hardware");
					
					//Header Elements
					PdfPCell cell = new PdfPCell(new Paragraph("Hardware Name", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph("Hardware Type", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph("Detected Count", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph("Detected Computers", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
				}
				//Data Elements
								
				i++;
				Color colour = PDFUtil.WHITE;
				if(i%2 == 0 ){
					colour = PDFUtil.ODD_ROW_BLUE;
				}
				PdfPCell cell = new PdfPCell(new Paragraph((String) newHWRow.get("HW_NAME"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph((String) newHWRow.get("HW_TYPE"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				// DETECTED_COUNT must be an Integer. Otherwise the cast throws and the catch drops
				// this domain's whole table, since document.add is never reached; a subtitle
				// already added stays in the document.
				cell = new PdfPCell(new Paragraph(((Integer)newHWRow.get("DETECTED_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph((String) newHWRow.get("DETECTED_COMPUTERS"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
			}
			
			pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			document.add(pTable);
			
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting new Hardware Details for domain : "+ domainName , ex);
		}
	}
	
	/**
	 * Same layout and first-row header rule as setNewHardwareDetails, applied to the domain's
	 * InvCustTechNewlyDetectedSW rows: name, version, detected count and detected computers.
	 */
	private void setNewSoftwareDetails(Document document, String domainName, DataObject mailContentsDobj){
		String sourceMethod = "setNewSoftwareData";
		try {
			PdfPTable pTable = new PdfPTable(4);
			float [] widths = {30,20,10,40};
			pTable.setWidths(widths);
			
			Criteria criteria = new Criteria(Column.getColumn("InvCustTechNewlyDetectedSW", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
			Iterator iterator = mailContentsDobj.getRows("InvCustTechNewlyDetectedSW", criteria);
			int i=0;
			PdfPCell cell;
			while(iterator.hasNext()){
				Row newSWRow = (Row) iterator.next();
				
				if(i == 0){
					setSubTitle(document, "New Software");
					
					//Header Elements
					cell = new PdfPCell(new Paragraph("Software Name", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph("Version", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph("Detected Count", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph("Detected Computers", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
				}
				//Data Elements
								
				i++;
				Color colour = PDFUtil.WHITE;
				if(i%2 == 0 ){
					colour = PDFUtil.ODD_ROW_BLUE;
				}
				cell = new PdfPCell(new Paragraph((String) newSWRow.get("SOFTWARE_NAME"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph((String) newSWRow.get("SOFTWARE_VERSION"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph(((Integer)newSWRow.get("DETECTED_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph((String) newSWRow.get("DETECTED_COMPUTERS"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
			}
			
			pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			document.add(pTable);
			
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting new Software Details for domain : "+ domainName , ex);
		}
	}
	
	/**
	 * Same pattern for the domain's prohibited software rows. Here the count column is
	 * TOTAL_INSTALL_COUNT and the last column lists INSTALLED_COMPUTERS.
	 */
	private void setProhibitedSWDetails(Document document, String domainName, DataObject mailContentsDobj){
		String sourceMethod = "setProhibitedSWData";
		try {
			// The weights {30,20,10,40} give the computer list the widest column, 40 percent of
			// the table.
			PdfPTable pTable = new PdfPTable(4);
			float [] widths = {30,20,10,40};
			pTable.setWidths(widths);
			
			Criteria criteria = new Criteria(Column.getColumn("InvCustTechPSWSummary", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
			Iterator iterator = mailContentsDobj.getRows("InvCustTechPSWSummary", criteria);
			int i=0;
			PdfPCell cell;
			while(iterator.hasNext()){
				Row prohbSWRow = (Row) iterator.next();
				
				if(i == 0){
					setSubTitle(document, "Prohibited Software");
					
					//Header Elements
					cell = new PdfPCell(new Paragraph("Software Name", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph("Version", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph("Installations", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph("Installed Computers", InvPDFUtil.black_text_bold));
					cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
					cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
				}
				//Data Elements
								
				i++;
				Color colour = PDFUtil.WHITE;
				if(i%2 == 0 ){
					colour = PDFUtil.ODD_ROW_BLUE;
				}
				cell = new PdfPCell(new Paragraph((String) prohbSWRow.get("SOFTWARE_NAME"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph((String) prohbSWRow.get("SOFTWARE_VERSION"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph(((Integer)prohbSWRow.get("TOTAL_INSTALL_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph((String) prohbSWRow.get("INSTALLED_COMPUTERS"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
			}
			
			pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			document.add(pTable);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting prohibited software Details for domain : "+ domainName , ex);
		}
	}

	/**
	 * Lists all InvCustTechUnderLicSWAlert rows, not split by domain, in a five-column table. It
	 * checks for its table up front, and when the table is present it writes the subtitle and
	 * header before reading any rows. Errors are logged and swallowed so the expired licence
	 * section that follows still runs.
	 */
	private void setUnderLicenseDetails(Document document, DataObject mailContentsDobj){
		String sourceMethod = "setUnderLicenseDetails";
		try{
			// generatePDFFile enters the licence section when any of four tables is present, so
			// this table can still be absent here.
			if(!mailContentsDobj.containsTable("InvCustTechUnderLicSWAlert")){
				SyMLogger.info(logger, sourceClass, sourceMethod, "No UnderLicense Software Alert!!!");
				return;
			}
			setSubTitle(document,"Under Licensed Software");
			
			PdfPTable pTable = new PdfPTable(5);
			// The weights sum to 100, so at full page width they read directly as percentages.
			float [] widths = {35,20,15,15,15};
			pTable.setWidths(widths);
		
			PdfPCell cell = new PdfPCell(new Paragraph("Software Name", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph("Version", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph("Purchased Count", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph("Used Count", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph("Shortage Count", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
					
			// Rows print in the order the data object returns them, with the same white and
			// ODD_ROW_BLUE alternation as the other tables.
			Iterator iterator = mailContentsDobj.getRows("InvCustTechUnderLicSWAlert");
			int i=0;
			while(iterator.hasNext()){
				Row row = (Row) iterator.next();
				
				i++;
				Color colour = PDFUtil.WHITE;
				if(i%2 == 0 ){
					colour = PDFUtil.ODD_ROW_BLUE;
				}
				cell = new PdfPCell(new Paragraph((String) row.get("SOFTWARE_NAME"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph((String) row.get("SOFTWARE_VERSION"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				// The three counts are printed as stored and no shortage is computed here. For
				// example, purchased 10 and used 12 prints whatever SHORTAGE_COUNT holds, not a
				// derived 2.
				cell = new PdfPCell(new Paragraph(((Integer)row.get("PURCHASED_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph(((Integer)row.get("USED_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph(((Integer)row.get("SHORTAGE_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
			}
			
			pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			document.add(pTable);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while setting under license software alert",ex);
		}
	}
	
	/**
	 * Same structure as setUnderLicenseDetails, applied to InvCustTechExpiredLicAlert. The table
	 * has seven columns, adding the purchase and expiry dates to the name, version and three
	 * counts.
	 */
	private void setLicenseExpiredDetails(Document document, DataObject mailContentsDobj){
		String sourceMethod = "setLicenseExpiredDetails";
		try{
			if(!mailContentsDobj.containsTable("InvCustTechExpiredLicAlert")){
				SyMLogger.info(logger, sourceClass, sourceMethod, "No License Expired Software Alert!!!");
				return;
			}
			setSubTitle(document,"Expired Software License");
					
			PdfPTable pTable = new PdfPTable(7);
			// Seven weights summing to 100: the name takes 25 percent, the version and the two
			// dates 15 percent each, and the three counts 10 percent each.
			float [] widths = {25,15,15,15,10,10,10};
			pTable.setWidths(widths);
		
			PdfPCell cell = new PdfPCell(new Paragraph("Software Name", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph("Version", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph("Purchased Date", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph("Expiry Date", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph("Purchased Count", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph("Used Count", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph("Shortage Count", InvPDFUtil.black_text_bold));
			cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
			cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
					
			Iterator iterator = mailContentsDobj.getRows("InvCustTechExpiredLicAlert");
			int i=0;
			while(iterator.hasNext()){
				Row row = (Row) iterator.next();
				
				i++;
				Color colour = PDFUtil.WHITE;
				if(i%2 == 0 ){
					colour = PDFUtil.ODD_ROW_BLUE;
				}
				cell = new PdfPCell(new Paragraph((String) row.get("SOFTWARE_NAME"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph((String) row.get("SOFTWARE_VERSION"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				// The dates are cast to String, so the stored text appears as is, with no date
				// formatting applied here.
				cell = new PdfPCell(new Paragraph((String) row.get("PURCHASED_DATE"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph((String) row.get("EXPIRY_DATE"), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph(((Integer)row.get("PURCHASED_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph(((Integer)row.get("USED_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				
				cell = new PdfPCell(new Paragraph(((Integer)row.get("SHORTAGE_COUNT")).toString(), PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
			}
			
			pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			document.add(pTable);
		}catch(Exception ex){ 
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while setting expired license alert",ex);
		}
	}
	
}
