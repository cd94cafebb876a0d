/*
 * Exposes the framework's role-checker transformer under this package without changes.
 */
package com.adventnet.sym.webclient.common.transformer;

public class RolecheckerTransformer extends com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer{

}
