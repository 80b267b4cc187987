package com.zenvorix.valhalla.network.client;

import com.zenvorix.valhalla.network.messages.Message;

/**
 * Lets InputDispatcher send without depending on NetworkClient; the message passed in is reused by
 * the caller.
 */
interface MessageSink {

    /**
     * Sends a message via UDP
     */
    void send(Message msg);
}
