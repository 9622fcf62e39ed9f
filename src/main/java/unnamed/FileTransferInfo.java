/*
 * Holds one outgoing file send: local and remote package names, client and server paths with their
 * zip variants, extra info, the file length and a done flag. SendFilesPool creates it, hands it to
 * a SendFileThread and sets done when the send is cancelled.
 */
package unnamed;

class FileTransferInfo {
		public FileTransferInfo(SessionManager owner, 
				String packageName, 
				String remotePackageName, 
				String clientPath, 
				String zipClientPath,
				String serverPath,
				String zipServerPath, 
				String extraInfo) {
			this.owner = owner;
			done = false;
			this.packageName = packageName;
			this.remotePackageName = remotePackageName;
			this.clientPath = clientPath;
			this.serverPath = serverPath;
			this.zipClientPath = zipClientPath;
			this.zipServerPath = zipServerPath;
			this.extraInfo = extraInfo;
			fileLength = 0;
		}
		
		final SessionManager owner;
		/**
		 * Set to true by SendFilesPool.cancel under the pool's lock to mark a cancelled send.
		 */
		public boolean done;
		public final String packageName;
		public final String zipClientPath;
		public final String remotePackageName;
		public final String clientPath;
		/**
		 * Unlike the client-side fields, the server paths are not final and can be reassigned
		 * after construction.
		 */
		public String serverPath;
		public String zipServerPath;
		public final String extraInfo;
		public long fileLength;
		
		void setFileLength(long fileLength) {
			this.fileLength = fileLength;
		}
	}
