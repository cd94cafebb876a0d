package com.me.dc.common.api.v1.model;

/**
 * One selectable value of a lite filter: the key sent back by the client and the name shown.
 */
public class DCLiteFilterValue<K, V> {
    private K key;
    private V displayName;

    /**
     * Key and display name stay null until set.
     */
    public DCLiteFilterValue() {
    }

    public DCLiteFilterValue(K key, V displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    public K getKey() { return key; }
    public void setKey(K key) { this.key = key; }
    public V getDisplayName() { return displayName; }
    public void setDisplayName(V displayName) { this.displayName = displayName; }
}
