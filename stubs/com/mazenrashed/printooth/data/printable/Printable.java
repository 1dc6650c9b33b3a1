/* Stand-in for Printooth's Printable (library not served): the bytes sent to the printer. */
package com.mazenrashed.printooth.data.printable;

public interface Printable {

    byte[] getPrintableByteArray();
}
