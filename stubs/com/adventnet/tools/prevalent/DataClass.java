// Stand-in for a parsed licence file (com.adventnet.tools.prevalent.DataClass); licence checks always refuse here.
package com.adventnet.tools.prevalent;

import java.util.Map;

/**
 * The details sections of a licence file by id.
 */
public class DataClass {

    private final Map<String, Details> details;

    DataClass(Map<String, Details> details) {
        this.details = details;
    }

    public Details getDetails(String id) {
        return details.get(id);
    }
}
