package unnamed;

class FileTransferInfo {
		public FileTransferInfo(SessionManager owner, 
				String sendFilePath, 
				String receiveFileName, 
				String receiveFilePath, 
				String receiveFileSize,
				String md5,
				String deviceName, 
				String deviceAddress) {
			this.owner = owner;
			done = false;
			this.filePath = sendFilePath;
			this.fileName = receiveFileName;
			this.fileType = receiveFilePath;
			this.md5 = md5;
			this.sizeText = receiveFileSize;
			this.extraInfo = deviceName;
			this.deviceAddress = deviceAddress;
			bytesSent = 0;
		}
		
		final SessionManager owner;
		public boolean done;
		public final String filePath;
		public final String sizeText;
		public final String fileName;
		public final String fileType;
		public String md5;
		public String extraInfo;
		public final String deviceAddress;
		public long bytesSent;
		
		void setBytesSent(long bytesSent) {
			this.bytesSent = bytesSent;
		}
	}
