package com.adventnet.sym.server.sql;

public interface SQLIdentifiers extends
		com.me.devicemanagement.framework.server.sql.SQLIdentifiers {

	// Tree model related reqID
	int GET_ALL_CHILD_OBJECTS_RECURSE = 8002;

}
