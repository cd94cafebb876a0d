package com.adventnet.sym.server.mdm.group;

/** TODO */
public interface MDMGroupMemberListener {
}
