/*
 * Callback that receives raw print bytes; each implementation decides where they are sent.
 */
package com.dalbelix.saffron.utils;

public interface PrintHandler {
    void print(byte[] bytes);
}
