/*
 * Returns a raw List of users for a customer id, an auth parameter and a search value.
 */
package com.me.mdm.server.factory;

import java.util.List;

public interface MDMUserSearchAPI
{
    public List getUserList(Long customerID, String authParam, String searchValue);
}
