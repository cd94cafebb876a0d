package com.me.devicemanagement.onpremise.start.metrack.util;

import java.util.HashMap;
import org.json.JSONObject;

/**
 * Reads what was tracked while a product was evaluated (trial): each product says where its
 * per-module data is kept and which summary key belongs to which module.
 */
public abstract class DeviceMgmtEvaluatorUtil
{
    /** The tracked data of one module; an empty object when there is none. */
    public abstract JSONObject getJSONFromFileForModule(String moduleName);

    /** Summary key in the tracking parameters against module name. */
    public abstract HashMap<String, String> getMETrackKeyAndModule();
}
