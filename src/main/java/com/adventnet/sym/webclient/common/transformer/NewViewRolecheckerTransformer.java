/*
 * Exposes the framework's new-view role-checker transformer under this package without changes.
 */
package com.adventnet.sym.webclient.common.transformer;

public class NewViewRolecheckerTransformer extends com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer{
	
}
