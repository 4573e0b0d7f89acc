// Stand-in for the message (push) client and server that VideoMessageService was written against;
// the code does not name it and it can't be had. It works in-process: each user id connects one
// listener, and a message sent to a connected user id reaches that listener on the main thread,
// with its type, the sender's id, a timestamp and a sequence number.
package standin.message;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MessageClient {

    public interface Listener {
        void OnConnectSuccess();

        void OnConnectFail();

        void OnRecvMessage(byte[] data, int type, String userid, long timestamp, int seq);
    }

    private static final Map<String, MessageClient> CONNECTED = new HashMap<>();
    private static int nextSeq = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String userId;
    private final Listener listener;

    private MessageClient(String userId, Listener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    /**
     * Connects userId (replacing an earlier connection of the same id). A null id is refused:
     * the listener hears OnConnectFail and null is returned.
     */
    public static MessageClient connect(String userId, final Listener listener) {
        if (userId == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.OnConnectFail();
                }
            });
            return null;
        }
        final MessageClient client = new MessageClient(userId, listener);
        synchronized (CONNECTED) {
            CONNECTED.put(userId, client);
        }
        client.handler.post(new Runnable() {
            public void run() {
                listener.OnConnectSuccess();
            }
        });
        return client;
    }

    /**
     * Sends data to a connected user: 0 when it was handed on, -1 when this client is
     * disconnected or the receiver is not connected.
     */
    public int sendMessage(String toUserId, final byte[] data, final int type) {
        final MessageClient to;
        final int seq;
        synchronized (CONNECTED) {
            if (CONNECTED.get(userId) != this || toUserId == null) {
                return -1;
            }
            to = CONNECTED.get(toUserId);
            seq = nextSeq++;
        }
        if (to == null) {
            return -1;
        }
        final long timestamp = System.currentTimeMillis();
        to.handler.post(new Runnable() {
            public void run() {
                to.listener.OnRecvMessage(data.clone(), type, userId, timestamp, seq);
            }
        });
        return 0;
    }

    public void disconnect() {
        synchronized (CONNECTED) {
            if (CONNECTED.get(userId) == this) {
                CONNECTED.remove(userId);
            }
        }
    }
}
