/*
 * For a fixed set of eight write-permission messages, edits the inline JavaScript call in the
 * message content so that it also receives the browser event object; any other message is returned
 * untouched.
 */
package com.adventnet.sym.webclient.message;

import com.adventnet.sym.webclient.patch.PatchMessageHandler;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;

import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvTempMsgHandler  implements MsgHandler{
    
    private Logger logger;
    public InvTempMsgHandler() {
        logger = Logger.getLogger(PatchMessageHandler.class.getName());
    }

    @Override
    public Properties modifyMsgProperty(Properties msgProperties,  Properties userDefined, HttpServletRequest request)
            throws Exception {
        String msgName = (String) msgProperties.get("MSG_NAME");
        // Names are matched ignoring case.
        if( (msgName.equalsIgnoreCase("ADD_SOFTWARE_CATEGORY_WRITE"))||
            (msgName.equalsIgnoreCase("ADD_SW_LICENSES_WRITE"))||
            (msgName.equalsIgnoreCase("CONFIGURE_PROHIBITED_SOFTWARE_WRITE"))||
            (msgName.equalsIgnoreCase("ENABLE_EMAIL_ALERTS_WRITE"))||
            (msgName.equalsIgnoreCase("GROUP_SOFTWARE_WRITE"))||
            (msgName.equalsIgnoreCase("INV_SCAN_NOT_SCHEDULE_WRITE"))||
            (msgName.equalsIgnoreCase("SCAN_NOT_DONE_WRITE"))||
            (msgName.equalsIgnoreCase("SOM_NOT_DEFINED_WRITE")) )
         {
            String msgContent = (String) msgProperties.get("MSG_CONTENT");
            String modifiedMsgContent = addEventObjectToJSFunction(msgContent);
            msgProperties.put("MSG_CONTENT", modifiedMsgContent);
        }
        return msgProperties;
    }

    public String addEventObjectToJSFunction(String msgContent)
    {
        // appends "event" as the last argument of the JS call ending in ");\">"
        // e.g. func(arg1, arg2);"> becomes func(arg1, arg2,event);">
        String modifiedMsgContent = "";
        // Only the first occurrence of the sequence is changed. The content must contain it,
        // because indexOf would return -1 and substring(0, -1) would throw
        // StringIndexOutOfBoundsException.
        int jsMethodEndIndex = msgContent.indexOf(");\">");
        modifiedMsgContent+= msgContent.substring(0, jsMethodEndIndex) + 
            ","+ "event" + msgContent.substring(jsMethodEndIndex);
        
        return modifiedMsgContent;
    }
    
}
