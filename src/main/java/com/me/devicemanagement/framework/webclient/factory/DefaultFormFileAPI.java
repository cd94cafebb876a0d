package com.me.devicemanagement.framework.webclient.factory;

import com.adventnet.iam.security.UploadedFileItem;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;
import org.apache.struts.upload.MultipartRequestHandler;

/**
 * Uploaded files as Struts parsed them into the form (its multipart handler), or, for requests
 * outside a form, from the servlet's multipart parts.
 */
class DefaultFormFileAPI implements FormFileAPI {

    private static final Logger LOGGER = Logger.getLogger(DefaultFormFileAPI.class.getName());

    private static Hashtable fileElements(ActionForm form) {
        MultipartRequestHandler handler = form == null ? null : form.getMultipartRequestHandler();
        return handler == null ? null : handler.getFileElements();
    }

    @Override
    public FormFile getUploadedFormFile(ActionForm form, HttpServletRequest request, String fieldName) {
        if (form instanceof DynaActionForm && ((DynaActionForm) form).getMap().get(fieldName) instanceof FormFile) {
            return (FormFile) ((DynaActionForm) form).get(fieldName);
        }
        Hashtable files = fileElements(form);
        return files == null ? null : (FormFile) files.get(fieldName);
    }

    @Override
    public ArrayList<FormFile> getMultipleUploadedFormFile(ActionForm form, HttpServletRequest request, String fieldName) {
        ArrayList<FormFile> list = new ArrayList<FormFile>();
        Hashtable files = fileElements(form);
        if (files != null) {
            for (Object o : files.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                String key = String.valueOf(e.getKey());
                if (key.equals(fieldName) || key.startsWith(fieldName + "[")) {
                    list.add((FormFile) e.getValue());
                }
            }
        }
        return list;
    }

    @Override
    public List<HashMap<String, Object>> getAllUploadedFormFile(ActionForm form, HttpServletRequest request) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        Hashtable files = fileElements(form);
        if (files != null) {
            for (Object o : files.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                HashMap<String, Object> file = new HashMap<String, Object>();
                file.put("fieldName", e.getKey());
                file.put("formFile", e.getValue());
                list.add(file);
            }
        }
        return list;
    }

    @Override
    public File getUploadedFile(HttpServletRequest request, String fieldName) {
        UploadedFileItem item = getUploadedFileItem(request, fieldName);
        return item == null ? null : item.getUploadedFile();
    }

    @Override
    public UploadedFileItem getUploadedFileItem(HttpServletRequest request, String fieldName) {
        try {
            Part part = request.getPart(fieldName);
            if (part == null) {
                return null;
            }
            File temp = File.createTempFile("upload", ".tmp");
            temp.deleteOnExit();
            try (InputStream in = part.getInputStream()) {
                Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return new UploadedFileItem(part.getSubmittedFileName(), temp);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the uploaded " + fieldName, e);
            return null;
        }
    }
}
