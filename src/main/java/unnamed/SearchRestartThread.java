package unnamed;

/**
 * Starts a new search off the caller's thread, after a drop from connected to not connected.
 */
class SearchRestartThread extends Thread {
	final ScreenShareManager manager;

	SearchRestartThread(ScreenShareManager manager) {
		this.manager = manager;
		setName("ScreenShareSettings-SearchRestartThread");
	}

	@Override
	public void run() {
		manager.startSearch(true);
	}
}
