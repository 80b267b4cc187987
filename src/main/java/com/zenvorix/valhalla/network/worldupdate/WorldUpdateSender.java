/*
 * Turns the shared server GameSnapshot into a NetworkGameSnapshot for one connection and sends it.
 * sendWorldUpdate picks the id to follow through the TargetManager and finds that fighter. It
 * turns the fighter's own projectiles into predictable models and everyone else's into
 * interpolatable ones, then adds entities, fighters, a predictable model of the followed fighter
 * and the nearby sounds, and wraps them in a pooled snapshot. The snapshot goes out in
 * messageHolder's single reused Message and is freed right after. The builder's lists and the
 * message are shared state, so calls must not overlap.
 */
package com.zenvorix.valhalla.network.worldupdate;

import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.network.messages.MessageType;
import com.zenvorix.valhalla.network.networkentitymodels.conversion.tonetwork.NetworkSnapshotBuilder;
import com.zenvorix.valhalla.network.networkentitymodels.models.ExplosionNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.FighterNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.InterpolatableProjectileNetworkModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.NetworkGameSnapshot;
import com.zenvorix.valhalla.network.networkentitymodels.models.PredictableFighterNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.PredictableProjectileNetworkModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.SizedNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.TextNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.TypedNetworkEntityModel;
import com.zenvorix.valhalla.network.server.MessageSender;
import com.zenvorix.valhalla.network.targeting.TargetManager;
import com.zenvorix.valhalla.pool.NetworkSnapshotPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorldUpdateSender {
    private final static String TAG = "b";
    private final GameProvider gameProvider;
    private TargetManager teamAssigner;

    /**
     * Its message must have null content on entry to each send, or sendWorldUpdate throws.
     */
    private MessageHolder messageHolder;
    /**
     * Its model lists gather entries during one call and are emptied before the snapshot is sent.
     */
    private NetworkSnapshotBuilder snapshotBuilder;


    /**
     * These pools are package-private so UpdateTask can set their ownerThread, and all of them are
     * returned in freeNetworkSnapshot.
     */
    NetworkSnapshotPool snapshotPool;
    ObjectPool<FighterNetworkEntityModel> fighterPool;
    ObjectPool<InterpolatableProjectileNetworkModel> projectilePool;
    ObjectPool<Map<Integer, InterpolatableProjectileNetworkModel>> projectileMapPool;
    ObjectPool<ExplosionNetworkEntityModel> explosionPool;
    ObjectPool<TextNetworkEntityModel> textPool;
    ObjectPool<TypedNetworkEntityModel> typedPool;
    ObjectPool<PredictableProjectileNetworkModel> predictableProjectilePool;
    ObjectPool<PredictableFighterNetworkEntityModel> predictableFighterPool;
    ObjectPool<SizedNetworkEntityModel> sizedPool;

    public WorldUpdateSender(MessageSender connection, GameProvider gameProvider, TargetManager teamAssigner) {
        this.messageHolder = new MessageHolder(connection);

        this.gameProvider = gameProvider;
        this.snapshotBuilder = new NetworkSnapshotBuilder();
        this.teamAssigner = teamAssigner;


        explosionPool = new ObjectPool<ExplosionNetworkEntityModel>(ExplosionNetworkEntityModel.class) {
            @Override
            public final ExplosionNetworkEntityModel newObject() {
                return new ExplosionNetworkEntityModel();
            }
        };

        textPool = new ObjectPool<TextNetworkEntityModel>(TextNetworkEntityModel.class) {
            @Override
            public final TextNetworkEntityModel newObject() {
                return new TextNetworkEntityModel();
            }
        };

        typedPool = new ObjectPool<TypedNetworkEntityModel>(TypedNetworkEntityModel.class) {
            @Override
            public final TypedNetworkEntityModel newObject() {
                return new TypedNetworkEntityModel();
            }
        };

        snapshotPool = new NetworkSnapshotPool() {
            @Override
            public final NetworkGameSnapshot newObject() {
                return new NetworkGameSnapshot();
            }
        };

        fighterPool = new ObjectPool<FighterNetworkEntityModel>(FighterNetworkEntityModel.class) {
            @Override
            public final FighterNetworkEntityModel newObject() {
                return new FighterNetworkEntityModel();
            }
        };

        projectilePool = new ObjectPool<InterpolatableProjectileNetworkModel>(InterpolatableProjectileNetworkModel.class) {
            @Override
            public final InterpolatableProjectileNetworkModel newObject() {
                return new InterpolatableProjectileNetworkModel();
            }
        };
        projectileMapPool = new ObjectPool<Map<Integer, InterpolatableProjectileNetworkModel>>(InterpolatableProjectileNetworkModel.class) {
            @Override
            public final Map<Integer, InterpolatableProjectileNetworkModel> newObject() {
                return new HashMap<>();
            }
        };

        predictableProjectilePool = new ObjectPool<PredictableProjectileNetworkModel>(PredictableProjectileNetworkModel.class) {
            @Override
            public final PredictableProjectileNetworkModel newObject() {
                return new PredictableProjectileNetworkModel();
            }
        };

        predictableFighterPool = new ObjectPool<PredictableFighterNetworkEntityModel>(PredictableFighterNetworkEntityModel.class) {
            @Override
            public final PredictableFighterNetworkEntityModel newObject() {
                return new PredictableFighterNetworkEntityModel();
            }
        };

        sizedPool = new ObjectPool<SizedNetworkEntityModel>(SizedNetworkEntityModel.class) {
            @Override
            public final SizedNetworkEntityModel newObject() {
                return new SizedNetworkEntityModel();
            }
        };

    }

    /**
     * connectionId is the recipient, while the followed fighter may belong to another id. The
     * search that can throw FighterMissingException runs before anything is taken from a pool.
     */
    public final void sendWorldUpdate(int connectionId, GameSnapshot gameSnapshot,
                                      final ObjectPool<SoundWithPosition> soundPool, final List<Team> teams) throws FighterMissingException {

        // A non-negative result names the id to follow, and a negative one means the connection
        // follows itself. For example, connection 7 with result -1 follows id 7, while result 12
        // follows id 12, and the update is still sent to connection 7.
        final int chooseTarget = this.teamAssigner.chooseTarget(gameSnapshot, connectionId, gameProvider.getGame(), teams);
        int idToUse;
        if(chooseTarget >= 0) {
            idToUse = chooseTarget;
        } else{
            idToUse = connectionId;
        }


        /* send update to the specified connection **/

        final NetworkSnapshotBuilder builder = snapshotBuilder;
        final ObjectPool<FighterNetworkEntityModel> fighterPool = this.fighterPool;
        final ObjectPool<InterpolatableProjectileNetworkModel> projectilePool = this.projectilePool;
        final ObjectPool<Map<Integer, InterpolatableProjectileNetworkModel>> projectileMapPool = this.projectileMapPool;
        final ObjectPool<ExplosionNetworkEntityModel> explosionPool = this.explosionPool;
        final ObjectPool<TextNetworkEntityModel> textPool = this.textPool;
        final ObjectPool<TypedNetworkEntityModel> typedPool = this.typedPool;
        final ObjectPool<PredictableProjectileNetworkModel> predictableProjectilePool = this.predictableProjectilePool;
        final ObjectPool<PredictableFighterNetworkEntityModel> predictableFighterPool = this.predictableFighterPool;
        final ObjectPool<SizedNetworkEntityModel> sizedPool = this.sizedPool;
        final NetworkSnapshotPool snapshotPool = this.snapshotPool;

        /* retrieve the fighter of the specified connection **/
        Player2 fighter = null;
        // Linear scan that stops at the first object whose sprite id equals idToUse.
        for (Player2 candidate : gameSnapshot.objects) {
            if (candidate.getSpriteId() == idToUse) {
                fighter = candidate;
                break;
            }
        }
        if (fighter == null) {
            throw new FighterMissingException("this connection doesn't have a fighter to draw from");
        }

        /* obtain the score for this connection **/
        Integer tempScore = gameSnapshot.tallies.get(idToUse);
        // Integer.MIN_VALUE stands in when the tallies map has no entry for idToUse.
        final int score = tempScore != null ? tempScore : Integer.MIN_VALUE;

        /* obtain the cash for this connection **/
        Integer tempCash = gameSnapshot.counters.get(idToUse);
        // The counters entry follows the same rule: a missing value becomes Integer.MIN_VALUE.
        final int cash = tempCash != null ? tempCash : Integer.MIN_VALUE;

        /* obtain the game time **/
        final float gameTime = gameSnapshot.gameTime;

        /* retrieve the projectiles of the followed fighter; they are left out while the others are added **/
        Map<Integer, Map<Integer, Projectile>> playerProjectiles = gameSnapshot.enemyGroups;
        // The followed id's map is removed from the shared enemyGroups so that addProjectiles sees
        // only the other groups. It is put back further down.
        Map<Integer, Projectile> temp = playerProjectiles.get(idToUse);
        if (temp != null) {
            playerProjectiles.remove(idToUse);
        }
        final Map<Integer, Projectile> projectilesToProcess = temp;
        // A missing entry throws an unchecked exception, which the FighterMissingException catch
        // in sendUpdates does not stop. Nothing has been changed or obtained at this point.
        if (projectilesToProcess == null) {
            throw new IllegalStateException("projectiles map is null!");
        }

        {

            // The followed fighter's own projectiles become predictable models drawn from
            // predictableProjectilePool.
            for (Projectile projectile : projectilesToProcess.values()) {
                builder.projectileModels.add(NetworkSnapshotBuilder.toPredictableProjectileModel(projectile, predictableProjectilePool));
            }

            // The remaining groups become interpolatable models, with maps from projectileMapPool
            // and entries from projectilePool.
            builder.addProjectiles(fighter, playerProjectiles, projectileMapPool, projectilePool);
        }
        // Restores the removed entry, because the same GameSnapshot serves the next connection and
        // is freed by its owner afterward.
        playerProjectiles.put(idToUse, projectilesToProcess);

        /* add the entities **/
        NetworkSnapshotBuilder.addEntities(fighter, gameSnapshot.objectsById, builder.typedModels,
                explosionPool, textPool, typedPool,
                sizedPool, gameSnapshot.extraValues);

        // Fighter models come from fighterPool. The followed fighter and its id are passed
        // alongside the full object list.
        builder.addFighters(fighter, gameSnapshot.objects, idToUse, fighterPool);

        /* retrieve the predictable info **/
        PredictableFighterNetworkEntityModel predictableFighter = null;
        // There is no break, so if several objects share idToUse, the last match's model is kept.
        // The earlier scan already found a match in this same list.
        for (Player2 candidate : gameSnapshot.objects) {
            if (candidate.getSpriteId() == idToUse) {
                predictableFighter = NetworkSnapshotBuilder.toPredictableFighterModel(candidate, predictableFighterPool);
            }
        }


        /* sounds **/
        for (SoundWithPosition sound : gameSnapshot.sounds) {
            // Sounds whose producer id is -91 are always included. Any other sound is included
            // only when isWithinBounds holds for its position and the followed fighter's position.
            if(sound.getProducerId() != -91 && !NetworkGameSnapshot.isWithinBounds(sound.getPositionX(), sound.getPositionY(),
                    fighter.getPosition().x, fighter.getPosition().y)) {
                continue;
            }

            // Each kept sound is copied into an item from the caller's soundPool, and
            // freeNetworkSnapshot later returns it through that same pool.
            SoundWithPosition item = soundPool.obtain();
            item.init(sound);
            builder.sounds.add(item);
        }


        /* build the snapshot instance **/
        NetworkGameSnapshot snapshot = (NetworkGameSnapshot) snapshotPool.obtain();
        snapshot.init(builder.projectileModels, builder.projectileMaps, builder.fighterModels,
                predictableFighter, builder.typedModels, builder.sounds, score, cash, gameTime,
                gameSnapshot.roundId);

        // The builder's lists are shared by every call, so they are emptied after init and before
        // the next connection is built.
        builder.sounds.clear();
        builder.fighterModels.clear();
        builder.typedModels.clear();
        builder.projectileModels.clear();
        builder.projectileMaps.clear();

        // set the spectating option
        snapshot.setSpectating(chooseTarget);

        /* send the information **/
        MessageHolder holder = messageHolder;
        final ObjectPool<FighterNetworkEntityModel> fighterPool2 = this.fighterPool;
        final ObjectPool<InterpolatableProjectileNetworkModel> projectilePool2 = this.projectilePool;
        final ObjectPool<Map<Integer, InterpolatableProjectileNetworkModel>> projectileMapPool2 = this.projectileMapPool;
        final ObjectPool<ExplosionNetworkEntityModel> explosionPool2 = this.explosionPool;
        final ObjectPool<TextNetworkEntityModel> textPool2 = this.textPool;
        final ObjectPool<TypedNetworkEntityModel> typedPool2 = this.typedPool;
        final ObjectPool<PredictableProjectileNetworkModel> predictableProjectilePool2 = this.predictableProjectilePool;
        final ObjectPool<PredictableFighterNetworkEntityModel> predictableFighterPool2 = this.predictableFighterPool;
        final NetworkSnapshotPool snapshotPool2 = this.snapshotPool;
        final ObjectPool<SizedNetworkEntityModel> sizedPool2 = this.sizedPool;


        // Non-null content means an earlier send never reached reset, so the call throws instead
        // of overwriting it.
        if(holder.message.getContent() != null) {
            throw new RuntimeException("message content is not null!");
        }

        // send the message

        holder.message.setMessageType(MessageType.WORLDUPDATE);
        holder.message.setContent(snapshot);
        // The update goes to connectionId even when another id's fighter is being followed.
        holder.connection.sendTo(holder.message, connectionId);
        holder.message.reset();

        // The snapshot and every model obtained during this call go back to their pools, including
        // the sound copies through the caller's soundPool.
        snapshotPool2.freeNetworkSnapshot(snapshot, soundPool, fighterPool2, projectilePool2,
                projectileMapPool2, explosionPool2, textPool2, typedPool2,
                predictableProjectilePool2, predictableFighterPool2, sizedPool2);

    }

}
