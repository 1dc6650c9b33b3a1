/*
 * Callback with a single no-argument update hook.
 */
package com.dalbelix.saffron.interfaces;

public interface UpdateComment {
    public void update();
}
