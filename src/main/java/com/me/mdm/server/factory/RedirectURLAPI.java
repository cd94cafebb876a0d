/*
 * A single method that turns a path string into a URL string.
 */
package com.me.mdm.server.factory;

public interface RedirectURLAPI
{
	public String getURL(String path);

}
