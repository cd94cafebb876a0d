package com.me.devicemanagement.onpremise.webclient.admin;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.common.ProxyConfiguredHandler;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * The proxy settings page: the proxy the server reaches the internet through, kept in the SyM
 * parameters (proxy_defined, proxyHost, proxyPort, proxyUser, proxyPass encrypted;
 * is-closed-netowrk for a server with no internet). Saving checks the proxy against the
 * product's update site (when one is set) and tells the products. Each product names its page.
 */
public abstract class ConfigureProxyAction extends DispatchAction
{
    private static final Logger LOGGER = Logger.getLogger(ConfigureProxyAction.class.getName());

    /** The page to show, with its tab attributes set on the request. */
    protected abstract String getActionForward(HttpServletRequest request);

    /** The address the proxy is checked against: the update site of conf/product.conf ("crsbaseurl"). */
    protected String getCRSUrl()
    {
        // Null or blank means the proxy is saved without a check.
        return SyMUtil.getProductProperty("crsbaseurl");
    }

    /** Failed, No_Proxy, Manual, Direct or Not_Configured. */
    protected String getProxyDetails()
    {
        // Order matters: a recorded failure wins over everything, then "not defined", then the
        // closed network, then host or no host.
        if ("true".equals(SyMUtil.getSyMParameter("proxy_failed"))) {
            return "Failed";
        }
        if (!"true".equals(SyMUtil.getSyMParameter("proxy_defined"))) {
            return "Not_Configured";
        }
        if ("true".equals(SyMUtil.getSyMParameter("is-closed-netowrk"))) {
            return "No_Proxy";
        }
        // A defined proxy with no host means a direct connection.
        return SyMUtil.getSyMParameter("proxyHost") != null ? "Manual" : "Direct";
    }

    /** Puts the stored proxy settings (not the password) in the request. */
    protected void setSymParamsInReq(HttpServletRequest request)
    {
        // proxyPass is left out so the password never reaches the page.
        for (String name : new String[] {"proxy_defined", "proxyHost", "proxyPort", "proxyUser", "is-closed-netowrk"}) {
            request.setAttribute(name, SyMUtil.getSyMParameter(name));
        }
    }

    public ActionForward showProxyPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        return mapping.findForward(getActionForward(request));
    }

    /** Saves the proxy (proxyHost empty: direct connection; closedNetwork=true: no internet). */
    public ActionForward saveProxySettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        Properties proxy = new Properties();
        String host = request.getParameter("proxyHost");
        // A blank host means direct: port and user are not read, and the stored ones get deleted
        // below.
        if (host != null && !host.trim().isEmpty()) {
            proxy.setProperty("proxyHost", host.trim());
            // A missing or non-numeric port throws here, so the request fails instead of answering
            // FAILED.
            proxy.setProperty("proxyPort", String.valueOf(Integer.parseInt(request.getParameter("proxyPort").trim())));
            // The password is kept only with a user; an empty user drops both, and a missing
            // password is stored as "".
            if (request.getParameter("proxyUser") != null && !request.getParameter("proxyUser").isEmpty()) {
                proxy.setProperty("proxyUser", request.getParameter("proxyUser"));
                proxy.setProperty("proxyPass", request.getParameter("proxyPass") == null ? "" : request.getParameter("proxyPass"));
            }
        }
        boolean closed = Boolean.parseBoolean(request.getParameter("closedNetwork"));
        // A closed network skips the check, so it is saved without any connection.
        boolean reachable = closed || isReachable(proxy);
        JSONObject result = new JSONObject();
        // When the check fails nothing is stored: the earlier settings and proxy_failed stay as
        // they were.
        if (reachable) {
            SyMUtil.updateSyMParameter("proxy_defined", "true");
            SyMUtil.updateSyMParameter("is-closed-netowrk", String.valueOf(closed));
            SyMUtil.updateSyMParameter("proxy_failed", "false");
            // Keys missing from this save are deleted, so switching to direct removes the old
            // proxyHost and proxyUser.
            for (String key : new String[] {"proxyHost", "proxyPort", "proxyUser"}) {
                if (proxy.getProperty(key) != null) {
                    SyMUtil.updateSyMParameter(key, proxy.getProperty(key));
                } else {
                    SyMUtil.deleteSyMParameter(key);
                }
            }
            if (proxy.getProperty("proxyPass") != null) {
                // Only the encrypted form is stored. The cast picks the encrypt overload that
                // takes an Integer.
                SyMUtil.updateSyMParameter("proxyPass", ApiFactoryProvider.getCryptoAPI().encrypt(proxy.getProperty("proxyPass"), (Integer) null));
            } else {
                SyMUtil.deleteSyMParameter("proxyPass");
            }
            // The products are told only after every parameter is stored; they get the plain
            // password in proxy.
            ProxyConfiguredHandler.getInstance().proxyConfigured(proxy);
        }
        result.put("STATUS", reachable ? "SUCCESS" : "FAILED");
        response.setContentType("application/json");
        response.getWriter().print(result);
        // No forward: the JSON written above is the whole response.
        return null;
    }

    /** Whether the update site answers through the proxy (true when no site is set). */
    private boolean isReachable(Properties proxy)
    {
        String url = getCRSUrl();
        if (url == null || url.trim().isEmpty()) {
            return true;
        }
        try {
            HttpURLConnection conn;
            if (proxy.getProperty("proxyHost") != null) {
                // A port outside 0 to 65535 makes InetSocketAddress throw, which counts as
                // unreachable.
                conn = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getProperty("proxyHost"), Integer.parseInt(proxy.getProperty("proxyPort")))));
                if (proxy.getProperty("proxyUser") != null) {
                    String auth = proxy.getProperty("proxyUser") + ":" + proxy.getProperty("proxyPass");
                    // Basic credentials: "a:b" is sent as "Basic YTpi".
                    conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
                }
            } else {
                conn = (HttpURLConnection) new URL(url).openConnection();
            }
            // 15 s each for connecting and reading, so a proxy that never answers does not hold
            // the request for long.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            // Any answer below 500 proves traffic gets through, even 403 or 404 from the site. 407
            // means the proxy refused the credentials; 5xx counts as failure.
            return code < 500 && code != HttpURLConnection.HTTP_PROXY_AUTH;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Update site not reached through the proxy", e);
            return false;
        }
    }
}
