/*
 * Builds a web clip payload of type com.apple.webClip.managed. Each setter writes one key into the
 * inherited payload dictionary and replaces any earlier value for that key.
 */
package com.adventnet.sym.server.osx.payload;

import com.dd.plist.NSData;

import java.io.File;

public class OSXWebClipsPayload extends OSXPayload {


    public OSXWebClipsPayload(int payloadVersion, String payloadOrganization,
            String payloadIdentifier, String payloadDisplayName) {
        super(payloadVersion, "com.apple.webClip.managed", payloadOrganization, payloadIdentifier, payloadDisplayName);
    }


    public void setLabel(String label){
        this.getPayloadDict().put("Label",label);
    }

    public void setURL(String url){
        this.getPayloadDict().put("URL", url);
    }

    public void setIcon(String fileName){
        // The icon file is read into plist data at call time; if reading fails, the stack trace is
        // printed and no Icon key is written.
        try{
            File f = new File(fileName);
            NSData data = new NSData(f);
            this.getPayloadDict().put("Icon",data);
        }
        catch(Exception exp){
            exp.printStackTrace();
        }
    }

 public void setIsRemovable(boolean value){
        this.getPayloadDict().put("IsRemovable", value);
    }

    public void setIsFullScreen(boolean value){
        this.getPayloadDict().put("FullScreen", value);
    }

     public void setIsPrecomposed(boolean value){
        this.getPayloadDict().put("Precomposed", value);
    }
}
