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
	 * @param packageName 包名
	 * @param remotePackageName 对方包名
	 * @param clientPath 本机文件路径
	 * @param zipClientPath 本机压缩文件路径
	 * @param serverPath 对方文件路径
	 * @param zipServerPath 对方压缩文件路径
	 * @param extraInfo 附加信息
	 * 
	 */
	public boolean sendFile(String packageName, String remotePackageName,
			String clientPath, String zipClientPath, String serverPath,
			String zipServerPath, String extraInfo) {
		return delegate.startSending(packageName, remotePackageName,clientPath,zipClientPath,
				 serverPath, zipServerPath, extraInfo);
	}

	public boolean isPoolFull() {
		return delegate.isPoolFull();
	}

}
