package com.me.devicemanagement.framework.webclient.graphs;

/**
 * One slice or bar of a graph: its key name, shown label, value, colour (hex without #) and the
 * link a click on it opens.
 */
public class GraphEntry {

    private String name;
    private String label;
    /**
     * Boxed, so an entry may hold no value.
     */
    private Long value;
    /**
     * Hex digits only; GraphUtil adds the # before decoding the colour.
     */
    private String color;
    private String actionLink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getValue() {
        return value;
    }

    /**
     * Boxes the primitive; the Long overload also accepts null.
     */
    public void setValue(long value) {
        this.value = value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getActionLink() {
        return actionLink;
    }

    public void setActionLink(String actionLink) {
        this.actionLink = actionLink;
    }
}
