/*
 * Fills placeholders in two port-related messages from values the caller stored as request
 * attributes. The message name, compared ignoring case, picks the branch. A port-in-use message
 * gets one port number. A blocked-port message gets a localized title, content and an unblock link
 * built from a port list. The given properties object is updated and returned.
 */
package com.adventnet.sym.webclient.message;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;

import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ToolsMsgHandler implements MsgHandler{
    private Logger toolsLogger = Logger.getLogger("ToolsLogger");
    /**
     * Request attribute keys: the caller must store an Integer under the first and a List of
     * Integer under the second before this handler runs.
     */
    public final static String WS_PORT_NUMBER = "WS_PORT_NUMBER";
    public final static String BLOCKED_PORTS  = "BLOCKED_PORTS";
    @Override
    public Properties modifyMsgProperty(Properties msgProperties,
            Properties userDefined, HttpServletRequest request) throws Exception {
        String msgName = msgProperties.getProperty("MSG_NAME");
        if(msgName.equalsIgnoreCase("WS_PORT_IN_USE")) {
            Integer wsPortNumber = (Integer)request.getAttribute(WS_PORT_NUMBER); 
            String msgContent = msgProperties.getProperty("MSG_CONTENT");
            msgContent = msgContent.replace("{0}", wsPortNumber.toString());
            msgProperties.put("MSG_CONTENT", msgContent);
        }
        if(msgName.equalsIgnoreCase("WS_PORT_BLOCK")) {
            List<Integer> blockedPorts = (List<Integer>)request.getAttribute(BLOCKED_PORTS); 
            String msgTitle = null;
            String msgContent = null;
            // A single port uses the singular message keys. Any other size uses the plural keys
            // and passes only the first two ports as arguments.
            if(blockedPorts.size() == 1) {
                msgTitle   = I18N.getMsg("dc.rc.rccontent.single.rcportisBlocked.hdr", new Object[]{blockedPorts.get(0).toString()});    
                msgContent = I18N.getMsg("dc.rc.rccontent.single.rc_port_isBlocked", new Object[]{blockedPorts.get(0).toString()});
            }else {
                msgTitle   = I18N.getMsg("dc.rc.rccontent.multiple.rcportisBlocked.hdr", new Object[]{blockedPorts.get(0).toString(),blockedPorts.get(1).toString()});
                msgContent = I18N.getMsg("dc.rc.rccontent.multiple.rc_port_isBlocked",new Object[]{blockedPorts.get(0).toString(),blockedPorts.get(1).toString()});
            }
            // List.toString renders the ports as, for example, [8443, 8444], so the unblockWsPorts
            // script call receives them as an array literal.
            String unblockPort = "<span id=\"gwPortOpenSpan\" style=\"display: inline-block; padding-left: 10px;\"><a id=\"gwPortOpenAnchor\" href=\"javascript:unblockWsPorts("+blockedPorts.toString()+");\">"
                + I18N.getMsg("dc.common.ports.UNBLOCK_NOW", new Object[]{}) + "</a>"
                + "</span>";
            msgContent = msgContent.concat(unblockPort); 
            msgProperties.put("MSG_TITLE", msgTitle);
            msgProperties.put("MSG_CONTENT", msgContent);
        }
        return msgProperties;
    }

}
