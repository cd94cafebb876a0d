package com.me.devicemanagement.framework.webclient.api.util;

import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One call of the REST API: the mapped request it targets, its parameters, the servlet
 * request/response it came with (either may be null for an internal call) and, for list
 * calls, the page asked for and the total the listing found.
 */
public class APIRequest {

    /**
     * The controller replaces this with its own map. Its values are strings from the query, JSON
     * values from the body, and the server-set user and request details.
     */
    public HashMap parameterList = new HashMap();
    private RequestMapper.Entity.Request request;
    private HttpServletRequest httpServletRequest;
    private HttpServletResponse httpServletResponse;
    /**
     * Defaults of 25 rows and page 1 apply when the call sets neither.
     */
    private int pageLimit = 25;
    /**
     * Pages are counted from 1.
     */
    private int pageIndex = 1;
    /**
     * Stays 0 until the listing sets it, and the controller answers it as total.
     */
    private int totalRecords;

    public HashMap getParameterList() {
        return parameterList;
    }

    public void setParameterList(HashMap parameterList) {
        this.parameterList = parameterList;
    }

    public RequestMapper.Entity.Request getRequest() {
        return request;
    }

    public void setRequest(RequestMapper.Entity.Request request) {
        this.request = request;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }

    public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
        this.httpServletResponse = httpServletResponse;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }
}
