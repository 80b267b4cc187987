/*
 * Applies a trigger object's effect to the player who touched it, chosen by serverX.triggerType. A
 * win records the player in the race or adventure round state, and losing a jetpack or gun returns
 * that item to its pool. Dying goes through the registry's CollisionHandler, a teleport moves the
 * player to another server object, and a checkpoint advances the player's saved checkpoint.
 * Several branches queue a positional sound in soundSequencer using objects from soundPool. The
 * constructor does not set objectRegistry, so it must be assigned before LOSE_JETPACK, LOSE_GUN or
 * DIE triggers arrive.
 */
package com.zenvorix.valhalla.world.update;

import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.gameround.AdventureGameRound;
import com.zenvorix.valhalla.game.gameround.RaceGameRound;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.combat.CollisionHandler;
import com.zenvorix.valhalla.world.combat.ObjectRegistry;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.objects.server.ServerObject;

public final class GameEventHandler implements EventPredicate {

    private ObjectPool<SoundWithPosition> soundPool;
    private ObjectPool<WeaponObject> weaponPool;
    private ObjectPool<Creature> creaturePool;
    private RoundController roundController;
    private SoundSequencer soundSequencer;
    private WorldObjects worldObjects;

    /**
     * Package-private and assigned from outside this class; read by the jetpack, gun and death
     * branches.
     */
    ObjectRegistry objectRegistry;
    private CheckpointTracker checkpointTracker;

    public GameEventHandler(ObjectPool<SoundWithPosition> soundPool,
                            ObjectPool<Creature> creaturePool,
                            ObjectPool<WeaponObject> weaponPool,
                            WorldObjects worldObjects,
                            SoundSequencer soundSequencer,
                            RoundController roundController,
                            CheckpointTracker checkpointTracker) {
        super();
        this.weaponPool = weaponPool;
        this.soundPool = soundPool;
        this.creaturePool = creaturePool;
        this.worldObjects = worldObjects;
        this.soundSequencer = soundSequencer;
        this.roundController = roundController;
        this.checkpointTracker = checkpointTracker;
    }

    @Override
    public final boolean handle(ServerObject serverX, Player2 player2) {

        // Trigger types without a case do nothing, and handle returns false in every case.
        switch (serverX.triggerType) {
            case WIN:
                final int idx = player2.getSpriteId();
                // In race mode, the first finisher sets the completed flag, and each player id is
                // added to the finishers list at most once.
                if (this.roundController.serverGame.getGame().getGameMode() == GameMode.RACE) {
                    final RaceGameRound gameRound = (RaceGameRound) this.roundController.serverGame.getGame().getGameRound();
                    if (!gameRound.isSomeoneHasCompletedTheRace()) {
                        gameRound.setSomeoneHasCompletedTheRace(true);
                    }
                    if (!gameRound.getPlayersWhoHaveCompletedMap().contains(idx)) {
                        gameRound.getPlayersWhoHaveCompletedMap().add(idx);
                    }
                } else if (this.roundController.serverGame.getGame().getGameMode() == GameMode.ADVENTURE) {
                    final AdventureGameRound gameRound = (AdventureGameRound) this.roundController.serverGame.getGame().getGameRound();
                    // In adventure mode, only the first finisher is kept; a stored id of 0 or less
                    // counts as no finisher yet.
                    if (gameRound.getPlayerIdToCompleteTheRace() <= 0) {
                        gameRound.setPlayerIdToCompleteTheRace(idx);
                    }
                }
                // The win sound plays in every mode, at the player's position.
                final SoundWithPosition soundWithPosition = soundPool.obtain();
                soundWithPosition.init(
                        57,
                        player2.getPosition().x,
                        player2.getPosition().y,
                        -91,
                        soundSequencer.nextId());
                soundSequencer.sounds.add(soundWithPosition);

                break;
            case LOSE_JETPACK:
                final int jetpackSpriteId = player2.getSpriteId();
                // Searches the registry for entries with the same sprite id and handles every
                // match, since there is no break. The vehicle reference is cleared before the
                // creature goes back to creaturePool, so the player never points at a pooled
                // object.
                for (final Player2 player : objectRegistry.objects) {
                    if (player.getSpriteId() == jetpackSpriteId && player.vehicle != null) {
                        final Creature creature = player.vehicle;
                        player.vehicle = null;
                        creaturePool.free(creature);
                        final SoundWithPosition soundWithPosition2 = soundPool.obtain();
                        soundWithPosition2.init(
                                31,
                                player.getPosition().x,
                                player.getPosition().y,
                                -91,
                                soundSequencer.nextId());
                        soundSequencer.sounds.add(soundWithPosition2);
                    }
                }

                break;
            case LOSE_GUN:
                final int bootSpriteId = player2.getSpriteId();
                // Same pattern as the jetpack branch, but the weapon goes back to weaponPool.
                for (final Player2 player : objectRegistry.objects) {
                    if (player.getSpriteId() == bootSpriteId && player.weapon != null) {
                        final WeaponObject creature = player.weapon;
                        player.weapon = null;
                        weaponPool.free(creature);
                        final SoundWithPosition soundWithPosition2 = soundPool.obtain();
                        soundWithPosition2.init(
                                31,
                                player.getPosition().x,
                                player.getPosition().y,
                                -91,
                                soundSequencer.nextId());
                        soundSequencer.sounds.add(soundWithPosition2);
                    }
                }

                break;
            case DIE:
                final CollisionHandler collisionListener = objectRegistry.collisions;

                final int killPlayerId = player2.getSpriteId();
                final ObjectPool<SoundWithPosition> killSoundPool = soundPool;
                // Stops at the first registry entry with the matching id.
                for (final Player2 player : objectRegistry.objects) {
                    if (player.getSpriteId() == killPlayerId) {
                        collisionListener.killPlayer(player, killPlayerId, killSoundPool);
                        break;
                    }
                }

                break;
            case TELEPORT:
                // A negative targetId means no destination; an id with no matching object is
                // ignored.
                final int serverX1 = serverX.targetId;
                if (serverX1 >= 0) {
                    final ServerObject destination = worldObjects.serverObjectsById.get(serverX1);
                    if (destination != null) {
                        player2.getPosition().set(destination.getPosition());
                    }
                }
                break;
            case CHECKPOINT:
                // Checkpoint progress only moves forward. With a stored checkpoint whose targetId
                // is 3, touching one with targetId 2 does nothing, while touching 5 stores 5 and
                // plays the sound. A stored entry that cannot be resolved is always replaced. The
                // stored value is the trigger's targetId, which getCheckpoint then uses as a list
                // index.
                if (checkpointTracker.playerCheckpoints.containsKey(player2.getSpriteId())) {
                    final ServerObject prevCheckpoint = checkpointTracker.getCheckpoint(player2.getSpriteId());
                    if (prevCheckpoint == null || serverX.targetId > prevCheckpoint.targetId) {
                        checkpointTracker.playerCheckpoints.put(player2.getSpriteId(), serverX.targetId);
                        checkpointTracker.playCheckpointSound(serverX);
                    }
                } else {
                    checkpointTracker.playerCheckpoints.put(player2.getSpriteId(), serverX.targetId);
                    checkpointTracker.playCheckpointSound(serverX);
                }
                break;
        }

        return false;
    }
}
