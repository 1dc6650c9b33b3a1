/*
 * Callback taking a key together with either a plain message or an IdName.
 */
package com.dalbelix.saffron.activity.interfaces;

import com.dalbelix.saffron.model.IdName;

public interface ListCallback {
    void callback(String key, String message);
    void callback(String key, IdName idName);
}
