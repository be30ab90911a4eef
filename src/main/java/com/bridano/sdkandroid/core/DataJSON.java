/*
 * Wraps the campaign array found under the JSON key entities when deserialised by field name.
 */
package com.bridano.sdkandroid.core;

public class DataJSON {
    private Campaign[] entities;
    public Campaign[] getEntities() {
        return entities;
    }
}
