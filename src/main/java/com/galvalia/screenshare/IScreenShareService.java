/*
 * Declares the Binder contract of a screen-sharing service: registering a callback, looking up
 * device, session and pairing details, pushing intents, data and frames to a remote package, and
 * starting, updating or ending sessions. Every method can throw RemoteException because a call may
 * cross a process boundary. Nineteen of the twenty-four methods take the caller's package name as
 * their first argument. Action calls return an int, lookups return a String, and checks return a
 * boolean.
 */
package com.galvalia.screenshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScreenShareService extends IInterface {
    /**
     * Only the callback's binder goes on the wire here, as transaction 2; registerCallbackWithInfo
     * below is transaction 1, so the stub's codes do not follow declaration order.
     */
    boolean registerCallback(ScreenShareServiceCallback callback) throws RemoteException;

    boolean registerCallbackWithInfo(ScreenShareServiceCallback callback, String packageName, String remotePackageName, String info) throws RemoteException;

    int disconnect(String packageName) throws RemoteException;

    String getDeviceAddress(String target) throws RemoteException;

    String getDeviceName(String target) throws RemoteException;

    int getPort() throws RemoteException;

    String getPairingCode(String packageName, String target) throws RemoteException;

    String getRemoteName(String packageName) throws RemoteException;

    String getSessionId() throws RemoteException;

    String getToken(String packageName) throws RemoteException;

    boolean isAuthorized(String packageName, String remotePackageName) throws RemoteException;

    boolean isSupported(String packageName, String feature) throws RemoteException;

    /**
     * The intent may be null: on the wire it sits behind a presence int between remotePackageName
     * and tipMsg.
     */
    int launchIntent(String packageName, String remotePackageName, Intent intent, String tipMsg, String downloadUrl) throws RemoteException;

    int forwardIntent(String packageName, Intent intent) throws RemoteException;

    /**
     * registerDevice, unregisterDevice and startRemoteSession share one shape of five strings, and
     * the stub reads each of them the same way.
     */
    int registerDevice(String packageName, String remotePackageName, String clientPath, String serverPath, String extraInfo) throws RemoteException;

    int unregisterDevice(String packageName, String remotePackageName, String clientPath, String serverPath, String extraInfo) throws RemoteException;

    int sendData(String packageName, String remotePackageName, byte[] data) throws RemoteException;

    int sendIntent(String packageName, Intent intent) throws RemoteException;

    int sendFrame(String packageName, String remotePackageName, int index, byte[] frame) throws RemoteException;

    int setDisplayMode(String packageName, String remotePackageName) throws RemoteException;

    int setOption(String packageName, String address, int id) throws RemoteException;

    int startRemoteSession(String packageName, String remotePackageName, String clientPath, String serverPath, String extraInfo) throws RemoteException;

    /**
     * icon and intent may be null; on the wire each travels behind its own presence flag.
     */
    int startSharing(String packageName, String address, int id, Bitmap icon, String title, String text, int defaults, int type, int requestCode, Intent intent, int flags) throws RemoteException;

    int updateIntent(String packageName, Intent intent) throws RemoteException;

    int updateSession(String packageName, String token) throws RemoteException;
}
