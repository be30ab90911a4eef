/*
 * Holds serializable user attributes, each defaulting to UNDEFINED or an empty string; gender is
 * stored as an enum mapped from string constants.
 */
package com.bridano.sdkandroid.core;

import java.io.Serializable;

public class UserInfos implements Serializable {

    public enum GENDER_TYPE { MALE, FEMALE, UNDEFINED};

    private GENDER_TYPE gender = GENDER_TYPE.UNDEFINED;
    private String birthYear = "";
    private String userAppId = "";
    private String appName = "";

    public GENDER_TYPE getGender() {
        return gender;
    }

    /**
     * Only the two exact constants map to FEMALE or MALE, and any other string resets to
     * UNDEFINED; a null argument throws NullPointerException, because equals is called on it.
     */
    public void setGender(String gender) {

        if (gender.equals("VC_USER_GENDER_FEMALE")) {
            this.gender = GENDER_TYPE.FEMALE;
        }
        else if (gender.equals("VC_USER_GENDER_MALE")){
            this.gender = GENDER_TYPE.MALE;
        }
        else {
            this.gender = GENDER_TYPE.UNDEFINED;
        }
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getUserAppId() {
        return userAppId;
    }

    public void setUserAppId(String userAppId) {
        this.userAppId = userAppId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

}
