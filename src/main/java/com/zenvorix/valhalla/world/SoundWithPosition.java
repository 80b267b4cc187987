package com.zenvorix.valhalla.world;

import com.badlogic.gdx.utils.Pool;

/**
 * Stands for a sound produced by or for a certain entity. It contains the sounds position also
 */
public class SoundWithPosition implements Pool.Poolable {
    /**
     * Identifies production by server for sound
     */
    public static final int PRODUCED_BY_SERVER = -91;
    /**
     * Identifies a position set by the server for a sound
     */
    public static final int PRODUCED_BY_SERVER_POSITION = -99999;

    /**
     * The sound ID
     */
    int soundId;
    /**
     * Position of the production of sound
     */
    float positionX;
    float positionY;
    /**
     * Producer ID of the sound that can be used to get data of certain entity
     * producer ID can be -1 if there is no specific producer of the sound
     */
    int producerId;
    /**
     * ID of this sound that is to be distributed through network
     */
    int id;

    /**
     * A new instance holds -13 for id and soundId, while reset leaves -1. The two states can be
     * told apart by these values. producerId starts at -1, meaning no specific producer.
     */
    public SoundWithPosition() {
        id = -13;
        soundId = -13;
        positionX = 0;
        positionY = 0;
        producerId = -1;
    }

    /**
     * The network id is the last argument and soundId the first. Both are ints, as is producerId,
     * so their order must be kept.
     */
    public void init(int soundId, float positionX, float positionY, int producerId, int id) {
        this.soundId = soundId;
        this.positionX = positionX;
        this.positionY = positionY;
        this.producerId = producerId;
        this.id = id;
    }

    /**
     * Copies all five fields from the given sound. The source is not changed and no reference to
     * it is kept.
     */
    public void init(SoundWithPosition soundWithPosition) {
        this.soundId = soundWithPosition.soundId;
        this.positionX = soundWithPosition.positionX;
        this.positionY = soundWithPosition.positionY;
        this.producerId = soundWithPosition.producerId;
        this.id = soundWithPosition.id;
    }

    @Override
    public void reset() {
        id = -1;
        soundId = -1;
        positionX = 0;
        positionY = 0;
        producerId = -1;
    }

    public int getSoundId() {
        return soundId;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public int getProducerId() {
        return producerId;
    }

    public int getId() {
        return id;
    }
}
