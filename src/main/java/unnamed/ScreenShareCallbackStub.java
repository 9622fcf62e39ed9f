/*
 * Binder stub for the screen-share callback interface. A caller in another process sends
 * transaction codes 1 to 7, and onTransact unpacks each Parcel and calls the matching abstract
 * callback method, which a subclass implements. asInterface returns the object itself when the
 * binder lives in this process and otherwise wraps it in a CallbackProxy. The descriptor string
 * must match on both sides; every numbered case checks it with enforceInterface before reading any
 * argument.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galvalia.screenshare.ScreenShareServiceCallback;

public abstract class ScreenShareCallbackStub extends Binder implements ScreenShareServiceCallback {
  public ScreenShareCallbackStub() {
    // Lets asInterface in this process hand back the object itself.
    attachInterface(this, "com.galvalia.screenshare.IScreenShareServiceCallback");
  }

  public IBinder asBinder() {
    return this;
  }

  /**
   * A null binder gives null. A binder whose local interface is a ScreenShareServiceCallback is
   * returned directly, with no IPC; anything else gets a CallbackProxy.
   */
  public static ScreenShareServiceCallback asInterface(IBinder binder) {
    ScreenShareServiceCallback callback;
    if (binder == null)
      callback = null;
    else {
      IInterface localInterface = binder.queryLocalInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
      if ((localInterface != null) && ((localInterface instanceof ScreenShareServiceCallback)))
        callback = (ScreenShareServiceCallback) localInterface;
      else
        callback = new CallbackProxy(binder);
    }
    return callback;
  }

  /**
   * Arguments are read in exactly the order the caller wrote them, so the reads here must change
   * together with the writing side. Unknown codes go to Binder's default handling and return its
   * result; the handled codes return true.
   */
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    boolean bool = true;
    switch (code) {
      default:
        bool = super.onTransact(code, data, reply, flags);
        break;
      // Answers with the descriptor so callers can check which interface this binder implements.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.galvalia.screenshare.IScreenShareServiceCallback");
        break;
      case 1:
        data.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        String eventSource = data.readString();
        String eventContent = data.readString();
        int eventType = data.readInt();
        onEvent(eventSource, eventContent, eventType);
        reply.writeNoException();
        break;
      case 2:
        data.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        byte[] bytes = data.createByteArray();
        onData(bytes);
        reply.writeNoException();
        break;
      case 3:
        data.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        String messageSource = data.readString();
        String messageContent = data.readString();
        int messageType = data.readInt();
        onMessage(messageSource, messageContent, messageType);
        reply.writeNoException();
        break;
      case 4:
        data.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        int status = data.readInt();
        int progressType = data.readInt();
        int progressCode = data.readInt();
        String progressMessage = data.readString();
        onProgress(status, progressType, progressCode, progressMessage);
        reply.writeNoException();
        break;
      case 5:
        data.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        String errorSource = data.readString();
        int errorCode = data.readInt();
        String errorMessage = data.readString();
        onError(errorSource, errorCode, errorMessage);
        reply.writeNoException();
        break;
      case 6:
        data.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        onReady();
        reply.writeNoException();
        break;
      // Only code 7 returns a value. The no-exception marker comes first and the getCallbackInfo
      // string follows, so the caller must read them in that order.
      case 7:
        data.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        String callbackInfo = getCallbackInfo(data.readString());
        reply.writeNoException();
        reply.writeString(callbackInfo);
    }
    return bool;
  }
}
