/*
 * Process-wide feature switches, both off by default; any class may change them at runtime.
 */
package com.dalbelix.saffron.utils;

public class GlobalValues {

    public static boolean SHOULD_ASK_DESK_ATTENDANT                = false;
    public static boolean ALLOW_ASSIGN_PERSON_TO_FACTOR            = false;
}
