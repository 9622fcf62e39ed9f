package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galvalia.screenshare.ScreenShareServiceCallback;

/**
 * Receiving side of the callback interface. Subclasses implement the on* methods, and onTransact
 * turns incoming parcels into those calls.
 */
public abstract class ScreenShareCallbackStub extends Binder implements ScreenShareServiceCallback {
  public ScreenShareCallbackStub() {
    // Lets asInterface in this process hand back the object itself.
    attachInterface(this, "com.galvalia.screenshare.IScreenShareServiceCallback");
  }

  public IBinder asBinder() {
    return this;
  }

  /**
   * A null binder gives null. A binder in this process returns its own object with no proxy, and a
   * remote binder is wrapped in CallbackProxy.
   */
  public static ScreenShareServiceCallback asInterface(IBinder paramIBinder) {
    ScreenShareServiceCallback localScreenShareServiceCallback;
    if (paramIBinder == null)
      localScreenShareServiceCallback = null;
    else {
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
      if ((localIInterface != null) && ((localIInterface instanceof ScreenShareServiceCallback)))
        localScreenShareServiceCallback = (ScreenShareServiceCallback) localIInterface;
      else
        localScreenShareServiceCallback = new CallbackProxy(paramIBinder);
    }
    return localScreenShareServiceCallback;
  }

  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
    boolean bool = true;
    switch (paramInt1) {
      // Codes not listed here are left to Binder.
      default:
        bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        break;
      // IBinder.INTERFACE_TRANSACTION answers a descriptor query with the interface name.
      case 1598968902:
        paramParcel2.writeString("com.galvalia.screenshare.IScreenShareServiceCallback");
        break;
      // Each case reads fields in exactly the order the caller writes them. Changing one side
      // alone shifts every later value. enforceInterface rejects a parcel whose interface token
      // differs.
      case 1:
        paramParcel1.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        String str1 = paramParcel1.readString();
        String str2 = paramParcel1.readString();
        int i = paramParcel1.readInt();
        onEvent(str1, str2, i);
        paramParcel2.writeNoException();
        break;
      case 2:
        paramParcel1.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        // Gives null when the caller wrote a null array.
        byte[] arrayOfByte = paramParcel1.createByteArray();
        onData(arrayOfByte);
        paramParcel2.writeNoException();
        break;
      case 3:
        paramParcel1.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        String str3 = paramParcel1.readString();
        String str4 = paramParcel1.readString();
        int j = paramParcel1.readInt();
        onMessage(str3, str4, j);
        paramParcel2.writeNoException();
        break;
      case 4:
        paramParcel1.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        int k = paramParcel1.readInt();
        int m = paramParcel1.readInt();
        int n = paramParcel1.readInt();
        String str5 = paramParcel1.readString();
        onProgress(k, m, n, str5);
        paramParcel2.writeNoException();
        break;
      case 5:
        paramParcel1.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        String str6 = paramParcel1.readString();
        int i1 = paramParcel1.readInt();
        String str7 = paramParcel1.readString();
        onError(str6, i1, str7);
        paramParcel2.writeNoException();
        break;
      case 6:
        paramParcel1.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        onReady();
        paramParcel2.writeNoException();
        break;
      // The only call with a reply value. writeNoException must come before the string, matching
      // the order the caller reads them.
      case 7:
        paramParcel1.enforceInterface("com.galvalia.screenshare.IScreenShareServiceCallback");
        String str8 = getCallbackInfo(paramParcel1.readString());
        paramParcel2.writeNoException();
        paramParcel2.writeString(str8);
    }
    return bool;
  }
}
