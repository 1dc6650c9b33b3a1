// Stand-in for ksoap2's PropertyInfo (org.ksoap2), which is not served: name, namespace, value and
// type of one property of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public String namespace;
    /**
     * type starts null here, while ksoap2 starts it as PropertyInfo.OBJECT_CLASS.
     */
    public Object type;
    public Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
