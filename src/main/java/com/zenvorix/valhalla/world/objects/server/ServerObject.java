package com.zenvorix.valhalla.world.objects.server;

import com.zenvorix.valhalla.world.objects.WorldObject;

/**
 * A map trigger: its type, the number of its destination or checkpoint, and its own trigger id.
 * A negative number means none.
 */
public class ServerObject extends WorldObject {
    public GameMapTriggerType triggerType;
    public int targetId = -1;
    public int triggerId = -1;

    public final void copyServerObjectFrom(ServerObject other) {
        super.copyFrom(other);
        triggerType = other.triggerType;
        targetId = other.targetId;
        triggerId = other.triggerId;
    }

    @Override
    public void reset() {
        super.reset();
        triggerType = null;
        targetId = -1;
        triggerId = -1;
    }
}
