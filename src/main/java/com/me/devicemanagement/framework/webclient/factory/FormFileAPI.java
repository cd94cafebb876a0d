package com.me.devicemanagement.framework.webclient.factory;

import com.adventnet.iam.security.UploadedFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Hands the console the files uploaded with a request: as Struts form files, or stored in a
 * temporary file.
 */
public interface FormFileAPI {

    FormFile getUploadedFormFile(ActionForm form, HttpServletRequest request, String fieldName);

    ArrayList<FormFile> getMultipleUploadedFormFile(ActionForm form, HttpServletRequest request, String fieldName);

    /** Each uploaded file of the form as a map of "fieldName" and "formFile". */
    List<HashMap<String, Object>> getAllUploadedFormFile(ActionForm form, HttpServletRequest request);

    File getUploadedFile(HttpServletRequest request, String fieldName);

    UploadedFileItem getUploadedFileItem(HttpServletRequest request, String fieldName);
}
