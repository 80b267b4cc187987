/*
 * Rebuilds game objects from the entity models received over the network. Each method takes a
 * reusable object from a caller-supplied pool and reinitializes it from the model instead of
 * allocating one. Fighter state bytes are mapped back through NetworkStateMaps.idToState. Sizes
 * and stats that the models don't carry are looked up by icon id in ObjectTemplates maps or in the
 * ProjectileLoader. Optional parts are decided by sentinel values: a negative jetpack id means no
 * jetpack, and a weapon id of zero or below means no weapon.
 */
package com.zenvorix.valhalla.network.networkentitymodels.conversion.fromnetwork;

import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.network.networkentitymodels.NetworkStateMaps;
import com.zenvorix.valhalla.network.networkentitymodels.models.ExplosionNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.FighterNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.InterpolatableProjectileNetworkModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.PredictableFighterNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.PredictableProjectileNetworkModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.SizedNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.TextNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.TypedNetworkEntityModel;
import com.zenvorix.valhalla.sprites.ProjectileLoader;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.ObjectTemplates;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

public class WorldObjectFactory {
    private static final String tag = "a";

    /**
     * Builds a display-only fighter through initLite from position, size, aim, state and facing,
     * with no velocity or health. The jetpack and weapon are taken from their pools only when the
     * model says they exist.
     */
    public static Player2 toFighter(final FighterNetworkEntityModel model,
                                    final FighterPool fighterPool,
                                    final ObjectPool<Creature> jetpackPool,
                                    final ObjectPool<WeaponObject> weaponPool) {
        final Player2 fighter;
        Creature jetpack = null;

        // A jetpack id of zero still creates a jetpack; only negative values, such as the -1 the
        // builder writes, leave it null.
        if (model.getJetpack() >= 0) {
            jetpack = jetpackPool.obtain();
            // The jetpack first copies the shared creature template, so its base fields come from
            // the template and not from the pooled object's earlier use.
            jetpack.copyCreatureFrom(ObjectTemplates.creature);
            jetpack.facingLeft = model.isJetpackOn();
            jetpack.setStateTime(model.getJetpackStateTime());
        }

        WeaponObject weapon = null;
        // The (int) cast boxes the key as Integer, which the map needs, because a boxed Byte or
        // Short never equals an Integer key. An id outside 0 to 6 gives a null state, which is
        // passed on unchanged.
        final Player2.PlayerState state = NetworkStateMaps.idToState.get((int) model.getState());
        final short weaponId = model.getWeapon();

        // Unlike the jetpack check, zero here means no weapon; only positive ids get one.
        if (weaponId > 0) {
            weapon = weaponPool.obtain();
            // The weapon gets fixed dimensions whatever its id: 30 * 0.0625 = 1.875 and 10 *
            // 0.0625 = 0.625. Predictable fighters copy a template instead.
            weapon.setup(0, 0, 30 * 0.0625f, 10 * 0.0625f, 0, weaponId);
        }

        (fighter = (Player2) fighterPool.obtain()).initLite(model.getId(), model.getX(), model.getY(),
                model.getWidth(), model.getHeight(), model.getAimRotation(), state, model.getStateTime(),
                model.isFacingRight(), weapon, jetpack, model.getIcon());

        return fighter;
    }

    /**
     * Builds a fighter through initFull, which also takes velocity, health, max health and the
     * grounded and hurt flags that toFighter leaves out.
     */
    public static Player2 toPredictableFighter(final PredictableFighterNetworkEntityModel model,
                                               final FighterPool fighterPool,
                                               final ObjectPool<Creature> jetpackPool,
                                               final ObjectPool<WeaponObject> weaponPool) {
        final Player2 fighter;
        Creature jetpack = null;

        if (model.getJetpack() >= 0) {
            jetpack = jetpackPool.obtain();
            // The jetpack is placed at the fighter's own position and reuses the fighter's state
            // time. Its on flag, fuel and id come from the model.
            jetpack.place(model.getX(), model.getY(), model.isJetpackOn(), model.getJetpackFuel(),
                    model.getStateTime(), model.getJetpack());
        }

        WeaponObject weapon = null;
        final Player2.PlayerState state = NetworkStateMaps.idToState.get((int) model.getState());

        if (model.getWeapon() > 0) {
            weapon = weaponPool.obtain();
            // Copies the weapon from the tile template with the same id. If the id is missing from
            // tilesById, null is handed to copyWeaponFrom.
            weapon.copyWeaponFrom(ObjectTemplates.tilesById.get(model.getWeapon()));
        }

        (fighter = (Player2) fighterPool.obtain()).initFull(model.getId(), model.getX(), model.getY(),
                model.getVelocityX(), model.getVelocityY(), model.getWidth(), model.getHeight(),
                model.getAimRotation(), state, model.getStateTime(), model.isFacingRight(), weapon, jetpack,
                model.getHealth(), model.getMaxHealth(), model.isGrounded(), model.isHurt(), model.getIcon());

        return fighter;
    }

    /**
     * Creates a projectile that is only drawn at received positions. The owner id comes from the
     * caller, because the builder fills this model from angle, icon, id and position alone.
     */
    public static Projectile toInterpolatableProjectile(final InterpolatableProjectileNetworkModel model,
                                                        final int ownerId,
                                                        final ObjectPool<Projectile> projectilePool,
                                                        final ProjectileLoader loader) {
        final Projectile projectile = projectilePool.obtain();

        // Icon ids of 2000 and above take their size from the loader's projectile stats; lower ids
        // use ObjectTemplates.blocksById. For example, icon 2005 reads
        // loader.projectiles.get(2005).stats.getSize(), and icon 15 reads blocksById.get(15). An
        // id absent from the chosen map makes the chained call throw NullPointerException.
        if (model.getIcon() >= 2000) {
            projectile.relaunch(model.getId(), ownerId, model.getAngle(), model.getX(), model.getY(),
                    loader.projectiles.get(model.getIcon()).stats.getSize().x,
                    loader.projectiles.get(model.getIcon()).stats.getSize().y, model.getIcon());
        } else {
            projectile.relaunch(model.getId(), ownerId, model.getAngle(), model.getX(), model.getY(),
                    ObjectTemplates.blocksById.get(model.getIcon()).getSize().x,
                    ObjectTemplates.blocksById.get(model.getIcon()).getSize().y, model.getIcon());
        }

        return projectile;
    }

    /**
     * Creates a projectile the client moves itself. Unlike the interpolated kind, it gets a
     * starting point and velocity, plus cooldown, knockback and power from the block template. All
     * template values come from blocksById, whatever the icon range.
     */
    public static Projectile toPredictableProjectile(final PredictableProjectileNetworkModel model,
                                                     final int ownerId,
                                                     final ObjectPool<Projectile> projectilePool) {
        final Projectile projectile = projectilePool.obtain();

        // The icon is cast to short before each lookup. A boxed key only matches entries of the
        // same wrapper type, so this cast has to agree with blocksById's key type.
        projectile.launch(model.getId(), ownerId, model.getAngle(), model.getX(), model.getY(),
                model.getStartingPointX(), model.getStartingPointY(),
                ObjectTemplates.blocksById.get((short) model.getIcon()).getSize().x,
                ObjectTemplates.blocksById.get((short) model.getIcon()).getSize().y, model.getIcon(),
                model.getVelocityX(), model.getVelocityY(),
                ObjectTemplates.blocksById.get((short) model.getIcon()).cooldown,
                ObjectTemplates.blocksById.get((short) model.getIcon()).knockback,
                ObjectTemplates.blocksById.get((short) model.getIcon()).power);

        return projectile;
    }

    /**
     * Chooses the world object type from the model's runtime class. The checks run in the order
     * explosion, text, sized, so a model that is an instance of several of these types takes the
     * first matching branch. Any other model becomes an Icon sized from templatesById.
     */
    public static WorldObject toWorldObject(final TypedNetworkEntityModel model,
                                            final ObjectPool<Explosion> explosionPool,
                                            final ObjectPool<FloatingText> textPool,
                                            final ObjectPool<Icon> iconPool) {
        if (model instanceof ExplosionNetworkEntityModel) {
            final ExplosionNetworkEntityModel explosionModel = (ExplosionNetworkEntityModel) model;
            final Explosion explosion = explosionPool.obtain();
            // An explosion's size comes from projectilesById by its icon, and the state time sent
            // by the sender is kept.
            explosion.initProjectile(model.getId(), model.getX(), model.getY(),
                    ObjectTemplates.projectilesById.get(explosionModel.getIcon()).getSize().x,
                    ObjectTemplates.projectilesById.get(explosionModel.getIcon()).getSize().y,
                    explosionModel.getStateTime(), model.getIcon());
            return explosion;
        } else if (model instanceof TextNetworkEntityModel) {
            final TextNetworkEntityModel textModel = (TextNetworkEntityModel) model;
            final FloatingText text = textPool.obtain();
            // Text only reaches this point if it was meant for this receiver, because the builder
            // drops floating text whose recipient differs from the receiving player.
            text.initText(textModel.getId(), textModel.getText(), textModel.getX(),
                    textModel.getY(), textModel.getIcon(), -1);
            return text;
        } else if (model instanceof SizedNetworkEntityModel) {
            final SizedNetworkEntityModel sizedModel = (SizedNetworkEntityModel) model;
            final Icon icon = iconPool.obtain();
            // Sized models carry their own width and height, so this branch needs no template
            // lookup, unlike the fallback below.
            icon.initIcon(model.getX(), model.getY(), sizedModel.getWidth(), sizedModel.getHeight(),
                    model.getId(), model.getIcon());
            return icon;
        } else {
            // Plain typed models carry no size, so it is read from templatesById by icon id. A
            // missing id makes the chained getSize call throw NullPointerException.
            final Icon templateIcon = iconPool.obtain();
            templateIcon.initIcon(model.getX(), model.getY(),
                    ObjectTemplates.templatesById.get(model.getIcon()).getSize().x,
                    ObjectTemplates.templatesById.get(model.getIcon()).getSize().y, model.getId(), model.getIcon());
            return templateIcon;
        }
    }
}
