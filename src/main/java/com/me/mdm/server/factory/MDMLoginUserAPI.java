/*
 * A single void hook that receives a customer's Properties, named for adding a user when a
 * customer is added.
 */
package com.me.mdm.server.factory;

import java.util.Properties;

public interface MDMLoginUserAPI
{
	public void addUserOnCustomerAddition(Properties customerProps);
}
