package com.me.devicemanagement.framework.server.config;

import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.List;
import java.util.Properties;

/**
 * The life cycle of a collection of configurations: stored, deployed, modified, suspended, resumed,
 * moved to the trash and deleted. Each step answers the collection's properties.
 */
public interface ConfigOperations {

    /**
     * Each step takes or answers collection properties; which keys it reads and sets is up to the
     * implementation.
     */
    Properties persistCollection(Properties collectionProps) throws SyMException;

    Properties persistAndDeployCollection(Properties collectionProps) throws SyMException;

    Properties persistModifiedCollection(Properties collectionProps) throws SyMException;

    Properties persistAndDeployModifiedCollection(Properties collectionProps) throws SyMException;

    Properties deployCollection(Long collectionId, String userName) throws SyMException;

    /**
     * Failures are reported as SyMException; the answered properties describe the collection after
     * the step.
     */
    Properties deleteCollection(Long collectionId) throws SyMException;

    Properties suspendCollection(Long collectionId) throws SyMException;

    Properties suspendCollection(Long collectionId, Long userId) throws SyMException;

    Properties resumeCollection(Long collectionId) throws SyMException;

    Properties resumeCollection(Long collectionId, Long userId) throws SyMException;

    /**
     * Unlike the other steps it answers nothing, so failure shows only as a SyMException.
     */
    void moveCollectionsToTrash(List<Long> collectionIDs, Long userID) throws SyMException;
}
