/*
 * Builds AI characters from a template character. The inherited spawn always throws, so callers
 * must use createWithBehaviour and pass in the pools. That method takes a fighter from the fighter
 * pool and takes a fresh behaviour segment from the pool that matches the template segment's
 * concrete type. It copies the template segment's timing and range settings onto the new segment,
 * then copies appearance and speeds from the template and the position from this spawner.
 */
package com.zenvorix.valhalla.game.spawn.factory;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.game.map.MapProvider;
import com.zenvorix.valhalla.pool.AiFighterPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.Player2.PlayerState;
import com.zenvorix.valhalla.world.spawn.SpawnRange;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.TimedActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;

public class AiBehaviourSpawner extends SpawnFactory {
    private static final String TAG = "b";
    /**
     * Becomes the created character's facingRight value; it does not set the segment's active
     * flag.
     */
    private final boolean active;
    public final PlayerCharacter template;
    public final SpawnRange[] behaviours;
    public final boolean repeating;

    public AiBehaviourSpawner(Vector2 position, PlayerCharacter template, boolean repeating, SpawnRange[] behaviours, boolean active, float angle, float spawnTime) {
        super(position, angle, spawnTime);
        this.active = active;
        this.template = template;
        this.behaviours = behaviours;
        this.repeating = repeating;
    }

    @Override
    public final WorldObject spawn(PoolHolder entityPoolHolder) {
        throw new RuntimeException("this shouldnt be called");
    }

    public final PlayerCharacter createWithBehaviour(
            MapProvider mapProvider,
            AiFighterPool aiFighterPool,
            ObjectPool<GroundActor> groundActorPool,
            ObjectPool<WanderActor> wanderActorPool,
            ObjectPool<LinkedActor> linkedActorPool
    ) {
        PlayerCharacter character = (PlayerCharacter) aiFighterPool.obtain();
        TimedActor seg;
        // Only these three segment types are accepted. The ground actor is also given the map
        // provider, while the other two receive only their owner.
        if (template.currentSegment instanceof GroundActor) {
            GroundActor groundActor = groundActorPool.obtain();
            seg = groundActor;
            groundActor.init(character, mapProvider);
        } else if (template.currentSegment instanceof WanderActor) {
            WanderActor wanderActor = wanderActorPool.obtain();
            seg = wanderActor;
            wanderActor.setOwner(character);
        } else if (template.currentSegment instanceof LinkedActor) {
            LinkedActor linkedActor = linkedActorPool.obtain();
            seg = linkedActor;
            linkedActor.setOwner(character);
        } else {
            throw new IllegalStateException("not ok ai behaviour");
        }

        // Copies the settings field by field, so each character owns its own pooled segment
        // instead of sharing the template's segment.
        seg.delay = this.template.currentSegment.delay;
        seg.index = this.template.currentSegment.index;
        seg.interval = this.template.currentSegment.interval;
        seg.maxValue = this.template.currentSegment.maxValue;
        seg.minValue = this.template.currentSegment.minValue;
        seg.randomize = this.template.currentSegment.randomize;
        seg.initialDelay = this.template.currentSegment.initialDelay;
        seg.loop = this.template.currentSegment.loop;
        seg.period = this.template.currentSegment.period;

        // A segment is active only when its copied index is positive; an index of 0 or below
        // leaves it inactive.
        if (seg.index > 0)
            seg.active = true;
        else
            seg.active = false;

        // For example, minValue 2 and maxValue 6 give a starting current of 4.0.
        seg.current = (seg.minValue + seg.maxValue) / 2f; // start from the midpoint of min and max

        character.currentSegment = seg;
        character.setSpriteId(this.template.getSpriteId());
        // Copies the spawner's coordinates into the character's own vector, so the two do not
        // share one object.
        character.getPosition().set(position);
        character.respawnX = this.template.respawnX;
        character.setIconId(this.template.getIconId());
        character.setSize(this.template.getSize().x, this.template.getSize().y);
        character.runSpeed = this.template.runSpeed;
        // Sets Standing so that each created character begins in the same state, whatever state
        // the pooled object held before.
        character.setState(PlayerState.Standing);
        character.facingRight = this.active;
        character.variant = this.template.variant;
        character.walkSpeed = this.template.walkSpeed;
        character.spriteName = this.template.spriteName;
        return character;
    }
}
