package com.zenvorix.valhalla.scenario;

import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.client.NetworkClient;
import com.zenvorix.valhalla.network.client.RequestSender;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageType;
import com.zenvorix.valhalla.sprites.FighterLoader;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.world.client.ClientWorldUpdaterHolder;
import com.zenvorix.valhalla.world.unit.SessionHolder;

/**
 * Request sender that joins a team for bots.
 */
public final class TeamJoinClient extends RequestSender {

    /**
     * Apart from requestJoinTeam, every override here only forwards to RequestSender.
     */
    public TeamJoinClient(SessionHolder session, NetworkClient client, MapManager mapManager, ClientWorldUpdaterHolder worldHolder, FighterLoader fighterLoader) {
        super(session, client, mapManager, worldHolder, fighterLoader);
    }

    @Override
    public synchronized void requestMap() {
        super.requestMap();
    }

    @Override
    public void sendPlayerInfo(String s, String s1) {
        super.sendPlayerInfo(s, s1);
    }

    /**
     * Sends a jointeam message to the server
     *
     * @param teamId
     */
    @Override
    public void requestJoinTeam(int teamId) {
        // Builds the request itself and sends it through client directly, without calling the base
        // requestJoinTeam. The content is {teamId, skin name}, for example {0,
        // FighterLoader.getSkinName()}.
        Message message = new Message();
        message.setMessageType(MessageType.JOINTEAMREQUEST);
        message.setContent(new Object[]{teamId, FighterLoader.getSkinName()});
        client.send(message);
    }

    @Override
    public void handleServerTime(Object[] content) {
        super.handleServerTime(content);
    }

    @Override
    public void finishMapDownload(String s, SpriteLibrary sprites) {
        super.finishMapDownload(s, sprites);
    }

    @Override
    public void appendMapChunk(byte[] data) {
        super.appendMapChunk(data);
    }
}
