/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: an element with a namespace, a name
 * and its named children, in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public List<PropertyInfo> getProperties() {
        return properties;
    }

    /** The text of the child with that name; a missing child is an error, as in ksoap2. */
    public String getPrimitivePropertyAsString(String name) {
        for (PropertyInfo p : properties) {
            if (name.equals(p.getName())) {
                return p.getValue() == null ? "" : p.getValue().toString();
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }
}
