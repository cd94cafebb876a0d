/*
 * Prepares the data behind an e-mail alert that reports distribution-server installation retries,
 * then writes it as XML. createEmailAlertDO replaces the passed DataObject with DisServerDetails
 * data for the listed resources. It resolves each REMARKS value through I18N, appends AgentParams
 * rows with the success and failure text plus a link to the branch list page, and merges in
 * DCServerInfo. generateXMLDataFile writes the DataObject to a file, reparses it, appends a
 * ServerTime element with the current server time, and writes the document back to the same file.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.distributionserver.DSUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertData;
import com.me.devicemanagement.framework.server.util.DMSecurityUtil;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RetryDSEMailAlerts extends DCEMailAlertData {

    @Override
    public DataObject createEmailAlertDO(JSONObject jsonObj, DataObject dataObject) throws Exception {
        // The bracketed list is unwrapped and split on commas, so "[5,9]" gives "5" and "9".
        // Spaces after commas stay part of each entry.
        String resIds = jsonObj.get("resIds").toString();
        String[] resIdArray = (resIds.substring(1, resIds.length() - 1)).split(",");
        // The incoming dataObject argument is discarded and replaced by the query result.
        dataObject = DSUtil.getAllDSComputer(new Criteria(new Column("DisServerDetails", "RESOURCE_ID"), resIdArray, QueryConstants.IN));

        if (dataObject != null && !dataObject.isEmpty()) {
            Iterator rowIterator = dataObject.getRows("DisServerDetails");
            while (rowIterator.hasNext()) {
                Row managedCompRow = (Row) rowIterator.next();
                String remarks = (String) managedCompRow.get("REMARKS");
                // rem[0] is used as the message key and is always resolved with no arguments. When
                // a second part exists, the message is resolved again with rem[1] as its single
                // argument, so parts beyond the second are ignored. For example, a key plus one
                // argument gives I18N.getMsg(key, arg).
                String[] rem = I18NUtil.parseI18NString(remarks);
                remarks = I18N.getMsg(rem[0], new Object[0]);
                if (rem.length > 1) {
                	remarks = I18N.getMsg(rem[0], new Object[] { rem[1] });
                }

                managedCompRow.set("REMARKS", remarks);

                dataObject.updateRow(managedCompRow);
            }
        }

        // SUCCESS and FAILED are required keys; JSONObject.get throws JSONException when either is
        // absent.
        Row succeededMachinesRow = new Row("AgentParams");
        succeededMachinesRow.set("PARAM_NAME", "SucceededMachines");
        succeededMachinesRow.set("PARAM_VALUE", jsonObj.get("SUCCESS").toString());
        dataObject.addRow(succeededMachinesRow);

        Row failedMachinesRow = new Row("AgentParams");
        failedMachinesRow.set("PARAM_NAME", "FailedMachines");
        failedMachinesRow.set("PARAM_VALUE", jsonObj.get("FAILED").toString());
        dataObject.addRow(failedMachinesRow);

        Row distributionServerInstallationDetailsURL = new Row("AgentParams");
        distributionServerInstallationDetailsURL.set("PARAM_NAME", "DSInstallationDetailsURL");
        distributionServerInstallationDetailsURL.set("PARAM_VALUE", "/branchOfficeConf.do?actionToCall=showBranchList");
        dataObject.addRow(distributionServerInstallationDetailsURL);
        // DCServerInfo rows are merged last, after the three AgentParams rows.
        dataObject.merge(SyMUtil.getPersistence().get("DCServerInfo", (Criteria) null));
        return dataObject;
    }

    @Override
    public boolean generateXMLDataFile(String fileName, DataObject dataObject) throws Exception {
        boolean generated = false;
        try {
            if (dataObject != null) {
                // The converter's output is parsed back into a DOM so that ServerTime can be
                // appended under the root element.
                Do2XmlConverter.transform(dataObject, fileName, true);

                DocumentBuilder documentBuilder = DMSecurityUtil.getDocumentBuilder();
                Document document = documentBuilder.parse(fileName);
                Element root = document.getDocumentElement();

                Element serverTime = document.createElement("ServerTime");
                Date date = new Date(System.currentTimeMillis());
                // The pattern matches the shape of Date.toString and uses the JVM's default time
                // zone and locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
                serverTime.setAttribute("current_timestamp", dateFormat.format(date));
                root.appendChild(serverTime);


                DOMSource source = new DOMSource(document);
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                // Writing back to fileName replaces the converter's output with the document that
                // now includes ServerTime.
                StreamResult result = new StreamResult(fileName);
                transformer.transform(source, result);
                generated = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return generated;
    }
}
