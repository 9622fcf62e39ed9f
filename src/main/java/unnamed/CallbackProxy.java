/*
 * Client-side Binder proxy that turns each ScreenShareServiceCallback method into a blocking
 * transact call on the wrapped IBinder. Every method obtains a request and a reply Parcel, writes
 * the interface token and then the arguments in a fixed order, and sends a per-method transaction
 * code. It then rethrows any remote exception through readException and recycles both parcels in
 * finally. The receiving side has to use the same codes (1 event, 2 data, 3 message, 4 progress, 5
 * error, 6 ready, 7 callback info) and read the arguments in the same order, or calls land on the
 * wrong method.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.galvalia.screenshare.ScreenShareServiceCallback;

class CallbackProxy implements ScreenShareServiceCallback {
    /**
     * Remote object that all calls go through and that asBinder hands back to callers.
     */
    private IBinder binder;
    
    CallbackProxy(IBinder obj) {
        binder = obj;
    }
    
    @Override
    public IBinder asBinder() {
        return binder;
    }

	@Override
	public String getCallbackInfo(String key) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("com.galvalia.screenshare.IScreenShareServiceCallback");
            _data.writeString(key);
            // Code 7 with flag 0 is a synchronous call, so this thread blocks until the remote
            // side has written its reply.
            binder.transact(7, _data, _reply, 0);
            // The reply begins with the exception status, so readException has to come before
            // readString; a remote failure is rethrown here, and the finally block still recycles
            // both parcels.
            _reply.readException();
            _result = _reply.readString();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
	}

	@Override
	public void onData(byte[] data) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        
        try {
            _data.writeInterfaceToken("com.galvalia.screenshare.IScreenShareServiceCallback");
            // writeByteArray stores the length ahead of the bytes, and a null array is written as
            // length -1.
            _data.writeByteArray(data);
            binder.transact(2, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
	}

	@Override
	public void onError(String source, int code, String message) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        
        try {
            _data.writeInterfaceToken("com.galvalia.screenshare.IScreenShareServiceCallback");
            _data.writeString(source);
            _data.writeInt(code);
            _data.writeString(message);
            // Order on the wire is source, code, message, and the receiver must read them back in
            // exactly that order.
            binder.transact(5, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
	}

	@Override
	public void onEvent(String source, String content, int type) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        
        try {
            _data.writeInterfaceToken("com.galvalia.screenshare.IScreenShareServiceCallback");
            _data.writeString(source);
            _data.writeString(content);
            _data.writeInt(type);
            // Source and content are both strings, so only this order tells them apart; onMessage
            // writes the same layout under code 3.
            binder.transact(1, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
	}

	@Override
	public void onMessage(String source, String content, int type) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        
        try {
            _data.writeInterfaceToken("com.galvalia.screenshare.IScreenShareServiceCallback");
            _data.writeString(source);
            _data.writeString(content);
            _data.writeInt(type);
            binder.transact(3, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
	}

	@Override
	public void onProgress(int status, int type, int code, String message) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        
        try {
            _data.writeInterfaceToken("com.galvalia.screenshare.IScreenShareServiceCallback");
            _data.writeInt(status);
            _data.writeInt(type);
            _data.writeInt(code);
            _data.writeString(message);
            // Three ints come before the message string; reading them in a different order
            // silently swaps status, type and code.
            binder.transact(4, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
	}

	@Override
	public void onReady() throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        
        try {
            _data.writeInterfaceToken("com.galvalia.screenshare.IScreenShareServiceCallback");
            // The token is the only payload, but the reply is still read so that a remote
            // exception surfaces.
            binder.transact(6, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
	}

}
