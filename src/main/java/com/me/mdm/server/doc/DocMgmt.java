package com.me.mdm.server.doc;

import java.util.logging.Logger;

/**
 * The document management feature of the mobile-device module: its logger.
 */
public class DocMgmt {

    /**
     * One logger, named MDMDocLogger, for all document management code.
     */
    public static final Logger logger = Logger.getLogger("MDMDocLogger");
}
