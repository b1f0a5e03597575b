/*
 * Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo: one named child of a SOAP element.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    private String name;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The stand-in writes every value as its text, so the type changes nothing. */
    public void setType(Object type) {
    }
}
