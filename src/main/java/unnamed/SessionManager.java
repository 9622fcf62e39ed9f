package unnamed;

/**
 * Pairs one file-receiving worker with a pool for sending files.
 */
public class SessionManager {
	/**receive file**/
	private WaitingFileThread worker = null;//接收文件线程

	/**send file**/
	protected SendFilesPool delegate;
	
	FileTransferManager host;

	public SessionManager(FileTransferManager host) {
		// The pool is built before host is assigned, so its constructor must not rely on host.
		delegate = new SendFilesPool(this);
		this.host = host;

	}

	/**
	 * 开启接收文件线程（仅接收）
	 */
	public void start() {
		// Only one receive worker is ever created; later calls do nothing.
		if (worker == null) {
			worker = new WaitingFileThread(this);
			worker.start();
		}

	}

	/**
	 * 发送请求
	 * @param timeStamp 时间
	 * @param packageName 包名
	 * @param callBackMethod 类名
	 * @param registId 分配文件id
	 * @param filePath 文件路径
	 * @param netWorkIp 网络ip
	 * @param ip 本机ip
	 * 
	 */
	public boolean sendFile(String timeStamp, String packageName,
			String callBackMethod, String registId, String filePath,
			String netWorkIp, String ip) {
		return delegate.startSending(timeStamp, packageName,callBackMethod,registId,
				 filePath, netWorkIp, ip);
	}

	public boolean isPoolFull() {
		return delegate.isPoolFull();
	}

}
