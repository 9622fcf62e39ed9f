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
    private static final String DESCRIPTOR = "com.galvalia.screenshare.IScreenShareService";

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
        boolean read = false;
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            read = true;
            return reply;
        } finally {
            data.recycle();
            if (!read) {
                reply.recycle();
            }
        }
    }

    private static Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    private static void writeIntent(Parcel data, Intent intent) {
        if (intent != null) {
            data.writeInt(1);
            intent.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    private int callInt(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    private boolean callBoolean(int code, Parcel data) throws RemoteException {
        return callInt(code, data) != 0;
    }

    private String callString(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean registerCallbackWithInfo(ScreenShareServiceCallback callback, String session, String displayName, String hostName) throws RemoteException {
        Parcel data = begin();
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        data.writeString(session);
        data.writeString(displayName);
        data.writeString(hostName);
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
    public int disconnect(String session) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        return callInt(6, data);
    }

    @Override
    public String getDeviceAddress(String target) throws RemoteException {
        Parcel data = begin();
        data.writeString(target);
        return callString(7, data);
    }

    @Override
    public String getRemoteName(String session) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        return callString(8, data);
    }

    @Override
    public String getPairingCode(String session, String target) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        data.writeString(target);
        return callString(9, data);
    }

    @Override
    public int sendIntent(String session, Intent intent) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        writeIntent(data, intent);
        return callInt(10, data);
    }

    @Override
    public int updateIntent(String session, Intent intent) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        writeIntent(data, intent);
        return callInt(11, data);
    }

    @Override
    public int forwardIntent(String session, Intent intent) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        writeIntent(data, intent);
        return callInt(12, data);
    }

    @Override
    public int registerDevice(String address, String name, String sessionId, String code, String token) throws RemoteException {
        Parcel data = begin();
        data.writeString(address);
        data.writeString(name);
        data.writeString(sessionId);
        data.writeString(code);
        data.writeString(token);
        return callInt(13, data);
    }

    @Override
    public int sendData(String session, String target, byte[] bytes) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        data.writeString(target);
        data.writeByteArray(bytes);
        return callInt(14, data);
    }

    @Override
    public int launchIntent(String session, String target, Intent intent, String packageName, String action) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        data.writeString(target);
        writeIntent(data, intent);
        data.writeString(packageName);
        data.writeString(action);
        return callInt(15, data);
    }

    @Override
    public int setDisplayMode(String session, String mode) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        data.writeString(mode);
        return callInt(16, data);
    }

    @Override
    public boolean isAuthorized(String session, String target) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        data.writeString(target);
        return callBoolean(17, data);
    }

    @Override
    public boolean isSupported(String session, String feature) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        data.writeString(feature);
        return callBoolean(18, data);
    }

    @Override
    public int unregisterDevice(String address, String name, String sessionId, String code, String token) throws RemoteException {
        Parcel data = begin();
        data.writeString(address);
        data.writeString(name);
        data.writeString(sessionId);
        data.writeString(code);
        data.writeString(token);
        return callInt(19, data);
    }

    @Override
    public int startSharing(String session, String displayName, int direction, Bitmap thumbnail, String mimeType, String description, int width, int height, int flags, Intent intent, int length) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        data.writeString(displayName);
        data.writeInt(direction);
        if (thumbnail != null) {
            data.writeInt(1);
            thumbnail.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        data.writeString(mimeType);
        data.writeString(description);
        data.writeInt(width);
        data.writeInt(height);
        data.writeInt(flags);
        writeIntent(data, intent);
        data.writeInt(length);
        return callInt(20, data);
    }

    @Override
    public int setOption(String session, String key, int value) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        data.writeString(key);
        data.writeInt(value);
        return callInt(21, data);
    }

    @Override
    public int startRemoteSession(String session, String target, String sessionId, String code, String token) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        data.writeString(target);
        data.writeString(sessionId);
        data.writeString(code);
        data.writeString(token);
        return callInt(22, data);
    }

    @Override
    public int updateSession(String session, String token) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        data.writeString(token);
        return callInt(23, data);
    }

    @Override
    public String getToken(String session) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        return callString(24, data);
    }

    @Override
    public int sendFrame(String session, String target, int frameIndex, byte[] frame) throws RemoteException {
        Parcel data = begin();
        data.writeString(session);
        data.writeString(target);
        data.writeInt(frameIndex);
        data.writeByteArray(frame);
        return callInt(25, data);
    }
}
