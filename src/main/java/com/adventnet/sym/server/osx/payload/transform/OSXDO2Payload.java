/*
 * Contract for turning a persistence DataObject into one OSX payload; the implementations here
 * return null when no row yields a payload.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.osx.payload.OSXPayload;

public interface OSXDO2Payload {

    public OSXPayload createPayload(DataObject dataObject);
}
