package unnamed;

class QueueWorker implements Runnable {

	@Override
	public void run() {
		// The lock is held only to take one item, so process() runs without blocking enqueue();
		// after every wait the loop checks stopped and emptiness again.
		do {
			FileTransferTask fileTransferInfo2 = null;
			try {
				synchronized (owner.queue) {
					if (owner.stopped) {
						break;
					}
					if (owner.queue.isEmpty()) {
						owner.queue.wait();
					} else {
						fileTransferInfo2 = (FileTransferTask) owner.queue
								.remove(0);
					}
				}
				if (fileTransferInfo2 != null)
					owner.process(fileTransferInfo2);
			} catch (Exception exception) {
				exception.printStackTrace(System.err);
			}
		} while (true);
	}

	final BackgroundQueue owner;

	QueueWorker(BackgroundQueue backgroundqueue) {
		owner = backgroundqueue;
	}
}
