package com.zenvorix.valhalla.network.networkentitymodels.models;

import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.objects.WorldObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents server to client network model
 */
public class NetworkGameSnapshot implements Pool.Poolable, NetworkModel {
    private static final String TAG = "NetworkGameSnapshot";
    /**
     * Maximum distance on each axis for an entity to be eligible for sending
     */
    public static final int ELIGIBLE_FOR_SEND_BOUND = 20;

    /**
     * Checks if POJO is within bounds of given coordinates
     *
     * @param x1 x coordinate of main item
     * @param y1 y coordinate of main item
     * @param x2 x coordinate of item to be checked
     * @param y2 y coordinate of item to be checked
     */
    public static boolean isWithinBounds(float x1, float y1, float x2, float y2) {
        // Both axes are checked, so the area is a square, not a circle. The test is strict: with
        // ELIGIBLE_FOR_SEND_BOUND 20, a gap of 19.9 passes and a gap of 20 fails.
        return Math.abs(x1 - x2) < ELIGIBLE_FOR_SEND_BOUND && Math.abs(y1 - y2) < ELIGIBLE_FOR_SEND_BOUND;
    }

    /**
     * Check if worldObject is within bounds
     * Only positions are considered; returns false if the second object is null
     */
    public static boolean isWithinBounds(WorldObject worldObject1, WorldObject worldObject2) {
        // A null second object means the target is never in bounds.
        if (worldObject2 == null) {
            return false;
        }
        return isWithinBounds(worldObject1.getPosition().x, worldObject1.getPosition().y,
                worldObject2.getPosition().x, worldObject2.getPosition().y);
    }

    /**
     * Snapshot time
     */
    private float time;
    /**
     * Last projectile id processed in the game
     */
    private int lastProjectileIdForReceivingClient;
    /**
     * Last input id processed in the game
     */
    private int lastInputIdForReceivingClient;
    /**
     * The entity that the client should spectate
     * -1 when not spectating
     */
    private int spectating;
    /**
     * Keeps track of soundWithPositionList to be sent via snapshots
     */
    private final List<SoundWithPosition> soundWithPositionList;
    /**
     * List of projectiles produced by client to whom send data
     */
    private List<PredictableProjectileNetworkModel> projectilesProducedByReceivingClient;
    /**
     * Map of all projectiles produces by players but excluding the ones that are produced by receiving client
     */
    private Map<Integer, Map<Integer, InterpolatableProjectileNetworkModel>> projectilesProducedByOthers;
    /**
     * List of fighters
     */
    private List<FighterNetworkEntityModel> fighters;
    /**
     * List of world objects
     */
    private List<TypedNetworkEntityModel> worldObjects;
    /**
     * PredictableFighterNetworkEntityModel of player received the data
     * Note that main predictable fighter data can only be useful for the receiving client
     */
    private PredictableFighterNetworkEntityModel predictableFighterNetworkEntityModel;

    public NetworkGameSnapshot() {
        // -1 means not spectating. The constructor and reset both use it, so a new snapshot and a
        // pooled one start out the same.
        this.spectating = -1;
        soundWithPositionList = new ArrayList<>();
        projectilesProducedByReceivingClient = new ArrayList<>();
        projectilesProducedByOthers = new HashMap<>();
        fighters = new ArrayList<>();
        predictableFighterNetworkEntityModel = null;
        worldObjects = new ArrayList<>();
    }

    /**
     * Collections are appended to, not replaced. The snapshot has to be empty first (new, or reset
     * as a libGDX Pool does on free), or entries from the last use remain.
     */
    public void init(List<PredictableProjectileNetworkModel> projectilesProducedByReceivingClient,
                     Map<Integer, Map<Integer, InterpolatableProjectileNetworkModel>> otherProjectilesProduced,
                     List<FighterNetworkEntityModel> fighters, PredictableFighterNetworkEntityModel predictableFighterNetworkEntityModel, List<TypedNetworkEntityModel> worldObjects, List<SoundWithPosition> soundWithPositionList, int lastProjectileIdForReceivingClient, int lastInputIdForReceivingClient, float time, int spectating) {

        this.soundWithPositionList.addAll(soundWithPositionList);
        this.projectilesProducedByReceivingClient.addAll(projectilesProducedByReceivingClient);
        // putAll copies only the outer entries. The inner per-key maps are the same objects as in
        // the argument, so changing them later shows up here too.
        this.projectilesProducedByOthers.putAll(otherProjectilesProduced);
        this.fighters.addAll(fighters);
        // Held by reference and may be null. Only the receiving client's own fighter goes here.
        this.predictableFighterNetworkEntityModel = predictableFighterNetworkEntityModel;
        this.worldObjects.addAll(worldObjects);

        this.lastProjectileIdForReceivingClient = lastProjectileIdForReceivingClient;
        this.lastInputIdForReceivingClient = lastInputIdForReceivingClient;
        this.time = time;
        this.spectating = spectating;
    }

    public float getTime() {
        return time;
    }

    public int getLastProjectileIdForReceivingClient() {
        return lastProjectileIdForReceivingClient;
    }

    public int getLastInputIdForReceivingClient() {
        return lastInputIdForReceivingClient;
    }

    /**
     * The getters return the live collections, so changes made through them change this snapshot.
     */
    public List<PredictableProjectileNetworkModel> getProjectilesProducedByReceivingClient() {
        return projectilesProducedByReceivingClient;
    }

    public Map<Integer, Map<Integer, InterpolatableProjectileNetworkModel>> getProjectilesProducedByOthers() {
        return projectilesProducedByOthers;
    }

    public List<FighterNetworkEntityModel> getFighters() {
        return fighters;
    }

    public List<TypedNetworkEntityModel> getWorldObjects() {
        return worldObjects;
    }

    public PredictableFighterNetworkEntityModel getPredictableFighterNetworkEntityModel() {
        return predictableFighterNetworkEntityModel;
    }

    public List<SoundWithPosition> getSoundWithPositionList() {
        return soundWithPositionList;
    }

    public int getSpectating() {
        return spectating;
    }

    public void setSpectating(int spectating) {
        this.spectating = spectating;
    }

    /**
     * Clears every collection and restores the constructor's defaults, including spectating -1 and
     * a null predictable fighter.
     */
    @Override
    public void reset() {
        projectilesProducedByReceivingClient.clear();
        projectilesProducedByOthers.clear();
        fighters.clear();
        worldObjects.clear();
        soundWithPositionList.clear();

        this.lastProjectileIdForReceivingClient = 0;
        this.lastInputIdForReceivingClient = 0;
        this.time = 0;
        predictableFighterNetworkEntityModel = null;
        spectating = -1;
    }
}
