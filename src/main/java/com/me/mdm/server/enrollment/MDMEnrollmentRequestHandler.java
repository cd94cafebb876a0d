package com.me.mdm.server.enrollment;

/** TODO */
public class MDMEnrollmentRequestHandler {

    private static MDMEnrollmentRequestHandler instance;

    public static synchronized MDMEnrollmentRequestHandler getInstance() {
        if (instance == null) {
            instance = new MDMEnrollmentRequestHandler();
        }
        return instance;
    }
}
