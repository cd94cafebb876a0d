/*
 * Three Android secure key names held as String constants. Because they are compile-time
 * constants, they are inlined wherever they are referenced.
 */
package com.me.mdm.server.factory;

public class SecureKeyConstants
{
    public static final String SECURE_ANDROID_GCMPROJECTID = "GCMProjectId";
    public static final String SECURE_ANDROID_GCMAPIKEY = "GCMAPIKey";
    public static final String SECURE_ANDROID_ELMKEY = "ELMKey";
}
