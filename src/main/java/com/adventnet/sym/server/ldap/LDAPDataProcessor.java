/*
 * Template for handling LDAP response data: execute always runs preProcessHandling, processData
 * and postProcessHandling in that order, each supplied by a subclass.
 */
package com.adventnet.sym.server.ldap;

public abstract class LDAPDataProcessor {

    protected LDAPResponseData ldapResponseData;
    protected String ldapTableName;

    protected abstract void processData();

    public void execute() {
        preProcessHandling();
        processData();
        postProcessHandling();
    }

    protected abstract void preProcessHandling();

    protected abstract void postProcessHandling();

}
