/*
 * A serializable, read-only pair of advert code and video id; the class never assigns either
 * field.
 */
package com.bridano.sdkandroid.core;

import java.io.Serializable;

class Video implements Serializable {

    private String advertCode;
    private String videoId;

    public String getAdvertCode() {
        return advertCode;
    }

    public String getVideoId() {
        return videoId;
    }
}
