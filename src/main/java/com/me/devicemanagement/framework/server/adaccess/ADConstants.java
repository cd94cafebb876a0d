package com.me.devicemanagement.framework.server.adaccess;

/**
 * Active Directory access constants of the framework; the product's constants extend these.
 */
public class ADConstants {
}
