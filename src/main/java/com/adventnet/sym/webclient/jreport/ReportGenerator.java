/*
 * Fills a compiled Jasper report from a ReportDataProvider and writes it to the servlet response
 * as PDF, HTML, XLS or CSV. generateReport is the entry point: it hands the provider a base URL,
 * takes its design name, parameters and data source, fills the report through getReport, then
 * picks one export method by report type. Callers reach it through getInstance, which keeps one
 * shared object; the class holds no per-report state. The HTML path also keeps an image map in the
 * HTTP session.
 */
package com.adventnet.sym.webclient.jreport;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;

public class ReportGenerator
{
    static String className=ReportGenerator.class.getName();
    static Logger out= Logger.getLogger(className);

    private static ReportGenerator  reportGenerator;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ReportGenerator getInstance()
    {
        if(reportGenerator==null)
            reportGenerator=new ReportGenerator();
        return reportGenerator;
    }


    /**
       *Generate the Report in the Specified Format
       *@param <code>reportProvider<code> ReportDataProvider Object for the Report Needs Export
       *@param <code>reportType<code> Report Type(.pdf , .xls, .csv etc)
       *@param <code>request<code> HttpServletRequest Object needed for getting the context
       *@param <code>response<code> HttpServletResponse - JasperReport will be written to response object
     */
    public void generateReport(ReportDataProvider reportProvider,String reportType,HttpServletRequest request, HttpServletResponse response) throws SyMException
    {
        // Filesystem path of the web application root; getReport looks for the compiled design
        // under it.
        String basepath=request.getSession().getServletContext().getRealPath("/");
        String baseurl = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+request.getContextPath();
        out.log(Level.FINEST,"baseurl in export :",baseurl);
        // The base URL is given to the provider before its data source and parameters are
        // requested.
        reportProvider.setURLBase(baseurl);
        JRDataSource jrds= reportProvider.getJRDataSource();
        HashMap reportParams = (HashMap) reportProvider.getReportParams();
        String designFileName = reportProvider.getDesignFileName();
        out.log(Level.FINEST,"Export Design File Name :",designFileName);
        try
        {
         JasperPrint print = getReport(basepath,designFileName,reportParams,jrds);

            // Matching is a case-insensitive substring test in the order pdf, html, xls, csv, so a
            // type such as "XLSX" takes the xls branch.
            if(reportType.toLowerCase().indexOf("pdf") != -1)
            {
                // reset clears headers and buffered body already set on the response, so only the
                // file is sent.
                response.reset();
                exportAsPdf(print,designFileName,response);
            }
            else if(reportType.toLowerCase().indexOf("html") != -1)
            {
                exportAsHtml(print,designFileName,response,request.getSession());
            }
            else if(reportType.toLowerCase().indexOf("xls") != -1)
            {
                exportAsXls(print,designFileName,response);
            }
            else if(reportType.toLowerCase().indexOf("csv") != -1)
            {
                response.reset();
                exportAsCsv(print,designFileName,response);
            }
            else
            {
               // An unsupported type is only logged; nothing is written and no exception reaches
               // the caller.
               out.log(Level.INFO,"The specified reportType is not supported "+reportType);
            }
        }
        catch(Exception ex)
        {
            out.log(Level.WARNING,"Exception while generating export file ...",ex);
            // Any failure while filling or exporting is logged and rethrown as SyMException with
            // code 1001, keeping the cause.
            throw new SyMException(1001,"Exception while generating export file ...",ex);
        }
    }

    public void exportAsPdf(JasperPrint print,String designFileName,HttpServletResponse response) throws Exception
    {
        JRExporter exporter = new JRPdfExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
        // The whole PDF is built in memory so its byte count can be sent as the content length
        // before the body.
        byte[] buf = JasperExportManager.exportReportToPdf(print);
        response.setContentType("application/pdf");
        response.setContentLength(buf.length);
        response.setHeader("content-disposition", "attachment; filename="+designFileName+".pdf");
        OutputStream out = response.getOutputStream();
        out.write(buf, 0, buf.length);
        out.close();
    }

    public void exportAsHtml(JasperPrint print,String designFileName,HttpServletResponse response,HttpSession session) throws Exception
    {
        // The HTML is written as characters through the response writer, and no attachment header
        // is set, so the page is sent inline.
        PrintWriter out = response.getWriter();
        JRExporter exporter = new JRHtmlExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
        exporter.setParameter(JRExporterParameter.OUTPUT_WRITER, out);
        // Image tags point at this URI with the image name appended.
        exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, "/exportReport.do?actionToCall=exportImage&image=");
        // Images are kept in a map stored in the session under IMAGES_MAP, reusing the map from
        // earlier exports in the same session so it outlives this request.
        Map imagesMap=(Map) session.getAttribute("IMAGES_MAP");
         if(imagesMap==null)
             imagesMap=new HashMap();
         session.setAttribute("IMAGES_MAP",imagesMap);
         exporter.setParameter(JRHtmlExporterParameter.IMAGES_MAP,imagesMap);
        exporter.setParameter(JRHtmlExporterParameter.IS_WHITE_PAGE_BACKGROUND, new Boolean(false));
        exporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, new Boolean(false));
        exporter.exportReport();
    }

    private void exportAsXls(JasperPrint print,String designFileName,HttpServletResponse response) throws Exception
    {
        JRExporter exporter = new JRXlsExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
        response.setContentType("application/xls");
        response.setHeader("content-disposition", "attachment;filename="+designFileName+".xls");
        OutputStream os = response.getOutputStream();
        // The workbook is streamed straight to the response, so no content length is set.
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);
        exporter.exportReport();
        os.close();
    }


    private void exportAsCsv(JasperPrint print,String designFileName,HttpServletResponse response) throws Exception
    {
        JRExporter exporter = new JRCsvExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
        response.setContentType("application/msexcel-comma");
        response.setHeader("content-disposition", "attachment;filename="+designFileName+".csv");
        OutputStream os = response.getOutputStream();
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);
        exporter.exportReport();
        os.close();
    }

    private JasperPrint getReport(String bpath, String dFile, Map reportParams,JRDataSource jrds) throws  Exception  {
        String designFileName = "";
        String compileFileName ="";
        JasperPrint print = null;
        designFileName = dFile;
        // With bpath /app/ and dFile summary this gives /app/jasper/summary.jasper; the file must
        // already be compiled, since it is only filled here.
        compileFileName =bpath+"jasper"+File.separator+designFileName+".jasper";
        print = JasperFillManager.fillReport(compileFileName, reportParams, jrds);
        return print;
    }


}
