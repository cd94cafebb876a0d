/*
 * Integer codes for the stages of an APNS certificate setup, from fresh setup through CSR creation
 * and signing, PEM retrieval and APNS creation, then two renewal states; the values run 0 to 8.
 */
package com.adventnet.sym.webclient.mdm;

public class APNSAutomationConstants {
    public static final int FRESH_SETUP                         =0;
    public static final int CSR_CREATED                         =1;
    public static final int CSR_SIGN_FAILED                     =2;
    public static final int CSR_SIGN_REQUEST_ID_RECEIVED        =3;
    public static final int CSR_SIGN_SUCCESS                    =4;
    public static final int PEM_RETRIVED                        =5;
    public static final int APNS_CREATED                        =6;
    public static final int RENEWAL_STATE_OPEN                  =7;
    public static final int RENEWAL_IN_PROGRESS                 =8;
}
