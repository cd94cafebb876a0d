/*
 * Chat client that accepts a connection only when the request carries a customer id, a sender
 * name, a resource id and a user resource id; all relaying comes from ChatClientManager. It also
 * holds a resource id through package-private accessors.
 */
package com.adventnet.sym.server.toolsgateway.chat;

import com.me.devicemanagement.framework.server.websockets.ClientDetails;

public class ChatNativeManager  extends ChatClientManager{
    
    private Long resourceId;

    void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    Long getResourceId() {
        return resourceId;
    }
    
    public ChatNativeManager(ClientDetails clientObj) {
       super(clientObj);
    }
    
    

    @Override
    protected boolean isValidInitParams() {
        String customerId = getRequestParameter(ChatConstants.RequestParams.CUSTOMER_ID);
        String strSender = getRequestParameter(ChatConstants.RequestParams.SENDER_NAME);
        String resId = getRequestParameter(ChatConstants.RequestParams.RESOURCE_ID);
        String userResId = getRequestParameter(ChatConstants.RequestParams.USER_RESOURCE_ID);
         // Only presence is checked, so an empty value still passes.
         if(customerId != null && resId !=null && strSender !=null && userResId !=null){
             return true;
         }else{
             return false;
         }
    }

}
