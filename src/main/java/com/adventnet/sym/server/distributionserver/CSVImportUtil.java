/*
 * Supports CSV imports of remote offices, IP scopes and computers. It supplies the allowed column
 * names, prepares a per-user folder holding a pair of error files, records rejected rows into
 * those files, and sends text back as an HTTP download. A setImportFor method must run first: it
 * sets dir, errorCsvFile and errorTxtFile on the instance, and the error-writing, deletion and
 * getter methods then read those fields. A failed row goes to both files, and the text file also
 * gets a message line under each row. Many methods catch and log exceptions instead of passing
 * them on.
 */
package com.adventnet.sym.server.distributionserver;

import com.adventnet.sym.webclient.admin.som.BranchOfficeConf;
import com.csvreader.CsvReader;
import com.me.dc.server.factory.DCApiFactoryProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class CSVImportUtil {
   
	/**
	 * Keys and values for tracking remote office import progress; the IP scope and computer groups
	 * below reuse the same STARTED and FINISHED values.
	 */
	public static final String RO_IMPORT_STATUS = "RO_IMPORT_STATUS";
	public static final String RO_IMPORT_STARTED = "STARTED";
	public static final String RO_IMPORT_FINISHED = "FINISHED";
	
	public static final String RO_IMPORT_MESSAGE_STATUS = "RO_IMPORT_MESSAGE_STATUS";
	public static final String RO_IMPORT_MESSAGE_SHOW = "block";
	public static final String RO_IMPORT_MESSAGE_HIDE = "none";
	
	public static final String RO_IMPORT_SUCESS_COUNT = "RO_IMPORT_SUCESS_COUNT";
	public static final String RO_IMPORT_FAIL_COUNT = "RO_IMPORT_FAIL_COUNT";
	public static final String RO_IMPORT_NO_DATA = "RO_IMPORT_NO_DATA";
	public static final String RO_IMPORT_COUNT = "RO_IMPORT_FAIL_COUNT";

	public static final String IP_IMPORT_STATUS = "IP_IMPORT_STATUS";
	public static final String IP_IMPORT_MESSAGE_STATUS = "IP_IMPORT_MESSAGE_STATUS";
	public static final String IP_IMPORT_MESSAGE_SHOW = "block";
	public static final String IP_IMPORT_MESSAGE_HIDE = "none";

	public static final String IP_IMPORT_SUCCESS_COUNT = "IP_IMPORT_SUCCESS_COUNT";
	public static final String IP_IMPORT_FAIL_COUNT = "IP_IMPORT_FAIL_COUNT";
	public static final String IP_IMPORT_NO_DATA = "IP_IMPORT_NO_DATA";
	public static final String IP_IMPORT_STARTED = "STARTED";
	public static final String IP_IMPORT_FINISHED = "FINISHED";
	
	public static final String COMP_IMPORT_STATUS = "COMP_IMPORT_STATUS";
	public static final String COMP_IMPORT_MESSAGE_STATUS = "COMP_IMPORT_MESSAGE_STATUS";
	public static final String COMP_IMPORT_MESSAGE_SHOW = "block";
	public static final String COMP_IMPORT_MESSAGE_HIDE = "none";
	
	public static final String COMP_IMPORT_SUCCESS_COUNT = "COMP_IMPORT_SUCCESS_COUNT";
	public static final String COMP_IMPORT_FAIL_COUNT = "COMP_IMPORT_FAIL_COUNT";
	public static final String COMP_IMPORT_NO_DATA = "COMP_IMPORT_NO_DATA";
	public static final String COMP_IMPORT_STARTED = "STARTED";
	public static final String COMP_IMPORT_FINISHED = "FINISHED";
	
	public static final String IMPORT_CSV_SUMMARY = "IMPORT_CSV_SUMMARY";
	public static final String IMPORT_CSV_SUCCESS = "IMPORT_CSV_SUCESS";
	public static final String IMPORT_CSV_FAIL = "IMPORT_CSV_FAIL";
	public static final String IMPORT_CSV_EMPTY = "IMPORT_CSV_EMPTY";
	public static final String IMPORT_CSV_STATUS = "IMPORT_CSV_STATUS";	
	
	private String fs = File.separator;
	/**
	 * Starts as the import base folder, and the setImportFor methods extend it with a user folder.
	 */
	private String dir = getRoImportsDir(); 	
	/**
	 * Both paths stay empty until a setImportFor method runs; the error-writing methods and the
	 * getters read them.
	 */
	private String errorCsvFile = "";
	private String errorTxtFile = "";
	
	/**
	 * Builds the base path from the server.home system property, mapped through
	 * getExternalServerHome, followed by three folders under webapps that end in ROImports. The
	 * path ends in a separator so that names can be appended directly.
	 */
	private String getRoImportsDir(){
		String serverHome = System.getProperty("server.home");
		serverHome = DCApiFactoryProvider.getDCUtilAccessAPI().getExternalServerHome(serverHome);
		return serverHome+fs+"webapps"+fs+"DesktopCentral"+fs+"ROImports"+fs;
	}
	
	/**
	 * Returns a new list of the 19 column names accepted in a remote office CSV, in a fixed order;
	 * a caller can change it without affecting later calls.
	 */
	public List getAllowedColumn()
	{
		List allowedColList =new ArrayList();
		
		allowedColList.add("REMOTE_OFFICE_NAME");
		allowedColList.add("HAS_DS");
		allowedColList.add("DS_DOMAIN_NAME");
		allowedColList.add("DS_NAME");
		allowedColList.add("DS_IP");
		allowedColList.add("DS_DNS_NAME");
		allowedColList.add("DS_PORT");
		allowedColList.add("DS_HTTPS_PORT");
		allowedColList.add("SERVER_IP");
		allowedColList.add("PROTOCOL");
		allowedColList.add("HAS_PROXY");
		allowedColList.add("PROXY_SERVER");
		allowedColList.add("PROXY_PORT");
		allowedColList.add("PROXY_USER");
		allowedColList.add("PROXY_PASSWORD");
		allowedColList.add("COMPUTERS");
		allowedColList.add("COMPRESSION_TYPE");
		allowedColList.add("COLORQUALITY_TYPE");
		allowedColList.add("REPLICATION_POLICY_NAME");
		
		return allowedColList;
	}
	
	/**
	 * Same pattern for IP scope imports: 8 columns, covering address ranges through START_IP and
	 * END_IP and subnets through SUBNET_IP and SUBNET_MASK.
	 */
	public List getAllowedIPScopeColumn()
	{
		List allowedColList =new ArrayList();
		
		allowedColList.add("REMOTE_OFFICE_NAME");
		allowedColList.add("IS_IP");
		allowedColList.add("START_IP");
		allowedColList.add("END_IP");
		allowedColList.add("IS_SUBNET");
		allowedColList.add("SUBNET_IP");
		allowedColList.add("SUBNET_MASK");
		allowedColList.add("DESCRIPTION");
			
		return allowedColList;
	}
		
	/**
	 * Same pattern for computer imports: 3 columns that link a computer and its domain to a remote
	 * office.
	 */
	public List getAllowedComputerColumn()
	{
		List allowedColList =new ArrayList();
		
		allowedColList.add("COMPUTER_NAME");
		allowedColList.add("DOMAIN_NAME");
		allowedColList.add("REMOTE_OFFICE_NAME");
			
		return allowedColList;
	}
	
	
	
	
	/**
	 * Creates the folder, including any missing parents, and both error files if they are absent.
	 * Existing files are left untouched, so their earlier content stays. Failures are logged, not
	 * thrown.
	 */
	public void setImport(String dir, String errorCsvFile, String errorTxtFile)throws Exception{
		
		try {
			File file = new File(dir);
			if(!file.exists()) {
				file.mkdirs();
			}
			
			File file1 = new File(errorCsvFile);
			if(!file1.exists()) {
				file1.createNewFile();	
			}
			File file2 = new File(errorTxtFile);
			if(!file2.exists()) {
				file2.createNewFile();	
			}
		}
		catch(Exception e) {
			logger.log(Level.WARNING, "Exception while creating error files :", e);
		}
	}
	
	/**
	 * Appends the user ID folder to dir, names the remote office error files inside it and creates
	 * them. For base B and userID 5, dir becomes B5 plus a separator, and the CSV path becomes
	 * that folder plus roImportFail.csv. Because dir is extended in place, a second call on the
	 * same instance nests another user folder.
	 */
	public void setImportForRO(Long userID)throws Exception{	
		try {
			dir = dir+userID+fs;
			errorCsvFile = dir + "roImportFail.csv";
			logger.log(Level.INFO, "errorCsvFile .......... " + errorCsvFile);
			errorTxtFile = dir + "roCsvImportFail.txt";
			logger.log(Level.INFO, "errorTxtFile .......... " + errorTxtFile);
			setImport(dir, errorCsvFile, errorTxtFile);
		}
		catch(Exception e) {
			logger.log(Level.WARNING, "Exception while setting import details for remote office :", e);			
		}		
	}
	
	/**
	 * Same steps as setImportForRO, using the IP scope file names.
	 */
	public void setImportForIPScope(Long userID)throws Exception{	
		try {
			dir = dir+userID+fs;
			errorCsvFile = dir + "ipImportFail.csv";
			logger.log(Level.INFO, "errorCsvFile .......... " + errorCsvFile);
			errorTxtFile = dir + "ipsvImportFail.txt";
			logger.log(Level.INFO, "errorTxtFile .......... " + errorTxtFile);
			setImport(dir, errorCsvFile, errorTxtFile);
		}
		catch(Exception e) {
			logger.log(Level.WARNING, "Exception while setting import details for ip scope :", e);			
		}		
	}

	/**
	 * Same steps as setImportForRO, using the computer file names.
	 */
	public void setImportForComputers(Long userID)throws Exception{	
		try {
			dir = dir+userID+fs;
			errorCsvFile = dir + "computerImportFail.csv";
			logger.log(Level.INFO, "errorCsvFile .......... " + errorCsvFile);
			errorTxtFile = dir + "ComputerCsvImportFail.txt";
			logger.log(Level.INFO, "errorTxtFile .......... " + errorTxtFile);
			
			setImport(dir, errorCsvFile, errorTxtFile);	
		}
		catch(Exception e) {
			logger.log(Level.WARNING, "Exception while setting import details for computers :", e);			
		}		
	}
	

	public String getErrorCSVFileName()
	{
		return errorCsvFile;
	}
	
	public String getErrorTxtFileName()
	{
		return errorTxtFile;
	}

	public void csvErrorHandlingFiles(CsvReader reader, String errorMessage)throws Exception{
		csvErrorHandlingFiles(reader, errorMessage, false);
	}
	
	/**
	 * Records the reader's current record as a failed row. The headers are read before the try, so
	 * a failure there reaches the caller.
	 */
	public void csvErrorHandlingFiles(CsvReader reader, String errorMessage, boolean isHeaderFailure)throws Exception{	
		String[] headers = reader.getHeaders();		
		try {			
			File file = new File(errorCsvFile);

			boolean isFileExist = true;
			StringBuffer sbf = new StringBuffer();
			
			// The comma-joined header line is written to both files only when the error CSV does
			// not yet exist; for headers NAME and IP it is NAME,IP.
			if(!file.exists()) {
				isFileExist = false;
				for (int i = 0; i < headers.length; i++) {
					sbf.append(headers[i]);
					if(i<headers.length-1){
						sbf.append(",");
					}
				}
			}
			
			if(!isFileExist)
			{				
				writeErrorFile(sbf.toString(), errorCsvFile);
				writeErrorFile(sbf.toString(), errorTxtFile);
			}
			
			StringBuffer valuesSbf = new StringBuffer();
			
			// Looks up each value by header name in the current record and joins the values with
			// commas without quoting, so a value containing a comma splits into extra columns.
			for (int i = 0; i < headers.length; i++) {
				valuesSbf.append(reader.get(headers[i]));
				if(i<headers.length-1){
					valuesSbf.append(",");
				}
			}
			
			// Write row to error text file
			writeErrorFile(valuesSbf.toString(), errorTxtFile);
			// The text file gets the row followed by a tab-indented line with the message; the CSV
			// file gets only the row.
			writeErrorFile("\t- "+errorMessage, errorTxtFile);
			
			// Write same row to error csv file
			writeErrorFile(valuesSbf.toString(), errorCsvFile);
			// On a header failure every remaining record is copied as well, which uses up the
			// reader.
			if(isHeaderFailure)
			{
				updateCSVFilesHeaderFailed(reader,headers);
			}
		}
		catch(Exception e) {
			logger.log(Level.WARNING, "Exception while handling csv error files :", e);
		}
	}
	
	
	/**
	 * Reads each remaining record and appends its values, in header order, to the error CSV only;
	 * the text file gets no lines for these rows.
	 */
	private void updateCSVFilesHeaderFailed(CsvReader reader, String[] headers) 
	{
		try 
		{
			while(reader.readRecord())
			{
			 	StringBuffer valuesSbf = new StringBuffer();
					
				for (int i = 0; i < headers.length; i++) {
					valuesSbf.append(reader.get(headers[i]));
					if(i<headers.length-1){
						valuesSbf.append(",");
					}
				}
				// Write same row to error csv file
				writeErrorFile(valuesSbf.toString(), errorCsvFile);	
			}
		} 
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception while updating csv header failed error:", e);
		}		
	}
	

	/**
	 * Opens errorFile in append mode on each call, writes values as one line and closes the file,
	 * so successive calls add lines in order. On an error the line is lost and the problem is only
	 * logged.
	 */
	private void writeErrorFile(String values, String errorFile){
		FileOutputStream fos = null;
		PrintStream ps = null;
		try {
			File file = new File(errorFile);
			if(!file.exists()){
				file.createNewFile();			
			}
			
			fos = new FileOutputStream(errorFile, true);
			ps = new PrintStream(fos);
			ps.println(values);
			ps.flush();
			fos.flush();
		}catch (Exception e) {
			logger.log(Level.WARNING, "Exception while writing error file :", e);
			
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while closing stream :", e);
			}
		}
	}

	
	/**
	 * Removes both error files at the current paths if they exist; the folder stays.
	 */
	public void deleteErrorFiles(){
		File file = new File(errorCsvFile);
		if(file.exists()){
			file.delete();
		}
		file = new File(errorTxtFile);
		if(file.exists()){
			file.delete();
		}		
	}

	
	/**
	 * Reads the whole file into one string in chunks of up to 1024 characters, using FileReader's
	 * default character set. Read errors propagate to the caller.
	 */
	public String getFileAsString(String filePath)throws Exception{
		StringBuffer fileString = new StringBuffer(1024);	
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		
		char[] buf = new char[1024];
		int numRead=0;
		
		while((numRead=reader.read(buf)) != -1){
			String readData = String.valueOf(buf, 0, numRead);
			fileString.append(readData);
			buf = new char[1024];
		}
		
		reader.close();
		return fileString.toString();
	}
		
	/**
	 * Sends str as a file download named fileName. The length header is the byte count of str in
	 * the platform default encoding, which matches the bytes written. Write errors are logged,
	 * while an error when closing the stream propagates.
	 */
	public void writeStringToResponse(HttpServletResponse response,String str, String fileName)throws Exception{
		OutputStream os = null;
		try {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename= \"" + fileName  + "\"");
			byte[] bytes = str.getBytes();
			response.setContentLength(bytes.length);
			os = response.getOutputStream();
			os.write(bytes);
			os.flush();
		}catch(Exception e) {
			logger.log(Level.WARNING, "Exception while writing file to response :", e);
		} finally {
			if(os != null){
				os.close();
			}
		}
		
		
	}
	
	/**
	 * The logger is named after BranchOfficeConf, so this class's messages appear under that name.
	 */
	String className = BranchOfficeConf.class.getName();
	Logger logger = Logger.getLogger(className);

}
