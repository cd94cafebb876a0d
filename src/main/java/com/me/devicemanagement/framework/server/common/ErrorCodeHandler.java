package com.me.devicemanagement.framework.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.UrlReplacementUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Knowledge-base article that explains an error code (ErrorCodeToKBUrl), with the product's
 * site and tracking code applied.
 */
public class ErrorCodeHandler
{
    private static final Logger LOGGER = Logger.getLogger(ErrorCodeHandler.class.getName());
    private static ErrorCodeHandler handler = null;

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ErrorCodeHandler getInstance()
    {
        if (handler == null) {
            handler = new ErrorCodeHandler();
        }
        return handler;
    }

    /**
     * URL of the article for the error code; null when none is known.
     */
    public String getKBURL(final long errorCode)
    {
        try {
            final DataObject dobj = SyMUtil.getPersistence().get("ErrorCodeToKBUrl", new Criteria(Column.getColumn("ErrorCodeToKBUrl", "ERROR_CODE"), errorCode, QueryConstants.EQUAL));
            // When several rows share the error code, only the first is used. The stored URL is
            // rewritten and tracked on every call rather than cached.
            return dobj.isEmpty() ? null : UrlReplacementUtil.replaceUrlAndAppendTrackCode((String) dobj.getFirstRow("ErrorCodeToKBUrl").get("KB_URL"));
        }
        catch (final Exception ex) {
            // Any failure, including in the URL rewrite, is logged and answered as null, the same
            // as an unknown code, so callers cannot tell the two apart.
            LOGGER.log(Level.WARNING, "Cannot read the article for error " + errorCode, ex);
            return null;
        }
    }
}
