package com.galvalia.screenshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract for the screen-share service. Each method maps to a fixed transaction code in
 * ScreenShareStub.onTransact. Parameter order is the order of values on the wire, so reordering or
 * inserting parameters breaks callers built against the current layout. Any call may throw
 * RemoteException when the remote process is gone or the transaction fails.
 */
public interface IScreenShareService extends IInterface {
    boolean registerCallback(ScreenShareServiceCallback callback) throws RemoteException;

    boolean registerCallbackWithInfo(ScreenShareServiceCallback callback, String session, String displayName, String hostName) throws RemoteException;

    int disconnect(String session) throws RemoteException;

    String getDeviceAddress(String target) throws RemoteException;

    String getDeviceName(String target) throws RemoteException;

    int getPort() throws RemoteException;

    String getPairingCode(String session, String target) throws RemoteException;

    String getRemoteName(String session) throws RemoteException;

    String getSessionId() throws RemoteException;

    String getToken(String session) throws RemoteException;

    boolean isAuthorized(String session, String target) throws RemoteException;

    boolean isSupported(String session, String feature) throws RemoteException;

    int launchIntent(String session, String target, Intent intent, String packageName, String action) throws RemoteException;

    int forwardIntent(String session, Intent intent) throws RemoteException;

    int registerDevice(String address, String name, String sessionId, String code, String token) throws RemoteException;

    int unregisterDevice(String address, String name, String sessionId, String code, String token) throws RemoteException;

    int sendData(String session, String target, byte[] data) throws RemoteException;

    int sendIntent(String session, Intent intent) throws RemoteException;

    int sendFrame(String session, String target, int frameIndex, byte[] frame) throws RemoteException;

    int setDisplayMode(String session, String mode) throws RemoteException;

    int setOption(String session, String key, int value) throws RemoteException;

    int startRemoteSession(String session, String target, String sessionId, String code, String token) throws RemoteException;

    /**
     * thumbnail and intent may be null; on the wire each travels behind its own presence flag.
     */
    int startSharing(String session, String displayName, int direction, Bitmap thumbnail, String mimeType, String description, int width, int height, int flags, Intent intent, int length) throws RemoteException;

    int updateIntent(String session, Intent intent) throws RemoteException;

    int updateSession(String session, String token) throws RemoteException;
}
