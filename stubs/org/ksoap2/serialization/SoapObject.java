// Stand-in for ksoap2's SoapObject (org.ksoap2), which is not served: a named element holding its
// properties in order (a request's parameters, or an answer element's children).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    protected String namespace;
    protected String name;
    protected List<PropertyInfo> properties = new ArrayList<>();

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

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    /**
     * Copies only name, namespace, type and value, while ksoap2's own getPropertyInfo also copies
     * flags, elementType and multiRef.
     */
    public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
        PropertyInfo p = properties.get(index);
        propertyInfo.name = p.name;
        propertyInfo.namespace = p.namespace;
        propertyInfo.type = p.type;
        propertyInfo.value = p.value;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append("{");
        for (PropertyInfo p : properties)
            text.append(p.name).append("=").append(p.value).append("; ");
        return text.append("}").toString();
    }
}
