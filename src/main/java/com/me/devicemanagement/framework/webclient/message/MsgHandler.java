package com.me.devicemanagement.framework.webclient.message;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Fills in a message before a page shows it (links, counts, names); userDefined holds values the
 * page passed in.
 */
public interface MsgHandler {

    Properties modifyMsgProperty(Properties msgProperties, Properties userDefined, HttpServletRequest request) throws Exception;
}
