/*
 * Owns the KryoNet connection for a GameClient. It registers the serialisable classes, listens for
 * connect, disconnect and receive events, sends messages over TCP or UDP, and retries a lost
 * connection. Received Message objects are routed to the game, and a connect triggers
 * GameClient.onConnected. On disconnect it retries, or, if the game is already closed, closes it
 * and reports an error.
 */
package com.zenvorix.valhalla.network.client;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.zenvorix.valhalla.lobby.connect.GameSessionStarter;
import com.zenvorix.valhalla.network.kryo.KryoClient;
import com.zenvorix.valhalla.network.serialization.KryoRegistrar;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageRouter;

import java.io.IOException;

/**
 * Main client class of the network communication via KryoNet
 */
public class NetworkClient extends Listener implements MessageSink {

    private static final String TAG = "d";
    private final GameClient game;
    public int connectionId;
    private KryoClient kryoClient;
    ClientListener listener;
    /**
     * The id of the previous connection, which RequestSender.sendPlayerInfo sends as the player
     * id. It stays -1 until the first player info goes out.
     */
    int pendingConnectionId = -1;
    /**
     * Reset to 30 on each successful connect. startClient sets it to 0, so a failed retry after
     * that gives up at once.
     */
    private int retriesRemaining = 30;
    private String host;

    public NetworkClient(ErrorHandler handler, GameClient game) {
        this.game = game;

        // 128 kilobyte buffers
        this.kryoClient = new KryoClient(128 * 1024, 128 * 1024);
        this.kryoClient.errorListener = handler;
        // Classes are registered before the client starts or connects.
        KryoRegistrar.register(kryoClient.getKryo());
        kryoClient.addListener(this);
        kryoClient.start();
    }

    public final void connect(String host) throws IOException {
        // The host is kept so that reconnect can dial it again.
        this.host = host;
        this.kryoClient.connect(5000, host, 4476, 4491);
    }

    private void reconnect() {
        Gdx.app.debug(TAG, "reconnecting, retries remaining: " + retriesRemaining);
        if (listener != null) {
            listener.showStatus("Connection lost. Reconnecting " + retriesRemaining);
        } else {
            Gdx.app.debug(TAG, "listener is null ");
        }
        // Each attempt runs on a new thread. On failure it waits 1000 ms and calls reconnect
        // again. With 30 retries left, that makes 30 attempts about a second apart before the game
        // is closed and onClosedByError is called.
        new Thread() {
            @Override
            public final void run() {
                try {
                    connect(host);
                } catch (IOException e) {
                    e.printStackTrace();
                    retriesRemaining--;
                    if (retriesRemaining > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                            e.printStackTrace();
                        }
                        reconnect();
                    } else {
                        game.close();
                        if (listener != null) {
                            listener.onClosedByError();
                        }
                    }
                }
            }
        }.start();
    }

    public final void startClient() {
        retriesRemaining = 0;
        new GameSessionStarter(kryoClient).start();
    }

    public final void sendReliable(Message msg) {
        kryoClient.sendTCP(msg);
    }

    @Override
    public final void send(Message msg) {
        kryoClient.sendUDP(msg);
    }

    @Override
    public void connected(Connection c) {
        Gdx.app.debug(TAG, "connected with id: " + c.getID());
        if (listener != null) {
            listener.onClosed();
        }
        retriesRemaining = 30;
        connectionId = c.getID();
        game.onConnected();
    }

    @Override
    public void disconnected(Connection c) {
        Gdx.app.debug(TAG, "client disconnected");
        if (game.isClosed()) {
            game.close();
            if (listener != null) {
                try {
                    listener.onClosedByError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            reconnect();
        }
    }

    @Override
    public void received(Connection connection, Object object) {
        try {
            // Objects that are not a Message are ignored. Routing exceptions are printed, so this
            // listener keeps receiving.
            if ((object instanceof Message)) {
                MessageRouter.route(object, game);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
