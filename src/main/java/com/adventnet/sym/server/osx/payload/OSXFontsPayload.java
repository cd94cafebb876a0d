/*
 * Builds a "com.apple.font" payload that carries a font's name and the raw bytes of its file.
 */
package com.adventnet.sym.server.osx.payload;

import com.dd.plist.NSData;

import java.io.File;

public class OSXFontsPayload extends OSXPayload
{
	public OSXFontsPayload(final int payloadVersion, final String payloadOrganization, final String payloadIdentifier, final String payloadDisplayName) {
		super(payloadVersion, "com.apple.font", payloadOrganization, payloadIdentifier, payloadDisplayName);
    }
    
    public void setFontFileName(final String fileName) {
        this.getPayloadDict().put("Name", fileName);
    }
    
    /**
     * The argument is a file path whose contents are read into NSData. On any read error the trace
     * is printed and the "Font" key is left unset, so the caller gets no error.
     */
    public void setFontData(final String fileName) {
        try {
            final File f = new File(fileName);
            final NSData data = new NSData(f);
            this.getPayloadDict().put("Font", data);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
