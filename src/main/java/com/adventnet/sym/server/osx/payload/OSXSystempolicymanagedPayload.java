/*
 * Builds the managed system-policy payload under the com.apple.systempolicy.managed type.
 * setDisableOverride writes DisableOverride only when passed true, and false leaves the key out of
 * the dictionary.
 */
package com.adventnet.sym.server.osx.payload;

public class OSXSystempolicymanagedPayload extends OSXPayload{
        public OSXSystempolicymanagedPayload(int payloadversion,String payloadorg,String payloadid,String payloaddisplayname){
                super(payloadversion, "com.apple.systempolicy.managed", payloadorg, payloadid, payloaddisplayname);
        }
        public void setDisableOverride(boolean isEnabled){
            if(isEnabled){
                this.getPayloadDict().put("DisableOverride", isEnabled);
            }
        }
}
