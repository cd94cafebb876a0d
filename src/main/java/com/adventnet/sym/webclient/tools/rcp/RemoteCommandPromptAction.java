/*
 * Sets up remote command prompt sessions. For an API request it generates a session id, registers
 * an RCPSession for it with the gateway session manager, and returns the ids and the gateway port
 * the client should use. For a page request it puts both gateway ports into request attributes.
 */
package com.adventnet.sym.webclient.tools.rcp;

import com.adventnet.sym.server.tools.rcp.RemoteCommandPromptUtil;
import com.adventnet.sym.server.toolsgateway.rcp.RCPSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.actions.DispatchAction;

/**
 * Remote command prompt of a computer: opens a gateway session for it (session id, agent and
 * browser member ids, the gateway port to use) and tells the pages which gateway ports exist.
 */
public class RemoteCommandPromptAction extends DispatchAction
{
    private static Logger logger = Logger.getLogger("RemoteCommandPromptLogger");
    /**
     * The shared instance is created on first use.
     */
    private static RemoteCommandPromptAction rcpAction = null;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized RemoteCommandPromptAction getInstance()
    {
        if (rcpAction == null) {
            rcpAction = new RemoteCommandPromptAction();
        }
        return rcpAction;
    }

    /** Creates the gateway session of a command prompt started through the API. */
    public Properties initiateRCPThroughAPI(Long resourceId, String loggedOnUser, Long customerId, String domainName, boolean isSecure)
    {
        Properties props = new Properties();
        String sessionId = KeyGenerator.generateSessionId(ToolConstants.ToolID.RCP);
        RCPSession session = new RCPSession(sessionId);
        // The session is registered under the RCP tool id before its properties are returned, so
        // the gateway already knows the id when a client connects with it.
        GatewaySessionManager.getInstance().addToSessionMap(ToolConstants.ToolID.RCP, session);
        RemoteCommandPromptUtil util = RemoteCommandPromptUtil.getInstance();
        props.setProperty("sessionId", sessionId);
        // The agent side and the browser side each get their own random member id.
        props.setProperty("nativeMemberId", KeyGenerator.generateRandomID());
        props.setProperty("webClientMemberId", KeyGenerator.generateRandomID());
        // A secure request is sent to the secure gateway port, and any other request to the
        // non-secure port.
        props.setProperty("webClientPort", String.valueOf(isSecure ? util.getGatewaySecurePort() : util.getGatewayNonSecurePort()));
        props.setProperty("resourceId", String.valueOf(resourceId));
        props.setProperty("customerId", String.valueOf(customerId));
        // String.valueOf turns a null user or domain into the text "null", so setProperty never
        // receives null.
        props.setProperty("userName", String.valueOf(loggedOnUser));
        props.setProperty("domainName", String.valueOf(domainName));
        logger.log(Level.INFO, "Command prompt session {0} opened for resource {1} by {2}", new Object[]{sessionId, resourceId, loggedOnUser});
        return props;
    }

    /**
     * Both ports are set; the page chooses between them.
     */
    public void setRCPPropsToRequest(HttpServletRequest request)
    {
        RemoteCommandPromptUtil util = RemoteCommandPromptUtil.getInstance();
        request.setAttribute("rcpGwSecurePort", util.getGatewaySecurePort());
        request.setAttribute("rcpGwNonSecurePort", util.getGatewayNonSecurePort());
    }
}
