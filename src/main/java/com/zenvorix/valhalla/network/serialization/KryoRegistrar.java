/*
 * Registers every class that travels over the network with a Kryo instance, which each endpoint
 * needs before it sends. Kryo gives each class registered without an explicit id the next free id,
 * in call order. The same sequence must therefore run on both ends; adding, removing or reordering
 * a line changes the ids and breaks exchange with any peer that registers in another order.
 */
package com.zenvorix.valhalla.network.serialization;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.minlog.Log;
import com.zenvorix.valhalla.game.GameInfo;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.PlayerGameScore;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.gameround.AdventureGameRound;
import com.zenvorix.valhalla.game.gameround.DefaultGameRound;
import com.zenvorix.valhalla.game.gameround.GameRound;
import com.zenvorix.valhalla.game.gameround.LastManStandingRound;
import com.zenvorix.valhalla.game.gameround.RaceGameRound;
import com.zenvorix.valhalla.game.gameround.ZombieSurvivalGameRound;
import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageType;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KryoRegistrar {

    public static void register(final Kryo kryo) {
        // Lets Kryo use generated bytecode (ReflectASM) for field access instead of plain
        // reflection.
        kryo.setAsmEnabled(true);

        // Register messages.
        kryo.register(Message.class);
        kryo.register(MessageType.class);

        // Register data.
        kryo.register(GameInfo.class);
        kryo.register(GameMode.class);
        kryo.register(TeamMode.class);
        kryo.register(GameState.class);
        // Array types need their own registration; Player[] is not covered by registering Player.
        kryo.register(Player[].class);
        kryo.register(Player.class);
        kryo.register(LinkedList.class);
        kryo.register(InputCommand.class);
        kryo.register(Vector2.class);
        // Collections are registered by concrete class because Kryo writes the runtime class of a
        // value, not the declared field type.
        kryo.register(CopyOnWriteArrayList.class);
        kryo.register(HashMap.class);
        kryo.register(ConcurrentHashMap.class);
        // Object[] and byte[] carry the array payloads built in MessageRouter, such as time sync
        // replies and map parts.
        kryo.register(Object[].class);
        kryo.register(ArrayList.class);
        kryo.register(Team.class);
        // Registration is per concrete class, so GameRound's subclasses below are listed one by
        // one; registering the base type does not cover them.
        kryo.register(GameRound.class);
        kryo.register(NetworkGameSnapshot.class);
        kryo.register(FighterNetworkEntityModel.class);
        kryo.register(PredictableProjectileNetworkModel.class);
        kryo.register(InterpolatableProjectileNetworkModel.class);
        kryo.register(TypedNetworkEntityModel.class);
        kryo.register(PredictableFighterNetworkEntityModel.class);
        kryo.register(ExplosionNetworkEntityModel.class);
        kryo.register(SoundWithPosition.class);
        kryo.register(TextNetworkEntityModel.class);
        kryo.register(SizedNetworkEntityModel.class);
        kryo.register(byte[].class);
        kryo.register(PlayerGameScore.class);
        kryo.register(RaceGameRound.class);
        kryo.register(ZombieSurvivalGameRound.class);
        kryo.register(LastManStandingRound.class);
        kryo.register(DefaultGameRound.class);
        kryo.register(AdventureGameRound.class);

        // Silences minlog, which Kryo and KryoNet log through. The level is static, so it applies
        // to every Kryo and KryoNet object in the process.
        Log.set(Log.LEVEL_NONE);
    }
}
