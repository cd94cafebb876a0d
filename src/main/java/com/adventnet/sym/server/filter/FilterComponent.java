package com.adventnet.sym.server.filter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Holds one condition of a filter: its class, keyed property values with optional per-key
 * comparators, a negation flag and the boolean operator joining it to the next component.
 */
public class FilterComponent {

    private Logger logger = Logger.getLogger(FilterComponent.class.getName());

    private int filterClass = -1;
    private Properties fcProperties = new Properties();
    /**
     * Holds comparators only for keys set through the three-argument setProperty; other keys fall
     * back to the default in getComparator.
     */
    private Hashtable fcPropertiesComparator = new Hashtable();

    /**
     * Server-side and common parameters are kept in separate maps so callers can tell which
     * parameters apply only on the server.
     */
    private Hashtable<String, String> serverFCParams = new Hashtable<>();
    private Hashtable<String, String> commonFCParams = new Hashtable<>();

    private boolean isNegate = false;
    /**
     * Default boolean operator code used when setBooleanOperator is never called.
     */
    private int booleanOperator = 22;
    private int filterIndex = 0;
    public String resourceDN = null;
    public String resourceGUID = null;
    public String resourceNS = null;
    public int filterCategory = -1;
    /**
     * Defaults to parameters being used on both sides until a caller narrows it.
     */
    public Integer filterUsagePattern = FilterConstants.FILTER_COMP_PARAMS_BOTH_SIDE_USE;
    /**
     * Constructor
     * @param filterClass
     *      FilterClass value for the filter component
     */
    public FilterComponent(int filterClass){
        this.filterClass = filterClass;
    }

    public int getFilterClass(){
        return this.filterClass;
    }
    /**
     * Set method
     * Used to set property
     * @param key
     * @param value
     */
    public void setProperty(String key, String value){
        this.fcProperties.setProperty(key,value);
    }
    /**
     * Set method
     * Used to set property
     * @param key
     * @param value
     * @param comparator
     */
    public void setProperty(String key, String value, int comparator){
        this.fcProperties.setProperty(key,value);
        this.fcPropertiesComparator.put(key,new Integer(comparator));
    }
    /**
     * Get method
     * Used to retrive filterComponent property
     * @param key
     *        Key of the property
     * @return Property value for the key given
     *         If not found then returns null
     */
    public String getProperty(String key){
        return this.fcProperties.getProperty(key);
    }
    /**
     * Get method
     * @param key
     * @return constant value of Condition comparator
     */
    public int getComparator(String key) {
        Integer comparatorObj = (Integer)this.fcPropertiesComparator.get(key);
        if(comparatorObj != null){
            return comparatorObj.intValue();
        }
        // Keys with no stored comparator report 15, so every property has a comparator even when
        // only a value was set.
        return 15;
    }
    /**
     * Set method
     * Used to set DOES_NOT operator
     * @param bool
     */
    public void setIsNegate(boolean bool){
        this.isNegate = bool;
    }
    /**
     * Get method
     * Used to retrive DOES_NOT boolean operator
     * @return
     */
    public boolean getIsNegate(){
        return this.isNegate;
    }
    /**
     * Set method
     * Used to set Boolean operator for the subsequent FilterComponent
     * @param boolOperator
     *      Constant value of boolean operator
     */
    public void setBooleanOperator(int boolOperator){
        this.booleanOperator = boolOperator;
    }
    /**
     * Get method
     * Used to retrive boolean operator of the FilterComponent
     * @return
     *      Constant value of boolean operator
     */
    public int getBooleanOperator(){
        return this.booleanOperator;
    }

    /**
     * Set method
     * @param filterIndex
     */
    public void setFilterIndex(int filterIndex){
        this.filterIndex = filterIndex;
    }
    /**
     * Get method
     * @return
     */
    public int getFilterIndex(){
        return this.filterIndex;
    }
    
    public void addServerFCParams(String key, String value) {
        this.serverFCParams.put(key, value);
    }
    
    /**
     * Returns the live map, so changes made by the caller alter this component.
     */
    public Hashtable<String, String> getServerFCParams() {
        return serverFCParams;
    }
    
    public void addCommonFCParams(String key, String value) {
        this.commonFCParams.put(key, value);
    }
    
    public Hashtable<String, String> getCommonFCParams() {
        return commonFCParams;
    }
    
    /**
     * @return String represents all the properties of FilterComponent
     */
    public String toString(){
        String returnVal = "FilterClass:"+this.filterClass;
        returnVal+= "\tFilterIndex:"+this.filterIndex;
        returnVal+= "\tBool Operator:"+this.booleanOperator;
        returnVal+= "\tFilter GUID:"+this.resourceGUID;
        Enumeration en = this.fcProperties.keys();
        while(en.hasMoreElements()){
            String key = (String)en.nextElement();
            returnVal += "\t"+key+"="+this.fcProperties.getProperty(key);
        }
        return returnVal;
    }
}
