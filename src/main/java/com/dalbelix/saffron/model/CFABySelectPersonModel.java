/*
 * An immutable pair of a description and an error code, both strings and both fixed at
 * construction, since there are no setters.
 */
package com.dalbelix.saffron.model;

public class CFABySelectPersonModel {

    private String desc;
    private String errorCode;

    public CFABySelectPersonModel(String desc, String errorCode) {
        this.desc = desc;
        this.errorCode = errorCode;
    }

    public String getDesc() {
        return desc;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
