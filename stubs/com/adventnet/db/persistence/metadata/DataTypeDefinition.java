// Stand-in for the platform's schema metadata (com.adventnet.db.persistence.metadata): a column data type.
package com.adventnet.db.persistence.metadata;

/** A data type: its name, the built-in type it rests on, its size, default and allowed values. */
public class DataTypeDefinition implements java.io.Serializable {
    private final String dataType;
    private final String baseType;
    private final int maxLength;
    private final Object defaultValue;
    private final AllowedValues allowedValues;

    public DataTypeDefinition(String dataType, String baseType, int maxLength, Object defaultValue,
                              AllowedValues allowedValues) {
        this.dataType = dataType;
        this.baseType = baseType;
        this.maxLength = maxLength;
        this.defaultValue = defaultValue;
        this.allowedValues = allowedValues;
    }

    public String getDataType() {
        return dataType;
    }

    public String getBaseType() {
        return baseType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public AllowedValues getAllowedValues() {
        return allowedValues;
    }
}
