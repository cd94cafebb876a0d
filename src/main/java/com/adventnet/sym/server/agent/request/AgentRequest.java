/*
 * Carries one request to agents: a command code, the target resources as either a single ID or a
 * list, an optional request key, a data object and a property map, plus branch, platform,
 * metadata-version and timing values. The request ID is assigned from the clock the first time it
 * is read. A request counts as valid only once a command and at least one form of resource target
 * are set. getResourceList turns a lone resource ID into a one-element list when asked, and clone
 * gives the copy the same property map and data object instead of duplicating them.
 */
package com.adventnet.sym.server.agent.request;

import com.adventnet.persistence.DataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AgentRequest implements Cloneable,Serializable {

    /**
     * addRequestProperty only stores pairs whose key and value are both non-null, and toString
     * prints only this map.
     */
    Properties requestProps = new Properties();
    DataObject dataObject = null;
    /**
     * -1 means no command has been set; isValidRequest treats it as invalid.
     */
    int command = -1;
    boolean isValidReq = false;
    Long resourceID = null;
    List resourceList = null;
    /**
     * -1 means unassigned; getRequestID fills it in the first time it is read.
     */
    long requestID = -1L;
    String requestKey = null;
    public Long branchID = null;
    long masterMetaDataVersion = -1L;
    long startRequestTime = -1;
    boolean isbranchRequest = false;
    Object userDefinedObjectID = null;
    /**
     * Stays 1 unless setPlatFormID is called; createAgentRequest calls it only for a non-null
     * platform.
     */
    Integer platFormID = 1;

    public long getRequestID(){
        // The first call stores the current time in milliseconds, and every later call returns
        // that same value.
        if(requestID == -1) {
            requestID = System.currentTimeMillis();
        }
        return requestID;
    }

    public void setCommand(int command){
        this.command = command;
    }

    public int getCommand(){
        return this.command;
    }


    public void setRequestKey(String reqKey) {
        // A null key is ignored, so any earlier key is kept.
        if(reqKey != null) {
            this.requestKey = reqKey;
        }
    }

    public String getRequestKey() {
        return this.requestKey;
    }

    public void addRequestProperty(Object key,Object value){
        if(key != null && value != null) {
            requestProps.put(key,value);
        }
    }

    public Properties getRequestProperties() {
        return requestProps;
    }

    public void setRequestDataObject(DataObject dobj){
        if(dobj != null) {
            this.dataObject = dobj;
        }
    }

    public DataObject getRequestDataObject(){
        return this.dataObject;
    }

    public boolean isValidRequest(){
        // The flag is only ever set to true, never reset, so once a check passes every later call
        // returns true.
        if(this.command != -1 && (this.resourceID != null || this.resourceList != null)){
            isValidReq = true;
        }
        return isValidReq;
    }

    public void setResourceID(Long resourceID){
        this.resourceID = resourceID;
    }

    public void  setResourceList(List resourceList){
        this.resourceList = resourceList;
    }

    public List getResourceList() {
        // With resourceID 42 and no list, this builds [42] and stores it, so later calls return
        // that same list object.
        if(resourceList == null && resourceID != null){
            resourceList = new ArrayList();
            resourceList.add(resourceID);
        }
        return resourceList;
    }

    public void setPlatFormID(Integer platFormID){
        this.platFormID = platFormID;
    }

    public Integer getPlatFormID(){
        return this.platFormID;
    }

    public boolean isBranchSubRequest(){
        return this.isbranchRequest;
    }

    public void setBranchSubRequest(boolean isbranchSubRequest){
        this.isbranchRequest =  isbranchSubRequest;
    }

    public void setBranchID(Long branchID){
        this.branchID = branchID;
    }

    public Long getBranchID(){
        return this.branchID;
    }

    public void setRequestStartTime(long startRequestTime){
        this.startRequestTime = startRequestTime;
    }

    public long getRequestStartTime(){
        return this.startRequestTime;
    }

    public long getMasterMetaDataVersion() {
        return masterMetaDataVersion;
    }

    public void setMasterMetaDataVersion(long masterMetaDataVersion) {
        this.masterMetaDataVersion = masterMetaDataVersion;
    }

    public String toString(){
        return this.requestProps.toString();
    }

    @Override
public Object clone() throws CloneNotSupportedException
    {
        // super.clone already copies every field, so the copy shares requestProps and dataObject
        // with the original, and changes through either request show in both.
        AgentRequest cloneRequest = (AgentRequest) super.clone();
        cloneRequest.requestID = this.requestID;
        cloneRequest.command = this.command;
        cloneRequest.requestKey = this.requestKey;
        cloneRequest.dataObject = this.dataObject;
        cloneRequest.requestProps = this.requestProps;
        return cloneRequest;
    }

    public Object getUserDefinedObjectID() {
        return userDefinedObjectID;
    }

    public void setUserDefinedObjectID(Object objectID) {
        userDefinedObjectID = objectID;
    }

}
