/*
 * Carries a pooled world object's type id, id and x, y position; init fills all four fields at
 * once, and reset zeroes them when the pool takes the model back.
 */
package com.zenvorix.valhalla.network.networkentitymodels.models;

import com.badlogic.gdx.utils.Pool;

/**
 * Network model of a world object: its type (icon) id, its id and its position.
 */
public class TypedNetworkEntityModel implements Pool.Poolable, NetworkModel {
    short typeId;
    int id;
    float x;
    float y;

    public void init(short typeId, int id, float x, float y) {
        this.typeId = typeId;
        this.id = id;
        this.x = x;
        this.y = y;
    }

    /**
     * getIcon and setIcon read and write typeId; there is no separate icon field.
     */
    public short getIcon() {
        return typeId;
    }

    public void setIcon(short typeId) {
        this.typeId = typeId;
    }

    public int getId() {
        return id;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public void reset() {
        typeId = 0;
        id = 0;
        x = 0;
        y = 0;
    }
}
