/*
 * Callback pair that receives a JSON payload on success or failure.
 */
package com.me.mdm.server.profiles;

import org.json.JSONObject;

public interface MDMProfileResponseListener {

    public void successHandler(JSONObject jsonObject);
    public void failureHandler(JSONObject jsonObject);
}
