/*
 * Callback that hands an implementer a title and a message string.
 */
package com.dalbelix.saffron.activity.interfaces;

public interface ConfirmPositionInterface {
    void confirm(String title, String message);
}
