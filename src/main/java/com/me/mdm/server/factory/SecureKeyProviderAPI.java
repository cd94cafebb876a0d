/*
 * Supplies secrets and signing operations: Windows wake-up credentials, named secrets, CSR
 * signing, and signed data with an optional forced refresh. It also covers ESA enroll and unenroll
 * and AFW registration, with JSONObject in and out for most calls.
 */
package com.me.mdm.server.factory;

import java.util.HashMap;

import org.json.JSONObject;

public interface SecureKeyProviderAPI
{
    /**
     * The outer map is keyed by Integer, and each inner map holds String-to-String pairs.
     */
    HashMap<Integer, HashMap<String, String>> getWindowsWakeUpCredentials();
    
    String getSecret(String key) throws Exception;

    Boolean signCSR(JSONObject jsonObject) throws Exception;

    /**
     * forceRefresh is a boxed Boolean, so callers can pass null as well as true or false.
     */
    JSONObject getAndUpdateSignedData(Boolean forceRefresh) throws Exception;

    JSONObject enrollESA(JSONObject esaJson)throws Exception;

    JSONObject unenrollESA(JSONObject jsonobject)throws Exception;

    JSONObject processAFWRegistrationRequest(JSONObject jsonobject)throws Exception;
}
