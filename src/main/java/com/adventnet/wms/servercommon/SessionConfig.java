/*
 * Bit flags for a session mode value: each constant is a distinct power of two, so modes combine
 * with bitwise OR and are tested with AND.
 */
package com.adventnet.wms.servercommon;

/**
 * Class holds the values of session mode
 */
public class SessionConfig{
	public static final long CHAT_ENABLED=0x0001l;
	public static final long PRESENCE_CHAT=0x0002l;
	public static final long PRESENCE_PERSONAL=0x0004l;
	public static final long PRESENCE_ORG=0x0008l;
	public static final long LOADBALANCED=0x0010l;
	public static final long MP_ENABLED=0x0020l;
	public static final long CROSS_PRD_MSG_ENABLED=0x0040l;
	public static final long MD_PARENT=0x0080l;
	public static final long MD_CHILD=0x0100l;
}
