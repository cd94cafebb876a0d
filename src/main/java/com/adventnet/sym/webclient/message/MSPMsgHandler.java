/*
 * Completes the MSP allocated-limit message for non-free licenses. {0} becomes the store URL with
 * the did value, and {1} becomes an optional link to raise the customer's computer limit. Whether
 * that link appears depends on the customer's own allocation and on how many licensed computers
 * remain unallocated across all customers. Any exception is logged at INFO and the properties are
 * returned without the new content, since MSG_CONTENT is only written at the end.
 */
package com.adventnet.sym.webclient.message;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.dc.server.license.DCLicenseImplMSP;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MSPMsgHandler implements MsgHandler{
    private Logger logger = Logger.getLogger("MSPMsgHandler");
    public MSPMsgHandler(){
        
    }

    @Override
    public Properties modifyMsgProperty(Properties msgProperties,
            Properties userDefined, HttpServletRequest request)
            throws Exception {
        try {
            long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            CustomerInfoUtil.getInstance()
                    .getCustomerNameFromID(customerID);
            // Number of computers allocated to the current customer. The cast means the stored
            // value must be an Integer.
            int noOfAllocatedComp = (Integer) DBUtil.getValueFromDB(
                    "ComputerLimitToCustomerMapping", "CUSTOMER_ID",
                    customerID, "NO_OF_COMPUTERS");
            String msgName = (String) msgProperties.get("MSG_NAME");
            String msgContent = (String) msgProperties.get("MSG_CONTENT");
            msgProperties.getProperty("MSG_TITLE");
            DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
            String licenseType = dcLicenseHandler.getLicenseType();
            String storeUrl = I18N.getMsg(ProductUrlLoader.getInstance()
                    .getValue("store_url"));
            String didValue = SyMUtil.getDIDValue();
            storeUrl = storeUrl + "?did=" + didValue;
            if (msgName.equalsIgnoreCase("MSP_ALLOCATED_LIMIT_REACHED_WRITE")
                    && !licenseType.equalsIgnoreCase("F")) {
                // With no allocation, the {1} slot is dropped and only the store link is filled
                // in.
                if (noOfAllocatedComp == 0) {
                    msgContent = msgContent.replace("{1}", "");
                    msgContent = msgContent.replace("{0}", storeUrl);
                }
                else {
                    String totalCmptrs = LicenseProvider.getInstance()
                            .getNoOfComutersManaged();
                    int totalNoOfCmptrs = 0;
                    // Trial ("T") licenses leave the total at 0, so remainingCmptrs ends up at or
                    // below zero and never hits the zero case.
                    if (!licenseType.equalsIgnoreCase("T"))
                        totalNoOfCmptrs = Integer.valueOf(totalCmptrs);
                    DCLicenseImplMSP dcl = new DCLicenseImplMSP();
                    // The skip-customer-filter thread-local is saved before the cross-customer
                    // total is read and restored afterwards. Whatever that call sets there then
                    // does not carry over into the rest of the request.
                    String previousCustomerFilterVal = CustomerInfoThreadLocal.getSkipCustomerFilter();
                    int totalnoOfAllocatedComp = dcl.getTotalComputersAllocated();
                    CustomerInfoThreadLocal.setSkipCustomerFilter(previousCustomerFilterVal);
                    String increaseLimit = "";
                    // Licensed minus allocated across all customers. For example, 100 licensed and
                    // 100 allocated gives 0, so a paid license shows no increase link; 100 and 80
                    // gives 20, so the link is offered.
                    int remainingCmptrs = totalNoOfCmptrs - totalnoOfAllocatedComp;
                    if ((remainingCmptrs == 0) && (!licenseType.equalsIgnoreCase("T")))
                        increaseLimit = "";
                    else {
                        String editLink = "/cmInfo.do?actionToCall=editCustomer&customerID=" + customerID;
                        increaseLimit = I18N.getMsg("desktopcentral.admin.increase_computer_limit",new Object[] { editLink });
                    }
                    if (licenseType.equalsIgnoreCase("T")) {
                        // For trial the placeholder is replaced together with the
                        // buy-additional-license text that follows it, so only the increase link
                        // remains.
                        msgContent = msgContent.replace("{1}"+ I18N.getMsg("desktopcentral.admin.buy_additional_license"),increaseLimit);
                    } else {
                        if (remainingCmptrs == 0)
                            msgContent = msgContent.replace("{1}", increaseLimit);
                        else {
                            // " or " joins the increase link to the buy link that the {0} store
                            // URL completes.
                            msgContent = msgContent.replace("{1}", increaseLimit + " or ");
                        }
                        msgContent = msgContent.replace("{0}", storeUrl);
                    }
                }
                msgProperties.put("MSG_CONTENT", msgContent);
            }
        }
        catch (Exception ex) {
            logger.log(Level.INFO, "Exception in MSPMsgHandler");
        }
        return msgProperties;
    }

}
