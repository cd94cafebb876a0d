package com.me.mdm.server.profiles;

/** TODO */
public class ProfileException extends Exception {
}
