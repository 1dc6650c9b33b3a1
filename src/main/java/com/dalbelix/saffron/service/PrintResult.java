/*
 * Outcomes of one print request. PrintService maps the service's integer codes onto these, and
 * UNKNOWN covers unrecognised codes as well as having no connection.
 */
package com.dalbelix.saffron.service;

public enum PrintResult {
    NO_IMAGE_DETECTED, EXCEPTION_OCCURRED, NO_PAPER, UNKNOWN, SUCCESSFUL
}
