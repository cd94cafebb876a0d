package com.me.mdm.server.profiles;

/**
 * A profile request that cannot be carried out (unknown profile, profile of another customer,
 * profile still distributed); the message key says which.
 */
public class ProfileException extends Exception {

    /**
     * The message is a key, not readable text.
     */
    public ProfileException(String messageKey) {
        super(messageKey);
    }
}
