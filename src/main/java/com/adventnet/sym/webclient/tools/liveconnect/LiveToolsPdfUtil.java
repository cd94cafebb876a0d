/*
 * Builds the System Details block of a PDF report for one managed computer. setProcessDetails
 * calls setComputerDetails to gather localized label-to-value pairs for the given resource id. It
 * places them in a two-column vertical section, applies the current user's theme colour to a
 * DCPdfDocument wrapped around the caller's Document, and appends the section to that document.
 */
package com.adventnet.sym.webclient.tools.liveconnect;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.tools.liveconnect.ComputerDetails;
import com.adventnet.sym.webclient.reports.DCPdfDocument;
import com.adventnet.sym.webclient.reports.DCPdfVerticalSection;
import com.lowagie.text.Document;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

public class LiveToolsPdfUtil
{
    public LiveToolsPdfUtil()
    {
    }
    
    /**
     * Returns labels mapped to values in the order they are put here, which the LinkedHashMap
     * keeps so the PDF rows follow that order. If two message keys resolve to the same label text,
     * the later entry overwrites the earlier one.
     */
    public static LinkedHashMap setComputerDetails(long resourceId) throws Exception
    {
        LinkedHashMap sectionDetailsHashMap = new LinkedHashMap();
        ComputerDetails toolsSpecApi = new ComputerDetails(resourceId);
        sectionDetailsHashMap.put(I18N.getMsg("dc.common.NAME", new Object[0]), toolsSpecApi.getComputerName());
        sectionDetailsHashMap.put(I18N.getMsg("dc.common.IP_ADDRESS", new Object[0]), toolsSpecApi.getIPAddress());
        sectionDetailsHashMap.put(I18N.getMsg("dc.common.OPERATING_SYSTEM", new Object[0]), toolsSpecApi.getOSName());
        sectionDetailsHashMap.put(I18N.getMsg("desktopcentral.patch.common.netBiosName", new Object[0]), toolsSpecApi.getDomainName());
        sectionDetailsHashMap.put(I18N.getMsg("dc.common.SERVICE_PACK", new Object[0]), toolsSpecApi.getServicePack());
        sectionDetailsHashMap.put(I18N.getMsg("desktopcentral.patch.common.loggedOnUser", new Object[0]), toolsSpecApi.getLoggedOnUsers());
        return sectionDetailsHashMap;
    }
    
    public static void setProcessDetails(HttpServletRequest request, long resourceId, Document document) throws Exception
    {
        LinkedHashMap customerDetails = setComputerDetails(resourceId);
        DCPdfVerticalSection verticalSection = new DCPdfVerticalSection();
        verticalSection.title = I18N.getMsg("dc.common.SYSTEM_DETAILS", new Object[0]);
        verticalSection.verticalColumnCount = 2;
        verticalSection.sectionDetails = customerDetails;
        // Four widths for the two columns, adding up to 100.
        verticalSection.columnWidths = new float[] { 20f, 30f, 20f, 30f };
        DCPdfDocument pdfDocument = new DCPdfDocument(document);
        Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        pdfDocument.setThemeColorValue(request, userId);
        pdfDocument.addVerticalPdfSection(verticalSection);
    }
}
