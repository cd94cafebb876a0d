/*
 * Loads the request map from its XML file once and looks requests up in it. getRequestForUri
 * always calls createRequestMapper first, so the map loads lazily on the first lookup. If the file
 * is missing or cannot be parsed, the static field stays null and every lookup returns null.
 * Because only a non-null field ends the load early, each later lookup tries to load the file
 * again. Entities are matched by name and requests by URI and operation, all ignoring case.
 */
package com.me.devicemanagement.framework.webclient.api.util;

import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;

/**
 * Loads the REST API's request map (conf/api-request-mapper.xml of the server home) once and
 * finds the request for an entity, URI and operation.
 */
public class APIRequestMapper {

    private static final Logger LOGGER = Logger.getLogger(APIRequestMapper.class.getName());
    private static RequestMapper requestMapper;

    /**
     * The path is built from the server.home system property, or "." when it is unset, for example
     * ./conf/api-request-mapper.xml.
     */
    public static String getAPIFileName() {
        return System.getProperty("server.home", ".") + File.separator + "conf" + File.separator + "api-request-mapper.xml";
    }

    /**
     * Synchronized so that concurrent first lookups parse the file only once; the others return at
     * the null check.
     */
    public static synchronized void createRequestMapper() {
        if (requestMapper != null) {
            return;
        }
        File file = new File(getAPIFileName());
        try {
            if (file.exists()) {
                requestMapper = (RequestMapper) JAXBContext.newInstance(RequestMapper.class).createUnmarshaller().unmarshal(file);
            } else {
                LOGGER.log(Level.WARNING, "No API request map at {0}", file);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot read the API request map " + file, e);
        }
    }

    /** The request of the entity with this URI and operation (the operation defaults to the URI); null if none. */
    public static RequestMapper.Entity.Request getRequestForUri(String entityName, String uri, String operation) {
        createRequestMapper();
        if (requestMapper == null) {
            return null;
        }
        for (RequestMapper.Entity entity : requestMapper.getEntity()) {
            if (!entity.getName().equalsIgnoreCase(entityName)) {
                continue;
            }
            for (RequestMapper.Entity.Request request : entity.getRequest()) {
                // A request without operationName answers to its URI as the operation: uri
                // "computers" with no operation matches "computers/computers".
                String op = request.getOperationName() != null ? request.getOperationName() : request.getUri();
                // A null operation accepts the first request of the entity with that URI, in file
                // order.
                if (request.getUri().equalsIgnoreCase(uri) && (operation == null || op.equalsIgnoreCase(operation))) {
                    return request;
                }
            }
        }
        LOGGER.log(Level.WARNING, "No API request for {0}/{1}/{2}", new Object[]{entityName, uri, operation});
        return null;
    }
}
