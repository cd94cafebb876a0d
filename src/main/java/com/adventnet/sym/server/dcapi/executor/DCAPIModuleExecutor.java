/*
 * Abstract base for API module handlers: subclasses implement performOperation, while the
 * protected fields hold the operation name, technician ID and request URL set through the
 * constructor and setters. It also gives subclasses two helpers, one checking how many URL tokens
 * a request has and one parsing a multipart upload into file items. Both log to the shared
 * DCAPILogger and report failure as DCAPIException.
 */
package com.adventnet.sym.server.dcapi.executor;

import com.adventnet.sym.server.dcapi.util.DCAPIException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public abstract class DCAPIModuleExecutor {

    protected String operationName = null;
    protected Long technicianID;
    protected String requestURL = null;

    private static final Logger LOGGER=Logger.getLogger("DCAPILogger");  
    public DCAPIModuleExecutor(String operationName) {
        this.operationName = operationName;
    }

    public abstract Object performOperation(HttpServletRequest servletRequest, Object requestData,
            ArrayList<String> urlTokenList) throws DCAPIException, Exception;

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setTechnicianID(Long technicianID){              
        this.technicianID = technicianID; 
    }

    public void setRequestURL(String requestURL){              
        this.requestURL = requestURL; 
    }

    /**
     * Validates the URL with the number of URL tokens required for a URL. 
     * @param urlTokenList
     * @param requiredCount
     * @return True, if count is valid; a DCAPIException is thrown otherwise.
     */
    protected boolean isURLTokenCountValid(ArrayList<String> urlTokenList, int requiredCount) throws DCAPIException {
        try {
            // The exception thrown here is caught by the catch below, so callers always get code
            // 3010 with the message prefixed "Error when validating URL - ", e.g. for three tokens
            // against a required two. A null list reaches the same catch through a
            // NullPointerException.
            if (urlTokenList.size() != requiredCount) {
                throw new DCAPIException("Invalid URL for the requested operation.", 3010);
            }
            return true;
        }  catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error when validating URL", e);
            throw new DCAPIException("Error when validating URL - "+e.getMessage(), 3010);
        }
    }
    /**
     * Adds the attachment to receive the file upload
     */
    public List addAttachment(HttpServletRequest request) throws DCAPIException{
        List<FileItem> items = null;
        try{
            // DiskFileItemFactory with library defaults keeps small items in memory and writes
            // larger ones to temporary files.
            FileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            items = upload.parseRequest(request);
        }catch(FileUploadException e){
            LOGGER.log(Level.SEVERE, "Error when adding attachment", e);
            // This path uses the message-only constructor, so the thrown exception keeps the
            // default error code -1.
            throw new DCAPIException("Error when adding attachment" + e.getMessage());
        }
        return items;
    }

}
