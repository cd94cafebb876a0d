/*
 * Manages the server's APNs certificate from request to removal. createCSR makes an RSA key and a
 * CSR as PEM files in the apns folder. SignCSR can post that CSR to a configured signing service
 * and save the reply. uploadAPNsCertificate turns either a PKCS#12 file or a bare certificate plus
 * the saved key into the stored .p12 file and a details row. APNS_AUTOMATION_STATE is set to 1
 * after a CSR is made, 2 after signing and 0 on removal, and getAPNsPageStatus reads it back. The
 * certificate password is stored in the row but kept out of the details map.
 */
package com.me.mdm.server.ios.apns;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.apache.struts.upload.FormFile;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.json.JSONObject;

/**
 * The Apple push (APNs) certificate of the server: the certificate signing request made for it
 * (key and CSR files under conf/mdm/apns of the server home), the uploaded PKCS#12 certificate,
 * its details (APNSCertificateDetails: one row) and the state of the set-up page
 * (SyM parameter APNS_AUTOMATION_STATE).
 */
public class APNsCertificateHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static APNsCertificateHandler instance;

    public static synchronized APNsCertificateHandler getInstance() {
        if (instance == null) {
            instance = new APNsCertificateHandler();
        }
        return instance;
    }

    /**
     * Every file path in this class is built from this folder, and mkdirs runs on each call, so
     * the folder exists before any file is written. The server home defaults to the working
     * directory.
     */
    private static File apnsFolder() {
        File folder = new File(System.getProperty("server.home", "."), "conf" + File.separator + "mdm" + File.separator + "apns");
        folder.mkdirs();
        return folder;
    }

    public String getCertificateFilePath() {
        return new File(apnsFolder(), "MDMAPNsCertificate.p12").getPath();
    }

    public String getCertificatePassword() throws Exception {
        // Takes the first CERTIFICATE_ID in the table, then reads that row's password. The result
        // is null when no row exists.
        Row row = DBUtil.getRowFromDB("APNSCertificateDetails", "CERTIFICATE_ID", DBUtil.getFirstValueFromDBWithOutCriteria("APNSCertificateDetails", "CERTIFICATE_ID"));
        return row == null ? null : (String) row.get("CERTIFICATE_PASSWORD");
    }

    private static Row detailsRow() throws Exception {
        // A null criteria fetches the whole table, and only its first row is used, so the details
        // are treated as a single row.
        DataObject dobj = MDMUtil.getPersistence().get("APNSCertificateDetails", (com.adventnet.ds.query.Criteria) null);
        return dobj.isEmpty() ? null : dobj.getFirstRow("APNSCertificateDetails");
    }

    /** The uploaded certificate's details (column name to value); empty when none is uploaded. */
    public static Map getAPNSCertificateDetails() throws Exception {
        Row row = detailsRow();
        Map map = new HashMap();
        if (row != null) {
            for (String column : row.getColumns()) {
                // Null values and the password are skipped, so the page status and getAPNSDetail
                // never include the password.
                if (row.get(column) != null && !"CERTIFICATE_PASSWORD".equals(column)) {
                    map.put(column, row.get(column));
                }
            }
        }
        return map;
    }

    public JSONObject getAPNSDetail() throws Exception {
        return new JSONObject(getAPNSCertificateDetails());
    }

    /** {IS_APNS_CONFIGURED, AUTOMATION_STATE, EXPIRY_DATE, DAYS_TO_EXPIRE} for the set-up page. */
    public JSONObject getAPNsPageStatus() throws Exception {
        Map details = getAPNSCertificateDetails();
        JSONObject json = new JSONObject();
        json.put("IS_APNS_CONFIGURED", !details.isEmpty());
        String state = MDMUtil.getSyMParameter("APNS_AUTOMATION_STATE");
        // A missing parameter reads as state 0.
        json.put("AUTOMATION_STATE", state == null ? 0 : Integer.parseInt(state));
        if (!details.isEmpty()) {
            json.put("EXPIRY_DATE", details.get("EXPIRY_DATE"));
            json.put("DAYS_TO_EXPIRE", MDMUtil.getInstance().getAPNSExpiryPendingDays());
        }
        return json;
    }

    public void updateAPNSAutomationState(int state) {
        MDMUtil.updateSyMParameter("APNS_AUTOMATION_STATE", String.valueOf(state));
    }

    /** The organisation details the CSR was made with. */
    public JSONObject getCSRInfo() {
        JSONObject json = new JSONObject();
        String org = MDMUtil.getSyMParameter("APNS_CSR_ORGANIZATION_NAME");
        String mail = MDMUtil.getSyMParameter("APNS_CSR_EMAIL_ADDRESS");
        json.put("ORGANIZATION_NAME", org == null ? "" : org);
        json.put("EMAIL_ADDRESS", mail == null ? "" : mail);
        return json;
    }

    public void handleCSRInfoChanges(JSONObject request) throws Exception {
        JSONObject current = getCSRInfo();
        // A new key and CSR are made only when the organisation name or e-mail address differs
        // from the stored value. Absent fields read as empty strings, which match the empty
        // defaults getCSRInfo returns when nothing is stored.
        if (!current.getString("ORGANIZATION_NAME").equals(request.optString("ORGANIZATION_NAME"))
                || !current.getString("EMAIL_ADDRESS").equals(request.optString("EMAIL_ADDRESS"))) {
            createCSR(request);
        }
    }

    /** Stores the CSR details and the e-mail address expiry notices go to. */
    public void updateCSRInfoAndNotificationInfo(JSONObject request) throws Exception {
        MDMUtil.updateSyMParameter("APNS_CSR_ORGANIZATION_NAME", request.optString("ORGANIZATION_NAME"));
        MDMUtil.updateSyMParameter("APNS_CSR_EMAIL_ADDRESS", request.optString("EMAIL_ADDRESS"));
        if (request.has("NOTIFICATION_EMAIL")) {
            MDMUtil.updateSyMParameter("APNS_NOTIFICATION_EMAIL", request.getString("NOTIFICATION_EMAIL"));
        }
    }

    /** Makes a new RSA key and a CSR for the organisation (ORGANIZATION_NAME, EMAIL_ADDRESS), saved as PEM files. */
    public void createCSR(JSONObject request) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Uses a 2048-bit key; a new key pair is generated on every call.
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        // Rdn.escapeValue escapes commas and other DN special characters, so a name such as
        // "Sales, North" stays one CN value. ORGANIZATION_NAME defaults to MDM when absent.
        X500Principal subject = new X500Principal("CN=" + Rdn.escapeValue(request.optString("ORGANIZATION_NAME", "MDM")) + ", EMAILADDRESS=" + Rdn.escapeValue(request.optString("EMAIL_ADDRESS")));
        PKCS10CertificationRequest csr = new JcaPKCS10CertificationRequestBuilder(subject, keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
        // Both files are overwritten. A bare certificate uploaded later is paired with whichever
        // key was written last, so it must be the one issued for the latest CSR.
        writePEM(new File(apnsFolder(), "MDMAPNsKey.pem"), keyPair.getPrivate());
        writePEM(new File(apnsFolder(), "MDMAPNsCSR.csr"), csr);
        // The details and state 1 are stored only after both files are written; if key generation
        // or writing throws, the state is unchanged.
        updateCSRInfoAndNotificationInfo(request);
        updateAPNSAutomationState(1);
    }

    private static void writePEM(File file, Object object) throws Exception {
        // The PEM text is built in memory, and the writer is closed to flush it before the bytes
        // are written. Files.write replaces any existing file.
        StringWriter sw = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(sw)) {
            writer.writeObject(object);
        }
        Files.write(file.toPath(), sw.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends the CSR to the signing service that the SyM parameter APNS_CSR_SIGNING_URL names and
     * saves the signed request it answers with. False when no service is set or it refuses.
     */
    public boolean SignCSR(JSONObject request) {
        String url = MDMUtil.getSyMParameter("APNS_CSR_SIGNING_URL");
        File csr = new File(apnsFolder(), "MDMAPNsCSR.csr");
        // Returns false without any network call when no URL is set or no CSR file exists.
        if (url == null || url.trim().isEmpty() || !csr.exists()) {
            LOGGER.log(Level.WARNING, "No CSR signing service set or no CSR made");
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-pem-file");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(Files.readAllBytes(csr.toPath()));
            }
            // Any status other than 200 returns false, leaving the state unchanged.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                // REPLACE_EXISTING lets a later signing overwrite the previous reply.
                Files.copy(in, new File(apnsFolder(), "MDMAPNsSignedCSR.plist").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            updateAPNSAutomationState(2);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "CSR signing failed", ex);
            return false;
        }
    }

    /** The file to download for the state asked (status 1: the CSR, 2: the signed request): FILE_NAME, FILE_PATH. */
    public JSONObject getDownloadFile(JSONObject request) {
        // Any status other than 2, including a missing one (optInt gives 0), selects the CSR file.
        String name = request.optInt("status") == 2 ? "MDMAPNsSignedCSR.plist" : "MDMAPNsCSR.csr";
        return new JSONObject().put("FILE_NAME", name).put("FILE_PATH", new File(apnsFolder(), name).getPath());
    }

    /**
     * Saves the uploaded certificate (CSRTIFICATE_FILE_UPLOAD): a PKCS#12 file opened with
     * CERTIFICATE_PASSWORD, or without a password the certificate issued for the server's CSR,
     * kept with the CSR's key; records its topic, expiry, Apple ID and notification address.
     */
    public JSONObject uploadAPNsCertificate(JSONObject request) throws Exception {
        FormFile file = (FormFile) request.get("CSRTIFICATE_FILE_UPLOAD");
        if (file == null) {
            throw new java.io.IOException("dc.mdm.apns.no_file_uploaded");
        }
        // An absent password selects the bare-certificate path. An empty string still counts as a
        // password and goes to the PKCS#12 path.
        String password = request.optString("CERTIFICATE_PASSWORD", null);
        byte[] data = file.getFileData();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        if (password != null) {
            keyStore.load(new java.io.ByteArrayInputStream(data), password.toCharArray());
        } else {
            // The certificate Apple issued for the server's own CSR: kept with the CSR's key.
            X509Certificate issued = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(data));
            // The key comes from createCSR; without it, the upload fails with the message key
            // below.
            File keyFile = new File(apnsFolder(), "MDMAPNsKey.pem");
            if (!keyFile.exists()) {
                throw new java.io.IOException("dc.mdm.apns.csr_not_created");
            }
            java.security.PrivateKey key;
            try (org.bouncycastle.openssl.PEMParser parser = new org.bouncycastle.openssl.PEMParser(new java.io.FileReader(keyFile))) {
                key = new org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter().getKeyPair((org.bouncycastle.openssl.PEMKeyPair) parser.readObject()).getPrivate();
            }
            // A random password protects the newly built PKCS#12. It is stored in the row, so
            // getCertificatePassword can later open the file.
            password = java.util.UUID.randomUUID().toString();
            // load(null, null) initialises an empty keystore, which setKeyEntry requires.
            keyStore.load(null, null);
            keyStore.setKeyEntry("apns", key, password.toCharArray(), new java.security.cert.Certificate[]{issued});
            java.io.ByteArrayOutputStream p12 = new java.io.ByteArrayOutputStream();
            keyStore.store(p12, password.toCharArray());
            // data now holds the built PKCS#12, so the file written below is PKCS#12 on both
            // paths.
            data = p12.toByteArray();
        }
        X509Certificate certificate = null;
        // Uses the first alias holding an X.509 certificate, in the order the keystore lists its
        // aliases.
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.getCertificate(alias) instanceof X509Certificate) {
                certificate = (X509Certificate) keyStore.getCertificate(alias);
                break;
            }
        }
        if (certificate == null) {
            throw new IllegalArgumentException("The file holds no certificate");
        }
        try (OutputStream out = new FileOutputStream(getCertificateFilePath())) {
            out.write(data);
        }
        HashMap details = new HashMap();
        // TOPIC is the subject's UID value; for example, "UID=topic.one,CN=Push" gives
        // "topic.one". A subject without UID is kept whole, because the pattern does not match.
        details.put("TOPIC", certificate.getSubjectX500Principal().getName().replaceAll("(?s).*UID=([^,]+).*", "$1"));
        // Expiry and creation dates are stored as epoch milliseconds.
        details.put("EXPIRY_DATE", certificate.getNotAfter().getTime());
        details.put("CREATION_DATE", certificate.getNotBefore().getTime());
        details.put("EMAIL_ADDRESS", request.optString("EMAIL_ADDRESS"));
        details.put("AppleId", request.optString("APPLE_ID"));
        details.put("CERTIFICATE_PASSWORD", password);
        Object id = request.opt("CERTIFICATE_ID");
        addOrUpdateCertificateDetails(details, id instanceof Number ? ((Number) id).longValue() : -1L);
        return new JSONObject().put("bodyType", "success").put("EXPIRY_DATE", certificate.getNotAfter().getTime());
    }

    /** Writes the given details (AppleId goes to APPLE_ID) to the certificate's row, adding it when there is none. */
    public void addOrUpdateCertificateDetails(HashMap details, long certificateID) throws Exception {
        // Updates the table's first row or adds one when the table is empty, so repeated uploads
        // rewrite the same row.
        DataObject dobj = MDMUtil.getPersistence().get("APNSCertificateDetails", (com.adventnet.ds.query.Criteria) null);
        Row row = dobj.isEmpty() ? null : dobj.getFirstRow("APNSCertificateDetails");
        boolean isNew = row == null;
        if (isNew) {
            row = new Row("APNSCertificateDetails");
        }
        for (Object key : details.keySet()) {
            // The AppleId key is stored in the APPLE_ID column; every other key is used as a
            // column name as given.
            row.set("AppleId".equals(key) ? "APPLE_ID" : (String) key, details.get(key));
        }
        if (isNew) {
            dobj.addRow(row);
        } else {
            dobj.updateRow(row);
        }
        // One persistence update writes either the added row or the changed one.
        MDMUtil.getPersistence().update(dobj);
    }

    /** Removes the certificate (row and file); {bodyType, message}. */
    public JSONObject removeAPNsCertificate(String userName, long customerID) throws Exception {
        // The details row is deleted before the file, the state is then reset to 0, and finally
        // the removal is logged as event 2062.
        MDMUtil.getPersistence().delete(new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("APNSCertificateDetails", "CERTIFICATE_ID"), null, com.adventnet.ds.query.QueryConstants.NOT_EQUAL));
        // File.delete returns false rather than throwing when no file exists, so removal continues
        // without a file.
        new File(getCertificateFilePath()).delete();
        updateAPNSAutomationState(0);
        MDMEventLogHandler.getInstance().MDMEventLogEntry(2062, null, userName, "dc.mdm.actionlog.settings.apns_removed", null, customerID);
        return new JSONObject().put("bodyType", "success").put("message", "dc.mdm.actionlog.settings.apns_removed");
    }
}
