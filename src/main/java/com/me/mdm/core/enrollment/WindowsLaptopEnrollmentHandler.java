package com.me.mdm.core.enrollment;

import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Windows laptops enrolled by running the enrollment package on them: the package is the tool
 * folder (winAdminEnrollPath) plus an enrollment settings file for the technician's template.
 */
public class WindowsLaptopEnrollmentHandler extends AdminEnrollmentHandler {

    public WindowsLaptopEnrollmentHandler() {
        super(31);
    }

    /**
     * True only when the SyM flag set by createTemporaryZipFile reads "true" and messages holds at
     * least one entry; null or empty messages give false.
     */
    public Boolean checkRedownloadMessageForWindowsLaptop(Properties messages) {
        return Boolean.parseBoolean(MDMUtil.getSyMParameter("LAPTOP_PKG_DOWNLOADED_ALREADY")) && messages != null && !messages.isEmpty();
    }

    /** Copies the tool folder to tempPath, adds EnrollmentSettings.json and zips it to zipPath; the temp folder goes on exit. */
    public void createTemporaryZipFile(JSONObject props) throws Exception {
        File source = new File(props.getString("winAdminEnrollPath"));
        File temp = new File(props.getString("tempPath"));
        temp.mkdirs();
        // listFiles gives null when the tool folder is missing or is not a folder; then only the
        // settings file is packed.
        File[] files = source.listFiles();
        for (File file : files == null ? new File[0] : files) {
            // Only top-level files are copied, and .zip files are left out.
            if (file.isFile() && !file.getName().endsWith(".zip")) {
                Files.copy(file.toPath(), new File(temp, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The settings are written after the copy, so they replace any EnrollmentSettings.json
        // that came from the tool folder.
        JSONObject settings = getEnrollmentProfile(props.getLong("userID"), props.getLong("customerID"));
        Files.write(new File(temp, "EnrollmentSettings.json").toPath(), settings.toString().getBytes(StandardCharsets.UTF_8));
        // zipPath must contain a parent folder, which is created here before the zip is opened.
        new File(props.getString("zipPath")).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(props.getString("zipPath")))) {
            // An empty prefix puts every entry at the zip's root, without a leading folder.
            WindowsWICDEnrollmentHandler.addToZip(zip, temp, "");
        }
        // Deletion is scheduled only after the zip stream has been closed by the try block.
        MDMUtil.getInstance().forceDeleteonExitFolder(temp.getPath());
        // The flag is set only when every step above succeeded; an exception leaves it as it was.
        MDMUtil.updateSyMParameter("LAPTOP_PKG_DOWNLOADED_ALREADY", "true");
    }
}
