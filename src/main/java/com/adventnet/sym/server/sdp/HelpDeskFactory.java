/*
 * Returns a new help desk request handler on each call, choosing one of two implementations, and
 * stores it in a shared static field.
 */
package com.adventnet.sym.server.sdp;

/**
 * Factory class to return Implementation class object
 * 
 */
public final class HelpDeskFactory {

    private static HelpDeskRequestInterface helpDeskObj = null;

    public static HelpDeskRequestInterface getRequestObject(){
    	
    	 helpDeskObj = new SdpRequestImpl();
    	 return helpDeskObj;
    }
    
    public static HelpDeskRequestInterface getSDPODRequestObject(){
    	
   	 helpDeskObj = new SdpodRequestImpl();
   	 return helpDeskObj;
   }

   
}
