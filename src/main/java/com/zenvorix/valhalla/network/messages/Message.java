package com.zenvorix.valhalla.network.messages;

/**
 * One network message: its type and its content, whose class depends on the type.
 */
public class Message {
    private MessageType messageType;
    private Object content;

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public void reset() {
        messageType = null;
        content = null;
    }
}
