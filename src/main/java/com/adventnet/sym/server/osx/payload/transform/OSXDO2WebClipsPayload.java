/*
 * Turns the Webclips_OSX rows of a data object into a web clip payload. Each row builds a fresh
 * OSXWebClipsPayload with a fixed version, organization, identifier and display name. It then
 * fills in the label, the URL, an optional icon path and three flags, replacing the payload built
 * for the row before. A null data object or no rows give null, and an exception is printed while
 * the payload built so far is still returned.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.osx.payload.OSXPayload;
import com.adventnet.sym.server.osx.payload.OSXWebClipsPayload;

import java.io.File;
import java.util.Iterator;

/**
 * Builds the web clip payload from the Webclips_OSX rows; the last row's payload is returned.
 */
public class OSXDO2WebClipsPayload implements OSXDO2Payload
{
    public OSXPayload createPayload(DataObject dataObject)
    {
        OSXWebClipsPayload webclipsPayload = null;
        try {
            if (dataObject != null) {
                Iterator iterator = dataObject.getRows("Webclips_OSX");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    webclipsPayload = new OSXWebClipsPayload(1, "Device Management", "com.devicemanagement.webclips", "Webclips configuration");
                    webclipsPayload.setLabel((String) row.get("LABEL"));
                    webclipsPayload.setURL((String) row.get("URL"));
                    String icon = (String) row.get("ICON_FILE_NAME");
                    // A null, empty or "--" icon name means no icon; otherwise the path is the web
                    // clip folder, the platform separator and the name, e.g. folder/icon.png.
                    if (icon != null && !icon.isEmpty() && !"--".equals(icon)) {
                        webclipsPayload.setIcon(DCMetaDataUtil.getProfileWebClipsFolderPath() + File.separator + icon);
                    }
                    // Boolean.TRUE.equals turns a null column into false, so each of the three
                    // flags is off unless it is stored as true.
                    webclipsPayload.setIsRemovable(Boolean.TRUE.equals(row.get("IS_REMOVABLE")));
                    webclipsPayload.setIsFullScreen(Boolean.TRUE.equals(row.get("FULL_SCREEN")));
                    webclipsPayload.setIsPrecomposed(Boolean.TRUE.equals(row.get("PRECOMPOSED")));
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return webclipsPayload;
    }
}
