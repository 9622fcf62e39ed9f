/*
 * Loop run by a BackgroundQueue's thread: under the queue lock it exits when stopped, waits while
 * empty, or takes the oldest task, then processes that task outside the lock.
 */
package unnamed;

class QueueWorker implements Runnable {

	@Override
	public void run() {
		do {
			FileTransferTask task = null;
			try {
				synchronized (owner.queue) {
					if (owner.stopped) {
						break;
					}
					if (owner.queue.isEmpty()) {
						owner.queue.wait();
					} else {
						task = (FileTransferTask) owner.queue
								.remove(0);
					}
				}
				if (task != null)
					owner.process(task);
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
