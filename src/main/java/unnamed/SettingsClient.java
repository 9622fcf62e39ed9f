package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * Registers with the manager in the constructor, so callbacks can arrive before setHandler is
 * called. Until then they are dropped, because the handler is null.
 */
public class SettingsClient {
	/** handler that receives the service callbacks */
	Handler handler;

	/** lock object to synchronized the visiting to the handler */
	Object lock = new Object();

	/** service call back instance */
	private SettingsCallback callback = new SettingsCallback(this);

	/** application context */
	private Context context;

	/** device name */
	private String deviceName;

	/** device address */
	private String deviceAddress;

	/** settings service instance */
	private ScreenShareManager settingService;

	/**
	 * constructor of SettingsClient
	 * 
	 * @param context
	 *            instance of application context
	 * @param name
	 *            device name
	 * @param address
	 *            device address
	 */
	public SettingsClient(Context context, String name, String address) {
		this.context = context;
		deviceName = name;
		deviceAddress = address;
		settingService = ScreenShareManager.getInstance();

		settingService.registerHandler(callback, deviceName, deviceAddress);
	}

	/**
	 * set handler to the client
	 * 
	 * @param handler
	 *            handler to receive the callbacks
	 */
	public void setHandler(Handler handler) {
		// The callback holds this same lock while sending, so a handler swap never lands mid-send.
		// Pass null to stop receiving events.
		synchronized (lock) {
			this.handler = handler;
		}
	}

}
