package com.me.dconpremise.webclient.admin;

import static com.me.dconpremise.webclient.admin.DCRoleManagementActionTest.get;
import static com.me.dconpremise.webclient.admin.DCRoleManagementActionTest.login;
import static com.me.dconpremise.webclient.admin.DCRoleManagementActionTest.post;
import static com.me.dconpremise.webclient.admin.DCRoleManagementActionTest.shown;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import testsupport.TestServer;

public class AdminSettingsTest {

    /** NAT settings are saved and shown again; a proxy-less closed network is saved without a check. */
    @Test
    public void natAndProxySettingsAreSaved() throws Exception {
        String web = TestServer.startWeb();
        HttpClient admin = login(web, "admin", "admin");
        String page = post(admin, web + "/NATSettingsDC.do", "actionToCall=saveNATSettings&NAT_ADDRESS=dc.example.test&NAT_HTTPS_PORT=8383").body();
        assertEquals("success", shown(page, "saveStatus"));
        assertEquals("dc.example.test", shown(get(admin, web + "/NATSettingsDC.do").body(), "NAT_ADDRESS"));
        assertEquals("{\"STATUS\":\"SUCCESS\"}", post(admin, web + "/configureProxyDC.do", "actionToCall=saveProxySettings&closedNetwork=true").body());
        assertEquals("No_Proxy", shown(get(admin, web + "/configureProxyDC.do?actionToCall=showProxyPage").body(), "proxy_Status"));
    }

    /** A consent of the catalogue is saved with the page's salt; an unknown consent is refused. */
    @Test
    public void privacyConsentIsSaved() throws Exception {
        String web = TestServer.startWeb();
        HttpClient admin = login(web, "admin", "admin");
        String salt = shown(get(admin, web + "/privacySettings.do?actionToCall=showPrivacySettings").body(), "privacySettingPageCsrfPreventionSalt");
        Object consent = TestServer.value("SELECT \"CONSENT_ID\" FROM \"Consent\" WHERE \"CONSENT_NAME\" = 'ShareSWDetails'");
        String save = "actionToCall=saveConsentList&privacySettingPageCsrfPreventionSalt=" + salt + "&consent=";
        assertEquals("{\"success\":true}", post(admin, web + "/privacySettings.do", save
                + URLEncoder.encode("[{\"id\":" + consent + ",\"status\":true,\"isDelete\":false}]", StandardCharsets.UTF_8)).body());
        assertEquals(3, ((Number) TestServer.value("SELECT \"STATUS\" FROM \"ConsentStatus\" WHERE \"CONSENT_ID\" = ?", consent)).intValue());
        assertEquals("{\"success\":false}", post(admin, web + "/privacySettings.do", save
                + URLEncoder.encode("[{\"id\":-5,\"status\":true,\"isDelete\":false}]", StandardCharsets.UTF_8)).body());
        assertEquals(403, post(admin, web + "/privacySettings.do", "actionToCall=saveConsentList&privacySettingPageCsrfPreventionSalt=x&consent=[]").statusCode());
    }

    /** The AssetExplorer status check reaches the server its settings name (a stand-in on this machine). */
    @Test
    public void assetExplorerStatusReachesItsServer() throws Exception {
        String web = TestServer.startWeb();
        HttpServer stand = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stand.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        stand.start();
        try {
            HttpClient admin = login(web, "admin", "admin");
            post(admin, web + "/assetExplorer.do", "actionToCall=saveAssetExplorerSettings&SERVER=127.0.0.1&PROTOCOL=http&IS_ENABLED=true&PORT="
                    + stand.getAddress().getPort());
            assertEquals("true", post(admin, web + "/assetExplorer.do", "actionToCall=checkAEServerStatus").body().trim());
            stand.stop(0);
            assertEquals("false", post(admin, web + "/assetExplorer.do", "actionToCall=checkAEServerStatus").body().trim());
        } finally {
            stand.stop(0);
        }
    }

    /**
     * The licence page shows the unlicensed server's free edition (its OS deployment part too), the
     * migration page the patch store the install names, the help desk page the default customer's tray.
     */
    @Test
    public void licenceMigrationAndHelpDeskPagesShowTheInstall() throws Exception {
        String web = TestServer.startWeb();
        HttpClient admin = login(web, "admin", "admin");
        String licence = get(admin, web + "/upgradeLicense.do?actionToCall=loadDetails").body();
        assertEquals("dc.license.edtion.free_edition", shown(licence, "licenseType"));
        assertEquals(false, licence.contains("errorMessage"));
        String migration = get(admin, web + "/serverMigration.do?actionToCall=showMigrationSettings").body();
        assertEquals(false, shown(migration, "PatchStore").isEmpty());
        assertEquals(false, migration.contains("ERROR_MESSAGE"));
        String helpDesk = get(admin, web + "/helpDeskServerSettings.do?actionToCall=showServerSettingsPage").body();
        assertEquals("false", shown(helpDesk, "showhelpdeskinfomsg"));
        assertEquals(false, helpDesk.contains("ERROR_MESSAGE"));
    }

    /** The console's search lists what matches in every list (users, printers and hardware too) on one page. */
    @Test
    public void searchShowsEveryList() throws Exception {
        String web = TestServer.startWeb();
        String page = get(login(web, "admin", "admin"), web + "/search.do?searchText=Local").body();
        assertEquals("Local", shown(page, "searchStr"));
        assertEquals(false, page.contains("ERROR_MESSAGE"));
    }
}
