package unnamed;

import android.util.Log;

class SendFilesPool {
		SendFilesPool(SessionManager owner){
			this.owner = owner;
			lock = new Object();
			activeCount = 0;
		}
		
		final SessionManager owner;
		
		Object lock;
		
		int activeCount;
		
		final static int MAX_SEND_THREADS = 10;
		
		boolean isPoolFull() {
			return activeCount >= MAX_SEND_THREADS;
		}
		
		boolean startSending(String filePath, String fileName, String fileType, String sizeText, String md5, String extraInfo, String deviceAddress) {
			synchronized (lock) {
				FileTransferInfo info = new FileTransferInfo(owner, filePath, fileName, fileType, sizeText, md5, extraInfo, deviceAddress);
				if (activeCount < MAX_SEND_THREADS) {
					SendFileThread thread = new SendFileThread(owner, info, activeCount);
					if (thread != null) {
						thread.start();
						activeCount++;
						Log.e("sendFilesPool", "Start a new thread to send file - No." + activeCount);
						return true;
					}
				}
				return false;
			}
		}
		
		public void onSendFinished() {
			synchronized (lock) {
				activeCount--;
			}
		}
	}
