package com.me.devicemanagement.onpremise.server.admin;

import java.util.Properties;

/**
 * What the product tells about technicians of the help-desk integration: the help-desk user a
 * console user is mapped to, the API key kept for a technician, and removing a mapping.
 */
public interface DMZendeskAPI
{
    Properties getUserMappedToZendesk(Long zendeskUser);

    String fetchAPIKeyForTech(Long loginId, int serviceType);

    /**
     * Removes the mapping kept for this console login id.
     */
    void deleteZendeskUserMappingForAdmin(Long loginId);
}
