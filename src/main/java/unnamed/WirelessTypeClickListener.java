/*
 * Routes clicks in the wireless-type dialog. Settings buttons open their screens, and radios
 * switch the network type only when it differs from the current one; every click, handled or not,
 * then closes the dialog.
 */
package unnamed;

import android.view.View;

import com.galvalia.screenshare.ServiceResources;

class WirelessTypeClickListener implements View.OnClickListener {
    final WirelessTypeDialog dialog;

    WirelessTypeClickListener(WirelessTypeDialog dialog) {
       this.dialog = dialog;
    }

    public void onClick(View view) {
        int id = view.getId();
        if(id == ServiceResources.getBluetoothSettingsButtonId()) {
            this.dialog.openBluetoothSettings();
        } else if(id == ServiceResources.getWifiSettingsButtonId()) {
            this.dialog.openWifiSettings();
        } else if(id == ServiceResources.getHotspotSettingsButtonId()) {
           this.dialog.openWirelessSettings();
        } else if(id == ServiceResources.getBluetoothSelectedButtonId()) {
            // With type 0, a click here starts the switch to type 1; with type 1 it only closes
            // the dialog.
            if(this.dialog.wirelessType == 0) {
               this.dialog.selectWirelessType(1);
            }
        } else if(id == ServiceResources.getWifiSelectedButtonId() && this.dialog.wirelessType == 1) {
            this.dialog.selectWirelessType(0);
        }

        this.dialog.dismissSafely();
    }
 }
