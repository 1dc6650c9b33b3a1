/*
 * Plain data holder: a version string that starts empty, one flag and a string list.
 */
package com.dalbelix.saffron.model;

import java.util.List;

public class LoginModel {
    public String version = "";
    public boolean isSaffron;
    public List<String> allUser;
}
