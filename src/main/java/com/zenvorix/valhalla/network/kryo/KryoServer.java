/*
 * Runs a KryoNet server loop and disposes the server when the loop returns; selector and I/O
 * errors are only printed.
 */
package com.zenvorix.valhalla.network.kryo;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.kryonet.Server;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;

public class KryoServer extends Server {

    private static final String TAG = "b";

    public KryoServer() {
        // Uses a 128 KiB write buffer and a 128 KiB object buffer (131072 bytes each).
        super(131072, 131072);
    }

    public KryoServer(byte unused) {}

    @Override
    public void run(){
        try {
            super.run();
            Gdx.app.debug(TAG, "disposing!!");
            dispose();
        } catch (ClosedSelectorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
