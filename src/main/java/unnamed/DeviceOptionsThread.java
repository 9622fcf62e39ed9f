package unnamed;

class DeviceOptionsThread extends Thread {
    final DeviceOptionsListener owner;
    /** selected device */
    private final DeviceInfo device;
    /** option of device which selected */
    private final int option;

    /**
     * thread to run the selected device option
     * 
     * @param which
     *            index of the selected option
     * @param info
     *            information of device selected
     */
    DeviceOptionsThread(DeviceOptionsListener deviceOptionsListener,
            int which, DeviceInfo info) {
        super();
        owner = deviceOptionsListener;
        option = which;
        device = info;
    }

    @Override
    public void run() {
        // Options act only while the service state is 3; otherwise the choice is dropped. Option 0
        // disconnects the device, option 1 forgets it by address, and other indexes do nothing.
        if (ScreenShareManager.getInstance().getServiceState() == 3) {
            switch (option) {
            case 0:
                ScreenShareManager.getInstance().disconnectDevice(device.address);
                break;
            case 1:
                ScreenShareManager.getInstance().forgetDevice(device.address,
                        false);
                break;
            }
        }
    }
}
