package cn.m4399.operate.support.websocket.protocols;

import androidx.annotation.NonNull;

/**
 * The Java-WebSocket library's subprotocol type, so these protocols can be handed to its drafts.
 */
public interface IProtocol extends org.java_websocket.protocols.IProtocol {

    /**
     * Implementations decide whether the given protocol string is accepted.
     */
    public abstract boolean acceptProvidedProtocol(String protocol);

    public abstract IProtocol copyInstance();

    public abstract String getProvidedProtocol();

    @Override
    @NonNull
    public abstract String toString();
}
