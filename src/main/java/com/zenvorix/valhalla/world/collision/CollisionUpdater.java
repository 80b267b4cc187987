/*
 * Keeps every live projectile grouped by the sprite id of its shooter. It spawns new projectiles
 * through onCollide, and on each update it moves each one and tests it against players, non-player
 * characters, wall tiles and range, handing hits to the ObjectUpdater and freeing removed
 * projectiles to a pool. refreshTypes must run with the current players before a player fires,
 * because onCollide puts into the shooter's group without creating it. update, onCollide, clear
 * and refreshTypes lock on objectsByType. snapshot copies the groups into one reused map of pooled
 * copies.
 */
package com.zenvorix.valhalla.world.collision;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.ObjectUpdater;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.projectile.ProjectileFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 玩家与投射物的碰撞检测
 */
public class CollisionUpdater implements CollisionListener {

    private static final String TAG = "c";

    // 键是玩家的 sprite ID，值是投射物的映射
    protected final Map<Integer, Map<Integer, Projectile>> objectsByType;
    /**
     * Shots fired per shooter sprite id, used as the index for the next projectile. This map is
     * public and is guarded by the objectsByType lock.
     */
    public final Map<Integer, Integer> countsByType;

    /**
     * Result of snapshot(). The same outer map is returned on every call, and its pooled copies
     * are freed and replaced each time, so a caller must be done with one snapshot before asking
     * for the next.
     */
    private final Map<Integer, Map<Integer, Projectile>> snapshot;

    // 待移除投射物的 id 列表
    private final List<Integer> pendingRemovals = new ArrayList<>();

    /**
     * Receives the player, character and wall hit callbacks chosen by tryCollide.
     */
    private final ObjectUpdater resolver;

    public CollisionUpdater(ObjectUpdater w) {
        resolver = w;
        objectsByType = new HashMap<Integer, Map<Integer, Projectile>>();
        countsByType = new HashMap<Integer, Integer>();
        snapshot = new HashMap<>();
    }

    /**
     * 检查地图上每个投射物的碰撞并移除需要移除的投射物
     * @param players 当前房间内的所有玩家列表
     * @param unOpponents 当前房间内的所有非玩家角色列表
     * @param tileRectPool 矩形池
     * @param map 当前游戏地图
     * @param tileRects 墙砖矩形
     * @param mode 游戏模式
     * @param soundPool 音效池
     * @param spritePool 效果池
     * @param recyclePool 投射物的回收池
     */
    public final void update(List<Player2> players, List<PlayerCharacter> unOpponents, Pool<Rectangle> tileRectPool,
                             GameMap map, Array<Rectangle> tileRects, GameMode mode, ObjectPool<SoundWithPosition> soundPool,
                             ObjectPool<Explosion> spritePool, ObjectPool<Projectile> recyclePool) {

        // The same lock is taken by clear(), snapshot(), refreshTypes() and onCollide().
        synchronized (objectsByType) {
            // Each shooter group is handled in turn, and pendingRemovals is emptied at the end of
            // each group, so ids collected in one group are never removed from another.
            for (final Integer playerSpriteId: objectsByType.keySet()) { /* 遍历每个玩家的投射物 */

                /* 键为投射物的id，值为投射物实体 */
                final Map<Integer, Projectile> projectiles = objectsByType.get(playerSpriteId);

                // tryCollide both advances the projectile and decides whether it goes. Ids are
                // only collected here and removed after the walk, so the key set does not change
                // while it is being iterated.
                for (final Integer id: projectiles.keySet()) {

                    /* 需要移除时为 true */
                    if (tryCollide(objectsByType.get(playerSpriteId).get(id), players, unOpponents, tileRectPool, map, tileRects, mode, soundPool, spritePool)) {
                        pendingRemovals.add(id);
                    }
                }
                for (final Integer id: pendingRemovals) {
                    // remove returns the projectile it detached, which goes straight back to
                    // recyclePool for reuse.
                    recyclePool.free(projectiles.remove(id));
                }
                pendingRemovals.clear();
            }
        }
    }

    /**
     * 判断投射物是否命中玩家、角色或墙，或超出射程
     * @param projectile 投射物
     * @param players 所有玩家
     * @param AIs 所有非玩家角色
     * @param tileRectPool 矩形池
     * @param map 地图
     * @param tileRects 墙砖矩形
     * @param mode 游戏模式
     * @param soundPool 音效池
     * @param spritePool 效果池
     * @return 需要移除该投射物时为 true
     */
    public final boolean tryCollide(Projectile projectile, List<Player2> players, List<PlayerCharacter> AIs, Pool<Rectangle> tileRectPool,
                                    GameMap map, Array<Rectangle> tileRects, GameMode mode, ObjectPool<SoundWithPosition> soundPool,
                                    ObjectPool<Explosion> spritePool) {
        /* 循环遍历每个玩家 */
        for (final Player2 avatar : players) {
            /* 投射物不是该玩家发射的，玩家不处于重生或死亡状态，且两者重叠 */
            if ((projectile.shooterId != avatar.getSpriteId()) && !Player2.PlayerState.Respawning.equals(avatar.state) && !Player2.PlayerState.Dead.equals(avatar.state) && Collisions.collidesWith(projectile, avatar, tileRectPool)) {
                // Players are tested before the projectile moves, at its current position. The
                // first matching player wins and the remaining players are not checked.
                resolver.onPlayerHit(projectile, avatar, mode, soundPool, spritePool);
                return true;
            }
        }
        /* 遍历所有的非玩家角色 */
        if ((projectile.shooterId != -1) && (AIs != null)) {
            // Reached only when no player was hit. Projectiles whose shooterId is -1 skip this
            // loop and cannot hit non-player characters, and a null AIs list is allowed.
            for (final PlayerCharacter enemy : AIs) {
                if (Player2.PlayerState.Dead != enemy.state && Collisions.collidesWith(projectile, enemy, tileRectPool)) {
                    resolver.onCharacterHit(projectile, enemy, soundPool, spritePool);
                    return true;
                }
            }
        }
        /* 按速度移动投射物 */
        projectile.getPosition().add(projectile.getVelocity());
        /* 判断子弹是否和砖块发生了碰撞 */
        if (Collisions.collidesWithWalls(projectile, map, tileRectPool, tileRects)) {
            // The move happens only when nothing was hit. collidesWithWalls then tests the moved
            // position shifted once more by velocity.y.
            resolver.onWallHit(projectile, soundPool, spritePool);
            return true;
        }
        /* 投射物离起点超出范围时返回 true */
        final float projectileDeltaX = projectile.getPosition().x - projectile.getBounds().x;
        final float projectileDeltaY = projectile.getPosition().y - projectile.getBounds().y;
        return (projectileDeltaX > projectile.getOrigin().x || projectileDeltaX < -projectile.getOrigin().x
                || projectileDeltaY > projectile.getOrigin().y || projectileDeltaY < -projectile.getOrigin().y);
    }

    /**
     * 为发射者生成新的投射物，并登记到其投射物映射中
     * @param shooter 发射者
     * @param elapsedTime 当前已进行时间
     * @param recyclePool 投射物池
     */
    @Override
    public final void onCollide(Player2 shooter, float elapsedTime, ObjectPool<Projectile> recyclePool) {
        synchronized (objectsByType) {
            // The count before incrementing becomes the new projectile's index, and a missing
            // entry counts as 0. A shooter's first shot uses 0 and leaves the counter at 1, and
            // the second shot uses 1.
            Integer shotCount = countsByType.get(shooter.getSpriteId());
            if (shotCount == null) shotCount = 0;
            countsByType.put(shooter.getSpriteId(), shotCount + 1);
            final Projectile projectile = ProjectileFactory.create(shooter, shotCount, elapsedTime, recyclePool);
            /* 将子弹映射到精灵id */
            objectsByType.get(shooter.getSpriteId()).put(projectile.getSpriteId(), projectile);
        }
    }

    /**
     * Frees every tracked projectile to pool and empties both the groups and the shot counters,
     * the -1 group included. Groups exist again only after refreshTypes re-creates them for the
     * players it is given.
     */
    public final void clear(ObjectPool<Projectile> pool) {
        synchronized (objectsByType) {
            countsByType.clear();
            for (final Map<Integer, Projectile> objectsOfType: objectsByType.values()) {
                for (final Projectile object: objectsOfType.values()) {
                    pool.free(object);
                }
            }
            objectsByType.clear();
        }
    }

    /**
     * ObjectRegistry的快照
     * @param recyclePool 投射物池
     * @return 复制出的投射物映射
     */
    public final Map<Integer, Map<Integer, Projectile>> snapshot(ObjectPool<Projectile> recyclePool) {
        /* 释放快照池中的实体并清空快照池 */
        for (final Map<Integer, Projectile> objectsOfType: snapshot.values()) {
            // This part runs outside the lock. Old copies are freed and their inner maps emptied
            // but kept, so a shooter group that has since been dropped still shows up as an empty
            // map.
            for (final Projectile object: objectsOfType.values()) {
                recyclePool.free(object);
            }
            objectsOfType.clear();
        }

        /* 克隆对象类别映射的实体至快照池 */
        synchronized (objectsByType) {
            for (final Integer spriteId : objectsByType.keySet()) {
                final Map<Integer, Projectile> objectsOfType = objectsByType.get(spriteId);
                Map<Integer, Projectile> objectsOfTypeInSnapshot = snapshot.get(spriteId);
                if (objectsOfTypeInSnapshot == null) {
                    objectsOfTypeInSnapshot = new HashMap<>();
                    snapshot.put(spriteId, objectsOfTypeInSnapshot);
                }
                for (final Integer id: objectsOfType.keySet()) {
                    // Each copy is a pooled object filled by copyFrom and stored under the live
                    // projectile's id. These copies are what the next call frees.
                    final Projectile projCopy = recyclePool.obtain();
                    projCopy.copyFrom(objectsOfType.get(id));
                    objectsOfTypeInSnapshot.put(id, projCopy);
                }
            }
        }
        return snapshot;
    }

    /**
     * 刷新游戏模式中的对象列表，去除列表中不存在的对象的各个id
     * @param players 游戏模式中的对象列表
     */
    public final void refreshTypes(List<Player2> players) {
        final List<Integer> objectTypesThatWereRemoved = new ArrayList<>();

        synchronized (objectsByType) {
            /* 判断玩家是否存在于对象映射中 */
            for (final Player2 player : players) {
                // New players start with an empty ConcurrentHashMap.
                if (!objectsByType.containsKey(player.getSpriteId())) {
                    final ConcurrentHashMap<Integer, Projectile> objects = new ConcurrentHashMap<>();
                    objectsByType.put(player.getSpriteId(), objects);
                }
            }

            /* 记录对象映射中不存在于玩家中的注册id */
            for (final Integer id: objectsByType.keySet()) {
                // For each group, the players are scanned for a matching sprite id. Ids to drop
                // are collected first and removed after the walk, so the key set is not changed
                // while it is iterated.
                boolean isForPlayer = false;
                for (final Player2 player : players) {
                    if (player.getSpriteId() == id) {
                        isForPlayer = true;
                        break;
                    }
                }
                // -1 is the group of the non-player characters' projectiles, which no player owns.
                if (!isForPlayer && id != -1) {
                    objectTypesThatWereRemoved.add(id);
                }
            }
            for (final Integer id: objectTypesThatWereRemoved) {
                objectsByType.remove(id);
            }
        }
        synchronized (objectsByType) {
            for (final Integer spriteId : objectTypesThatWereRemoved) {
                // Shot counters are reset under the lock, only for shooters that were dropped.
                countsByType.remove(spriteId);
            }
        }
    }

    /**
     * Returns the live map, not a copy. Code that walks it should synchronize on this same object,
     * as the methods above do.
     */
    public final Map<Integer, Map<Integer, Projectile>> getObjectsByType() {
        return objectsByType;
    }

}
