/*
 * Caps concurrent file sends at MAX_SEND_THREADS. It starts one SendFileThread per accepted
 * request and tracks its FileTransferInfo in sending. startSending, onSendFinished and cancel all
 * synchronize on lock, keeping the count and the list in step; onSendFinished undoes one
 * successful startSending.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

class SendFilesPool {
		SendFilesPool(SessionManager owner){
			this.owner = owner;
			lock = new Object();
			activeCount = 0;
		}
		
		final SessionManager owner;
		
		Object lock;
		
		int activeCount;
		
		/** the files its threads are sending, for cancel to mark done */
		final ArrayList sending = new ArrayList();
		
		final static int MAX_SEND_THREADS = 10;
		
		/**
		 * Reads activeCount without the lock, so the answer can be stale; startSending checks the
		 * count again under the lock.
		 */
		boolean isPoolFull() {
			return activeCount >= MAX_SEND_THREADS;
		}
		
		boolean startSending(String packageName, String remotePackageName, String clientPath, String zipClientPath, String serverPath, String zipServerPath, String extraInfo) {
			synchronized (lock) {
				FileTransferInfo info = new FileTransferInfo(owner, packageName, remotePackageName, clientPath, zipClientPath, serverPath, zipServerPath, extraInfo);
				if (activeCount < MAX_SEND_THREADS) {
					// The thread receives the count before the increment, so the first thread gets
					// 0.
					SendFileThread thread = new SendFileThread(owner, info, activeCount);
					if (thread != null) {
						sending.add(info);
						thread.start();
						activeCount++;
						Log.e("sendFilesPool", "Start a new thread to send file - No." + activeCount);
						return true;
					}
				}
				return false;
			}
		}
		
		public void onSendFinished(FileTransferInfo info) {
			synchronized (lock) {
				activeCount--;
				sending.remove(info);
			}
		}
		
		/** A file being sent that equals the canceled one is marked done; its thread stops. */
		void cancel(FileTransferTask canceled) {
			synchronized (lock) {
				for (int i = 0; i < sending.size(); i++) {
					FileTransferInfo info = (FileTransferInfo) sending.get(i);
					// Builds a FileTransferTask from the package name, client path and extra info,
					// with empty strings in the other two slots. Whether it matches depends on how
					// FileTransferTask.equals compares those fields.
					if (canceled.equals(new FileTransferTask(info.packageName, "", info.clientPath, "", info.extraInfo))) {
						info.done = true;
					}
				}
			}
		}
	}
