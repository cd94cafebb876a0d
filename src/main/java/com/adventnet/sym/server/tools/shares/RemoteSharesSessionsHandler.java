/*
 * Stores the share, session and open-file lists reported by a remote agent as database rows keyed
 * by resource ID, and reads, updates and deletes those rows for callers. handleSharesSessionsData
 * is the entry point. It unwraps the response envelope and picks a handler by response code. The
 * shares list is queued to RemoteSharesUpdateTaskExecutor, session and open-file lists are written
 * directly, and action replies are reduced to a status and remarks. The three list writers are
 * synchronized on the one shared instance, so their check-then-write steps never interleave. Read
 * helpers rebuild shares and member permissions from RemoteSharesList and RemoteShareMembers, and
 * incrementMETrackValues counts selected share operations.
 */
package com.adventnet.sym.server.tools.shares;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.toolsgateway.systemmanager.SMConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySession;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be reached through getInstance, so every synchronized method below locks the same
 * single object.
 */
public class RemoteSharesSessionsHandler {

    /**
     * Created on first use inside getInstance and kept for the life of the class.
     */
    private static RemoteSharesSessionsHandler remSharesSessHandler;

    Logger logger = Logger.getLogger("SystemManagerLogger");
    final Object lockObject = new Object();

    /**
     * Static synchronized, so two threads calling it first cannot build two instances; every later
     * call returns the same object.
     */
    public static synchronized RemoteSharesSessionsHandler getInstance() {
        if (remSharesSessHandler == null) {
            remSharesSessHandler = new RemoteSharesSessionsHandler();
        }
        return remSharesSessHandler;
    }

    /**
     * Reads isSuccess, then responseMessage.responseCode and responseMessage.responseData, runs
     * the matching handler and returns a reply JSON. The reply always carries SHARES_SESSIONS, and
     * carries RESPONSE_CODE and STATUS only on the paths that set them.
     */
    public JSONObject handleSharesSessionsData(JSONObject jsonObj, Long resourceID, String sessionID) throws JSONException {
        JSONObject respJSON = null;
        JSONObject json = new JSONObject();
        JSONObject retJSON = new JSONObject();
        Long responseCode = 0L;
        try {
            // A value that is not an Integer throws ClassCastException, which is caught below, so
            // the reply then holds only SHARES_SESSIONS.
            Integer isSuccess = (Integer) jsonObj.get("isSuccess");
            if (isSuccess == 1) {
                respJSON = (JSONObject) jsonObj.get("responseMessage");
                // The code is parsed from its string form, so both 12 and "12" in the payload
                // become 12L.
                responseCode = Long.valueOf(respJSON.get("responseCode").toString());
                json = (JSONObject) respJSON.get("responseData");

                JSONObject sharesExecuteJSON = new JSONObject();
                sharesExecuteJSON.put("RESPONSE_DATA", json);
                sharesExecuteJSON.put("RESOURCE_ID", resourceID);
                sharesExecuteJSON.put("RESPONSE_CODE", responseCode);
                // The gateway session is looked up now and carried inside the task JSON under
                // GW_SESSION, together with the data, resource and code.
                GatewaySession session = GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.SM, sessionID);
                sharesExecuteJSON.put("GW_SESSION", (Object) session);

                // A missing or empty responseData skips every handler and sets no STATUS, so the
                // caller gets only SHARES_SESSIONS and RESPONSE_CODE.
                if (json != null && json.length() != 0) {
                    // Objects.equals compares the boxed Long codes by value rather than by
                    // reference. The shares list goes to the executor, and retJSON gets no action
                    // fields here.
                    if (Objects.equals(responseCode, SMConstants.SharesSessions.ResponseCode.SHARES_LIST)) {
                        RemoteSharesUpdateTaskExecutor.executeTaskNow(sharesExecuteJSON);
                    } else if (Objects.equals(responseCode, SMConstants.SharesSessions.ResponseCode.UPDATE_SHARE)) {
                        retJSON = handleActionResponseData(json);
                    } else if (Objects.equals(responseCode, SMConstants.SharesSessions.ResponseCode.DELETE_SHARE)) {
                        retJSON = handleActionResponseData(json);
                    } else if (Objects.equals(responseCode, SMConstants.SharesSessions.ResponseCode.SESSIONS_LIST)) {
                        // The session list is stored on this thread. Its Boolean result is
                        // ignored, so STATUS is SUCCESS even when storing failed.
                        handleSessionsListData(json, resourceID);
                    } else if (Objects.equals(responseCode, SMConstants.SharesSessions.ResponseCode.DELETE_SESSION)) {
                        retJSON = handleActionResponseData(json);
                    } else if (Objects.equals(responseCode, SMConstants.SharesSessions.ResponseCode.OPEN_FILES)) {
                        handleOpenFilesListData(json, resourceID);
                    } else if (Objects.equals(responseCode, SMConstants.SharesSessions.ResponseCode.CLOSE_OPEN_FILES)) {
                        retJSON = handleActionResponseData(json);
                    }
                    // Set for any non-empty data, including a code that matches none of the
                    // branches above.
                    retJSON.put("STATUS", "SUCCESS");
                }
            } else if (isSuccess == 0) {
                respJSON = (JSONObject) jsonObj.get("responseMessage");
                retJSON.put("STATUS", "ERROR");
            }
            retJSON.put("SHARES_SESSIONS", "TRUE");
            retJSON.put("RESPONSE_CODE", responseCode);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while handleSharesSessionsData - ", ex);
            // On the exception path RESPONSE_CODE is not added.
            retJSON.put("SHARES_SESSIONS", "TRUE");
        }
        return retJSON;
    }

    /**
     * Replaces everything held for the resource: existing share and member rows are deleted first,
     * then the new list is inserted. Returns false if any step throws.
     */
    public synchronized Boolean handleSharesListData(JSONObject json, Long resourceID) {
        try {
            Boolean dataAlreadyAvail = checkDataAlreadyExists(resourceID, "RemoteSharesList");
            if (dataAlreadyAvail) {
                // This call also clears RemoteShareMembers for the resource, so members never
                // outlive their share rows.
                deleteAvailableSharesData(resourceID, "RemoteSharesList");
            }

            DataObject DO = new WritableDataObject();
            JSONArray jsonSharesList = null;
            if (json != null && json.has("Shares") && !json.isNull("Shares")) {
                Object sharesObj = json.get("Shares");
                // Only a JSONArray is used. A String value is logged and nothing is inserted,
                // although the old rows are already gone.
                if (sharesObj instanceof JSONArray) {
                    jsonSharesList = (JSONArray) sharesObj;
                } else if (sharesObj instanceof String) {
                    logger.log(Level.WARNING, "String value received for shares : {0}", sharesObj.toString());
                }
            }
            int sharesCount = (jsonSharesList == null) ? 0 : jsonSharesList.length();

            if (jsonSharesList != null && sharesCount != 0) {
                for (int i = 0; i < sharesCount; i++) {
                    JSONObject shareJSON = jsonSharesList.getJSONObject(i);
                    // Null or empty entries are skipped, so the other shares are still stored.
                    if (shareJSON == null || (shareJSON != null && shareJSON.length() == 0)) {
                        continue;
                    }
                    // Each key is read with get, so a missing key throws JSONException. That is
                    // caught below and drops the whole batch.
                    String shareType = (String) shareJSON.get("SHARE_TYPE");
                    String sharePermission = (String) shareJSON.get("SHARE_PERMISSION");
                    // An empty permission is stored as "--". Description gets the same treatment
                    // below.
                    if (sharePermission.equals("")) {
                        sharePermission = "--";
                    }
                    String shareCurrUses = (String) shareJSON.get("SHARE_CURR_USES");
                    String shareMaxUses = (String) shareJSON.get("SHARE_MAX_USES");

                    String shareDesc = (String) shareJSON.get("SHARE_DESCRIPTION");
                    if (shareDesc.equals("")) {
                        shareDesc = "--";
                    }
                    String shareName = (String) shareJSON.get("SHARE_NAME");
                    String sharePath = (String) shareJSON.get("SHARE_PATH");

                    Row remSharesRow = new Row("RemoteSharesList");
                    remSharesRow.set("RESOURCE_ID", resourceID);
                    remSharesRow.set("SHARE_NAME", shareName);
                    remSharesRow.set("SHARE_TYPE", shareType);
                    remSharesRow.set("SHARE_DESCRIPTION", shareDesc);
                    remSharesRow.set("SHARE_PERMISSION", sharePermission);
                    remSharesRow.set("MAX_USER_LIMIT", shareMaxUses);
                    // The current count is parsed to Integer, while MAX_USER_LIMIT stays a string.
                    // An empty or non-numeric count throws NumberFormatException and aborts the
                    // batch.
                    remSharesRow.set("CURR_USER_COUNT", new Integer(shareCurrUses));
                    remSharesRow.set("SHARE_PATH", sharePath);
                    DO.addRow(remSharesRow);

                    /*Share Members Table*/
                    int indexID = 1;
                    // Members are tied to their share by RESOURCE_ID and SHARE_NAME. INDEX_ID
                    // restarts at 1 for each share, so a share with three members gets 1, 2 and 3.
                    JSONArray shareMemJSONArray = null;
                    if (shareJSON.has("SHARE_MEMBERS") && !shareJSON.isNull("SHARE_MEMBERS")) {
                        shareMemJSONArray = (JSONArray) shareJSON.get("SHARE_MEMBERS");
                    }

                    int shareMemCount = (shareMemJSONArray == null) ? 0 : shareMemJSONArray.length();
                    if (shareMemJSONArray != null && shareMemCount != 0) {
                        for (int j = 0; j < shareMemCount; j++) {
                            JSONObject shareMemJSON = shareMemJSONArray.getJSONObject(j);
                            // Each flag arrives as a numeric string and is stored as an Integer,
                            // for example "1" becomes 1. getShareMembersDetails later tests these
                            // values against 1 and 0.
                            String accessFull = (String) shareMemJSON.get("ACCESS_FULL");
                            String accessRead = (String) shareMemJSON.get("ACCESS_READ");
                            String accessChange = (String) shareMemJSON.get("ACCESS_CHANGE");

                            String denyChange = (String) shareMemJSON.get("DENY_CHANGE");
                            String denyFull = (String) shareMemJSON.get("DENY_FULL");
                            String denyRead = (String) shareMemJSON.get("DENY_READ");

                            String userNameShared = (String) shareMemJSON.get("USER_NAME");

                            Row remSharesMemRow = new Row("RemoteShareMembers");
                            remSharesMemRow.set("RESOURCE_ID", resourceID);
                            remSharesMemRow.set("SHARE_NAME", shareName);
                            remSharesMemRow.set("USER_NAME", userNameShared);
                            remSharesMemRow.set("DENY_READ", new Integer(denyRead));
                            remSharesMemRow.set("DENY_CHANGE", new Integer(denyChange));
                            remSharesMemRow.set("DENY_FULL", new Integer(denyFull));
                            remSharesMemRow.set("FULL_ACCESS", new Integer(accessFull));
                            remSharesMemRow.set("CHANGE_ACCESS", new Integer(accessChange));
                            remSharesMemRow.set("READ_ACCESS", new Integer(accessRead));
                            remSharesMemRow.set("INDEX_ID", Integer.valueOf(indexID++));
                            DO.addRow(remSharesMemRow);
                        }
                    }
                }
                // All share and member rows go in with one add after the loop, so an exception on
                // any entry writes none of them. An empty list writes nothing.
                DataAccess.add(DO);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while handleSharesListData - ", ex);
            return false;
        }
        return true;
    }

    /**
     * Unlike the shares list, existing rows win: if the resource already has sessions, the new
     * list is ignored and true is returned. deleteSessionDetails must run first for a refresh to
     * take effect.
     */
    public synchronized Boolean handleSessionsListData(JSONObject json, Long resourceID) {
        try {
            Boolean dataAlreadyAvail = checkDataAlreadyExists(resourceID, "RemoteSessions");
            if (dataAlreadyAvail) {
                return true;
            }

            DataObject DO = new WritableDataObject();
            JSONArray jsonSharesList = null;
            if (json != null && json.has("Sessions") && !json.isNull("Sessions")) {
                // The cast assumes an array. Any other type throws ClassCastException, which is
                // caught, and false is returned.
                jsonSharesList = (JSONArray) json.get("Sessions");
            }
            int sharesCount = (jsonSharesList == null) ? 0 : jsonSharesList.length();

            if (jsonSharesList != null && sharesCount != 0) {
                for (int i = 0; i < sharesCount; i++) {
                    JSONObject shareJSON = jsonSharesList.getJSONObject(i);
                    if (shareJSON == null || (shareJSON != null && shareJSON.length() == 0)) {
                        continue;
                    }

                    String compName = (String) shareJSON.get("SESSION_COMPUTER_NAME");
                    String sessUserName = (String) shareJSON.get("SESSION_USER_NAME");
                    String sessOpenCount = (String) shareJSON.get("SESSION_NUM_OPENS");
                    String sessActiveTime = (String) shareJSON.get("SESSION_ACTIVE_TIME");

                    String idleTime = (String) shareJSON.get("SESSION_IDLE_TIME");
                    String userFlags = (String) shareJSON.get("SESSION_USER_FLAGS");
                    // Empty user flags, client type and transport name are stored as "--". Empty
                    // numeric fields are not replaced and fail parsing below.
                    if (userFlags.equals("")) {
                        userFlags = "--";
                    }

                    String clientType = (String) shareJSON.get("SESSION_CLIENT_TYPE_NAME");
                    if (clientType.equals("")) {
                        clientType = "--";
                    }

                    String transPortName = (String) shareJSON.get("SESSION_TRANSPORT_NAME");
                    if (transPortName.equals("")) {
                        transPortName = "--";
                    }

                    Row remSessionsRow = new Row("RemoteSessions");
                    remSessionsRow.set("RESOURCE_ID", resourceID);
                    remSessionsRow.set("COMPUTER_NAME", compName);
                    remSessionsRow.set("USER_NAME", sessUserName);
                    // Active and idle time are parsed to Long and the open count to Integer, in
                    // whatever units the agent sends. A bad value aborts the whole batch.
                    remSessionsRow.set("ACTIVE_TIME", new Long(sessActiveTime));
                    remSessionsRow.set("IDLE_TIME", new Long(idleTime));
                    remSessionsRow.set("USER_FLAGS", userFlags);
                    remSessionsRow.set("OPENED_SESSION_COUNT", new Integer(sessOpenCount));
                    remSessionsRow.set("CLIENT_TYPE_NAME", clientType);
                    remSessionsRow.set("TRANSPORT_NAME", transPortName);
                    DO.addRow(remSessionsRow);
                }
                // One add for all rows, so a failure on any entry stores no sessions for this
                // response.
                DataAccess.add(DO);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while handleSessionsListData - ", ex);
            return false;
        }
        return true;
    }

    /**
     * Same first-write-wins rule as sessions: existing open-file rows for the resource make this a
     * no-op that returns true. deleteOpenFilesDetails clears them.
     */
    public synchronized Boolean handleOpenFilesListData(JSONObject json, Long resourceID) {
        try {
            Boolean dataAlreadyAvail = checkDataAlreadyExists(resourceID, "SharedFilesOpenList");
            if (dataAlreadyAvail) {
                return true;
            }

            DataObject DO = new WritableDataObject();
            JSONArray jsonOpenFilesList = null;
            if (json != null && json.has("OpenFiles") && !json.isNull("OpenFiles")) {
                jsonOpenFilesList = (JSONArray) json.get("OpenFiles");
            }
            int openFilesCount = (jsonOpenFilesList == null) ? 0 : jsonOpenFilesList.length();

            if (jsonOpenFilesList != null && openFilesCount != 0) {
                for (int i = 0; i < openFilesCount; i++) {
                    JSONObject openFileJSON = jsonOpenFilesList.getJSONObject(i);
                    if (openFileJSON == null || (openFileJSON != null && openFileJSON.length() == 0)) {
                        continue;
                    }
                    String fileID = (String) openFileJSON.get("FILE_INFO_ID");
                    String filePermisssion = (String) openFileJSON.get("FILE_INFO_PERMISSION");
                    String numLocks = (String) openFileJSON.get("FILE_INFO_NUM_LOCKS");
                    String pathName = (String) openFileJSON.get("FILE_INFO_PATH_NAME");
                    String userName = (String) openFileJSON.get("FILE_INFO_USER_NAME");

                    Row openFilesRow = new Row("SharedFilesOpenList");
                    openFilesRow.set("RESOURCE_ID", resourceID);
                    // FILE_ID and the lock count are parsed to Integer. A value beyond
                    // Integer.MAX_VALUE, such as "3000000000", throws NumberFormatException and no
                    // row is written.
                    openFilesRow.set("FILE_ID", new Integer(fileID));
                    openFilesRow.set("USER_ACCESSED", userName);
                    openFilesRow.set("FILE_NUM_LOCKS", new Integer(numLocks));
                    openFilesRow.set("FILE_PATH", pathName);
                    openFilesRow.set("PERMISSSION", filePermisssion);
                    DO.addRow(openFilesRow);
                }
                // Rows are added together after the loop, so the table holds either all parsed
                // entries or none from this response.
                DataAccess.add(DO);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while handleOpenFilesListData - ", ex);
            return false;
        }
        return true;
    }

    /**
     * Any table used here needs a RESOURCE_ID column. An exception is logged and reported as
     * false, so callers treat a failed lookup as "no data" and go on to insert.
     */
    public Boolean checkDataAlreadyExists(Long resourceID, String tableName) {
        boolean isAvailable = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject sharesListDO = SyMUtil.getPersistence().get(tableName, criteria);
            if (!sharesListDO.isEmpty()) {
                isAvailable = true;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while checkDataAlreadyExists - ", ex);
        }
        return isAvailable;
    }

    public Boolean deleteAvailableSharesData(Long resourceID, String tableName) {
        boolean isDeleted = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            // Removes the named table's rows for the resource.
            DataAccess.delete(criteria);

            // RemoteShareMembers is cleared as well, whatever tableName is. True is returned only
            // when both deletes complete.
            criteria = new Criteria(Column.getColumn("RemoteShareMembers", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataAccess.delete(criteria);
            isDeleted = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while deleteAvailableData - ", ex);
        }
        return isDeleted;
    }

    /**
     * Maps an action reply to ACTION_STATUS and ACTION_REMARKS. Result takes priority over Status,
     * so {"Status":"Failed","Remarks":"x"} gives {"ACTION_STATUS":"Failed","ACTION_REMARKS":"x"}.
     * Absent keys are left out, so {} gives an empty object.
     */
    public JSONObject handleActionResponseData(JSONObject json) {
        String RESULT = "Result";
        String ACTION_STATUS = "ACTION_STATUS";
        String STATUS = "Status";
        String ACTION_REMARKS = "ACTION_REMARKS";
        String REMARKS = "Remarks";

        JSONObject returnJSON = new JSONObject();
        try {
            if (json.has(RESULT)) {
                returnJSON.put(ACTION_STATUS, json.get(RESULT));
            } else if (json.has(STATUS)) {
                returnJSON.put(ACTION_STATUS, json.get(STATUS));
            }
            if (json.has(REMARKS)) {
                returnJSON.put(ACTION_REMARKS, json.get(REMARKS));
            }
        } catch (Exception ex) {
            // A null json throws NullPointerException here, and the empty object is returned.
            logger.log(Level.SEVERE, "Exception while handleCommonOperationData - ", ex);
        }
        return returnJSON;
    }

    /**
     * Returns null when no share matches, and otherwise the six stored fields. Properties is a
     * Hashtable and rejects null values, so a null column throws, and the entries copied before it
     * are returned.
     */
    public Properties getShareDetails(Integer uniqueID, Long resourceID) {
        Properties sharesProps = new Properties();
        try {
            String tableName = "RemoteSharesList";
            // With a null uniqueID the criteria cover every share of the resource, and the first
            // row is used.
            DataObject resultDO = getShareDataObject(uniqueID, resourceID);
            Row row = null;
            if (!resultDO.isEmpty()) {
                // getRow returns the first matching row, which is enough because RESOURCE_ID plus
                // UNIQUE_ID selects one share.
                row = resultDO.getRow(tableName);

                String shareName = (String) row.get("SHARE_NAME");
                sharesProps.put("SHARE_NAME", shareName);
                String shareDescrip = (String) row.get("SHARE_DESCRIPTION");
                sharesProps.put("SHARE_DESCRIPTION", shareDescrip);
                String shareType = (String) row.get("SHARE_TYPE");
                sharesProps.put("SHARE_TYPE", shareType);
                String sharePermission = (String) row.get("SHARE_PERMISSION");
                sharesProps.put("SHARE_PERMISSION", sharePermission);
                String sharePath = (String) row.get("SHARE_PATH");
                sharesProps.put("SHARE_PATH", sharePath);
                String userLimit = (String) row.get("MAX_USER_LIMIT");
                sharesProps.put("MAX_USER_LIMIT", userLimit);
            } else {
                logger.log(Level.SEVERE, "No Rows Found for given Share");
                return null;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getShareDetails - ", ex);
        }
        return sharesProps;
    }

    /**
     * Overwrites only the description and user limit, taken from the DESCRIPTION and MAX_USERS
     * keys of props. A key absent from props sets that column to null. Returns true only after the
     * persistence update returns.
     */
    public boolean updateShareDetails(Integer uniqueID, Long resourceID, Properties props) {
        boolean isUpdateSuccess = false;
        try {
            String tableName = "RemoteSharesList";
            DataObject resultDO = getShareDataObject(uniqueID, resourceID);
            Row row = null;
            if (!resultDO.isEmpty()) {
                row = resultDO.getRow(tableName);
                String shareDescrip = (String) props.get("DESCRIPTION");
                row.set("SHARE_DESCRIPTION", shareDescrip);
                String maxUserLimit = (String) props.get("MAX_USERS");
                row.set("MAX_USER_LIMIT", maxUserLimit);
            }
            // The row is registered as changed on resultDO before the whole object is written
            // back.
            resultDO.updateRow(row);
            SyMUtil.getPersistence().update(resultDO);
            isUpdateSuccess = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getShareDetails - ", ex);
        }
        return isUpdateSuccess;
    }

    /**
     * Deletes every share and every member row for the resource, not one share. True means both
     * deletes ran without an exception.
     */
    public boolean deleteShareDetails(Long resourceID) {
        boolean isUpdateSuccess = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("RemoteSharesList", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataAccess.delete(criteria);

            criteria = new Criteria(Column.getColumn("RemoteShareMembers", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataAccess.delete(criteria);
            isUpdateSuccess = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while deleteShareDetails - ", ex);
        }
        return isUpdateSuccess;
    }

    /**
     * Clears the resource's sessions, which lets the next session list be stored.
     */
    public boolean deleteSessionDetails(Long resourceID) {
        boolean isUpdateSuccess = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("RemoteSessions", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataAccess.delete(criteria);
            isUpdateSuccess = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while deleteSessionDetails - ", ex);
        }
        return isUpdateSuccess;
    }

    /**
     * Clears the resource's open-file rows, which lets the next open-file list be stored.
     */
    public boolean deleteOpenFilesDetails(Long resourceID) {
        boolean isUpdateSuccess = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("SharedFilesOpenList", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataAccess.delete(criteria);
            isUpdateSuccess = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while deleteOpenFilesDetails - ", ex);
        }
        return isUpdateSuccess;
    }

    /**
     * Returns one JSON object per member row of the named share, with the raw Integer allow and
     * deny flags. On no match or an exception the array is empty.
     */
    public JSONArray getShareMembers(String shareName, Long resourceID) {
        JSONArray shareMemJSONArray = new JSONArray();
        try {
            String tableName = "RemoteShareMembers";
            Criteria shareCriteria = new Criteria(new Column(tableName, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            // The fourth argument false is passed to the SHARE_NAME match, unlike the RESOURCE_ID
            // criterion.
            shareCriteria = shareCriteria.and(new Criteria(new Column(tableName, "SHARE_NAME"), shareName, QueryConstants.EQUAL, false));
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, shareCriteria);
            for (Iterator it = resultDO.getRows(tableName); it.hasNext();) {
                Row row = (Row) it.next();
                JSONObject shareMemJSONObject = new JSONObject();
                String shareNameVal = (String) row.get("SHARE_NAME");
                shareMemJSONObject.put("SHARE_NAME", shareNameVal);
                String userName = (String) row.get("USER_NAME");
                shareMemJSONObject.put("USER_NAME", userName);
                Integer fullAccess = (Integer) row.get("FULL_ACCESS");
                shareMemJSONObject.put("FULL_ACCESS", fullAccess);
                Integer changeAccess = (Integer) row.get("CHANGE_ACCESS");
                shareMemJSONObject.put("CHANGE_ACCESS", changeAccess);
                Integer readAccess = (Integer) row.get("READ_ACCESS");
                shareMemJSONObject.put("READ_ACCESS", readAccess);
                Integer denyFull = (Integer) row.get("DENY_FULL");
                shareMemJSONObject.put("DENY_FULL", denyFull);
                Integer denyChange = (Integer) row.get("DENY_CHANGE");
                shareMemJSONObject.put("DENY_CHANGE", denyChange);
                Integer denyRead = (Integer) row.get("DENY_READ");
                shareMemJSONObject.put("DENY_READ", denyRead);
                shareMemJSONArray.put(shareMemJSONObject);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getShareMembers - ", ex);
        }
        return shareMemJSONArray;
    }

    /**
     * Criteria always include RESOURCE_ID, and include UNIQUE_ID only when it is not null. Returns
     * null if the query throws.
     */
    public DataObject getShareDataObject(Integer uniqueID, Long resourceID) {
        DataObject resultDO = null;
        try {
            String tableName = "RemoteSharesList";
            Criteria shareCriteria = new Criteria(new Column(tableName, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            if (uniqueID != null) {
                shareCriteria = shareCriteria.and(new Criteria(new Column(tableName, "UNIQUE_ID"), uniqueID, QueryConstants.EQUAL));
            }
            resultDO = SyMUtil.getPersistence().get(tableName, shareCriteria);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getShareDataObject - ", ex);
        }
        return resultDO;
    }

    /**
     * Builds one map per member, with USER_NAME and an icon path for each permission. The rule is:
     * allow flag 1 gives the allow icon, and allow 0 with deny 1 gives the deny icon. Any other
     * combination leaves that key out. For example FULL_ACCESS 0 and DENY_FULL 1 gives the deny
     * icon, while both 0 gives no FULL_ACCESS entry.
     */
    public List getShareMembersDetails(Long resourceID, String shareName) {
        List remShareMemPermList = new ArrayList();
        try {
            String tableName1 = "RemoteShareMembers";
            Criteria shareCriteria = new Criteria(new Column(tableName1, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            shareCriteria = shareCriteria.and(new Criteria(new Column(tableName1, "SHARE_NAME"), shareName, QueryConstants.EQUAL, false));
            DataObject resultDO = SyMUtil.getPersistence().get(tableName1, shareCriteria);
            String allowPerm = "/images/tick_green.png";
            String denyPerm = "/images/delete-red.png";
            for (Iterator it = resultDO.getRows(tableName1); it.hasNext();) {
                Row row = (Row) it.next();
                HashMap shareMemHash = new HashMap();
                shareMemHash.put("USER_NAME", row.get("USER_NAME"));
                Integer fullAccess = (Integer) row.get("FULL_ACCESS");
                // Unboxing a null flag throws NullPointerException, which is caught, and the list
                // built so far is returned.
                if (fullAccess == 1) {
                    shareMemHash.put("FULL_ACCESS", allowPerm);
                } else if (fullAccess == 0) {
                    Integer denyFull = (Integer) row.get("DENY_FULL");
                    if (denyFull == 1) {
                        shareMemHash.put("FULL_ACCESS", denyPerm);
                    }
                }
                Integer changeAccess = (Integer) row.get("CHANGE_ACCESS");
                if (changeAccess == 1) {
                    shareMemHash.put("CHANGE_ACCESS", allowPerm);
                } else if (changeAccess == 0) {
                    Integer denyChange = (Integer) row.get("DENY_CHANGE");
                    if (denyChange == 1) {
                        shareMemHash.put("CHANGE_ACCESS", denyPerm);
                    }
                }
                Integer readAccess = (Integer) row.get("READ_ACCESS");
                if (readAccess == 1) {
                    shareMemHash.put("READ_ACCESS", allowPerm);
                } else if (readAccess == 0) {
                    Integer denyRead = (Integer) row.get("DENY_READ");
                    if (denyRead == 1) {
                        shareMemHash.put("READ_ACCESS", denyPerm);
                    }
                }
                remShareMemPermList.add(shareMemHash);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getShareDataObject - ", ex);
        }
        return remShareMemPermList;
    }

    /**
     * Only request codes 8001, 8002 and 8888 map to a tracker parameter name. Any other code
     * increments nothing. isQuickAction is always sent as FALSE.
     */
    public void incrementMETrackValues(Integer requestCode) {
        try {
            String operation = null;
            Boolean isQuickAction = Boolean.FALSE;
            // Switching on the boxed Integer unboxes it, so a null requestCode throws, is caught
            // and logged.
            switch (requestCode) {
                case 8001: {
                    operation = "SMUpdateShareCount";
                    break;
                }
                case 8002: {
                    operation = "SMDelSharesCount";
                    break;
                }
                case 8888: {
                    operation = "SMShareViewMembersCount";
                    break;
                }
            }
            if (operation != null) {
                Properties meTrackProps = new Properties();
                meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl");
                meTrackProps.put("meTrackParamName", operation);
                meTrackProps.put("isQuickAction", isQuickAction);
                METrackParamManager.incrementMETrackParams(meTrackProps);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while incrementMETrackValues - ", ex);
        }
    }
}
