/*
 * Runs one worker thread that takes FileTransferTask items from a shared list, oldest first, and
 * passes each to process, which does nothing in this class.
 */
package unnamed;

import java.util.ArrayList;

public class BackgroundQueue {
	private Thread thread;
	ArrayList queue = new ArrayList();
	private String threadName = "FTFileProcess";
	boolean stopped = false;

	public BackgroundQueue(String threadName) {
		this.threadName = threadName;
	}

	public final void start() {
		// A second start while a thread exists does nothing, and stop sets thread back to null so
		// the queue can be started again.
		if (thread == null) {
			stopped = false;
			thread = new Thread(new QueueWorker(this));
			thread.setName(threadName);
			thread.start();
			return;
		} else {
			return;
		}
	}

	public final void enqueue(FileTransferTask task) {
		// Tasks offered after stop are dropped without notice, and so are null tasks.
		if (stopped || task == null)
			return;
		synchronized (queue) {
			queue.add(task);
			queue.notifyAll();
		}
		return;
	}

	public final void stop() {
		// Clearing under the lock discards tasks that have not yet been processed, and notifyAll
		// wakes a worker that is waiting on the empty list so it can see stopped and exit.
		synchronized (queue) {
			stopped = true;
			queue.clear();
			queue.notifyAll();
		}
		if (thread != null) {
			try {
				thread.join();
				thread = null;
			} catch (InterruptedException interruptedexception) {
				return;
			}
		}
		return;
	}

	protected void process(FileTransferTask task) {
	}

}
