/*
 * Callbacks for service events: updates, status and connection-state changes, device list changes,
 * toggling, per-device results and resets.
 */
package unnamed;

import java.util.List;

public interface ServiceCallback {
    void onUpdate();

    void onStatusChanged(int status);

    void onConnectionParams(int oldState, int newState, int reason, String detail);

    void onDevicesChanged(List devices);

    void onToggled(boolean enabled);

    boolean onResult(DeviceInfo device, int code);

    void onReset();
 }
