package com.me.dc.uac.api.v1.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.me.dc.uac.api.v1.model.DCUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.Principal;

import javax.ws.rs.core.SecurityContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The REST resource of the logged-in user, served by the JAX-RS application the web application
 * declares (the api servlet's classes in WEB-INF/web.xml): it answers the request's user as JSON.
 */
public class DCUserControllerTest {

    /** The JAX-RS application the web application's api servlet (Jersey's ServletContainer) builds from its init-params. */
    private static ResourceConfig apiApplication() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        NodeList servlets = f.newDocumentBuilder().parse(new File("server/webapps/ROOT/WEB-INF/web.xml"))
                .getElementsByTagName("servlet");
        for (int i = 0; i < servlets.getLength(); i++) {
            Element servlet = (Element) servlets.item(i);
            if (text(servlet, "servlet-class").equals("org.glassfish.jersey.servlet.ServletContainer")) {
                ResourceConfig config = new ResourceConfig();
                NodeList params = servlet.getElementsByTagName("init-param");
                for (int j = 0; j < params.getLength(); j++) {
                    config.property(text((Element) params.item(j), "param-name"), text((Element) params.item(j), "param-value"));
                }
                return config;
            }
        }
        throw new AssertionError("web.xml declares no JAX-RS servlet");
    }

    private static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    @Test
    public void answersTheLoggedInUserAsJson() throws Exception {
        DCUser user = new DCUser();
        user.setName("admin");
        user.setLoginID(4242L);
        user.setDomainName("-");
        SecurityContext security = new SecurityContext() {
            public Principal getUserPrincipal() {
                return user;
            }
            public boolean isUserInRole(String role) {
                return false;
            }
            public boolean isSecure() {
                return false;
            }
            public String getAuthenticationScheme() {
                return "FORM";
            }
        };
        ApplicationHandler app = new ApplicationHandler(apiApplication());
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/api/"),
                URI.create("http://localhost/api/uac/userMeta"), "GET", security, new MapPropertiesDelegate());
        request.header("Accept", "application/userMeta.v1+json");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ContainerResponse response = app.apply(request, body).get();
        String text = body.toString(StandardCharsets.UTF_8.name());
        assertEquals(text, 200, response.getStatus());
        assertTrue(String.valueOf(response.getMediaType()), response.getMediaType().toString().startsWith("application/userMeta.v1+json"));
        JSONObject json = new JSONObject(text);
        assertEquals("admin", json.getString("name"));
        assertEquals(4242L, json.getLong("loginID"));
    }
}
