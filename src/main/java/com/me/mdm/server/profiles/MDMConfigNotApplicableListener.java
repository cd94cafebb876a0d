package com.me.mdm.server.profiles;

import java.util.List;

/**
 * Decides which devices a configuration cannot be applied to, and marks them so.
 */
public interface MDMConfigNotApplicableListener {

    /** The resources of the list the configuration of the collection does not apply to. */
    List<Long> getNotApplicableDeviceList(List resourceList, Long collectionID);

    /**
     * Records the given resources as not applicable to the collection's configuration.
     */
    void setNotApplicableStatus(List resIDList, Long collectionID);
}
