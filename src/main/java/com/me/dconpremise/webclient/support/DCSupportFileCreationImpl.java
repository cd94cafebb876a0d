/*
 * Implements SupportFileCreationAPI by passing each of its four calls unchanged to the shared
 * SupportFileCreation instance, where the upload counts and list removals are handled.
 */
package com.me.dconpremise.webclient.support;

import com.me.dc.server.factory.SupportFileCreationAPI;
import com.me.devicemanagement.onpremise.webclient.support.SupportFileCreation;

/**
 * Keeps no state of its own; each method is a one-line delegation.
 */
public class DCSupportFileCreationImpl implements SupportFileCreationAPI
{
    @Override
    public void incrementDSLogUploadCount() {
        SupportFileCreation.getInstance().incrementDSLogUploadCount();
    }
    
    @Override
    public void removeDSFromList(final Long branchId) {
        SupportFileCreation.getInstance().removeDSFromList(branchId);
    }
    
    @Override
    public void incrementAgentLogUploadCount() {
        SupportFileCreation.getInstance().incrementAgentLogUploadCount();
    }
    
    @Override
    public void removeComputerFromList(final String domainName) {
        SupportFileCreation.getInstance().removeComputerFromList(domainName);
    }
}
