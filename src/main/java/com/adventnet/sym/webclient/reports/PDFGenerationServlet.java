/*
 * Serves GET requests that export a report as a downloaded PDF. It reads toolID and an optional
 * RESOURCE_ID, takes the base file name from PDFDataUtil.getDesignFileName, and has a PDFUtil
 * method, chosen by view id, render the document into a ByteArrayOutputStream. The buffer is then
 * written to the response as an attachment. For view 1906 search filters are rebuilt from cookies;
 * errors at any stage are only logged, and this code sends no error status.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFGenerationServlet extends HttpServlet
{
	private static Logger out = Logger.getLogger(PDFGenerationServlet.class.getName());
	/**
	 * Fonts are set up before any generation call uses them.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	{
		ByteArrayOutputStream streamToWritePdf = null;
		try
		{
			PDFUtil.setFonts();
			String toolID = request.getParameter("toolID");
			String resourceid = request.getParameter("RESOURCE_ID");
			Long resourceID = null;
			// An absent or empty RESOURCE_ID leaves resourceID null. A non-numeric one throws
			// here, and the outermost handler logs it.
			if(resourceid != null && !resourceid.equals(""))
			{
				resourceID = new Long(resourceid);
			}
			try
			{

				Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
				// A missing or non-numeric toolID throws here and is logged by the handler at the
				// end of this block.
				int viewID=Integer.parseInt(toolID);
				String fileName= PDFDataUtil.getDesignFileName(viewID);
				String nameOfResource = null;
				if(resourceID != null)
				{
					nameOfResource = SYMClientUtil.getNameOfResource(resourceID);
				}
				// These views get the selected tab and search conditions, and the resource name is
				// appended to the file name, for example "Inventory-Details-PC1.pdf". With no
				// resource the suffix is "-null".
				if(viewID==1140 || viewID==1906)
				{
					String selectedTab = request.getParameter("selectedTab");
					String searchVal =null;
					String searchCol = null;
					String searchTable = null;
					ArrayList conditions = null ;
					ArrayList searchValues = new ArrayList();
					ArrayList searchColumns = new  ArrayList();
					if(viewID==1906)
					{
						// Each cookie is searched for a "SEARCH_VALUE" marker after its first
						// character, followed by "SEARCH_COLUMN". The offsets 13 and 14 skip each
						// marker plus one separator character, and each segment runs to the next
						// "/". For example, "q/SEARCH_VALUE=abc/SEARCH_COLUMN=T.A/" yields the
						// condition {"T","A","abc"}.
						Cookie[] cookies = request.getCookies();

						for(int cs=0;cookies != null && cs<cookies.length;cs++){
						String value = cookies[cs].getValue();
						value = URLDecoder.decode(value, "UTF-8");
						// Commas that stayed encoded after one round of URL decoding are turned
						// into real commas here.
						value = value.replaceAll("%2C", ",");
						out.log(Level.INFO,"cookie in export as pdf : "+cookies[cs].getName());
						int valIndex =value.indexOf("SEARCH_VALUE");
						if(valIndex>0){
							value=value.substring(valIndex+13,value.length());
							int colIndex =value.indexOf("SEARCH_COLUMN");
							if(valIndex>0 && colIndex >0){
								int nextIndex = value.indexOf("/");
								searchVal =value.substring(0,nextIndex);
								StringTokenizer st =new StringTokenizer(searchVal,",");
								while(st.hasMoreTokens()){ searchValues.add(st.nextToken());}
								value=value.substring(colIndex+14,value.length());
								int nextColIndex = value.indexOf("/");
								searchCol= value.substring(0,nextColIndex);
								 st =new StringTokenizer(searchCol,",");
									while(st.hasMoreTokens()){ searchColumns.add(st.nextToken());}
							 // conditions is recreated for each matching cookie, while
							 // searchValues and searchColumns keep growing across cookies.
							 conditions = new ArrayList();

							// Values and columns are paired by position, so every value needs a
							// column. Each column is "Table.Column", split at its first dot into
							// the table name and the column name.
							for(int ind= 0 ; ind<searchValues.size();ind++){
								String string=(String)searchColumns.get(ind);
								searchVal =(String)searchValues.get(ind);
								searchTable =string.substring(0,string.indexOf("."));
								searchCol =string.substring(string.indexOf(".")+1,string.length());
								String[] set = {searchTable,searchCol,searchVal};
								conditions.add(set);
							}
							}
						   }


					    }
					}

					streamToWritePdf = PDFUtil.generateDocument(toolID,resourceID,selectedTab,userID,conditions,request);
					fileName = fileName +"-"+nameOfResource+ ".pdf";
				}else if(viewID==66){
					String selectedTab = request.getParameter("selectedTab");
					streamToWritePdf = PDFUtil.generateDocument(toolID,resourceID,selectedTab,userID,null,request);
					fileName = fileName +"-"+nameOfResource+ ".pdf";
				}
				else if(viewID == 53 || viewID == 52)
				{
					streamToWritePdf = PDFUtil.createDocument(toolID,resourceID,userID,request);
					fileName = fileName + ".pdf";
				}
				else if(viewID == 91000 || viewID == 35100)
				{
						String taskId = request.getParameter("TASK_ID");
						String taskName = request.getParameter("taskName");
						streamToWritePdf = PDFUtil.generateDocument(toolID,new Long(taskId),userID,request, taskName);
						String taskFileName = taskName.replaceAll(",","");
						fileName = "apdDetails-"+taskFileName + ".pdf";
				}
				else
				{
					streamToWritePdf = PDFUtil.generateDocument(toolID,resourceID,userID,request);
					fileName = fileName + ".pdf";
				}
				boolean imgReqd=false;
 
				try{
					// A null buffer makes size() throw here, and the handler below logs it without
					// writing a body.
					int length = streamToWritePdf.size();
					if(length > Integer.MAX_VALUE) 
				   {
				     out.log(Level.WARNING," Content Size is too large to process");
					}
					else
					{
						response.setContentType("application/pdf");
						response.setContentLength(length);
						response.setHeader("Pragma","public");
						response.setHeader("Cache-Control","max-age=0");
						// Removing control characters, semicolons and double quotes keeps the name
						// from breaking the header, so a;"b.pdf becomes ab.pdf.
						response.setHeader("Content-disposition", "attachment; filename="+fileName.replaceAll("[\\p{Cntrl};\"]", ""));

						OutputStream responseStream =null;
						try{
							responseStream = response.getOutputStream();
							streamToWritePdf.writeTo(responseStream);
						}catch(IOException ie){
							out.log(Level.WARNING,"Exception while writing in response OutputStream",ie);
						}finally{
							try{
								if(responseStream!=null){
									responseStream.close();
									}

							}catch(IOException ie){
								out.log(Level.WARNING,"response OutputStrem not open ",ie);
							}
							}
					}

				}catch (Exception e){
					out.log(Level.WARNING,"Exception while exporting in PDFGenerationServlet",e);
				}finally{
					try{
						if(streamToWritePdf!=null){
						streamToWritePdf.close();
						}
					}catch(IOException ie){
						out.log(Level.WARNING,"ByteArrayOutputStream not open",ie);

					}
				}
			}catch (Exception e)
			{
				out.log(Level.WARNING,"Exception while exporting in PDFGenerationServlet",e);
			}

		}catch(Exception ex)
		{
			out.log(Level.WARNING,"Exception while exporting in PDFGenerationServlet",ex);
		}

	}


}
