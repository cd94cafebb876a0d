/*
 * Turns Fonts_OSX rows into a fonts payload that carries the font's name and the data read from
 * the profile fonts folder. A new payload is built for every row, so the returned one reflects the
 * last row. A null DataObject or an empty table returns null.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.osx.payload.OSXFontsPayload;
import com.adventnet.sym.server.osx.payload.OSXPayload;

import java.io.File;
import java.util.Iterator;

public class OSXDO2FontsPayload implements OSXDO2Payload{

    public OSXPayload createPayload(DataObject dataObject) {        
        OSXFontsPayload fontspayload = null;
        try{
            if(dataObject != null) {
                Iterator iterator = dataObject.getRows("Fonts_OSX");
                while(iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    String fontFileName = (String) payloadRow.get("FONT_FILE_NAME");
                    fontspayload = new OSXFontsPayload(1, "DESKTOPCENTRAL", "com.desktopcentral.fonts", "Fonts configurtion");
                    // A null or empty file name still yields a payload, just without a font name
                    // or font data.
                    if(fontFileName != null && !fontFileName.equalsIgnoreCase("")){
                        fontspayload.setFontFileName(fontFileName);
                        String fontFileFullPath = DCMetaDataUtil.getProfileFontsFolderPath() + File.separator + fontFileName;
                        fontspayload.setFontData(fontFileFullPath);
                    }
                 }
            }
         }
         catch(Exception exp){
           exp.printStackTrace();
         }
        return fontspayload;
    }
    
    
}
