/*
 * Holds one colour as r, g and b fractions plus an alpha value, each starting at -1 to mark it as
 * not set. The getters scale the colour parts to 0–255 ints, and isColorArrayValid is true only
 * once all four differ from -1.
 */
package com.bridano.sdkandroid.core;

import java.io.Serializable;

public class ColorArray implements Serializable {

    private double r = -1;
    private double g = -1;
    private double b = -1;

    private float a = -1;


    /**
     * Multiplies by 255 and truncates, e.g. 0.5 gives 127 and 1.0 gives 255.
     */
    public int getR() {
        return (int) (r * 0xFF);
    }

    public void setR(double r) {
        this.r = r;
    }

    public int getG() {
        return (int) (g * 0xFF);
    }

    public void setG(double g) {
        this.g = g;
    }

    public int getB() {
        return (int) (b * 0xFF);
    }

    public void setB(double b) {
        this.b = b;
    }

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }

    public boolean isColorArrayValid() {
        return (a != -1 && r != -1 && g != -1 && b != -1);
    }
}
