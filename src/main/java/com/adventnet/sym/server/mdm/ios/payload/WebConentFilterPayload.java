package com.adventnet.sym.server.mdm.ios.payload;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.List;

/**
 * The web content filter payload (com.apple.webcontent-filter, built-in filter): either only
 * the listed bookmarks are allowed, or the listed URLs are blocked with optional automatic
 * filtering of adult content.
 */
public class WebConentFilterPayload extends IOSPayload {

    public WebConentFilterPayload(int version, String organization, String identifier, String displayName) {
        super(version, organization, identifier, displayName, "com.apple.webcontent-filter");
        payloadDict.put("FilterType", "BuiltIn");
    }

    /** One allowed bookmark: URL, Title and, when given, BookmarkPath. */
    public NSDictionary getUrl(String url, String title, String path) {
        NSDictionary dict = new NSDictionary();
        dict.put("URL", url);
        dict.put("Title", title == null ? url : title);
        if (path != null && !path.isEmpty()) {
            dict.put("BookmarkPath", path);
        }
        return dict;
    }

    public void setWhitelistedBookmarks(List<NSDictionary> bookmarks) {
        payloadDict.put("WhitelistedBookmarks", new NSArray(bookmarks.toArray(new NSDictionary[0])));
    }

    public void setBlacklistedURLs(List<String> urls) {
        // Sized to the list, with every index filled in list order. An empty list gives an empty
        // array.
        NSArray array = new NSArray(urls.size());
        for (int i = 0; i < urls.size(); i++) {
            array.setValue(i, urls.get(i));
        }
        payloadDict.put("BlacklistedURLs", array);
    }

    public void setAutoFilterEnabled(boolean enabled) {
        payloadDict.put("AutoFilterEnabled", enabled);
    }
}
