/*
 * Builds an iOS web content filter payload from the policy rows of a data object. For each web
 * content policy row it creates a new payload, selects the URL rows tied to that policy, and fills
 * either an allowed-bookmark list or a blocked-URL list with an auto-filter flag. The payload from
 * the last row is returned, or null when there are no rows.
 */
package com.adventnet.sym.server.mdm.ios.payload.transform;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.ios.payload.IOSPayload;
import com.adventnet.sym.server.mdm.ios.payload.WebConentFilterPayload;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Do2WebContentPolicyPayload implements DO2Payload {

	@Override
	public IOSPayload createPayload(DataObject dataObject) {
		WebConentFilterPayload payload = null;
		try {
			Iterator iterator = dataObject.getRows("IOSWebContentPolicy");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				// A fresh payload is built per row, so each policy row replaces the result of the
				// previous one.
				payload =  new WebConentFilterPayload(1, "MDM", "com.mdm.mobiledevice.passcode", "Web Content Filter Policy");
				// Unboxing casts throw on a null column value; the exception is caught below and
				// the payload built so far is returned.
				boolean urlFilterType = (boolean) row.get("URL_FILTER_TYPE");
				long policyId = (long) row.get("CONFIG_DATA_ITEM_ID");
				Criteria cPolicy = new Criteria(new Column("URLRestrictionDetails", "CONFIG_DATA_ITEM_ID"), policyId, QueryConstants.EQUAL);
				Join connAttemptjoin = new Join("URLRestrictionDetails", "URLDetails",
						new String[] { "URL_DETAILS_ID" }, new String[] { "URL_DETAILS_ID" },
						Join.INNER_JOIN);
				// The criteria keeps this policy's restriction rows, and the join on
				// URL_DETAILS_ID reaches their URL detail rows.
				Iterator urlIterator=dataObject.getRows("URLDetails", cPolicy, connAttemptjoin);
				// URL_FILTER_TYPE true: only the listed bookmarks are allowed; false: the listed URLs are blocked
				if(urlFilterType)
				{
					List<NSDictionary> urlList = new ArrayList<NSDictionary>();
					while(urlIterator.hasNext())
					{
						Row urlDetails=(Row) urlIterator.next();
						String name=(String) urlDetails.get("URL");
						String title=(String) urlDetails.get("BOOKMARK_TITILE");
						String path=(String) urlDetails.get("BOOKMARK_PATH");
						NSDictionary urlDict=payload.getUrl(name, title, path);
						urlList.add(urlDict);
					}
					payload.setWhitelistedBookmarks(urlList);
				}
				else
				{
					List<String> urlList = new ArrayList<String>();
					while(urlIterator.hasNext())
					{
						Row urlDetails=(Row) urlIterator.next();
						String name=(String) urlDetails.get("URL");
						urlList.add(name);
					}
					payload.setBlacklistedURLs(urlList);

					// The auto-filter flag is read only in block-list mode.
					boolean autoFilter = (boolean) row.get("ENABLE_AUTO_FILTER");
					payload.setAutoFilterEnabled(autoFilter);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return payload;
	}
}
