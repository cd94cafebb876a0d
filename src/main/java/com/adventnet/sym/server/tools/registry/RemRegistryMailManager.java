/*
 * Sends a notification email after a registry export. mailExportDetails first checks that a mail
 * server is configured. It then passes the export details map to addMailDetails, which finds the
 * export zip under the customer's registry export directory. A file above 5,000,000 bytes is sent
 * as a download link instead of an attachment. The recipient comes from the initiating user's
 * contact info, with a per-customer setting as fallback, and the message is placed on the mail
 * queue.
 */
package com.adventnet.sym.server.tools.registry;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemRegistryMailManager 
{
    /**
     * Shares the "RemRegLogger" logger name with RemRegistryFileDataHandler.
     */
    private static Logger logger = Logger.getLogger("RemRegLogger");
    private static RemRegistryMailManager remRegistryMailManager;

    
    public static RemRegistryMailManager getInstance() 
    {
        if (remRegistryMailManager == null) 
        {
            remRegistryMailManager = new RemRegistryMailManager();
        }
        return remRegistryMailManager;
    }
    
    /**
     * Returns true in every case, including when no mail server is configured or queuing fails, so
     * the result does not say whether a mail was queued.
     */
    public boolean mailExportDetails(final HashMap fileDetailsHash)
    {
        boolean isMailSend = true;
        if (ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured())
        {
            addMailDetails(fileDetailsHash);
        } else 
        {
            logger.log(Level.WARNING, "Quiting RemRegistryMailManager Execution of {0}..Mail Server Not enabled.", new Object[0]);
        }
        return isMailSend;
    }
    
    public void addMailDetails(final HashMap fileDetailsHash)
    {
        try
        {
            // The map must hold CUSTOMER_ID, RESOURCE_ID and EXPORT_TIME as Long, and SESSION_ID,
            // EXPORT_PATH and USER_NAME as String. A wrong type or a null resource ID throws, and
            // the catch block at the end only logs it.
            Long customerID = (Long)fileDetailsHash.get("CUSTOMER_ID");
            final Long resourceID = (Long)fileDetailsHash.get("RESOURCE_ID");
            final String sessionID = (String)fileDetailsHash.get("SESSION_ID");
            final String exportPath = (String)fileDetailsHash.get("EXPORT_PATH");
            final String computerName = SoMUtil.getInstance().getComputerName(resourceID);  
            final String folderName = resourceID.toString() + "_" + sessionID;
            final Long exportTime = (Long)fileDetailsHash.get("EXPORT_TIME");
            final String initiatedTechName = (String)fileDetailsHash.get("USER_NAME");
            Properties smtpProps = ApiFactoryProvider.getMailSettingAPI().getMailServerDetailsProps();
            String fromName = smtpProps.getProperty("mail.fromName");
            String fromAddress = smtpProps.getProperty("mail.fromAddress");
            
            // Besides returning the path, this call creates the export directory if it does not
            // exist yet.
            String registry_home = RemRegistryFileDataHandler.getInstance().getRegistryExportDirectory(customerID);
            String prodName = ProductUrlLoader.getInstance().getValue("displayname");
            String content = "<p style=\"font-size: 12px;\"> Greetings from " + prodName + "!!  </p>";
            content += "<p style=\"font-size: 12px;\"><font size=\"2\"><b> System Manager - Registry Export Details of the path " + exportPath +" </b></font></p>";    
            String signature = "<p style=\"font-size: 12px;\">" + I18N.getMsg("dc.rep.scheduleReport.regards", new Object[0]) + ",<br/>  " + prodName + " " + I18N.getMsg("dc.rep.scheduleReport.team", new Object[0]) + ".</p>";
            // The format value 2 keeps the zip as an attachment, and it is changed to 3 below when
            // the file is too large. Only the value 3 adds a link.
            int delFormat = 2;
            // With folder "42_abc" and export time 1700, the zip is
            // "42_abc/RegistryExport_1700.zip" under the registry export directory.
            String fileLocName = folderName + File.separator + "RegistryExport" + "_" + exportTime+".zip";
            String filePath = (registry_home + File.separator + fileLocName);
            String[] filesToAttach = new String[]{filePath};
            File zfile = new File(filePath);
            // File.length returns 0 for a missing file, so a missing zip stays below the limit and
            // keeps the attachment path.
            final Long fileSize = zfile.length();
            logger.log(Level.INFO, "RemRegistryMailManager::addMailDetails -> File Length :" + fileSize);
            logger.log(Level.INFO, "RemRegistryMailManager::addMailDetails -> Delivery Format :" + delFormat);
            // A 6,000,000-byte zip exceeds the limit, so the attachment is dropped and a download
            // link is added to the body instead.
            if (fileSize > 5000000L)
            {
                logger.log(Level.INFO, "RemRegistryMailManager::addMailDetails -> File size exceeded - {0} > 5MB . So sending as link ", fileSize);
                filesToAttach = null;
                delFormat = 3;
            }
            String serverMode = "http://";
            String enableHttps = SyMUtil.getSyMParameter("ENABLE_HTTPS");
            if (delFormat == 3) 
            {
                Properties serverInfoProps = SyMUtil.getDCServerInfo();
                String serverFQDNName = (String) serverInfoProps.get("SERVER_FQDN");
                Integer serverPort = (Integer) serverInfoProps.get("SERVER_PORT");
                // HTTPS and its port are used only when the ENABLE_HTTPS parameter equals exactly
                // "true".
                if (enableHttps != null && enableHttps.equals("true")) 
                {
                    serverMode = "https://";
                    serverPort = (Integer) serverInfoProps.get("HTTPS_PORT");
                }
                Properties natProps = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
                // Any NAT properties at all override the host and port with the NAT values and
                // force https, regardless of ENABLE_HTTPS.
                if (natProps.size() > 0) 
                {
                    serverFQDNName = (String) natProps.get("NAT_ADDRESS");
                    serverPort = (Integer) natProps.get("NAT_HTTPS_PORT");
                    serverMode = "https://";
                }
                String registryFilesLoc = RemRegistryFileDataHandler.getInstance().getRegExportDirectoryNoBase(customerID);
                registryFilesLoc = serverMode + serverFQDNName + ":" + serverPort + registryFilesLoc + File.separator + fileLocName;
                registryFilesLoc = registryFilesLoc.replaceAll("\\\\", "/");
                content = content + "<br/><br/><p style=\"font-size: 13px;\"><b>" + I18N.getMsg("dc.rep.scheduleReport.download_report", new Object[0]) + ":</b></p>\n" + registryFilesLoc;
            }
            
            Long userID = DCCoreUserHandler.getUserID(initiatedTechName);
            Properties userContactProp = DCCoreUserHandler.getContactInfoProp(userID);
            String userMailID = (String) userContactProp.get("EMAIL_ID");
            // A null or empty user email falls back to the RECEIVER_MAIL value stored for the
            // customer.
            if (userMailID==null || userMailID.equals("")) 
            {
                userMailID = (String) DBUtil.getValueFromDB("SystemManagerExportSettings", "CUSTOMER_ID", customerID, "RECEIVER_MAIL");
            }
            if (userMailID != null) 
            {
                MailDetails mailDetails = new MailDetails(fromAddress, userMailID);
                mailDetails.bodyContent = content + signature;
                // The footer is appended after the signature, so it ends the body.
                mailDetails.bodyContent = ApiFactoryProvider.getMailSettingAPI().appendFooterNote(mailDetails.bodyContent, new Properties());
                mailDetails.senderDisplayName = fromName;
                mailDetails.subject = "Registry export details of Computer - " + computerName;
                // This is null in link mode, so the mail carries no attachment.
                mailDetails.attachment=filesToAttach;
                ApiFactoryProvider.getMailSettingAPI().addToMailQueue(mailDetails, 0);
                logger.log(Level.INFO, "RemRegistryMailManager::addMailDetails -> Successfully added Registry Export notification mail to mail queue..");
            } 
            else
            {
               logger.log(Level.WARNING, "RemRegistryMailManager::addMailDetails -> Mail-ID is not configured. Hence mail could not be send.");
            }
        } catch (Exception ex) {
                // Any failure is logged here, and the method returns normally without queuing a
                // mail.
                logger.log(Level.SEVERE, "RemRegistryMailManager::addMailDetails -> Exception occured while sending Remote Registry mail to the customer - {0}", ex);
        }
    }
}
