/*
 * Tears down a GameSnapshot by returning each pooled object it references to a matching pool, then
 * returning the snapshot itself. Fighters go through FighterPool or AiFighterPool so their
 * vehicles, weapons and actors are released too. Projectile maps are emptied and pooled, each
 * world object in objectsById is routed by its type, and sounds are freed just before the
 * snapshot. The overriding free throws, so callers must use freeGameSnapshot.
 */
package com.zenvorix.valhalla.pool;

import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;

import java.util.Map;

public abstract class GameSnapshotPool extends ObjectPool<GameSnapshot> {
    public GameSnapshotPool() { super(GameSnapshot.class); }

    public final void freeGameSnapshot(GameSnapshot obj, FighterPool fighterPool, AiFighterPool aiFighterPool,
                                       ObjectPool<Projectile> interpProjectilePool,
                                       ObjectPool<Map<Integer, Projectile>> interpProjectileMapPool,
                                       ObjectPool<SoundWithPosition> sndWithPosPool, ObjectPool<Creature> creaturePool,
                                       ObjectPool<Explosion> projectilePool, ObjectPool<Coin> coinPool,
                                       ObjectPool<ServerObject> serverObjectPool,
                                       ObjectPool<FloatingText> floatingTextPool, ObjectPool<Icon> iconPool,
                                       ObjectPool<WeaponObject> weaponPool, ObjectPool<Collectible> collectiblePool,
                                       ObjectPool<GroundActor> groundActorPool, ObjectPool<WanderActor> wanderActorPool,
                                       ObjectPool<LinkedActor> linkedActorPool) {
        // PlayerCharacter entries take the AI path so their currentSegment actor is released as
        // well. Every other Player2 releases only its vehicle and weapon.
        for (Player2 f : obj.objects) {
            if (f instanceof PlayerCharacter) {
                aiFighterPool.freeAiFighter(((PlayerCharacter)f), creaturePool, weaponPool, groundActorPool,
                        wanderActorPool, linkedActorPool);
            } else {
                fighterPool.freeFighter(f, creaturePool, weaponPool);
            }
        }
        // Each inner map's projectiles are freed first. The map is then cleared so the pooled map
        // carries no references to projectiles that are already back in their own pool.
        for (Map<Integer, Projectile> value : obj.enemyGroups.values()) {
            for (Projectile ip : value.values()) {
                interpProjectilePool.free(ip);
            }
            value.clear();
            interpProjectileMapPool.free(value);
        }
        // Branches are tested in order and the first instanceof match picks the pool, so a class
        // extending an earlier listed type lands in that earlier pool, and reordering the checks
        // changes routing. An unmatched type throws; objects visited so far are already freed and
        // the snapshot itself is not.
        for (WorldObject next : obj.objectsById.values()) {
            if (next instanceof Explosion) {
                projectilePool.free((Explosion)next);
            } else if (next instanceof Icon) {
                iconPool.free((Icon)next);
            } else if (next instanceof Coin) {
                coinPool.free((Coin)next);
            } else if (next instanceof WeaponObject) {
                weaponPool.free((WeaponObject)next);
            } else if (next instanceof Creature) {
                creaturePool.free((Creature)next);
            } else if (next instanceof ServerObject) {
                serverObjectPool.free((ServerObject)next);
            } else if (next instanceof FloatingText) {
                floatingTextPool.free((FloatingText)next);
            } else if (next instanceof Collectible) {
                collectiblePool.free((Collectible)next);
            } else {
                throw new IllegalArgumentException("invalid object type " + next.getClass());
            }
        }
        for (SoundWithPosition s : obj.sounds) {
            sndWithPosPool.free(s);
        }
        // super.free skips this class's throwing override and hands the snapshot to the base pool.
        super.free(obj);
    }

    @Override
    public void free(GameSnapshot obj) {
        throw new IllegalAccessError("don't call this method directly, call freeGamesnapshot instead");
    }
}
