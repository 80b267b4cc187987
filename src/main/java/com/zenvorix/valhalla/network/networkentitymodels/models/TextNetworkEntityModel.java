/*
 * Adds a text string to the typed base model for drawing; init sets the base fields first, and
 * reset clears the text to null.
 */
package com.zenvorix.valhalla.network.networkentitymodels.models;

/**
 * Represents a network model for text drawing purposes
 */
public class TextNetworkEntityModel extends TypedNetworkEntityModel {

    String text;

    public void init(short typeId, int id, float x, float y, String text) {
        super.init(typeId, id, x, y);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public void reset() {
        super.reset();
        text = null;
    }
}
