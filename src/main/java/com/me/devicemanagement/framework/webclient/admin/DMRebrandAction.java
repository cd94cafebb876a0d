package com.me.devicemanagement.framework.webclient.admin;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.JSONObject;

/**
 * Rebranding of the console: checks and stores an uploaded logo, and keeps the company's communication
 * details (address and mail, shown on invoices) as the REBRAND_COMM_DETAILS server parameter.
 */
public class DMRebrandAction extends DispatchAction {

    private static final Logger LOGGER = Logger.getLogger(DMRebrandAction.class.getName());
    private static final String[] COMM_KEYS = {"COMPANY_NAME", "DOOR_NO", "STREET", "LANDMARK", "CITY", "STATE", "COUNTRY", "POSTALCODE", "EMAIL", "LANDLINE"};
    /**
     * 1024 * 1024 is 1,048,576 bytes, so an upload of exactly that size passes and one byte more
     * is refused.
     */
    private static final long MAX_IMAGE_SIZE = 1024 * 1024;

    /**
     * True when the upload is a gif, png or jpeg image with a plain name, under 1 MB, that
     * decodes as an image; otherwise the reason is put in the request as STATUS_MSG.
     */
    public static boolean validateImage(FormFile image, HttpServletRequest request) {
        String reason = null;
        try {
            String name = image.getFileName();
            // The name is checked first, so a refused name is reported as a wrong type and the
            // file's size and contents are never read.
            if (FileUploadUtil.hasVulnerabilityInFileName(name, "gif|png|jpg|jpeg")) {
                reason = "dc.admin.rebranding.invalid_image_type";
            } else if (image.getFileSize() <= 0 || image.getFileSize() > MAX_IMAGE_SIZE) {
                reason = "dc.admin.rebranding.invalid_image_size";
            } else {
                try (InputStream in = image.getInputStream()) {
                    // ImageIO.read gives null when no installed reader recognises the data, so a
                    // file named .png that holds something else is refused as a wrong type.
                    BufferedImage decoded = ImageIO.read(in);
                    if (decoded == null) {
                        reason = "dc.admin.rebranding.invalid_image_type";
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot check the uploaded image", e);
            // Any failure while reading the upload is shown as a general failure rather than as a
            // type or size problem.
            reason = "dc.admin.rebranding.failed_to_change_band_image";
        }
        if (reason != null) {
            try {
                request.setAttribute("STATUS_MSG", I18N.getMsg(reason));
            } catch (Exception e) {
                // When the message cannot be looked up, the bare key is shown instead.
                request.setAttribute("STATUS_MSG", reason);
            }
            return false;
        }
        return true;
    }

    /** Stores the uploaded image as the folder's file of that name; false when it cannot. */
    public boolean saveRebrandImage(FormFile image, String directory, String fileName) {
        // The stream is closed whether the copy succeeds, fails or throws.
        try (InputStream in = image.getInputStream()) {
            return new FileUploadUtil().copyFileToServer(in, fileName, directory);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot store the image " + fileName, e);
            return false;
        }
    }

    /** The stored communication details; empty when none. */
    public static Properties getRebrandCommDetails() {
        Properties props = new Properties();
        String stored = SyMUtil.getSyMParameter("REBRAND_COMM_DETAILS");
        if (stored != null) {
            JSONObject json = new JSONObject(stored);
            // JSONObject.getNames gives null for an empty object, so a stored "{}" yields empty
            // properties.
            for (String key : JSONObject.getNames(json) == null ? new String[0] : JSONObject.getNames(json)) {
                props.setProperty(key, json.getString(key));
            }
        }
        return props;
    }

    /**
     * Stores the communication details the map holds, an empty one as "--" as the customer form stores it
     * and the invoice reads it (others are cleared); true when they changed.
     */
    public static boolean setRebrandCommDetails(Map details) {
        JSONObject json = new JSONObject();
        // Map entries whose keys are not in COMM_KEYS are ignored.
        for (String key : COMM_KEYS) {
            Object value = details.get(key);
            // Example: {CITY: " ", STATE: "X"} stores CITY as "--" and STATE as "X". Every other
            // key is absent, which clears it.
            if (value != null && !value.toString().trim().isEmpty()) {
                json.put(key, value.toString().trim());
            } else if (details.containsKey(key)) {
                json.put(key, "--");
            }
        }
        Properties current = getRebrandCommDetails();
        // The sizes match and every stored value equals the new one, so nothing changed and the
        // parameter is not rewritten.
        if (current.size() == json.length() && current.entrySet().stream().allMatch(e -> String.valueOf(e.getValue()).equals(json.optString((String) e.getKey(), null)))) {
            return false;
        }
        SyMUtil.updateSyMParameter("REBRAND_COMM_DETAILS", json.toString());
        return true;
    }
}
