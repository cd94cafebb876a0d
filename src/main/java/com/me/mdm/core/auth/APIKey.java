package com.me.mdm.core.auth;

/** TODO */
public class APIKey {
}
