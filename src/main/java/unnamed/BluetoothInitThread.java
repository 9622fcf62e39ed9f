/*
 * Gets the default Bluetooth adapter on its own looper thread and hands it to the service. It then
 * sets the shared one-element array and wakes a thread waiting on it.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

public class BluetoothInitThread extends Thread {
	final com.galvalia.screenshare.service.ServiceApplication service;
	private final boolean[] readyFlag;

	public BluetoothInitThread(
			com.galvalia.screenshare.service.ServiceApplication service, boolean[] readyFlag) {
		this.service = service;
		this.readyFlag = readyFlag;
	}

	@Override
	public void run() {
		Looper.prepare();
		com.galvalia.screenshare.service.ServiceApplication.setBluetoothAdapter(service,
				BluetoothAdapter.getDefaultAdapter());
		// signal the waiting thread that the adapter is set
		synchronized (readyFlag) {
			// The flag is set inside the lock, so a waiter that checks it under the same lock
			// cannot miss the notify.
			readyFlag[0] = true;
			readyFlag.notify();
		}
		Looper.loop();
	}
}
