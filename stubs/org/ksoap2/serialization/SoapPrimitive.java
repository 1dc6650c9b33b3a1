// Stand-in for ksoap2's SoapPrimitive (org.ksoap2), which is not served: the text of a leaf element
// of an answer; toString gives the text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    String namespace;
    String name;
    String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
