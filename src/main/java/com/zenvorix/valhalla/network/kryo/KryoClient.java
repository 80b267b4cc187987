/*
 * Runs a KryoNet client loop and, once it stops, reports selected failures to an optional error
 * handler and disposes the client.
 */
package com.zenvorix.valhalla.network.kryo;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.KryoNetException;
import com.zenvorix.valhalla.network.client.ErrorHandler;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;

public class KryoClient extends Client {

    private static final String TAG = "a";
    /**
     * Optional; when null, failures are only printed.
     */
    public ErrorHandler errorListener;

    public KryoClient(final int writeBufferSize, final int objectBufferSize) {
        super(writeBufferSize, objectBufferSize);
    }

    @Override
    public void run() {
        try {
            super.run();
            Gdx.app.debug(TAG, "disposing!!");
            dispose();
        } catch (InstantiationError e) {
            if(errorListener != null) {
                errorListener.onError(new Exception(e.getCause()));
            }
            e.printStackTrace();
        } catch (KryoNetException e) {
            if(errorListener != null) {
                errorListener.onError(new Exception(e.getCause()));
            }
            e.printStackTrace();
        } catch (ClosedSelectorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                dispose();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
