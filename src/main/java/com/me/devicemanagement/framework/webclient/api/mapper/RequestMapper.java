package com.me.devicemanagement.framework.webclient.api.mapper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The REST API's request map as read from its XML file: entities (modules such as "som" or
 * "patch"), each with requests keyed by URI and operation, naming the class and method that
 * serve them or the view whose rows they list.
 */
@XmlRootElement(name = "requestMapper")
@XmlAccessorType(XmlAccessType.FIELD)
public class RequestMapper {

    /**
     * With field access JAXB fills the fields directly. The field stays null when the file has no
     * entity elements.
     */
    @XmlElement(name = "entity")
    protected List<Entity> entity;

    /**
     * Created on first use, so callers never get null. The list is the live one, and adding to it
     * changes the map.
     */
    public List<Entity> getEntity() {
        if (entity == null) {
            entity = new ArrayList<Entity>();
        }
        return entity;
    }

    /** One module of the API and its requests. */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Entity {

        @XmlAttribute(name = "name")
        protected String name;
        @XmlElement(name = "request")
        protected List<Request> request;

        public String getName() {
            return name;
        }

        public List<Request> getRequest() {
            if (request == null) {
                request = new ArrayList<Request>();
            }
            return request;
        }

        /** One request: URI and operation, the HTTP method, and what serves it. */
        @XmlAccessorType(XmlAccessType.FIELD)
        public static class Request {

            @XmlAttribute(name = "uri")
            protected String uri;
            /**
             * The controller uses the URI as the operation when the path has none. So a request
             * reached by /entity/uri alone has operationName equal to its uri.
             */
            @XmlAttribute(name = "operationName")
            protected String operationName;
            @XmlAttribute(name = "method")
            protected String method;
            @XmlAttribute(name = "className")
            protected String className;
            @XmlAttribute(name = "methodName")
            protected String methodName;
            /**
             * Set only for list requests. A non-null value makes the controller add total and page
             * to the answer.
             */
            @XmlElement(name = "viewConfiguration")
            protected ViewConfiguration viewConfiguration;

            public String getUri() {
                return uri;
            }

            public String getOperationName() {
                return operationName;
            }

            public String getMethod() {
                return method;
            }

            public String getClassName() {
                return className;
            }

            public String getMethodName() {
                return methodName;
            }

            /**
             * Null for requests that do not list a view.
             */
            public ViewConfiguration getViewConfiguration() {
                return viewConfiguration;
            }

            /** The view a list request reads: its name, default sort, and the controller class that shapes the query. */
            @XmlAccessorType(XmlAccessType.FIELD)
            public static class ViewConfiguration {

                /**
                 * All view attributes are free text read as they stand and null when absent.
                 * Nothing here checks sortOrder or controller.
                 */
                @XmlAttribute(name = "cvName")
                protected String cvName;
                @XmlAttribute(name = "sortCol")
                protected String sortCol;
                @XmlAttribute(name = "sortOrder")
                protected String sortOrder;
                @XmlAttribute(name = "controller")
                protected String controller;

                public String getCvName() {
                    return cvName;
                }

                public String getSortCol() {
                    return sortCol;
                }

                public String getSortOrder() {
                    return sortOrder;
                }

                public String getController() {
                    return controller;
                }
            }
        }
    }
}
