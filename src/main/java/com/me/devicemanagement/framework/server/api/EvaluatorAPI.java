package com.me.devicemanagement.framework.server.api;

/**
 * Counts which features users of a trial licence open, per module.
 */
public interface EvaluatorAPI
{
    /**
     * Starts a feature's count or adds one to it.
     */
    void addOrIncrementClickCountForTrialUsers(String module, String feature);
}
