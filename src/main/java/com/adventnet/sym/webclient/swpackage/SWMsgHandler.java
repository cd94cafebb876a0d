/*
 * Fills in the content of two software-deployment messages, chosen case-insensitively by MSG_NAME,
 * and returns the same Properties object modified in place. Other messages pass through unchanged.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;

import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SWMsgHandler implements MsgHandler {
    static Logger logger = Logger.getLogger("SWDeploymentLogger");

    public Properties modifyMsgProperty(Properties msgProperties, Properties userDefined, HttpServletRequest request) throws Exception {
        String msgName = (String) msgProperties.get("MSG_NAME");
        // Builds fresh content around the SWStoreChange request attribute, shown in bold. Any
        // preset content is discarded, and a missing attribute prints as "null".
        if (msgName.equalsIgnoreCase("SWD_REPO_CHANGED")) {
            msgProperties.put("MSG_CONTENT", I18N.getMsg("dc.sd.settings.http_repository.path_changed_successfully") + "<span class=\"bodyboldsmall\">" + request.getAttribute("SWStoreChange") + "</span>." + I18N.getMsg("dc.sd.settings.http_repository.path_changed_instruction"));
        }
        if (msgName.equalsIgnoreCase("COPY_OLD_SERVER_PACKAGES")) {
            String msgContent = (String) msgProperties.get("MSG_CONTENT");
            String swRepository = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
            // Substitutes the repository base directory for the literal "{0}" in the preset
            // content; appending "" turns a null directory into "null". A message without preset
            // content throws to the caller.
            msgContent = msgContent.replace("{0}", swRepository + "");
            msgProperties.put("MSG_CONTENT", msgContent);
        }
        return msgProperties;
    }
}
