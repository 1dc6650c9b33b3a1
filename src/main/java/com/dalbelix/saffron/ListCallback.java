/*
 * Receives a named job's result as either an IdName item or a string.
 */
package com.dalbelix.saffron;

import com.dalbelix.saffron.model.IdName;

interface ListCallback {
    void callback(String jobName, IdName item);
    void callback(String jobName, String result);
}
