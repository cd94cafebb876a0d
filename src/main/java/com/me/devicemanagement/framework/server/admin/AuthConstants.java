package com.me.devicemanagement.framework.server.admin;

/**
 * Authentication constants of the framework; the product's constants extend these.
 */
public class AuthConstants {
}
