/*
 * Pairs one MessageSender with a single Message created up front, so WorldUpdateSender fills,
 * sends and resets that same message for every connection.
 */
package com.zenvorix.valhalla.network.worldupdate;

import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.server.MessageSender;

public final class MessageHolder {
    final MessageSender connection;
    final Message message;

    public MessageHolder(MessageSender connection) {
        this.connection = connection;
        this.message = new Message();
    }
}
