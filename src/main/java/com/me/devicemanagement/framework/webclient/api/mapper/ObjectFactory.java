package com.me.devicemanagement.framework.webclient.api.mapper;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB factory of the request map's classes, so that a context can be made from this package.
 */
@XmlRegistry
public class ObjectFactory {

    public RequestMapper createRequestMapper() {
        return new RequestMapper();
    }

    public RequestMapper.Entity createRequestMapperEntity() {
        return new RequestMapper.Entity();
    }

    public RequestMapper.Entity.Request createRequestMapperEntityRequest() {
        return new RequestMapper.Entity.Request();
    }

    public RequestMapper.Entity.Request.ViewConfiguration createRequestMapperEntityRequestViewConfiguration() {
        return new RequestMapper.Entity.Request.ViewConfiguration();
    }
}
