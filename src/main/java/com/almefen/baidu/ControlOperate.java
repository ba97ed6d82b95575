/*
 * Runs a TCP server on its own thread that takes one phone connection at a time, reads it line by
 * line and posts each line to the main thread, where its prefix picks the callback. setIsServer
 * opens or closes the listening socket. serve loops on accept until that socket is closed. send
 * writes back through a single-thread executor to whichever phone is current. The listeners and
 * the current phone socket are volatile fields shared by the main thread, the server thread and
 * the sender thread.
 */
package com.almefen.baidu;

import android.os.Handler;
import android.os.Looper;

import com.brivelia.dev.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone remote. Set as server, it listens on a TCP port of this device (the setting
 * control.port, 9527 by default; control.host, if set, narrows it to one address) for one phone at
 * a time, and reads UTF-8 lines:
 * "key:Home" reaches onControl, "talk:start", "talk:speech", "talk:stop", "talk:cancel",
 * "talk:error:CODE", "talk:result:JSON" and "talk:volume:LEVEL" reach the OnTalkListener, and any
 * other line reaches onReceivedData. Every callback runs on the main thread.
 */
public class ControlOperate {

    private static final String TAG = "ControlOperate";

    private static final int DEFAULT_PORT = 9527;

    /** The type that connect and disconnect report: a TCP socket. */
    private static final int TYPE_SOCKET = 1;

    private static final String KEY = "key:";
    private static final String TALK = "talk:";

    public enum ControlKey {
        Home
    }

    private static ControlOperate sInstance;

    /**
     * One worker thread, so lines from several send calls go out one after another and never block
     * the caller's thread.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private volatile ControlListener mControlListener;
    private volatile OnTalkListener mOnTalkListener;
    private ServerSocket mServerSocket;
    /**
     * Set by the server thread while a phone is connected and read by send from any thread; null
     * means no phone.
     */
    private volatile Socket mPhone;

    private ControlOperate() {
    }

    /**
     * Lazily created singleton; synchronized so two first callers can't each build one.
     */
    public static synchronized ControlOperate getInstance() {
        if (sInstance == null) {
            sInstance = new ControlOperate();
        }
        return sInstance;
    }

    public void setIControlListener(ControlListener listener) {
        mControlListener = listener;
    }

    public void setOnTalkListener(OnTalkListener listener) {
        mOnTalkListener = listener;
    }

    /** Clears the listeners that owner set; another's stay. */
    public void removeListeners(Object owner) {
        // Compared by identity, so an object implementing both listener interfaces clears both
        // with one call, and a newer listener set by another owner is left in place.
        if (mControlListener == owner) {
            mControlListener = null;
        }
        if (mOnTalkListener == owner) {
            mOnTalkListener = null;
        }
    }

    /** As server, starts listening once; otherwise stops listening. */
    public synchronized void setIsServer(boolean isServer) {
        if (isServer && mServerSocket == null) {
            // Integer.getInteger reads a system property; an unset or non-numeric value falls back
            // to 9527.
            final int port = Integer.getInteger("control.port", DEFAULT_PORT);
            try {
                String host = System.getProperty("control.host");
                // Backlog of 50 pending connections; a null address binds every local address. On
                // failure mServerSocket stays null, so a later call can try again.
                mServerSocket = new ServerSocket(port, 50, host == null ? null : InetAddress.getByName(host));
            } catch (IOException e) {
                LogUtil.e(TAG, "listen " + port + " failed-->" + e);
                return;
            }
            // The thread gets its own reference, so it keeps the socket it was started with even
            // after mServerSocket is cleared.
            final ServerSocket server = mServerSocket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(server);
                }
            }, TAG).start();
        } else if (!isServer && mServerSocket != null) {
            try {
                // Closing makes a blocked accept throw, which serve logs before its loop sees
                // isClosed and returns.
                mServerSocket.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "close failed-->" + e);
            }
            mServerSocket = null;
        }
    }

    /** Sends a line to the connected phone; without one, nothing is sent. */
    public void send(final String line) {
        // Read once, so the runnable writes to the phone connected at call time even if mPhone
        // changes before it runs.
        final Socket phone = mPhone;
        if (phone == null) {
            return;
        }
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = phone.getOutputStream();
                    // A newline ends each message, the same framing serve uses for incoming lines.
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    LogUtil.e(TAG, "send failed-->" + e);
                }
            }
        });
    }

    private void serve(ServerSocket server) {
        while (!server.isClosed()) {
            // try-with-resources closes the phone socket when its stream ends or fails; the next
            // accept only runs after that, so one phone is served at a time.
            try (Socket phone = server.accept()) {
                mPhone = phone;
                LogUtil.d(TAG, "connect-->" + phone.getRemoteSocketAddress());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mControlListener != null) {
                            mControlListener.onConnectResult(TYPE_SOCKET);
                        }
                    }
                });
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8));
                String line;
                // readLine returns null once the phone closes its side, which ends this
                // connection.
                while ((line = reader.readLine()) != null) {
                    dispatch(line);
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "phone-->" + e);
            }
            // mPhone is still null when accept itself failed, so onDisconnect is posted only after
            // a connection whose onConnectResult was posted.
            if (mPhone != null) {
                mPhone = null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mControlListener != null) {
                            mControlListener.onDisconnect(TYPE_SOCKET);
                        }
                    }
                });
            }
        }
    }

    private void dispatch(final String line) {
        LogUtil.d(TAG, "line-->" + line);
        // The listener fields are read when the runnable runs, so a listener removed in the
        // meantime gets nothing.
        post(new Runnable() {
            @Override
            public void run() {
                if (line.startsWith(TALK)) {
                    talk(line.substring(TALK.length()));
                } else if (line.startsWith(KEY)) {
                    if (mControlListener != null) {
                        try {
                            // valueOf needs the exact constant name: "key:Home" works, while
                            // "key:home" throws and is only logged.
                            mControlListener.onControl(ControlKey.valueOf(line.substring(KEY.length())));
                        } catch (IllegalArgumentException e) {
                            LogUtil.e(TAG, "unknown key-->" + line);
                        }
                    }
                } else if (mControlListener != null) {
                    byte[] data = line.getBytes(StandardCharsets.UTF_8);
                    mControlListener.onReceivedData(data, data.length);
                }
            }
        });
    }

    private void talk(String talk) {
        OnTalkListener listener = mOnTalkListener;
        if (listener == null) {
            return;
        }
        // Split at the first colon only: "result:{"json_res":"a:b"}" gives name "result" and the
        // whole JSON as value; "start" has no colon and gets an empty value.
        int colon = talk.indexOf(':');
        String name = colon < 0 ? talk : talk.substring(0, colon);
        String value = colon < 0 ? "" : talk.substring(colon + 1);
        try {
            if ("start".equals(name)) {
                listener.onTalkStart();
            } else if ("speech".equals(name)) {
                listener.onSpeechStart();
            } else if ("stop".equals(name)) {
                listener.onTalkStop();
            } else if ("cancel".equals(name)) {
                listener.onTalkCancel();
            } else if ("error".equals(name)) {
                // "error: 42" parses as 42 after trim; "error:x" or a bare "error" throws
                // NumberFormatException, which is caught below.
                listener.onTalkError(Integer.parseInt(value.trim()));
            } else if ("result".equals(name)) {
                listener.onTalkResult(value);
            } else if ("volume".equals(name)) {
                listener.onVolumeUpdate(Integer.parseInt(value.trim()));
            } else {
                LogUtil.e(TAG, "unknown talk-->" + talk);
            }
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "bad talk-->" + talk);
        }
    }

    private void post(Runnable runnable) {
        // A Handler on the main looper, so callbacks run in posting order on the UI thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
