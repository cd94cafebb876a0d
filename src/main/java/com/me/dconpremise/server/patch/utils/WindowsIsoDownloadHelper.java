/*
 * Gets a download path for a Windows ISO binary. It gathers the server's proxy settings and a
 * patch name into a fresh Properties object and hands them to an external download tool that is
 * loaded and invoked by class name. It then writes the path the tool reports back into the
 * caller's own Properties. One shared instance is handed out by getInstance.
 */
package com.me.dconpremise.server.patch.utils;

import com.adventnet.sym.server.patch.util.DynamicClassLoaderUtil;
import com.adventnet.sym.server.patch.util.RedHatPatchUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WindowsIsoDownloadHelper
{
    private static Logger downloadToolLogger = Logger.getLogger("ExternalDownloadToolLogger");
    private RedHatPatchUtil redHatPatchUtil = null;
    private static WindowsIsoDownloadHelper winIsoDownloadHelper = null;
    private Long customerID = null;

    /**
     * The first call creates the shared instance, and every later call returns that same object.
     */
    public static WindowsIsoDownloadHelper getInstance()
    {
        if (winIsoDownloadHelper == null)
            {
                winIsoDownloadHelper = new WindowsIsoDownloadHelper();
            }
        return winIsoDownloadHelper;
    }

    /*
     * Purpose of this function is getting download link for a Windows Iso binary
     *
     */

    public Properties getDownloadPathOfWinIsoBinary(Properties dloadProps)
    {
        try
            {
                downloadToolLogger.log(Level.INFO, "Inside the getDownloadPathOfWinIsoBinary function .....");
                Properties downloadProps = new Properties();
                // The returned instance is discarded; only the static DownloadManager.proxyType is
                // read afterwards.
                DownloadManager.getInstance();
                int proxyType = DownloadManager.proxyType;
                // Checking whether proxy required or not in the local machine
                Properties proxy = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
                // Proxy type 4 resolves the proxy per URL, against a fixed Microsoft address,
                // instead of using the static settings.
                if (proxyType == 4)
                    {
                        String url = "https://www.microsoft.com/en-in/";
                        proxy = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(url, proxy);
                    }
                // Only the keys that are present are copied. A missing key stays absent rather
                // than being set to null.
                if (proxy.get("proxyHost") != null)
                    {
                        downloadProps.put("proxyHost", proxy.get("proxyHost"));
                    }
                if (proxy.get("proxyPort") != null)
                    {
                        downloadProps.put("proxyPort", proxy.get("proxyPort"));
                    }
                if (proxy.get("proxyUser") != null)
                    {
                        downloadProps.put("proxyUser", proxy.get("proxyUser"));
                    }
                if (proxy.get("proxyPass") != null)
                    {
                        downloadProps.put("proxyPass", proxy.get("proxyPass"));
                    }
                // patchName falls back to fileName when the caller gave none; if both are missing,
                // putting a null value throws NullPointerException and the catch below returns
                // null.
                if (!dloadProps.containsKey("patchName"))
                    {
                        downloadProps.put("patchName", dloadProps.get("fileName"));
                    }
                else
                    {
                        downloadProps.put("patchName", dloadProps.get("patchName"));
                    }
                downloadToolLogger.log(Level.INFO, "Calling External Download tool for getting a Windows 10 Iso link .....");
                // The tool class is loaded and invoked by name and receives only the proxy entries
                // and patchName; the properties it returns are expected to hold downloadPath.
                Properties dloadStatusProps = DynamicClassLoaderUtil.getInstance().invokeRemoteClass("com.adventnet.downloadtool.winiso.ExternalDownloadWindows10Iso", "downloadPackage", downloadProps);
                // The caller's own Properties object is changed in place and returned; if the
                // tool's result has no downloadPath, put throws and the method returns null
                // instead.
                dloadProps.remove("downloadPath");
                dloadProps.put("downloadPath", dloadStatusProps.get("downloadPath"));
                downloadToolLogger.log(Level.INFO, "windows Iso link is successfully constructed");
                return dloadProps;
            }
        catch (Exception e)
            {
                e.printStackTrace();
                downloadToolLogger.log(Level.INFO, "Exception occured while getting windows Iso link " + e);
                // Callers get null on any failure, including a null dloadProps argument, and must
                // check for it before reading downloadPath.
                return null;
            }
    }

    public void isDependencyDownloadRequired()
    {
        /* Does nothing at present.
         */
        return;
    }

}
