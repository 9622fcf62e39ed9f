/*
 * Server side of a Binder interface. Each incoming transaction code selects one
 * IScreenShareService method, whose arguments are read from the data parcel in a fixed order. The
 * result is written to the reply after a no-exception marker. Subclasses supply the service
 * methods, and this class only unpacks arguments and packs results. Every case checks the
 * interface descriptor before it reads any argument, so a parcel written for another interface is
 * rejected. Codes with no case here go to Binder's own onTransact.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.galvalia.screenshare.IScreenShareService;

public abstract class ScreenShareStub extends Binder implements IScreenShareService {
	public ScreenShareStub()
	{
		// Registers this object under the descriptor, so an in-process queryLocalInterface with
		// the same string returns it directly instead of a proxy.
		this.attachInterface(this, "com.galvalia.screenshare.IScreenShareService");
	}
	
	@Override
	public IBinder asBinder()
	{
		// The Binder is itself the IBinder handed to clients.
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		// Codes 1 to 25 each map to one interface method, and the cases are out of numeric order.
		// A caller and this switch must agree on every code.
		switch (code) {
			// This is the standard query for the descriptor string, and it is answered without
			// enforceInterface.
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.galvalia.screenshare.IScreenShareService");
				return true;
			}
			
	        case 16: {
	            // enforceInterface throws a SecurityException when the parcel's descriptor
	            // differs, so nothing below runs for a mismatched caller.
	            data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
	            String _arg0 = data.readString();
	            String _arg1 = data.readString();
	            // The two strings must be written by the caller in this order. A string read past
	            // the end of what was written comes back as null.
	            int _result = this.setDisplayMode(_arg0, _arg1);
	            reply.writeNoException();
	            reply.writeInt(_result);
	            return true;
	        }

			case 22: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				String _arg4 = data.readString();
				int _result = this.startRemoteSession( _arg0,_arg1,_arg2,_arg3,_arg4);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 21: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _arg2 = data.readInt();
				int _result = this.setOption( _arg0,_arg1,_arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 2: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				// The raw binder is wrapped by ScreenShareCallbackStub.asInterface before the
				// call. Boolean results travel as 1 for true and 0 for false.
				boolean _result = this.registerCallback(ScreenShareCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}

			case 1: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				// Java evaluates arguments left to right, so the binder is read first and then the
				// three strings, matching the caller's write order.
				boolean _result = this.registerCallbackWithInfo(
						ScreenShareCallbackStub.asInterface(data.readStrongBinder()),
						data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
	        
	        case 20: {
	            data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
	            String _arg0;
	            _arg0 = data.readString();
	            String _arg1;
	            _arg1 = data.readString();
	            int _arg2;
	            _arg2 = data.readInt();
	            android.graphics.Bitmap _arg3;
	            // A nullable parcelable is prefixed by an int flag. 0 means null, and any other
	            // value means the object follows and is read by Bitmap.CREATOR from the current
	            // position.
	            if ((0!=data.readInt())) {
	                _arg3 = android.graphics.Bitmap.CREATOR.createFromParcel(data);
	            }
	            else {
	                _arg3 = null;
	            }
	            String _arg4;
	            _arg4 = data.readString();
	            String _arg5;
	            _arg5 = data.readString();
	            int _arg6;
	            _arg6 = data.readInt();
	            int _arg7;
	            _arg7 = data.readInt();
	            int _arg8;
	            _arg8 = data.readInt();
	            android.content.Intent _arg9;
	            if ((0!=data.readInt())) {
	                _arg9 = android.content.Intent.CREATOR.createFromParcel(data);
	            }
	            else {
	                _arg9 = null;
	            }
	            int _arg10;
	            _arg10 = data.readInt();
	            // The eleven arguments are read in this order: two strings, an int, an optional
	            // bitmap, two strings, three ints, an optional intent and an int. If a caller's
	            // write sequence differs anywhere, every later field is misread.
	            int _result = this.startSharing(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8, _arg9, _arg10);
	            reply.writeNoException();
	            reply.writeInt(_result);
	            return true;
	        }

			case 19: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				String _arg2;
				_arg2 = data.readString();
				String _arg3;
				_arg3 = data.readString();
				String _arg4;
				_arg4 = data.readString();
				int _result = this.unregisterDevice( _arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 17:{
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				boolean _result = this.isAuthorized(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}

			case 18:{
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				boolean _result = this.isSupported(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}

			case 23:{
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _result = this.updateSession(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 15: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				Intent _arg2;
				// Codes 15, 10, 11 and 12 all use the same flag-then-Intent layout. Here the
				// intent sits between two leading strings and two trailing ones.
				if ((0!=data.readInt())) {
					_arg2 = Intent.CREATOR.createFromParcel(data);
				} else {
					_arg2 = null;
				}
				String _arg3 = data.readString();
				String _arg4 = data.readString();
				int _result = this.launchIntent(_arg0,_arg1,_arg2,_arg3,_arg4);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 13: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				String _arg2;
				_arg2 = data.readString();
				String _arg3;
				_arg3 = data.readString();
				String _arg4;
				_arg4 = data.readString();
				int _result = this.registerDevice( _arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 25: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				int _arg2;
				_arg2 = data.readInt();
				byte[] _arg3;
				// createByteArray reads a length and then that many bytes. A negative length, as
				// written for a null array, yields null.
				_arg3 = data.createByteArray();
				int _result = this.sendFrame( _arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
				
			}

			case 14: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				byte[] _arg2;
				_arg2 = data.createByteArray();
				int _result = this.sendData( _arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 10:
			{
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0;
				_arg0 = data.readString();
				Intent _arg1;
				// Codes 10, 11 and 12 share one layout, a string followed by an optional intent,
				// and differ only in the method called.
				if ((0!=data.readInt())) {
					_arg1 = Intent.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				int _result = this.sendIntent( _arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 11:
			{
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0;
				_arg0 = data.readString();
				Intent _arg1;
				if ((0!=data.readInt())) {
					_arg1 = Intent.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				int _result = this.updateIntent( _arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 12:
			{
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0;
				_arg0 = data.readString();
				Intent _arg1;
				if ((0!=data.readInt())) {
					_arg1 = Intent.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				int _result = this.forwardIntent( _arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 4: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				// There are no arguments, so only the descriptor is checked before the call.
				int _result = this.getPort();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 5: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0 = data.readString();
				String _result = this.getDeviceName( _arg0);
				reply.writeNoException();
				// String results are written with writeString, so a null result reaches the caller
				// as null.
				reply.writeString(_result);
				return true;
			}

			case 7: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0 = data.readString();
				String _result = this.getDeviceAddress( _arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}

			case 9: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _result = this.getPairingCode(_arg0,_arg1);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
	        
			case 8:
			{
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0 = data.readString();
				String _result = this.getRemoteName( _arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}

			case 6: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0 = data.readString();
				int _result = this.disconnect(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 3: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _result = this.getSessionId();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}

			case 24: {
				data.enforceInterface("com.galvalia.screenshare.IScreenShareService");
				String _arg0 = data.readString();
				String _result = this.getToken(_arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}

			default: {
				// Any code without a case above falls back to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
