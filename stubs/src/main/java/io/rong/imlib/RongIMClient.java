// Small replacement for the RongCloud IM client (io.rong.imlib): connects with a cloud token, reports the connection status, registers message types and hands received messages to the listener.
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashSet;
import java.util.Set;

/**
 * No server: a token is accepted when it is not empty (the backend replacement issues the cloud
 * tokens) and the user id reported is the token itself. Messages come in through {@link #deliver},
 * which the backend replacement or a test calls; they reach the receive listener in the caller's
 * thread.
 */
public final class RongIMClient {

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /** No error this replacement can report. */
    public enum ErrorCode {
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            /**
             * Fewer states than the library's enum, which also has states for an invalid server
             * and a blocked user.
             */
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages are still waiting. */
        boolean onReceived(Message message, int left);
    }

    private static ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener receiveMessageListener;
    private static final Set<Class<? extends MessageContent>> messageTypes = new HashSet<>();

    private RongIMClient() {
    }

    /** Nothing to set up without a server. */
    public static void init(Context context) {
    }

    /**
     * Calls back at once in the caller's thread, while the library connects to its server and
     * calls back later.
     */
    public static synchronized void connect(String token, ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            callback.onTokenIncorrect();
            return;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(token);
    }

    public static synchronized void logout() {
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public static synchronized void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static synchronized void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /** Only registered types are received. */
    public static synchronized void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.add(type);
    }

    /**
     * A message arriving from the server: handed to the receive listener while connected, if its
     * content type is registered. Returns what the listener returns (true: handled).
     */
    public static boolean deliver(Message message) {
        OnReceiveMessageListener listener;
        synchronized (RongIMClient.class) {
            listener = receiveMessageListener;
            if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED || listener == null
                    || !messageTypes.contains(message.getContent().getClass())) {
                return false;
            }
        }
        // The count is always 0 here, while the library counts the messages still waiting, as
        // after a reconnect.
        return listener.onReceived(message, 0);
    }

    private static void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(newStatus);
        }
    }
}
