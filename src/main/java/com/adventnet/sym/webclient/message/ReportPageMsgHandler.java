/*
 * Adjusts a framework message before it is shown. For one named message, the content's {0}
 * placeholder gets the active database name. The same properties object comes back with its
 * content written again.
 */
package com.adventnet.sym.webclient.message;

import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;

import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ReportPageMsgHandler implements MsgHandler {
    private Logger logger = Logger.getLogger(ReportPageMsgHandler.class.getName());
    @Override
    public Properties modifyMsgProperty(Properties msgProperties, Properties userDefined, HttpServletRequest request) throws Exception {
        String msgName = (String) msgProperties.get("MSG_NAME");
        String msgContent = (String) msgProperties.get("MSG_CONTENT");
        String msgTitle = (String) msgProperties.get("MSG_TITLE");
        if (msgName.equalsIgnoreCase("QUERY_REPORT_NOT_CREATED_WRITE")) {
                String dbName = DBUtil.getActiveDBName().toLowerCase();
                // String.replace swaps every literal {0}, so an active database name of Postgres
                // is inserted as postgres.
                msgContent = msgContent.replace("{0}", dbName);
        }
        msgProperties.put("MSG_CONTENT", msgContent);
        return msgProperties;
    }
}
