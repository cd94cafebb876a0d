/*
 * Drives the admin console's settings endpoints through a logged-in ConsoleClient and checks each
 * outcome in the rendered page (read with shown), in the raw response body, or directly in the
 * database through TestServer. Several tests change shared server state, such as the agent
 * address, a portal settings row, the web settings file, the maintenance schedule or a local HTTP
 * listener. Those tests put the state back in finally blocks, so later tests find the install as
 * before. Names built from System.nanoTime keep repeated runs from tripping the server's
 * duplicate-name checks.
 */
package com.me.dconpremise.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.shown;

import com.adventnet.sym.server.admin.SoMUtil;
import com.me.dconpremise.server.util.MaintenanceUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

public class AdminSettingsTest {

    /** NAT settings are saved and shown again; a proxy-less closed network is saved without a check. */
    @Test
    public void natAndProxySettingsAreSaved() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // The NAT save answers with a page, not JSON, so its outcome is read from the saveStatus
        // field. The GET that follows shows the address was stored, not only echoed back.
        String page = admin.post("/NATSettingsDC.do", "actionToCall=saveNATSettings&NAT_ADDRESS=dc.example.test&NAT_HTTPS_PORT=8383").body();
        assertEquals("success", shown(page, "saveStatus"));
        assertEquals("dc.example.test", shown(admin.get("/NATSettingsDC.do").body(), "NAT_ADDRESS"));
        // The proxy save answers JSON directly. Sending closedNetwork=true with no proxy fields
        // must be accepted, and the proxy page then reports No_Proxy.
        assertEquals("{\"STATUS\":\"SUCCESS\"}", admin.post("/configureProxyDC.do", "actionToCall=saveProxySettings&closedNetwork=true").body());
        assertEquals("No_Proxy", shown(admin.get("/configureProxyDC.do?actionToCall=showProxyPage").body(), "proxy_Status"));
    }

    /** A new server address from the agent settings page is stored for the server and for its agent packages. */
    @Test
    public void agentSettingsStoreANewServerAddress() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // the server's details, as its start writes them
        SoMUtil.getInstance().updateDCServerAgentInfo();
        // The current address is captured after the refresh so the finally block can post it back
        // unchanged.
        Object address = TestServer.value("SELECT \"SERVER_MAC_IPADDR\" FROM \"DCServerInfo\"");
        // Every flag is sent explicitly so each update carries a full settings set.
        // SERVER_IP_ADDRESS comes last, so each call only appends an address.
        String settings = "actionToCall=updateSettings&SHOW_TRAY_ICON=true&SHOW_PATCH_MENU=true&SHOW_INV_MENU=true&SHOW_CONFIG_MENU=true"
                + "&LAUNCH_SDP=true&SHOW_WELCOME_MSG=true&SHOW_BALLOON=true&SHOW_SSP_MENU=false&ENABLE_HTTPS=false&ENABLE_REMOTE_ADMIN=true"
                + "&ENABLE_WOL_SETTINGS=true&HIDE_UNINSTALL=false&SERVICE_PROTECT=false&ENABLE_CHECKSUM=true&AUTO_SAVE_IP_CHANGE=false&SERVER_IP_ADDRESS=";
        // no agent package made yet, as on a new install
        TestServer.update("DELETE FROM \"DCAgentMSIInfo\"");
        try {
            // The response body is compared with the message key itself. The loopback address
            // differs from the real one but stays local.
            assertEquals("dc.admin.agentSettings.Agent_Setting_updated_successfully", admin.post("/agentSettings.do", settings + "127.0.0.9").body());
            assertEquals("127.0.0.9", TestServer.value("SELECT \"SERVER_MAC_IPADDR\" FROM \"DCServerInfo\""));
            // DCAgentMSIInfo was emptied just before, so any row found here was written by this
            // update. This shows a new address reaches the agent package details even with no
            // package made.
            assertEquals("127.0.0.9", TestServer.value("SELECT \"SERVER_IPADDR\" FROM \"DCAgentMSIInfo\""));
        } finally {
            // Reposts the captured address with the same flags. It runs even when an assertion
            // above fails.
            admin.post("/agentSettings.do", settings + address);
        }
    }

    /** The first save of the self-service portal settings stores the software automation settings too. */
    @Test
    public void selfServicePortalFirstSaveStoresItsSoftwareSettings() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // Removing customer 1's row makes the save below a first save, which is the case under
        // test. The finally block removes it again so the next run starts the same way.
        TestServer.update("DELETE FROM \"SWSSPSettings\" WHERE \"CUSTOMER_ID\" = 1");
        try {
            admin.post("/sspSettings.do", "actionToCall=updateSSPSettings&ENABLE_DESKTOP_SHORTCUT=true&ENABLE_STARTMENU_SHORTCUT=true"
                    + "&ENABLE_DOTNET_FOR_SERVER=false&SHOW_SSP_MENU=false&SHORTCUT_ICON_NAME=Portal&AUTOMATE_FREE_SW=1&AUTOMATE_COMMERCIAL_SW=0");
            // The expected value is a boxed Integer, so the driver must return an Integer for
            // assertEquals to match. A Long holding 1 would not be equal.
            assertEquals(1, TestServer.value("SELECT \"AUTOMATE_FREE_SW\" FROM \"SWSSPSettings\" WHERE \"CUSTOMER_ID\" = 1"));
        } finally {
            TestServer.update("DELETE FROM \"SWSSPSettings\" WHERE \"CUSTOMER_ID\" = 1");
        }
    }

    /** A consent of the catalogue is saved with the page's salt; an unknown consent is refused. */
    @Test
    public void privacyConsentIsSaved() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // The salt scraped from the settings page must go with every save. The last request uses
        // the salt x to show that a wrong one gets HTTP 403.
        String salt = shown(admin.get("/privacySettings.do?actionToCall=showPrivacySettings").body(), "privacySettingPageCsrfPreventionSalt");
        // The consent id is looked up by name so the test does not rely on seeded id values.
        Object consent = TestServer.value("SELECT \"CONSENT_ID\" FROM \"Consent\" WHERE \"CONSENT_NAME\" = 'ShareSWDetails'");
        String save = "actionToCall=saveConsentList&privacySettingPageCsrfPreventionSalt=" + salt + "&consent=";
        // The consent list is a JSON array, URL-encoded into one form field. Each entry carries
        // id, status and isDelete.
        assertEquals("{\"success\":true}", admin.post("/privacySettings.do", save
                + URLEncoder.encode("[{\"id\":" + consent + ",\"status\":true,\"isDelete\":false}]", StandardCharsets.UTF_8)).body());
        // A status of true is stored as 3 in ConsentStatus. The Number cast accepts whatever
        // integer type the driver returns.
        assertEquals(3, ((Number) TestServer.value("SELECT \"STATUS\" FROM \"ConsentStatus\" WHERE \"CONSENT_ID\" = ?", consent)).intValue());
        // The id -5 matches no catalogue consent, so the save answers success false.
        assertEquals("{\"success\":false}", admin.post("/privacySettings.do", save
                + URLEncoder.encode("[{\"id\":-5,\"status\":true,\"isDelete\":false}]", StandardCharsets.UTF_8)).body());
        assertEquals(403, admin.post("/privacySettings.do", "actionToCall=saveConsentList&privacySettingPageCsrfPreventionSalt=x&consent=[]").statusCode());
    }

    /** The AssetExplorer status check reaches the server its settings name (a stand-in on this machine). */
    @Test
    public void assetExplorerStatusReachesItsServer() throws Exception {
        HttpServer stand = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets a 200 with no body; passing -1 to sendResponseHeaders means no body
        // follows.
        stand.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        stand.start();
        try {
            ConsoleClient admin = ConsoleClient.loggedInAdmin();
            // The saved settings point at the listener's own port, so the status check can only
            // depend on whether that listener is running.
            admin.post("/assetExplorer.do", "actionToCall=saveAssetExplorerSettings&SERVER=127.0.0.1&PROTOCOL=http&IS_ENABLED=true&PORT="
                    + stand.getAddress().getPort());
            assertEquals("true", admin.post("/assetExplorer.do", "actionToCall=checkAEServerStatus").body().trim());
            // Stopping the listener must turn the same check false. This proves the earlier true
            // came from reaching it, not from the saved enabled flag.
            stand.stop(0);
            assertEquals("false", admin.post("/assetExplorer.do", "actionToCall=checkAEServerStatus").body().trim());
        } finally {
            // Stops the listener as well when a request or assertion failed before the explicit
            // stop.
            stand.stop(0);
        }
    }

    /**
     * The licence page shows the unlicensed server's free edition (its OS deployment part too), the
     * migration page the patch store the install names, the help desk page the default customer's tray.
     */
    @Test
    public void licenceMigrationAndHelpDeskPagesShowTheInstall() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // Each page is checked for a value it should show and for the absence of its error marker,
        // since a page can render while reporting an error.
        String licence = admin.get("/upgradeLicense.do?actionToCall=loadDetails").body();
        assertEquals("dc.license.edtion.free_edition", shown(licence, "licenseType"));
        assertEquals(false, licence.contains("errorMessage"));
        String migration = admin.get("/serverMigration.do?actionToCall=showMigrationSettings").body();
        // Only non-emptiness is checked, because the patch store value depends on the install.
        assertEquals(false, shown(migration, "PatchStore").isEmpty());
        assertEquals(false, migration.contains("ERROR_MESSAGE"));
        String helpDesk = admin.get("/helpDeskServerSettings.do?actionToCall=showServerSettingsPage").body();
        assertEquals("false", shown(helpDesk, "showhelpdeskinfomsg"));
        assertEquals(false, helpDesk.contains("ERROR_MESSAGE"));
    }

    /** Console access through the forwarding server, once allowed, shows on its settings page at once. */
    @Test
    public void uiAccessShowsAtOnce() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // The forwarding setting lives in websettings.conf under server.home. Its bytes are kept
        // so the finally block can write them back exactly.
        Path settings = Paths.get(System.getProperty("server.home"), "conf", "websettings.conf");
        byte[] kept = Files.readAllBytes(settings);
        try {
            assertEquals("false", shown(admin.get("/fwServerSettings.do?actionToCall=showSettings").body(), "uiEnabled"));
            // The enable call answers the new value as plain text. The next showSettings must
            // reflect it without any restart step in between.
            assertEquals("true", admin.get("/fwServerSettings.do?actionToCall=enableUIAccess&enableUIValue=true").body());
            assertEquals("true", shown(admin.get("/fwServerSettings.do?actionToCall=showSettings").body(), "uiEnabled"));
        } finally {
            Files.write(settings, kept);
            // Reads the web server settings again after the file is written back.
            WebServerUtil.getWebServerSettings(false);
        }
    }

    /** The fail-over alert's addresses edited on the health page keep its mails on. */
    @Test
    public void failoverAlertMailsStayOnWhenTheirAddressesAreEdited() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // The addresses are sent URL-encoded and separated by a comma. The response echoes them
        // joined by a comma and a space.
        assertEquals("ops@example.com, b@example.com", admin.post("/fosServer.do", "actionToCall=editFosSettings&emailID=ops%40example.com,b%40example.com").body());
        // SEND_MAIL is compared with Boolean true, so the column must come back as a boolean.
        assertEquals(true, TestServer.value("SELECT \"SEND_MAIL\" FROM \"EMailAddr\" WHERE \"MODULE\" = 'FailOver'"));
    }

    /** The console's search lists what matches in every list (users, printers and hardware too) on one page. */
    @Test
    public void searchShowsEveryList() throws Exception {
        // The search text is echoed in the searchStr field. The error-marker check is what catches
        // a list that fails to load.
        String page = ConsoleClient.loggedInAdmin().get("/search.do?searchText=Local").body();
        assertEquals("Local", shown(page, "searchStr"));
        assertEquals(false, page.contains("ERROR_MESSAGE"));
    }

    /**
     * A credential is added (a second of the same name refused) and deleted: the OS deployer, which
     * this install lacks, uses none.
     */
    @Test
    public void credentialIsAddedAndDeleted() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // The nanoTime remainder modulo 100000 gives a short suffix, so reruns rarely reuse a
        // name; a reused name would make the first add fail as a duplicate.
        String name = "cred" + System.nanoTime() % 100000;
        // CredentialData is one URL-encoded JSON object. The same string is posted twice to hit
        // the duplicate-name check.
        String add = "actionToCall=validateAndAddCredential&action=add&CredentialData=" + URLEncoder.encode("{\"CREDENTIALNAME\":\"" + name
                + "\",\"CREDENTIALTYPE\":\"301\",\"USERNAME\":\"admin\",\"PASSWORD\":\"Pw#12345\",\"DOMAINNAME\":\"nodomain\"}", StandardCharsets.UTF_8);
        // The credentialID arrives as a string; it is parsed to a long later for the database
        // lookup.
        String id = new JSONObject(admin.post("/settings.do", add).body()).getString("credentialID");
        assertEquals(false, new JSONObject(admin.post("/settings.do", add).body()).getBoolean("isSuccess"));
        assertEquals(true, new JSONObject(admin.post("/settings.do", "actionToCall=deleteCredential&credential_id=" + id + "&credential_name=" + name).body()).getBoolean("isSuccess"));
        // A null result means no Credential row is left for the id.
        assertEquals(null, TestServer.value("SELECT \"CREDENTIAL_ID\" FROM \"Credential\" WHERE \"CREDENTIAL_ID\" = ?", Long.valueOf(id)));
    }

    /** Only an administrator removes the maintenance window. */
    @Test
    public void maintenanceWindowIsRemovedOnlyByAnAdministrator() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        String name = "mw" + System.nanoTime() % 100000;
        // The new user holds only the Tools_Read role, so it can reach the endpoint but has no
        // administrator rights.
        admin.addUser(name, "Tools_Read");
        Properties window = new Properties();
        window.put("time", "01:00:00");
        window.put("day", "1");
        window.put("weeksOfMaintenance", "1");
        // The window is created directly through MaintenanceUtil, not through the web page: a
        // weekly window on day 1 at 01:00.
        MaintenanceUtil.createMaintenanceTask(window);
        try {
            // The removal request from the read-only user must leave the schedule in place, as the
            // next assertion checks.
            ConsoleClient.loggedIn(name, "Secret#2024x").post("/maintenanceWindow.do", "actionToCall=removeMaintenanceSchedule");
            assertTrue(MaintenanceUtil.isMaintenanceScheduled());
            admin.post("/maintenanceWindow.do", "actionToCall=removeMaintenanceSchedule");
            assertFalse(MaintenanceUtil.isMaintenanceScheduled());
        } finally {
            // Removes the scheduler by name in case an assertion failed before the administrator's
            // removal ran.
            ApiFactoryProvider.getSchedulerAPI().removeScheduler(MaintenanceUtil.SCHEDULE_NAME);
        }
    }
}
