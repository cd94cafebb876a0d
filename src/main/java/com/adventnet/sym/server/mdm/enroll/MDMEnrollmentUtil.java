package com.adventnet.sym.server.mdm.enroll;

/** TODO */
public class MDMEnrollmentUtil {

    private static MDMEnrollmentUtil instance;

    public static synchronized MDMEnrollmentUtil getInstance() {
        if (instance == null) {
            instance = new MDMEnrollmentUtil();
        }
        return instance;
    }
}
