// Stand-in for the platform's schema metadata (com.adventnet.db.persistence.metadata): the data types known to the schema.
package com.adventnet.db.persistence.metadata;

import java.util.Arrays;
import java.util.List;

/**
 * Looks up data types. The built-in types are their own base type; the schema here defines no types of
 * its own, so any other name rests on CHAR (text) with no list of allowed values.
 */
public class DataTypeManager {
    private static final List<String> BUILT_IN = Arrays.asList("BIGINT", "INTEGER", "TINYINT", "BOOLEAN", "CHAR",
            "NCHAR", "SCHAR", "DOUBLE", "FLOAT", "DECIMAL", "TIMESTAMP", "DATE", "TIME", "DATETIME", "BLOB", "SBLOB");

    public static DataTypeDefinition getDataType(String dataType) {
        String base = dataType != null && BUILT_IN.contains(dataType.toUpperCase()) ? dataType.toUpperCase() : "CHAR";
        return new DataTypeDefinition(dataType, base, "CHAR".equals(base) ? 255 : -1, null, new AllowedValues(null));
    }
}
