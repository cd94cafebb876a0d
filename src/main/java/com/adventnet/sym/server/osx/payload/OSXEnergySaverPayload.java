/*
 * Builds a "com.apple.MCX" payload holding energy saver settings for three power cases: desktop on
 * AC, portable on AC and portable on battery. Each case can take a profile number and a dictionary
 * of values, and every setter writes one fixed key into the payload dictionary.
 */
package com.adventnet.sym.server.osx.payload;

import com.dd.plist.NSDictionary;

public class OSXEnergySaverPayload extends OSXPayload
{
	public OSXEnergySaverPayload(final int payloadVersion, final String payloadOrganization, final String payloadIdentifier, final String payloadDisplayName) {
		super(payloadVersion, "com.apple.MCX", payloadOrganization, payloadIdentifier, payloadDisplayName);
    }
    
    /**
     * A later call replaces the earlier value under the same key, as with every setter here.
     */
    public void setDesktopProfileNumber(final int value) {
        this.getPayloadDict().put("com.apple.EnergySaver.desktop.ACPower-ProfileNumber", value);
    }
    
    public void setPortableACPowerProfileNumber(final int value) {
        this.getPayloadDict().put("com.apple.EnergySaver.portable.ACPower-ProfileNumber", value);
    }
    
    public void setPortableBatteryPowerProfileNumber(final int value) {
        this.getPayloadDict().put("com.apple.EnergySaver.portable.BatteryPower-ProfileNumber", value);
    }
    
    public void setDesktopValueDict(final NSDictionary dict) {
        this.getPayloadDict().put("com.apple.EnergySaver.desktop.ACPower", dict);
    }
    
    public void setPortableACPowerValueDict(final NSDictionary dict) {
        this.getPayloadDict().put("com.apple.EnergySaver.portable.ACPower", dict);
    }
    
    public void setPortableBatteryPowerValueDict(final NSDictionary dict) {
        this.getPayloadDict().put("com.apple.EnergySaver.portable.BatteryPower", dict);
    }
}
