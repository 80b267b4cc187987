package com.zenvorix.valhalla.network.networkentitymodels.models;

/**
 * Represents the network model for entities that require size information also
 */
public class SizedNetworkEntityModel extends TypedNetworkEntityModel {

    /**
     * Sizes of objects
     */
    private float width;
    private float height;

    /**
     * Width and height are stored before super.init. Both come straight from the arguments,
     * without checks.
     */
    public void init(short typeId, int id, float x, float y, float width, float height) {
        this.width = width;
        this.height = height;
        super.init(typeId, id, x, y);
    }

    @Override
    public void reset() {
        super.reset();
        // -1, not 0, so a reset model can be told apart from one given a size of zero.
        this.width = -1;
        this.height = -1;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
