/*
 * Groups three ButtonArray values for a button's title, background and border; each is null until
 * set. The class is Serializable, so it can be serialised along with the Campaign fields that hold
 * it.
 */
package com.bridano.sdkandroid.core;

import java.io.Serializable;

public class ColorButtonArray implements Serializable {


    private ButtonArray title;
    private ButtonArray background;
    private ButtonArray border;

    public ButtonArray getTitle() {
        return title;
    }

    public void setTitle(ButtonArray title) {
        this.title = title;
    }

    public ButtonArray getBackground() {
        return background;
    }

    public void setBackground(ButtonArray background) {
        this.background = background;
    }

    public ButtonArray getBorder() {
        return border;
    }

    public void setBorder(ButtonArray border) {
        this.border = border;
    }
}
