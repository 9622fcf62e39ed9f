/*
 * Sends IScreenShareService calls across processes through one binder. Each public method starts a
 * request parcel with begin(), adds its arguments, and hands it to callInt, callBoolean or
 * callString. Those helpers run call() and read one typed value from the reply, so each method's
 * result comes from a single reply field. The request codes run from 1 to 25, and each method has
 * its own code. The reading side must use the same code and the same argument order, or the
 * service reads the wrong values.
 */
package com.galvalia.screenshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of IScreenShareService for a binder in another process. Each method writes the
 * interface token and its arguments in declaration order and transacts with the code that
 * unnamed.ScreenShareStub reads them under (the stub the service hands out): 16 setDisplayMode,
 * 17 isAuthorized, 18 isSupported, 23 updateSession.
 */
public class ScreenShareServiceProxy implements IScreenShareService {
    /**
     * The interface token written at the head of every request, ahead of any argument.
     */
    private static final String DESCRIPTOR = "com.galvalia.screenshare.IScreenShareService";

    /**
     * The binder every transact goes through and the one asBinder hands back.
     */
    private IBinder remote;

    public ScreenShareServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** Sends the parcel under the code and returns the reply with any remote exception rethrown. */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        // Set only after both transact and readException succeed, so that on success the reply
        // goes to the caller, who must recycle it.
        boolean read = false;
        // A flag of 0 means a oneway-free, blocking transact, so the reply is filled when the call
        // returns.
        try {
            remote.transact(code, data, reply, 0);
            // A remote exception that the service wrote into the reply is thrown here, before any
            // return value is read.
            reply.readException();
            read = true;
            return reply;
        } finally {
            // The request parcel is recycled in every case, because no caller touches it after
            // call().
            data.recycle();
            if (!read) {
                // On failure nobody else holds the reply, so it is recycled here to avoid leaking
                // it.
                reply.recycle();
            }
        }
    }

    /**
     * Every request parcel begins here, so the token always comes first.
     */
    private static Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    private static void writeIntent(Parcel data, Intent intent) {
        if (intent != null) {
            // A presence flag of 1 comes before the flattened intent. A null intent becomes a
            // single 0 and nothing more, so the reader must check the flag first.
            data.writeInt(1);
            intent.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    private int callInt(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            // The finally block recycles the reply even when readInt throws.
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    private boolean callBoolean(int code, Parcel data) throws RemoteException {
        // Any non-zero reply counts as true. For example, a reply of 2 yields true and a reply of
        // 0 yields false.
        return callInt(code, data) != 0;
    }

    private String callString(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            // This may return null when the service wrote a null string.
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean registerCallbackWithInfo(ScreenShareServiceCallback callback, String packageName, String remotePackageName, String info) throws RemoteException {
        Parcel data = begin();
        // A null callback is sent as a null binder rather than being refused here.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        data.writeString(packageName);
        data.writeString(remotePackageName);
        data.writeString(info);
        return callBoolean(1, data);
    }

    @Override
    public boolean registerCallback(ScreenShareServiceCallback callback) throws RemoteException {
        Parcel data = begin();
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        return callBoolean(2, data);
    }

    @Override
    public String getSessionId() throws RemoteException {
        // No arguments, so the request holds only the interface token.
        return callString(3, begin());
    }

    @Override
    public int getPort() throws RemoteException {
        return callInt(4, begin());
    }

    @Override
    public String getDeviceName(String target) throws RemoteException {
        Parcel data = begin();
        data.writeString(target);
        return callString(5, data);
    }

    @Override
    public int disconnect(String packageName) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        return callInt(6, data);
    }

    @Override
    public String getDeviceAddress(String target) throws RemoteException {
        Parcel data = begin();
        data.writeString(target);
        return callString(7, data);
    }

    @Override
    public String getRemoteName(String packageName) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        return callString(8, data);
    }

    @Override
    public String getPairingCode(String packageName, String target) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(target);
        return callString(9, data);
    }

    @Override
    public int sendIntent(String packageName, Intent intent) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        // Intent-carrying calls 10, 11, 12 and 15 all use the same presence-flag encoding.
        writeIntent(data, intent);
        return callInt(10, data);
    }

    @Override
    public int updateIntent(String packageName, Intent intent) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        writeIntent(data, intent);
        return callInt(11, data);
    }

    @Override
    public int forwardIntent(String packageName, Intent intent) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        writeIntent(data, intent);
        return callInt(12, data);
    }

    @Override
    public int registerDevice(String packageName, String remotePackageName, String clientPath, String serverPath, String extraInfo) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(remotePackageName);
        data.writeString(clientPath);
        data.writeString(serverPath);
        data.writeString(extraInfo);
        return callInt(13, data);
    }

    @Override
    public int sendData(String packageName, String remotePackageName, byte[] bytes) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(remotePackageName);
        // The byte array goes as one parcel field, so a large frame travels in a single
        // transaction.
        data.writeByteArray(bytes);
        return callInt(14, data);
    }

    @Override
    public int launchIntent(String packageName, String remotePackageName, Intent intent, String tipMsg, String downloadUrl) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(remotePackageName);
        writeIntent(data, intent);
        data.writeString(tipMsg);
        data.writeString(downloadUrl);
        return callInt(15, data);
    }

    @Override
    public int setDisplayMode(String packageName, String remotePackageName) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(remotePackageName);
        return callInt(16, data);
    }

    @Override
    public boolean isAuthorized(String packageName, String remotePackageName) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(remotePackageName);
        return callBoolean(17, data);
    }

    @Override
    public boolean isSupported(String packageName, String feature) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(feature);
        return callBoolean(18, data);
    }

    @Override
    public int unregisterDevice(String packageName, String remotePackageName, String clientPath, String serverPath, String extraInfo) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(remotePackageName);
        data.writeString(clientPath);
        data.writeString(serverPath);
        data.writeString(extraInfo);
        return callInt(19, data);
    }

    @Override
    public int startSharing(String packageName, String address, int id, Bitmap icon, String title, String text, int defaults, int type, int requestCode, Intent intent, int flags) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(address);
        data.writeInt(id);
        if (icon != null) {
            // The icon uses the same 1-or-0 presence flag as writeIntent, so a null icon adds only
            // the 0.
            data.writeInt(1);
            icon.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        data.writeString(title);
        data.writeString(text);
        data.writeInt(defaults);
        data.writeInt(type);
        data.writeInt(requestCode);
        // The intent follows the three ints and comes before flags, so its flag sits mid-parcel.
        writeIntent(data, intent);
        data.writeInt(flags);
        return callInt(20, data);
    }

    @Override
    public int setOption(String packageName, String address, int id) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(address);
        data.writeInt(id);
        return callInt(21, data);
    }

    @Override
    public int startRemoteSession(String packageName, String remotePackageName, String clientPath, String serverPath, String extraInfo) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(remotePackageName);
        data.writeString(clientPath);
        data.writeString(serverPath);
        data.writeString(extraInfo);
        return callInt(22, data);
    }

    @Override
    public int updateSession(String packageName, String token) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(token);
        // Returns the service's int result unchanged, and only a RemoteException escapes as an
        // exception.
        return callInt(23, data);
    }

    @Override
    public String getToken(String packageName) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        return callString(24, data);
    }

    @Override
    public int sendFrame(String packageName, String remotePackageName, int index, byte[] frame) throws RemoteException {
        Parcel data = begin();
        data.writeString(packageName);
        data.writeString(remotePackageName);
        data.writeInt(index);
        // The index is written before the frame bytes so the reader can take it first.
        data.writeByteArray(frame);
        return callInt(25, data);
    }
}
