/*
 * Reads UTF-16 encoded INF-style text files made of [section] header lines followed by key=value
 * lines. Both readers scan line by line, trimming each line, skipping blank ones, and ending the
 * current section at any line starting with "[". getAllSectionKeys maps section names to their
 * quoted key names, while getSectionEntries returns the key/value pairs of one named section. An
 * IOException becomes SyMException with code 1002.
 */
package com.adventnet.sym.server.config;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class INFSupport {

    /**
     * Holds only static helpers; the private constructor prevents instances.
     */
    private INFSupport() {
    }

    /**
     * Returns all the section keys in the form of Hashtable.
     *
     */
    public static Hashtable getAllSectionKeys(String fileName) throws SyMException {
        // Maps each section name to a List of its keys; sections named Version, Manufacturer or
        // Previous Names in any case, and sections without a quoted key, are left out. A later
        // section with the same name replaces the earlier entry.
        Hashtable sectionEntries = new Hashtable();
        String line = null;
        try {
            BufferedReader raf = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-16"));
            line = raf.readLine();
            while (line != null) {
                line = line.trim();
                if (line.length() <= 0) {
                    line = raf.readLine();
                    continue;
                }
                // Set when the inner loop stops on the next header, so the outer loop processes
                // that line instead of reading past it.
                boolean alreadyRead = false;
                if (line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') {
                    String sectionName = line.substring(1, line.length() - 1);
                    if (sectionName.equalsIgnoreCase("Version") || sectionName.equalsIgnoreCase("Manufacturer") || sectionName.equalsIgnoreCase("Previous Names")) {
                        // Skipping just the header is enough: the section's key lines are not
                        // headers, so the outer loop passes over them.
                        line = raf.readLine();
                        continue;
                    }
                    List secKeys = new ArrayList();
                    while ((line = raf.readLine()) != null) {
                        line = line.trim();
                        if (line.length() <= 0) {
                            continue;
                        }
                        if (line.charAt(0) == '[') {
                            alreadyRead = true;
                            break;
                        } else {
                            int no = line.indexOf('=');
                            if (no > 0) {
                                // A line such as "Arial (TrueType)" = arial.ttf gives the key
                                // Arial (TrueType); unquoted keys and lines starting with "=" are
                                // ignored.
                                String keyEntry = line.substring(0, no).trim();
                                // only quoted keys are collected, without their quotes
                                if ((keyEntry.charAt(0) == '"') && (keyEntry.charAt(keyEntry.length() - 1) == '"')) {
                                    keyEntry = keyEntry.substring(1, (keyEntry.length() - 1));
                                    secKeys.add(keyEntry);
                                }
                            }
                        }
                    }
                    if (secKeys.size() > 0) {
                        sectionEntries.put(sectionName, secKeys);
                    }
                }
                if (alreadyRead == false) {
                    line = raf.readLine();
                }
            }
            raf.close();
            return sectionEntries;
        } catch (IOException ex) {
            throw new SyMException(1002, ex);
        }
    }

    /**
     * Returns the pairs of the first section whose name equals secName exactly, case included; an
     * absent section gives an empty Properties. Keys are trimmed but the value keeps everything
     * after the first "=", so Arial = arial.ttf gives key Arial and value " arial.ttf".
     */
    private static Properties getSectionEntries(String secName, String fileName) throws SyMException {
        Properties secEntries = new Properties();
        String line = null;
        try {
            BufferedReader raf = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-16"));

            line = raf.readLine();
            while (line != null) {
                line = line.trim();
                if (line.length() <= 0) {
                    line = raf.readLine();
                    continue;
                }
                if (line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') {
                    String sectionName = line.substring(1, line.length() - 1);
                    if (sectionName.equals(secName)) {
                        while ((line = raf.readLine()) != null) {
                            line = line.trim();
                            if (line.length() <= 0) {
                                continue;
                            }
                            // The next header ends the section, and the reader is closed before
                            // this early return.
                            if (line.charAt(0) == '[') {
                                raf.close();
                                return secEntries;
                            } else {
                                int no = line.indexOf('=');
                                if (no > 0) {
                                    String temp = line.substring(0, no);
                                    String retStr = line.substring(no + 1);
                                    secEntries.setProperty(temp.trim(), retStr);
                                }
                            }
                        }
                    }
                }
                // Also reached after a matched section runs to end of file, where readLine returns
                // null and the loop ends.
                line = raf.readLine();
            }
            raf.close();
            return secEntries;
        } catch (IOException ex) {
            throw new SyMException(1002, ex);
        }
    }
}
