/*
 * Each public call reads pg_hba.conf afresh and, for a change, writes the whole file back; the
 * only state kept is the file path. Host lines are told apart from comments and other entries by
 * isHostLine, and the address is taken from their fourth field. Grants add one line per address
 * and database pair, while a revoke drops every line of a host.
 */
package com.me.devicemanagement.onpremise.server.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Grants or revokes hosts' access to the PostgreSQL database through its pg_hba.conf: each
 * grant is a "host &lt;database&gt; all &lt;address&gt; md5" line.
 */
public class PgsqlHbaConfUtil
{
    private final File confFile;

    public PgsqlHbaConfUtil(String confFile)
    {
        this.confFile = new File(confFile);
    }

    private List<String> readLines() throws Exception
    {
        // A missing file reads as no lines, so the first grant creates it.
        return confFile.exists() ? new ArrayList<String>(Files.readAllLines(confFile.toPath(), StandardCharsets.UTF_8)) : new ArrayList<String>();
    }

    private static String[] fields(String line)
    {
        return line.trim().split("\\s+");
    }

    private static boolean isHostLine(String line)
    {
        String[] f = fields(line);
        // Also matches "hostssl" and "hostnossl" lines, whose fourth field is likewise the
        // address.
        return !line.trim().startsWith("#") && f.length >= 4 && f[0].startsWith("host");
    }

    /** Addresses that have a host line, in file order. */
    public List getGrantedHostList() throws Exception
    {
        List<String> hosts = new ArrayList<String>();
        for (String line : readLines()) {
            if (isHostLine(line) && !hosts.contains(fields(line)[3])) {
                hosts.add(fields(line)[3]);
            }
        }
        return hosts;
    }

    public void grantAccessForHost(String host) throws Exception
    {
        grantAccessForHost(host, "all");
    }

    public void grantAccessForHost(String host, String database) throws Exception
    {
        String address = host.contains("/") || (!host.contains(":") && host.matches("[A-Za-z].*")) ? host : host + (host.contains(":") ? "/128" : "/32");
        List<String> lines = readLines();
        for (String line : lines) {
            if (isHostLine(line) && fields(line)[3].equals(address) && fields(line)[1].equals(database)) {
                return;
            }
        }
        lines.add("host    " + database + "    all    " + address + "    md5");
        Files.write(confFile.toPath(), lines, StandardCharsets.UTF_8);
    }

    public void revokeAccessForHost(String host) throws Exception
    {
        List<String> kept = new ArrayList<String>();
        for (String line : readLines()) {
            String address = isHostLine(line) ? fields(line)[3] : null;
            if (address == null || !(address.equals(host) || address.startsWith(host + "/"))) {
                kept.add(line);
            }
        }
        Files.write(confFile.toPath(), kept, StandardCharsets.UTF_8);
    }
}
