// Stand-in for the ksoap2 library (not served by any registry here): only the members the app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP method call element: namespace, name and its properties in order.
 */
public class SoapObject {
    protected String namespace;
    protected String name;
    final List<String[]> properties = new ArrayList<String[]>();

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

    public SoapObject addProperty(String name, Object value) {
        // The value is kept only as its toString text, or null, while ksoap2 keeps the object
        // itself together with its type.
        properties.add(new String[] {name, value == null ? null : value.toString()});
        return this;
    }
}
