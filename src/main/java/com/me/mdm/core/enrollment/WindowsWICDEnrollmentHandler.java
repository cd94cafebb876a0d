package com.me.mdm.core.enrollment;

import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Windows devices enrolled with a provisioning package made in Windows Configuration Designer
 * (ICD): the package's customization XML carries the server address and the template token; the
 * download holds it, the server certificate and the script that builds the package.
 */
public class WindowsWICDEnrollmentHandler extends AdminEnrollmentHandler {

    public static final String CUSTOM_XML_FILE_NAME = "customizations.xml";
    public static final String SERVER_CERT_FILE_NAME = "ServerCertificate.cer";
    public static final String CREATE_PPKG_BAT_FILE_NAME = "CreatePPKG.bat";
    public static final String FOLDER_PATH_IN_ZIP = "WindowsICDEnrollment";
    public static final String DOWNLOAD_ZIP_FILE_NAME = "WindowsICDEnrollment.zip";

    public WindowsWICDEnrollmentHandler() {
        super(30);
    }

    /** Offers a new download when the package was downloaded before and a message asks for it again. */
    public Boolean checkRedownloadMessageForWindowsWICD(Properties messages) {
        return Boolean.parseBoolean(MDMUtil.getSyMParameter("PPKG_DOWNLOADED_ALREADY")) && messages != null && !messages.isEmpty();
    }

    /** {customizationXml}: the provisioning customization that enrolls into this server with the technician's template. */
    public JSONObject getWICDEnrollmentDetails(Long userID, Long customerID) throws Exception {
        String server = MDMEnrollmentUtil.getInstance().getServerBaseURL();
        // The template token goes in the UPN attribute and the customer ID in Secret. The
        // discovery address is the same one WindowsAzureADEnrollmentHandler gives for Azure AD.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<WindowsCustomizations><PackageConfig><Name>MDMEnrollment</Name></PackageConfig>"
                + "<Settings><Customizations><Common><Workplace><Enrollments><UPN UPN=\"" + getTemplateToken(userID, customerID) + "\">"
                + "<AuthPolicy>OnPremise</AuthPolicy><DiscoveryServiceFullUrl>" + server + "/EnrollmentServer/Discovery.svc</DiscoveryServiceFullUrl>"
                + "<Secret>" + customerID + "</Secret></UPN></Enrollments></Workplace></Common></Customizations></Settings></WindowsCustomizations>";
        return new JSONObject().put("customizationXml", xml);
    }

    /** Zips directoryToZipPath into pathToZipFile, under folderPathInsideZipFile. */
    public static void createZip(JSONObject props) throws Exception {
        File dir = new File(props.getString("directoryToZipPath"));
        // Without folderPathInsideZipFile, the entries sit at the zip's root.
        String folder = props.optString("folderPathInsideZipFile", "");
        // An existing file at pathToZipFile is overwritten. Its parent folder is not created here,
        // so it must already exist.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(props.getString("pathToZipFile")))) {
            addToZip(zip, dir, folder);
        }
    }

    /**
     * Adds every file under dir, recursively, with "/" separators, e.g. prefix
     * "WindowsICDEnrollment" and file a/b.txt give "WindowsICDEnrollment/a/b.txt". Folders get no
     * entry of their own, so empty folders are left out. The zip stays open for the caller.
     */
    static void addToZip(ZipOutputStream zip, File dir, String prefix) throws Exception {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            // An empty prefix avoids a leading "/" in the entry names.
            String name = prefix.isEmpty() ? file.getName() : prefix + "/" + file.getName();
            if (file.isDirectory()) {
                addToZip(zip, file, name);
            } else {
                zip.putNextEntry(new ZipEntry(name));
                // Each file is closed before its entry ends and the next entry starts.
                try (InputStream in = new FileInputStream(file)) {
                    in.transferTo(zip);
                }
                zip.closeEntry();
            }
        }
    }
}
