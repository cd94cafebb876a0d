package com.me.devicemanagement.framework.webclient.message;

/**
 * Base of the products' message-name constants: each product adds the names of its page
 * messages to a subclass.
 */
public class CommonMsgConstants {
}
