package com.me.devicemanagement.framework.server.alerts;

import com.adventnet.persistence.DataObject;
import org.json.JSONObject;

/**
 * One kind of e-mail alert: gathers the data of a mail from the alert's parameters and writes it as
 * an XML file that the alert's style sheet turns into the mail body. pdfFile names a report to attach;
 * mailSubject, when the alert sets it, is the mail's subject.
 */
public abstract class DCEMailAlertData {

    public String pdfFile;

    public String mailSubject;

    /**
     * The sender passes an empty data object, and the one returned is what generateXMLDataFile
     * writes.
     */
    public abstract DataObject createEmailAlertDO(JSONObject jsonObj, DataObject dataObject) throws Exception;

    /**
     * Returning false stops the mail. pdfFile and mailSubject are read only after this call.
     */
    public abstract boolean generateXMLDataFile(String fileName, DataObject dataObject) throws Exception;
}
