/*
 * Assembles the snapshot data for one receiving player, turning world objects, projectiles and
 * fighters into pooled network models. Static helpers convert single objects or fill a
 * caller-supplied list. addProjectiles and addFighters write into this builder's own collections,
 * so data from several calls builds up in one instance. Each path filters with
 * NetworkGameSnapshot.isWithinBounds against the receiving player, so only nearby things are
 * turned into models. Each model comes from a caller-supplied pool and is reinitialized with init.
 * Missing weapons and vehicles are written as -1 so the receiving side can tell them apart from
 * real ids.
 */
package com.zenvorix.valhalla.network.networkentitymodels.conversion.tonetwork;

import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.network.networkentitymodels.NetworkStateMaps;
import com.zenvorix.valhalla.network.networkentitymodels.models.ExplosionNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.FighterNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.InterpolatableProjectileNetworkModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.NetworkGameSnapshot;
import com.zenvorix.valhalla.network.networkentitymodels.models.PredictableFighterNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.PredictableProjectileNetworkModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.SizedNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.TextNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.TypedNetworkEntityModel;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.server.ServerObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkSnapshotBuilder {
    private static final String tag = "a";

    public final List<TypedNetworkEntityModel> typedModels;
    public final List<SoundWithPosition> sounds;
    /**
     * Filled by addFighters with the other fighters that are within bounds of the player.
     */
    public final List<FighterNetworkEntityModel> fighterModels;
    public final List<PredictableProjectileNetworkModel> projectileModels;
    /**
     * Projectile models grouped by owner id, then keyed by projectile sprite id; filled by
     * addProjectiles.
     */
    public final Map<Integer, Map<Integer, InterpolatableProjectileNetworkModel>> projectileMaps;

    public NetworkSnapshotBuilder() {
        // model containers
        typedModels = new ArrayList<TypedNetworkEntityModel>();
        sounds = new ArrayList<SoundWithPosition>();
        fighterModels = new ArrayList<FighterNetworkEntityModel>();
        projectileModels = new ArrayList<PredictableProjectileNetworkModel>();
        projectileMaps = new HashMap<Integer, Map<Integer, InterpolatableProjectileNetworkModel>>();
    }

    /**
     * Converts a fighter into the full model. Unlike the model built in addFighters, it also
     * carries velocity, the grounded flag, the respawn point, the dead flag and the vehicle's walk
     * speed.
     */
    public static PredictableFighterNetworkEntityModel toPredictableFighterModel(
            final Player2 player, final ObjectPool<PredictableFighterNetworkEntityModel> pool) {
        // -1 if the player has no weapon
        short weaponIconId;
        // The receiving factory only builds a weapon for ids above zero, so -1 reads back as no
        // weapon.
        if (player.weapon != null) {
            weaponIconId = player.weapon.getIconId();
        } else {
            weaponIconId = -1;
        }

        // defaults if the player has no vehicle
        short vehicleIconId = -1;
        float vehicleWalkSpeed = -1f;
        boolean vehicleFacingLeft = false;
        float vehicleStateTime = -1f;
        if (player.vehicle != null) {
            vehicleIconId = player.vehicle.getIconId();
            vehicleFacingLeft = player.vehicle.facingLeft;
            vehicleStateTime = player.vehicle.getStateTime();
            vehicleWalkSpeed = player.vehicle.walkSpeed;
        }

        // convert player state to byte
        byte stateId = NetworkStateMaps.stateToId.get(player.state).byteValue();

        // convert player to message
        final PredictableFighterNetworkEntityModel model = pool.obtain();
        model.init(stateId, player.getStateTime(), player.aimRotation, weaponIconId, vehicleIconId,
                vehicleWalkSpeed, vehicleFacingLeft, vehicleStateTime, player.getSpriteId(),
                player.getPosition().x, player.getPosition().y, player.facingRight,
                player.getVelocity().x, player.getVelocity().y, player.grounded,
                player.respawnX, player.respawnY, player.dead, player.getIconId(),
                player.getSize().x, player.getSize().y);
        return model;
    }

    /**
     * Cooldown, knockback and power are not sent; the receiving factory reads them from blocksById
     * by icon id.
     */
    public static PredictableProjectileNetworkModel toPredictableProjectileModel(
            final Projectile projectile, final ObjectPool<PredictableProjectileNetworkModel> pool) {
        final PredictableProjectileNetworkModel model = pool.obtain();
        model.init(projectile.getVelocity().x, projectile.getVelocity().y, projectile.angle,
                projectile.getIconId(), projectile.getSpriteId(), projectile.getPosition().x,
                projectile.getPosition().y, projectile.getBounds().x, projectile.getBounds().y);
        return model;
    }

    /**
     * Adds width and height to the basic fields, so the receiver uses the sent size instead of
     * looking it up in templatesById.
     */
    private static SizedNetworkEntityModel toSizedModel(final WorldObject worldObject,
                                                        final ObjectPool<SizedNetworkEntityModel> pool) {
        final SizedNetworkEntityModel model = pool.obtain();
        model.init(worldObject.getIconId(), worldObject.getSpriteId(), worldObject.getPosition().x,
                worldObject.getPosition().y, worldObject.getSize().x, worldObject.getSize().y);

        return model;
    }

    /**
     * Sends only icon, id and position. The receiver finds the size in templatesById by icon id,
     * so the icon must be present there.
     */
    private static TypedNetworkEntityModel toTypedModel(final WorldObject worldObject,
                                                        final ObjectPool<TypedNetworkEntityModel> pool) {
        final TypedNetworkEntityModel model = pool.obtain();
        model.init(worldObject.getIconId(), worldObject.getSpriteId(), worldObject.getPosition().x,
                worldObject.getPosition().y);
        return model;
    }

    /**
     * Converts the entities near the player to network models and adds them to the given list.
     */
    public static void addEntities(final Player2 player, final Map<Integer, WorldObject> entities,
                                   final List<TypedNetworkEntityModel> models,
                                   final ObjectPool<ExplosionNetworkEntityModel> explosionPool,
                                   final ObjectPool<TextNetworkEntityModel> floatingTextPool,
                                   final ObjectPool<TypedNetworkEntityModel> typedPool,
                                   final ObjectPool<SizedNetworkEntityModel> sizedPool,
                                   final Map<Integer, Integer> latestCheckpointPerPlayer) {
        // Models are added in the iteration order of the map's values view. Each entity adds at
        // most one model.
        for (final WorldObject entity : entities.values()) {

            // add the entity if it's near us
            if (NetworkGameSnapshot.isWithinBounds(entity, player)) {

                // The instanceof checks run top to bottom, so an entity matching more than one
                // type takes the first branch. Explosions also send their state time.
                if (entity instanceof Explosion) {
                    final Explosion explosion = (Explosion) entity;
                    final ExplosionNetworkEntityModel model = explosionPool.obtain();
                    model.init(explosion.getIconId(), explosion.getSpriteId(), explosion.getPosition().x,
                            explosion.getPosition().y, explosion.getStateTime());
                    models.add(model);
                } else if (entity instanceof FloatingText) {
                    final FloatingText floatingText = (FloatingText) entity;
                    // Floating text goes only to its recipient. Text meant for other players is
                    // dropped entirely and is not sent as a typed model.
                    if (floatingText.recipientId == player.getSpriteId()) {
                        final TextNetworkEntityModel model = floatingTextPool.obtain();
                        model.init(floatingText.getIconId(), floatingText.getSpriteId(),
                                floatingText.getPosition().x, floatingText.getPosition().y,
                                floatingText.text);
                        models.add(model);
                    }
                } else if (entity instanceof ServerObject) {
                    final ServerObject serverObject = (ServerObject) entity;
                    // Only checkpoints get special handling; every other trigger type is sent as a
                    // position-only typed model.
                    switch (serverObject.triggerType) {
                        case CHECKPOINT:
                            final SizedNetworkEntityModel sizedModel = toSizedModel(entity, sizedPool);
                            // The icon is swapped by comparing the player's latest checkpoint id
                            // with this checkpoint's target id. With a latest id of 5, target 5
                            // gets icon 71 and target 3 gets icon 70. Target 7, and every
                            // checkpoint for a player with no entry, keeps its own icon.
                            if (latestCheckpointPerPlayer.containsKey(player.getSpriteId())) {
                                final int latestCheckpointId = latestCheckpointPerPlayer.get(player.getSpriteId());
                                if (latestCheckpointId == serverObject.targetId) {
                                    sizedModel.setIcon((short) 71);
                                } else if (latestCheckpointId > serverObject.targetId) {
                                    sizedModel.setIcon((short) 70);
                                }
                            }
                            models.add(sizedModel);
                            break;
                        default:
                            models.add(toTypedModel(entity, typedPool));
                            break;
                    }
                } else if (entity instanceof Collectible || entity instanceof PlayerCharacter) {
                    models.add(toSizedModel(entity, sizedPool));
                } else {
                    models.add(toTypedModel(entity, typedPool));
                }
            }
        }
    }

    /**
     * For each projectile owner, builds a map of that owner's nearby projectiles, keyed by sprite
     * id, and stores it in projectileMaps.
     */
    public final void addProjectiles(final Player2 player,
                                     final Map<Integer, Map<Integer, Projectile>> projectiles,
                                     final ObjectPool<Map<Integer, InterpolatableProjectileNetworkModel>> mapPool,
                                     final ObjectPool<InterpolatableProjectileNetworkModel> modelPool) {
        for (final Integer projectileOwnerId : projectiles.keySet()) {
            // get the projectiles mapped to the current projectile owner
            final Map<Integer, Projectile> shotProjectiles = projectiles.get(projectileOwnerId);
            // A map is obtained for every owner, even one with no projectiles in range, so such
            // owners end up with an empty map in projectileMaps.
            final Map<Integer, InterpolatableProjectileNetworkModel> shotProjectilesModels = mapPool.obtain();

            // convert each projectile near the player to its respective message
            for (final Projectile projectile : shotProjectiles.values()) {
                if (NetworkGameSnapshot.isWithinBounds(projectile, player)) {
                    final Integer projectileId = projectile.getSpriteId();
                    final InterpolatableProjectileNetworkModel model = modelPool.obtain();
                    model.init(projectile.angle, projectile.getIconId(),
                            projectile.getSpriteId(), projectile.getPosition().x,
                            projectile.getPosition().y);
                    // Keyed by sprite id, so if two of one owner's projectiles share a sprite id,
                    // only the later one is kept.
                    shotProjectilesModels.put(projectileId, model);
                }
            }

            // Store the shot projectiles under their projectile owner's id
            projectileMaps.put(projectileOwnerId, shotProjectilesModels);
        }
    }

    /**
     * Adds every other fighter within range as a lite model. The fighter whose sprite id equals
     * playerId is skipped, so that fighter is never added.
     */
    public final void addFighters(final Player2 player, final List<Player2> fighters, final int playerId,
                                  final ObjectPool<FighterNetworkEntityModel> fighterPool) {
        for (final Player2 fighter : fighters) {
            boolean withinBounds;
            if (fighter.getSpriteId() != playerId) {
                // The player is passed first and the fighter second, the reverse of the order used
                // in addEntities.
                withinBounds = NetworkGameSnapshot.isWithinBounds(player, fighter);

                if (withinBounds) {// Add the fighter if it's near us
                    // -1 if the fighter has no weapon
                    short weaponIconId;
                    if (fighter.weapon != null) {
                        weaponIconId = fighter.weapon.getIconId();
                    } else {
                        weaponIconId = -1;
                    }
                    // defaults if the fighter has no vehicle
                    short vehicleIconId = -1;
                    boolean vehicleFacingLeft = false;
                    float vehicleStateTime = -1f;
                    // The vehicle's walk speed is not read here, because this model's init takes
                    // no walk speed.
                    if (fighter.vehicle != null) {
                        vehicleIconId = fighter.vehicle.getIconId();
                        vehicleFacingLeft = fighter.vehicle.facingLeft;
                        vehicleStateTime = fighter.vehicle.getStateTime();
                    }
                    Integer stateIdRetrieved = NetworkStateMaps.stateToId.get(fighter.state);
                    if (stateIdRetrieved == null) { // fall back to Standing for unmapped states
                        stateIdRetrieved = NetworkStateMaps.stateToId.get(Player2.PlayerState.Standing);
                    }
                    // After the fallback, stateIdRetrieved is non-null as long as Standing is
                    // mapped, and it is mapped as id 4.
                    final byte stateId = stateIdRetrieved.byteValue();
                    // Store the remote fighter in the fighters list
                    // of the outgoing network message
                    final FighterNetworkEntityModel model = fighterPool.obtain();
                    model.init(stateId, fighter.getStateTime(), fighter.aimRotation, weaponIconId,
                            vehicleIconId, vehicleFacingLeft, vehicleStateTime,
                            fighter.getSpriteId(), fighter.getPosition().x,
                            fighter.getPosition().y, fighter.facingRight,
                            fighter.getIconId(), fighter.getSize().x, fighter.getSize().y);
                    // Models are appended without clearing, so fighters from repeated calls on one
                    // builder accumulate.
                    fighterModels.add(model);
                }
            }

        }
    }
}
