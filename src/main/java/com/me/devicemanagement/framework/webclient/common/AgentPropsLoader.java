package com.me.devicemanagement.framework.webclient.common;

import java.util.Properties;

/**
 * Agent installer names and parameters (installer files, MSI parameters, default folders) read
 * once from conf/agent.properties of the server home.
 */
public class AgentPropsLoader {

    private static AgentPropsLoader instance;
    private final Properties props;

    /**
     * The file is read once, at the first getInstance; later changes to it are not seen.
     */
    private AgentPropsLoader() {
        props = ConfLoader.load("agent.properties");
    }

    public static synchronized AgentPropsLoader getInstance() {
        if (instance == null) {
            instance = new AgentPropsLoader();
        }
        return instance;
    }

    /**
     * Null when the key is absent, including when the file is missing.
     */
    public String getValue(String key) {
        return props.getProperty(key);
    }
}
