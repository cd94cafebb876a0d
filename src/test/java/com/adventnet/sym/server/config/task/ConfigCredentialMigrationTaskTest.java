/*
 * Deploys a user-management configuration with two local users to one computer through an admin
 * console session. It then rewrites one user's stored password into plain Base64 with ENC_TYPE 0
 * and runs the credential migration task directly. Afterwards both passwords must decrypt with
 * type 8 to their original text, and the rewritten row must carry ENC_TYPE 8. The console calls go
 * in the order the form builds them: initialise it, add each user, then persist and deploy.
 */
package com.adventnet.sym.server.config.task;

import static org.junit.Assert.assertEquals;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The configuration credential migration encrypts the passwords that are still Base encoded and
 * leaves those already encrypted (ENC_TYPE 8) as they are.
 */
public class ConfigCredentialMigrationTaskTest {

    /**
     * Fixed form fields that persistSingleConfig receives alongside the label and target.
     * ENABLE_EMAIL_NOTIFY and ENABLE_RETRY are false and their counts zero.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d";
    /**
     * Reads the stored password and encryption type of one named user within one collection by
     * following LocalUserProps to LocalUserConfig and then to the collection link. Each query here
     * finds one row for the user, which the test takes with get(0).
     */
    private static final String PROPS = "SELECT p.\"PASSWORD\", p.\"ENC_TYPE\" FROM \"LocalUserProps\" p JOIN \"LocalUserConfig\" u"
            + " ON u.\"USER_ACCOUNT_CFG_ID\" = p.\"USER_ACCOUNT_CFG_ID\" JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = u.\"CONFIG_DATA_ID\""
            + " WHERE c.\"COLLECTION_ID\" = ? AND p.\"USER_NAME\" = ?";

    @Test
    public void anEncryptedUserBesideABaseEncodedOneKeepsItsPassword() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // ON CONFLICT DO NOTHING lets the fixed resource 924 be inserted on every run without
        // failing when an earlier run already created it.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (924, 'KINDPC', 'KINDTEST', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (924, 61) ON CONFLICT DO NOTHING");
        String label = "CredMigration" + System.nanoTime();
        // Opens a fresh user-management form in the session, and the addToList posts that follow
        // fill row 0 of it.
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=USER_MGMT");
        for (String name : new String[] {"alice", "bob"}) {
            // Every '@' becomes '&USER_MGMT[0].', so for alice the body reads
            // ...&USER_MGMT[0].USER_NAME=alice&USER_MGMT[0].PASSWD=Pw1 and so on. Both users start
            // with Pw1, and bob's password is overwritten below.
            console.post("/configAction.do", ("actionToCall=addToList&formName=USER_MGMT@ACTION_TO_PERFORM=1@NU_NEW_USER=" + name + "@USER_NAME=" + name
                    + "@ISPASSWORDMODIFIED=true@PASSWD=Pw1@MEMBER_ADD=Users@MEMBER_REMOVE=@MUST_CHANGE=0@CANT_CHANGE=0@NEVER_EXPIRES=1@ACC_DISABLED=0"
                    + "@ACC_LOCK=0@HOME_FOLDER=0").replace("@", "&USER_MGMT[0]."));
        }
        // The label is unique to this run and is how the deployed collection is found by name
        // below. The target JSON points at resource 924.
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + label + "&" + PAGE + "&targetData="
                + ConsoleClient.urlEncode("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
                + "\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"924\",\"targetDisplayText\":\"KINDPC\"}]}}]}]}"));
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", label);
        // bob's password as an earlier release stored it: Base encoded, not yet encrypted.
        TestServer.update("UPDATE \"LocalUserProps\" p SET \"PASSWORD\" = ?, \"ENC_TYPE\" = 0 FROM \"LocalUserConfig\" u, \"CfgDataToCollection\" c"
                + " WHERE u.\"USER_ACCOUNT_CFG_ID\" = p.\"USER_ACCOUNT_CFG_ID\" AND c.\"CONFIG_DATA_ID\" = u.\"CONFIG_DATA_ID\" AND c.\"COLLECTION_ID\" = ?"
                + " AND p.\"USER_NAME\" = 'bob'", Base64.getEncoder().encodeToString("Pw2".getBytes(StandardCharsets.UTF_8)), collection);

        // Runs the migration synchronously on this thread with empty properties, so the assertions
        // below see its finished writes.
        new ConfigCredentialMigrationTask().executeTask(new Properties());

        Object[] alice = TestServer.query(PROPS, collection, "alice").get(0);
        Object[] bob = TestServer.query(PROPS, collection, "bob").get(0);
        // Alice's password came from the console and was never rewritten, so decrypting it with
        // type 8 checks the migration left it usable.
        assertEquals("Pw1", ApiFactoryProvider.getCryptoAPI().decrypt((String) alice[0], 8));
        assertEquals("Pw2", ApiFactoryProvider.getCryptoAPI().decrypt((String) bob[0], 8));
        // Bob's row started as ENC_TYPE 0, so 8 here shows the migration rewrote both the password
        // and its type.
        assertEquals(8, bob[1]);
    }
}
