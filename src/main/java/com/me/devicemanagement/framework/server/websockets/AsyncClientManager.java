package com.me.devicemanagement.framework.server.websockets;

/**
 * A client whose incoming text and binary messages the gateway hands over as they arrive.
 */
public abstract class AsyncClientManager extends ClientManager {

    public AsyncClientManager(ClientDetails clientDetails) {
        super(clientDetails);
    }

    /**
     * Both handlers do nothing by default; a subclass overrides only the kinds of message it
     * takes.
     */
    public void onTextMessage(String textData) {
    }

    public void onBinaryMessage(byte[] binaryData) {
    }
}
