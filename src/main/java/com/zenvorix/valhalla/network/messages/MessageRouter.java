/*
 * Dispatches decoded network messages by type on both sides of a connection. The client overload
 * hands server payloads to the GameClient: game info, world snapshots, time sync replies and the
 * parts of a downloaded map. The server overload acts on a client's request against shared server
 * state, often under that state's own lock, and answers through the server's send methods. Both
 * overloads cast the incoming object to Message, so callers must pass only messages. Each case
 * casts getContent to the type its sender put there.
 */
package com.zenvorix.valhalla.network.messages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.kryonet.Connection;
import com.zenvorix.valhalla.achievements.api.AchievementException;
import com.zenvorix.valhalla.achievements.steam.AchievementType;
import com.zenvorix.valhalla.game.GameInfo;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.network.networkentitymodels.models.NetworkGameSnapshot;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.server.HostLimiter;
import com.zenvorix.valhalla.network.server.ZipArchiver;
import com.zenvorix.valhalla.network.targeting.TargetSelector;
import com.zenvorix.valhalla.world.client.GameSnapshotHolder;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.update.PendingUpdateQueue;
import com.zenvorix.valhalla.world.combat.ObjectRegistry;

import org.apache.commons.io.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageRouter {

    private static final String TAG = "a";

    /**
     * Client side; types without a case, and the ignored ones, do nothing.
     */
    public static void route(final Object object, final GameClient client) {
        final Message message = (Message) object;

        switch (message.getMessageType()) {
            case GAMEINFO:
                client.joinGame((GameInfo) message.getContent());
                break;
            case WORLDUPDATE:
                NetworkGameSnapshot networkGameSnapshot = (NetworkGameSnapshot) message.getContent();
                // Snapshots that arrive before a session exists are dropped. The list is appended
                // to while holding its monitor, so code that reads it under the same lock never
                // sees a half-finished add.
                if(client.getWorldManager().getSession() != null) {
                    GameSnapshotHolder holder = client.getWorldManager().getSession().getSnapshotHolder();
                    synchronized (holder.gameSnapshots) {
                        holder.gameSnapshots.add(networkGameSnapshot);
                    }
                }
                break;
            case CHATMESSAGE:
                // Ignored by the client.
                break;
            case GAMESTATUSMESSAGE:
                // Ignored by the client.
                break;
            case WORLDTIMENEEDSRESET:
                client.reloadGame();
                break;
            case SERVERCLOSING:
                client.exit();
                break;
            case SERVERTIMERESPONSE:
                // Content is the three-element array built by the server's SERVERTIMEREQUEST case:
                // the two values the client sent, then the server's simulation time.
                Object[] args = (Object[]) message.getContent();
                client.getRequests().handleServerTime(args);
                break;
            case FILEPART:
                byte[] bytes = (byte[]) message.getContent();
                // Parts arrive in the order the server's MAPREQUEST case sent them and are
                // appended in that order.
                client.getRequests().appendMapChunk(bytes);
                break;
            case FILENAME:
                String filename = (String) message.getContent();
                // The name arrives after the last part, so this call completes the download and
                // passes it to the client's file callback.
                client.getRequests().finishMapDownload(filename, client.getFileCallback());
                break;
            default:
                break;
        }
    }

    /**
     * Server side; clientId is the KryoNet connection id the message arrived on, and replies go
     * back to it.
     */
    public static void route(final int clientId, final Object object, final GameServer server) {
        final Message message = (Message) object;

        switch (message.getMessageType()) {
            case CLIENTINPUT:
                @SuppressWarnings("unchecked") List<InputCommand> commands = (ArrayList<InputCommand>) message.getContent();
                // Every command is stamped with the sending connection's id, whatever id it
                // carried. While the game isn't RUNNING, the commands are dropped.
                for(InputCommand command : commands)
                    command.setPlayerId(clientId);
                if(server.game.getGame().getState() == GameState.RUNNING) {
                    server.commandBuffer.addCommands(clientId, commands);
                }
                break;
            case JOINTEAMREQUEST:
                // Content is [team index as Integer, skin name as String].
                Object[] args1 = (Object[]) message.getContent();
                int teamId = (Integer) args1[0];
                String skin = (String) args1[1];
                HostLimiter teamLimiter = server.hostLimiter;
                // Unknown team indices fall back to the first team.
                if(teamLimiter.server.game.getGame().getTeams().size() > teamId) {
                    teamLimiter.server.game.getGame().movePlayerToTeam(clientId, teamId);
                } else {
                    teamLimiter.server.game.getGame().movePlayerToTeam(clientId, 0);
                }
                // A team change costs a life, but zombie survival gives no respawn: a joiner there
                // enters alive and plays the waves.
                if(teamLimiter.server.game.getGame().getGameMode() != GameMode.ZOMBIESURVIVAL) {
                    teamLimiter.world.getWorld().sequence.pendingDeaths.add(Integer.valueOf(clientId));
                }
                teamLimiter.world.getWorld().sequence.dirty = true;
                // The skin is set on every player whose id equals the sender's; if none matches,
                // nothing changes.
                for(Player teamPlayer : server.hostLimiter.server.game.getGame().getPlayers()) {
                    if(teamPlayer.getId() == clientId) {
                        teamPlayer.setSkin(skin);
                    }
                }
                break;
            case LEAVETEAMREQUEST:
                HostLimiter leaveLimiter = server.hostLimiter;
                leaveLimiter.server.game.getGame().movePlayerToTeam(clientId, -1);
                leaveLimiter.world.getWorld().sequence.dirty = true;
                break;
            case PLAYERINFO:
                Player player = (Player) message.getContent();
                // In a local game only the host's own client connection may register. Any other
                // sender is sent SERVERCLOSING and then has its connection closed.
                if(server.networkConfig != null && server.networkConfig.localGame && server.networkConfig.getNetworkClient().connectionId != clientId){
                    Message disconnectMessage = new Message();
                    disconnectMessage.setMessageType(MessageType.SERVERCLOSING);
                    server.sendTcp(disconnectMessage, clientId);
                    for(Connection connection : server.server.getConnections()){
                        if(connection.getID() == clientId){
                            connection.close();
                        }
                    }
                } else {
                    // An id of -1 marks a new player, which is given the connection id and hosted.
                    // Any other id is the player's earlier id. If removeClient still knew it
                    // (non-negative index), that index is remapped to the new connection id in the
                    // update queue and in the killer-id map, each under its own lock, and the
                    // player is not hosted again. Otherwise the player is hosted as new.
                    if(player.getId() == -1) {
                        player.setId(clientId);
                        server.hostLimiter.hostGame(player, server.gameState);
                    } else {
                        int index = server.timeoutWatcher.removeClient(player.getId());
                        if(index >= 0){
                            final PendingUpdateQueue updateQueue = server.hostLimiter.world.getWorld().updateQueue;
                            synchronized (updateQueue.updates) {
                                updateQueue.updates.put(index, clientId);
                            }
                            final ObjectRegistry registry = server.worldManager.world.sequence;
                            synchronized (registry.killerIds) {
                                registry.killerIds.put(index, clientId);
                            }
                        } else {
                            player.setId(clientId);
                            server.hostLimiter.hostGame(player, server.gameState);
                        }
                    }
                }
                break;
            case RESTARTGAMEREQUEST:
                server.hostLimiter.world.getWorld().resetRequested = true;
                break;
            case GAMENAMEREQUEST:
                Message nameMessage = new Message();
                nameMessage.setMessageType(MessageType.GAMENAMERESPONSE);
                // The reply is [count of world sequence objects, map folder name, server name].
                // The count comes from the world, unlike PINGREQUEST, which uses the session's
                // player count.
                int playerCount = server.worldManager.world.sequence.objects.size();
                String mapName = server.game.getGame().getMapConfig().folderName;
                Object[] nameContent = new Object[3];
                nameContent[0] = playerCount;
                nameContent[1] = mapName;
                nameContent[2] = server.nameSource.getName();
                nameMessage.setContent(nameContent);
                server.sendTo(nameMessage, clientId);
                break;
            case PINGREQUEST:
                int pingPlayerCount = server.game.getGame().getPlayerCount();
                String pingMapName = server.game.getGame().getMapConfig().folderName;
                Object[] response = new Object[2];
                response[0] = pingPlayerCount;
                response[1] = pingMapName;
                Message ping = new Message();
                ping.setContent(response);
                ping.setMessageType(MessageType.PINGRESPONSE);
                server.sendTo(ping, clientId);
                break;
            case SERVERTIMEREQUEST:
                Object[] args = (Object[]) message.getContent();
                float serverTime = server.worldManager.world.getSimulationTime();
                // Echoes the client's first two values unchanged and appends the server's
                // simulation time; args must hold at least two elements.
                Object[] timeResponse = new Object[3];
                timeResponse[0] = args[0];
                timeResponse[1] = args[1];
                timeResponse[2] = serverTime;
                Message serverTimeContent = new Message();
                serverTimeContent.setMessageType(MessageType.SERVERTIMERESPONSE);
                serverTimeContent.setContent(timeResponse);
                server.sendTo(serverTimeContent, clientId);
                break;
            case SPECTATEREQUEST:
                TargetSelector targetSelector = server.hostLimiter.sender.teamAssigner.selector;
                // The contains check under the list's lock keeps each spectator id at most once,
                // even if the request repeats.
                synchronized (targetSelector.ids) {
                    if (!targetSelector.ids.contains(clientId)) {
                        targetSelector.ids.add(Integer.valueOf(clientId));
                    }
                }
                break;
            case MAPREQUEST:
                ZipArchiver archiver = server.archiver;
                GameMap gameMap = server.game.getGame().getMapConfig();
                // Zips the file list of the map's musicFolder under the map's folder name. The
                // folder is read from local storage for local maps and from internal assets
                // otherwise.
                FileHandle filesMap = gameMap.local ? Gdx.files.local(gameMap.musicFolder) : Gdx.files.internal(gameMap.musicFolder);
                FileHandle zipped = ZipArchiver.zip(filesMap.list(), gameMap.folderName);
                byte[] data = null;
                try {
                    // On a read failure the zip is deleted and nothing is sent.
                    data = FileUtils.readFileToByteArray(zipped.file());
                } catch (IOException e) {
                    e.printStackTrace();
                    zipped.delete();
                }
                if (data != null) {
                    // Send the zipped map in parts of 1024 bytes, followed by its name.
                    int dataLeft = data.length;
                    List<byte[]> chunks = new ArrayList<>();
                    int c = 0;
                    while (dataLeft >= 1024) {
                        // c++ is evaluated before the second c * 1024, so each call copies
                        // [c*1024, (c+1)*1024). For 2500 bytes the loop copies [0,1024) and
                        // [1024,2048), leaving 452; the tail copies [2048,2500), giving three
                        // parts. Exactly 2048 bytes gives two parts and no tail.
                        chunks.add(Arrays.copyOfRange(data, c++ * 1024, c * 1024));
                        dataLeft -= 1024;
                    }
                    if (dataLeft > 0) {
                        chunks.add(Arrays.copyOfRange(data, c * 1024, data.length));
                    }
                    for (byte[] chunk : chunks) {
                        Message filePart = new Message();
                        filePart.setMessageType(MessageType.FILEPART);
                        filePart.setContent(chunk);
                        archiver.server.sendTcp(filePart, clientId);
                    }
                    Message filename = new Message();
                    filename.setMessageType(MessageType.FILENAME);
                    filename.setContent(gameMap.folderName);
                    // Sent last so that the client's FILENAME case runs only after every part has
                    // been appended.
                    archiver.server.sendTcp(filename, clientId);
                    zipped.delete();
                }
                try {
                    // Attempted on every map request, whether or not the map was sent; a failure
                    // is only printed.
                    server.achievementManager.unlock(AchievementType.SHARED_MAP);
                } catch (AchievementException e) {
                    e.printStackTrace();
                }
                break;
            case NEXTMAPREQUEST:
                final HostLimiter limiter = server.hostLimiter;
                long now = System.currentTimeMillis();
                // Limits map switching to one per 10000 ms across all clients; a lastCheckTime of
                // 0 or less counts as never checked. For example, a request 4 s after the last
                // accepted one is ignored.
                if(now - limiter.lastCheckTime > 10000 || limiter.lastCheckTime <= 0) {
                    limiter.lastCheckTime = now;
                    GameSession session = limiter.server.game.getGame();
                    MapManager mapManager = limiter.mapManager;
                    GameMap currentMap = session.getMapConfig();
                    GameMode mode = session.getGameMode();
                    // indexOf returns -1 for a map that isn't in the list, which makes the search
                    // start at index 0. Starting past the end also wraps to 0 inside the loop.
                    int currentIndex = mapManager.maps.indexOf(currentMap);
                    int mapIndex = currentIndex + 1;
                    boolean nextMap;
                    nextMap = mapIndex < mapManager.maps.size();
                    GameMap next;
                    // Pick the next map after the current one that supports the game mode,
                    // wrapping around; a map with the current content keeps the current map.
                    search:
                    while (true) {
                        if (!nextMap) {
                            mapIndex = 0;
                            nextMap = true;
                            continue;
                        }
                        next = mapManager.maps.get(mapIndex);
                        // This check runs before the mode check, so reaching the current map
                        // again, or any map with the same content hash, ends the search. Example:
                        // maps [A, B, C], current B, mode supported only by A. C is skipped, the
                        // index wraps, and A is chosen. If no other map supports the mode, the
                        // search comes back to B.
                        if (next.contentHash.equals(currentMap.contentHash)) {
                            next = currentMap;
                            break;
                        }
                        for (GameMode gameMode : next.gameModes) {
                            if (gameMode.equals(mode)) {
                                break search;
                            }
                        }
                        mapIndex++;
                        nextMap = mapIndex < mapManager.maps.size();
                    }
                    GameMap previousMap = session.getMapConfig();
                    // Keeping the same map restarts the world through resetRequested instead of
                    // loading it again.
                    if(next == previousMap) {
                        limiter.world.getWorld().resetRequested = true;
                    } else {
                        session.setMapConfig(next);
                        final GameMap gameMap1 = next;
                        final GameMap oldMap = previousMap;
                        // postRunnable defers loadMap to libGDX's application thread on its next
                        // frame; by then the session already points at the new map.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                limiter.loadMap(gameMap1, oldMap);
                            }
                        });
                    }
                }
                break;
            case CLIENTLEAVING:
                server.removeConnection(clientId);
                // Falls through: a leaving client is also reset like a race player.
            case RESETRACEPLAYER:
                // Integer.valueOf makes the call remove the id as an element; a bare int would
                // select a list's remove-by-index overload.
                server.worldManager.world.sequence.pendingDeaths.remove(Integer.valueOf(clientId));
                for(Player2 object1 : server.worldManager.world.sequence.objects){
                    if(object1.getSpriteId() == clientId){
                        object1.respawnX = 0.0f;
                    }
                }
                break;
            default:
                break;
        }
    }
}
