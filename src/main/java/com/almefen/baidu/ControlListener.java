package com.almefen.baidu;

/**
 * What ControlOperate reports about the phone remote, on the main thread.
 */
public interface ControlListener {

    void onScannerResult(String mac, String name);

    void onConnectResult(int type);

    /** A plain line from the phone, as UTF-8 bytes. */
    void onReceivedData(byte[] data, int size);

    void onDisconnect(int type);

    void onDataDone(int type);

    void onControl(ControlOperate.ControlKey key);
}
