package com.galvalia.screenshare;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract the service calls back on. The receiving side is
 * unnamed.ScreenShareCallbackStub and the sending side unnamed.CallbackProxy; both use the
 * descriptor "com.galvalia.screenshare.IScreenShareServiceCallback" and codes 1 to 7 in the order
 * onEvent, onData, onMessage, onProgress, onError, onReady, getCallbackInfo.
 */
public interface ScreenShareServiceCallback extends IInterface {
    void onEvent(String source, String content, int type) throws RemoteException;

    void onData(byte[] data) throws RemoteException;

    void onMessage(String source, String content, int type) throws RemoteException;

    void onProgress(int prevState, int state, int reason, String name) throws RemoteException;

    void onError(String source, int code, String message) throws RemoteException;

    void onReady() throws RemoteException;

    String getCallbackInfo(String key) throws RemoteException;
}
