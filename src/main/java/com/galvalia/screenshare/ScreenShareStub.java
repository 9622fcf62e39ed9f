/*
 * Receives calls for IScreenShareService over Binder and hands each one to the abstract methods a
 * subclass implements. asInterface turns an IBinder into the interface, and onTransact unpacks
 * each incoming parcel by transaction code. Each handled code checks the interface token, reads
 * the arguments in the order the sender wrote them, calls the method, then writes a no-exception
 * header followed by the result. Codes 1 to 25 are fixed by this switch and must match the sending
 * side. Booleans travel as int 1 or 0, and Intents and Bitmaps each travel behind a presence int.
 */
package com.galvalia.screenshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import unnamed.ScreenShareCallbackStub;

public abstract class ScreenShareStub extends Binder implements IScreenShareService {
    /**
     * A null binder gives null. If the binder answers queryLocalInterface with an object that
     * implements the interface, that object is returned directly, so calls skip parceling. Any
     * other binder is wrapped in a ScreenShareServiceProxy.
     */
    public static IScreenShareService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.galvalia.screenshare.IScreenShareService");
        // A local object that exists but does not implement this interface also gets the proxy,
        // rather than a failed cast.
        if (iInterface == null || !(iInterface instanceof IScreenShareService)) {
            return new ScreenShareServiceProxy(binder);
        }
        return (IScreenShareService) iInterface;
    }

    /**
     * Returns true for every code this switch handles. All other codes go to Binder.onTransact.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        int result;
        String text;
        boolean found;
        switch (code) {
            case 1:
                // enforceInterface throws SecurityException when the parcel's interface token is
                // not this descriptor, so a mismatched caller never reaches the service method.
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                // Java evaluates arguments left to right, so the reads happen in parameter order:
                // callback binder, packageName, remotePackageName, info. Reordering parameters
                // would shift every read.
                found = registerCallbackWithInfo(ScreenShareCallbackStub.asInterface(data.readStrongBinder()), data.readString(), data.readString(), data.readString());
                // The exception header must come before the value, because the caller reads the
                // header first.
                reply.writeNoException();
                // true is written as 1 and false as 0.
                reply.writeInt(found ? 1 : 0);
                return true;
            case 2:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                found = registerCallback(ScreenShareCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(found ? 1 : 0);
                return true;
            case 3:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                text = getSessionId();
                reply.writeNoException();
                // A null lookup result can be written as well, since writeString encodes null.
                reply.writeString(text);
                return true;
            case 4:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                result = getPort();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 5:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                text = getDeviceName(data.readString());
                reply.writeNoException();
                reply.writeString(text);
                return true;
            case 6:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                result = disconnect(data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 7:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                text = getDeviceAddress(data.readString());
                reply.writeNoException();
                reply.writeString(text);
                return true;
            case 8:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                text = getRemoteName(data.readString());
                reply.writeNoException();
                reply.writeString(text);
                return true;
            case 9:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                text = getPairingCode(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeString(text);
                return true;
            case 10:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                // A zero presence int means the Intent is null and no Intent bytes follow. Any
                // other value makes Intent.CREATOR read the Intent from the same parcel, right
                // after the flag.
                result = sendIntent(data.readString(), data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 11:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                result = updateIntent(data.readString(), data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 12:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                result = forwardIntent(data.readString(), data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 13:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                result = registerDevice(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 14:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                // createByteArray reads a length and then that many bytes, and gives null when the
                // length is negative.
                result = sendData(data.readString(), data.readString(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 15:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                // The Intent's presence flag sits between remotePackageName and tipMsg, so tipMsg
                // and downloadUrl are read only after the Intent is consumed.
                result = launchIntent(data.readString(), data.readString(), data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null, data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 16:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                result = updateSession(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 17:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                found = isSupported(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(found ? 1 : 0);
                return true;
            case 18:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                found = isAuthorized(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(found ? 1 : 0);
                return true;
            case 19:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                result = unregisterDevice(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 20:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                // Eleven parameters, but thirteen wire values. The Bitmap and the Intent each
                // follow their own presence int, so the order is: packageName, address, id, flag,
                // icon, title, text, defaults, type, requestCode, flag, intent, flags.
                result = startSharing(data.readString(), data.readString(), data.readInt(), data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null, data.readString(), data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null, data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 21:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                result = setOption(data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 22:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                result = startRemoteSession(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 23:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                result = setDisplayMode(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 24:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                text = getToken(data.readString());
                reply.writeNoException();
                reply.writeString(text);
                return true;
            case 25:
                data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
                // The int frame index is read before the byte array. For index 3 and a 100-byte
                // frame, the wire holds two strings, the int 3, the length 100, and then the
                // bytes.
                result = sendFrame(data.readString(), data.readString(), data.readInt(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            // The descriptor query skips enforceInterface and the exception header and writes only
            // the descriptor string.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.galvalia.screenshare.IScreenShareService");
                return true;
            default:
                // Binder.onTransact handles the codes the framework defines itself and returns
                // false for any code it does not know.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
