package com.adventnet.sym.server.mdm.ios.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.ios.payload.IOSPayload;

/**
 * Builds one iOS payload from the configuration rows of a profile.
 */
public interface DO2Payload {

    /**
     * Reads the profile's configuration rows from the DataObject and returns one built payload.
     */
    IOSPayload createPayload(DataObject dataObject);
}
