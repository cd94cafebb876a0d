package com.me.devicemanagement.onpremise.server.metrack;

import org.json.JSONObject;

/**
 * A product's summary of what an evaluator did with the trial, shown on the home page.
 */
public interface EvaluationTrackHandler
{
    /**
     * Each product builds its own summary; failures go to the caller.
     */
    JSONObject getEvaluatorInfoJSON() throws Exception;
}
