/*
 * Serves the support tab of the server web console as a Struts action. showSupportPage first
 * updates quick-fix message visibility from a properties file. It then fills request attributes
 * with heap, system, product, server and database details before forwarding to the support view.
 * loadHeapInfo and loadSystemInfo each fill a Properties object that showSupportPage passes in.
 * The other handlers write straight to the response: a support log archive, a JSON list of care
 * numbers, and community topics relayed from a remote HTTPS endpoint.
 */
package com.me.dconpremise.webclient.support;

import com.adventnet.devicemanagement.silentmigration.SilentUpdation;
import com.adventnet.i18n.I18N;
import com.me.dc.server.general.DynamicSettingsProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserHandler;
import com.me.devicemanagement.onpremise.server.status.SysStatusHandler;
import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil;
import com.me.devicemanagement.onpremise.webclient.support.SupportAction;
import com.me.devicemanagement.onpremise.webclient.support.SupportFileCreation;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

/**
 * Overrides the support page builder inherited from SupportAction and adds three handlers that
 * write their output directly to the response.
 */
public class DCSupportAction extends com.me.devicemanagement.onpremise.webclient.support.SupportAction
{
    /**
     * Obtained under the parent SupportAction class name, so records from this class go to the
     * same named logger as that class.
     */
    public static Logger logger = Logger.getLogger(SupportAction.class.getName());
    
    /**
     * Builds the page in two phases. A quick-fix message update comes first; its failure is only
     * logged. Data gathering follows, where most failures return the configFailure forward instead
     * of the support view.
     */
    @Override
    public ActionForward showSupportPage(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final String serverHome = System.getProperty("server.home");
            final String propertyFile = serverHome + File.separator + SilentUpdation.QUICK_FIX_HISTORY;
            // When the quick-fix history file is absent there is nothing to update, and messages
            // keep their current visibility.
            if (new File(propertyFile).exists()) {
                final Properties fixHistory = FileAccessUtil.readProperties(propertyFile);
                // ChangesAdapted set to FALSE marks a quick-fix result not yet applied to the
                // messages. It is flipped to TRUE and saved at once, so this visibility update
                // runs once per result rather than on every page load.
                if (fixHistory.getProperty("ChangesAdapted") != null && fixHistory.getProperty("ChangesAdapted").equals("FALSE")) {
                    if (fixHistory.getProperty("LastQuickFixerStatus") != null && fixHistory.getProperty("LastQuickFixerStatus").equals("failed")) {
                        MessageProvider.getInstance().unhideMessage("QPM_INSTALL_FAILED");
                    }
                    else {
                        MessageProvider.getInstance().hideMessage("QPM_INSTALL_FAILED");
                        MessageProvider.getInstance().hideMessage("QUICKFIXER_INCOMPATIBLE_FILE");
                    }
                    fixHistory.setProperty("ChangesAdapted", "TRUE");
                    FileAccessUtil.storeProperties(fixHistory, propertyFile, true);
                }
                // The order matters. When the block above hides QUICKFIXER_INCOMPATIBLE_FILE, a
                // pending DifferentFileMoved flag still unhides it here. Resetting the flag to
                // FALSE keeps it from firing again on the next load.
                if (fixHistory.getProperty("DifferentFileMoved") != null && fixHistory.getProperty("DifferentFileMoved").equals("TRUE")) {
                    MessageProvider.getInstance().unhideMessage("QUICKFIXER_INCOMPATIBLE_FILE");
                    fixHistory.setProperty("DifferentFileMoved", "FALSE");
                    FileAccessUtil.storeProperties(fixHistory, propertyFile, true);
                }
            }
        }
        catch (Exception e2) {
            DCSupportAction.logger.log(Level.SEVERE, "Exception occured " + e2);
        }
        // These attributes are set even when the quick-fix step failed, because its exceptions are
        // caught and only logged above.
        request.getSession().setAttribute("selectedTab", "Support");
        request.setAttribute("treeDisabled", Boolean.TRUE);
        request.setAttribute("customersegmentation", "false");
        try {
            final Long customerID = MSPWebClientUtil.getCustomerID(request);
            final MessageProvider msgProvider = MessageProvider.getInstance();
            final Properties msgProperties = msgProvider.getPropertiesList("Suppport_Tab_Quickfix", null, customerID, request);
            request.setAttribute("messageProperties", msgProperties);
            final Properties heapinfo = new Properties();
            final String date_Format = "MMM dd,yyyy hh:mm:ss a";
            final SimpleDateFormat fmt = new SimpleDateFormat(date_Format);
            // A heap or system info failure ends the page at this point: it is wrapped in a
            // SyMException with code 1002 and sent to the configFailure forward.
            try {
                this.loadHeapInfo(heapinfo);
            }
            catch (Exception ex) {
                DCSupportAction.logger.log(Level.WARNING, "Exception while getting Heap Info in Support Tab ", ex);
                return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
            }
            request.setAttribute("heapinfo", heapinfo);
            DCSupportAction.logger.log(Level.FINEST, "HeapInfo", heapinfo);
            final Properties sysinfo = new Properties();
            try {
                this.loadSystemInfo(sysinfo);
            }
            catch (Exception ex) {
                DCSupportAction.logger.log(Level.WARNING, "Exception while getting System Info in Support Tab ", ex);
                return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
            }
            request.setAttribute("sysinfo", sysinfo);
            DCSupportAction.logger.log(Level.FINEST, "SysInfo", sysinfo);
            request.setAttribute("lastStatusTime", Utils.getEventTime(new Long(SysStatusHandler.getLastStatusCalTime())));
            request.setAttribute("serverName", SysStatusHandler.getServerName());
            final String osname = ApiFactoryProvider.getSupportAPI().getServerOS();
            DCSupportAction.logger.log(Level.INFO, "osname" + osname);
            request.setAttribute("osName", osname);
            request.setAttribute("serverPort", String.valueOf(SyMUtil.getWebServerPort()));
            request.setAttribute("serverUpTime", Utils.getEventTime(new Long(SysStatusHandler.getServerStartTime())));
            final Properties productinfo = new Properties();
            productinfo.setProperty("productname", ProductUrlLoader.getInstance().getValue("productname"));
            productinfo.setProperty("productID", ProductUrlLoader.getInstance().getValue("productcode"));
            productinfo.setProperty("productversion", SyMUtil.getProductProperty("productversion"));
            // A null architecture is shown as "--", the same placeholder used below for a missing
            // install date.
            String dcProductArch = StartupUtil.dcProductArch();
            if (dcProductArch == null) {
                dcProductArch = "--";
            }
            productinfo.setProperty("productarchitecture", dcProductArch);
            productinfo.setProperty("vendor", "Example Vendor Inc.");
            productinfo.setProperty("vendorurl", I18N.getMsg("dc.vendor.website.zohocorp", new Object[0]));
            productinfo.setProperty("buildnumber", SyMUtil.getProductProperty("buildnumber"));
            productinfo.setProperty("agentVersion", SyMUtil.getProductProperty("agentversion"));
            productinfo.setProperty("macagentVersion", SyMUtil.getProductProperty("macagentversion"));
            productinfo.setProperty("linuxagentVersion", SyMUtil.getProductProperty("linuxagentversion"));
            productinfo.setProperty("dsVersion", SyMUtil.getProductProperty("distributionserversion"));
            // The installation property must hold a number that parses as a long. An empty or
            // missing value shows "--". A non-numeric value throws, and the outer catch turns that
            // into the configFailure forward.
            final String installationdateInLong = SyMUtil.getInstallationProperty("it");
            if (installationdateInLong != null && !installationdateInLong.equals("")) {
                final long instDate = new Long(installationdateInLong);
                productinfo.setProperty("builddate", Utils.getEventTime(instDate));
            }
            else {
                productinfo.setProperty("builddate", "--");
            }
            request.setAttribute("isDemoMode", String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()));
            request.setAttribute("productinfo", productinfo);
            request.setAttribute("prodUrl", ProductUrlLoader.getInstance().getValue("prodUrl"));
            DCSupportAction.logger.log(Level.FINEST, "productinfo", productinfo);
            final Properties serverinfo = new Properties();
            serverinfo.setProperty("javaversion", System.getProperty("java.vm.version"));
            serverinfo.setProperty("serverstarttime", Utils.getEventTime(new Long(SysStatusHandler.getServerStartTime())));
            // This is the port the current request arrived on, whereas serverPort above comes from
            // the configured web server port.
            serverinfo.setProperty("port", request.getServerPort() + "");
            try {
                // Resolves the canonical current directory and reports its parent; for example, a
                // working directory of C:\App\bin reports C:\App.
                final File f = new File(".");
                String path = f.getCanonicalPath();
                final File f2 = new File(path);
                path = f2.getParent();
                final int length = path.length();
                String originalName = "";
                // Break long paths into segments of at most 33 characters for display
                if (length > 33) {
                    // The path is split on single backslashes. temp collects a run of segments and
                    // is flushed, with a trailing separator, once adding the next segment would
                    // exceed 33 characters; separators are not counted in that check. Example with
                    // segments C:, a 29-character name, App and bin: temp grows to C: plus that
                    // name (31 characters checked). Adding App would make 35, so that run is
                    // flushed. App and bin then join into the last run, which is appended after
                    // the loop.
                    final String[] resultNames = path.split("\\\\");
                    String temp = "";
                    for (int i = 0; i < resultNames.length; ++i) {
                        if ((temp + resultNames[i]).length() > 33) {
                            originalName = originalName + temp + File.separator;
                            temp = resultNames[i];
                        }
                        else if (temp.equals("")) {
                            temp = resultNames[i];
                        }
                        else {
                            temp = temp + File.separator + resultNames[i];
                        }
                    }
                    originalName += temp;
                }
                else {
                    originalName = path;
                }
                serverinfo.setProperty("workingdir", originalName);
            }
            catch (Exception e) {
                DCSupportAction.logger.log(Level.WARNING, "Exception while finding working directory in support tab", e);
                return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
            }
            // Care numbers are optional for this page: a failure here is only logged and rendering
            // continues.
            try {
                request.setAttribute("careNumbersJson", DynamicSettingsProvider.getCareNumbersUIListJson());
            }
            catch (Exception e) {
                DCSupportAction.logger.log(Level.WARNING, "Exception while updating care numbers json to request : ", e);
            }
            request.setAttribute("serverinfo", serverinfo);
            DCSupportAction.logger.log(Level.FINEST, "ServerInfo", serverinfo);
            // Any exception from DBUtil reaches the outer catch and yields the configFailure
            // forward.
            final Map dbProps = DBUtil.getDBServerProperties();
            request.setAttribute("databaseInfo", dbProps);
        }
        catch (Exception ex2) {
            DCSupportAction.logger.log(Level.WARNING, "Exception while getting support tab info ", ex2);
            return SYMClientUtil.handleException(new SyMException(1002, ex2), request, mapping, "configFailure");
        }
        // Reached only when every mandatory step above succeeded.
        return mapping.findForward("supportView");
    }
    
    /**
     * Reports heap figures in whole megabytes. Each value is truncated by integer division before
     * used is derived from them. Example: total 536870912 bytes gives 512, free 200000000 bytes
     * gives 190, so used is 322.
     */
    private void loadHeapInfo(final Properties heapinfo) {
        final Runtime heap = Runtime.getRuntime();
        long total = heap.totalMemory();
        total /= 1048576L;
        long free = heap.freeMemory();
        free /= 1048576L;
        final long used = total - free;
        heapinfo.setProperty("totalmemory", new Long(total).toString());
        heapinfo.setProperty("usedmemory", new Long(used).toString());
        heapinfo.setProperty("freememory", new Long(free).toString());
    }
    
    /**
     * The host name is best effort: an unresolvable local host only leaves the hostname key unset.
     * osarch is likewise omitted when no architecture is known. System time uses the format from
     * DMOnPremiseUserHandler.getUserTimeFormat.
     */
    private void loadSystemInfo(final Properties sysinfo) {
        try {
            final InetAddress add = InetAddress.getLocalHost();
            sysinfo.setProperty("hostname", add.getHostName());
        }
        catch (UnknownHostException e) {
            DCSupportAction.logger.log(Level.WARNING, "Exception while getting host name in support tab", e);
        }
        sysinfo.setProperty("osname", System.getProperty("os.name"));
        sysinfo.setProperty("osversion", System.getProperty("os.version"));
        final String osArchitecture = SyMUtil.getDCOSArchitecture();
        if (osArchitecture != null) {
            sysinfo.setProperty("osarch", osArchitecture);
        }
        sysinfo.setProperty("systemtime", Utils.getTime(System.currentTimeMillis(), DMOnPremiseUserHandler.getUserTimeFormat()));
        final String hosted_at = getServerHostedAt();
        sysinfo.setProperty("hosted_at", hosted_at);
        sysinfo.setProperty("host_timezone", TimeZone.getDefault().getDisplayName());
        sysinfo.setProperty("host_timezone_id", TimeZone.getDefault().getID());
    }
    
    /**
     * Streams the support archive named by SupportFileCreation from the installation's
     * logs/supportLogs folder as a 7z attachment, copying it in 4096-byte chunks. It returns null
     * so Struts does no forward, since the response was written directly. A missing directory or
     * name, or any exception, is only logged.
     */
    public ActionForward downloadSupportFile(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            String filePath = com.me.devicemanagement.framework.server.util.SyMUtil.getInstallationDir();
            final String fileName = SupportFileCreation.getInstance().getSupportFileName() + "." + SupportFileCreation.getInstance().getExtension();
            if (filePath != null && fileName != null) {
                filePath = filePath + File.separator + "logs" + File.separator + "supportLogs" + File.separator + fileName;
                response.setContentType("application/x-7z-compressed");
                response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
                final InputStream is = ApiFactoryProvider.getFileAccessAPI().readFile(filePath);
                int read = 0;
                final byte[] bytes = new byte[4096];
                final OutputStream os = response.getOutputStream();
                while ((read = is.read(bytes)) != -1) {
                    os.write(bytes, 0, read);
                }
                os.flush();
                os.close();
            }
            else {
                DCSupportAction.logger.info("Requested File Not Found in the Directory");
            }
        }
        catch (Exception ex) {
            DCSupportAction.logger.log(Level.SEVERE, "Exception while downloading File {0}", ex);
        }
        return null;
    }
    
    /**
     * Writes the care numbers JSON object as the whole response body. The writer is closed in
     * finally, so the response is completed even when fetching the JSON fails.
     */
    public void careNumbersDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        PrintWriter output = null;
        try {
            response.setContentType("application/json; charset=UTF-8");
            output = response.getWriter();
            DCSupportAction.logger.info("inside careNumbersDetails");
            final JSONObject careNumbersUIListJson = DynamicSettingsProvider.getCareNumbersUIListJson();
            output.println(careNumbersUIListJson);
        }
        catch (Exception e) {
            DCSupportAction.logger.log(Level.SEVERE, "Exception occurred : ", e);
        }
        finally {
            if (output != null) {
                output.close();
            }
        }
    }
    
    /**
     * Relays community topics from a remote HTTPS endpoint to the caller. The from and limit
     * parameters are URL-encoded before they go into the query string. The category ID depends on
     * whether CustomerInfoUtil reports PMP.
     */
    public ActionForward getDataFromPitstopCommunity(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            String from = request.getParameter("from");
            String limit = request.getParameter("limit");
            if (from != null) {
                from = URLEncoder.encode(from, "UTF-8");
            }
            if (limit != null) {
                limit = URLEncoder.encode(limit, "UTF-8");
            }
            CustomerInfoUtil.getInstance();
            final boolean isPMP = CustomerInfoUtil.isPMP();
            String categoryId = "";
            if (isPMP) {
                categoryId = "49000008119139";
            }
            else {
                categoryId = "49000000066955";
            }
            final String pitstopUrl = "https://community.example/portal/api/communityTopics?portalId=YOUR_PORTAL_ID&from=" + from + "&limit=" + limit + "&categoryId=" + categoryId;
            final URL url = new URL(pitstopUrl);
            final HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("GET");
            // Only HTTP 200 relays the remote body. Any other status is reported as a small JSON
            // object; for example, a 404 produces {"error":404}.
            final int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                final BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                final StringBuffer sb = new StringBuffer();
                String line;
                // Lines are concatenated without their line breaks, which leaves the meaning of a
                // JSON body unchanged.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                line = sb.toString();
                response.getWriter().print(line);
            }
            else {
                response.getWriter().print("{\"error\":" + code + "}");
            }
            response.setContentType("json");
        }
        catch (Exception ex) {
            // Exceptions are only logged, so a failed remote call can leave the response body
            // empty.
            DCSupportAction.logger.log(Level.WARNING, "Exception while getting data from pitstop.desktop central", ex);
        }
        return mapping.findForward(null);
    }
}
