package com.me.devicemanagement.onpremise.winaccess;

/**
 * On-premise Windows access from the server: the framework's, with the file decryption of the
 * native helper library.
 */
public class WinAccessProvider extends com.me.devicemanagement.framework.winaccess.WinAccessProvider
{
    private static WinAccessProvider instance;

    /**
     * Protected, so only subclasses and this package can create one outside getInstance.
     */
    protected WinAccessProvider()
    {
    }

    public static synchronized WinAccessProvider getInstance()
    {
        if (instance == null) {
            instance = new WinAccessProvider();
        }
        return instance;
    }

    /** Decrypts text encrypted with the developer key, through the native helper library. */
    public native String decryptaesUsingDeveloperKey(String encrypted, String workingDir);
}
