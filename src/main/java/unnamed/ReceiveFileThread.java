/*
 * Receives one file over an accepted Connection. readFileInfo reads a JSON header ending with the
 * "\r\n<!rm>\r\n\r\n" tag. run then asks manager.host whether the package may receive and where to
 * store the file, and streams the body to disk. The receiver answers the sender with single bytes,
 * 1 for accept or success and 0 for refusal or failure, and reports each stage to
 * manager.host.informReceivedFile with a status code. mBuffer and mrememberNum carry body bytes
 * that arrived with the header from readFileInfo into run, so readFileInfo must run first.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReceiveFileThread extends Thread {
	
	/**
	 * Shared by the two steps: readFileInfo copies here any body bytes that followed the header,
	 * and run then reuses it as the read buffer for the rest of the body. It is the same 2048-byte
	 * size as the header buffer, so the leftover always fits.
	 */
	private byte[] mBuffer = new byte[2048];
	/**
	 * Count of leftover body bytes at the start of mBuffer; it stays 0 when the header arrived
	 * alone.
	 */
	private int mrememberNum;
	private final Connection conn;
	private final SessionManager manager;
	
	public ReceiveFileThread(final SessionManager sessionManager, Connection conn) {
		super();
		manager = sessionManager;
		setName("RMFileTransfer-ReceiveFileThread");
		this.conn = conn;
		mrememberNum = 0;
	}
	
	/**
	 * Reads at most 2048 bytes, checking for the end tag after each read, and builds a
	 * FileTransferInfo from the first object of the JSON array. Returns null if the stream ends or
	 * the buffer fills without a usable header, or if the array is empty. The os parameter is not
	 * used here.
	 */
	private  FileTransferInfo readFileInfo(InputStream is, OutputStream os) throws IOException {
    	String data = "";
    	byte[] temp = new byte[2048];
        int len = 0;
        int total = 0;
        int max = 2048;
        // Each read appends at offset total and the tag search rescans the whole buffer, so a tag
        // split across two reads is found after the second one.
        while(total < max && ((len = is.read(temp, total, max - total)) > 0)) {
        	total += len;
        	byte[] END_TAG = "\r\n<!rm>\r\n\r\n".getBytes();
        	int idx = findMarker(temp, END_TAG, 0);
        	if(idx > 0) {
        		// Example: with 300 bytes in temp and the tag starting at 250, the header ends at
        		// 250 + 11 = 261, leaving 300 - 261 = 39 body bytes to carry over.
        		mrememberNum = total - (idx + END_TAG.length);
        		if(mrememberNum > 0) {
	        		//当文件名与内容连续一起发送过来的时候，才会有剩余数据，单独发送文件名时不会出现下面情况。
        			//因为单独发送文件名时文件内容还没读取至buffer中
	        		System.arraycopy(temp, idx + END_TAG.length, mBuffer, 0, mrememberNum);
	        	}
        		// The whole 2048-byte buffer, not only the part before the tag, becomes the string
        		// given to the JSON parser.
        		data = new String(temp);
        		try {
	        		JSONArray jsonarr = new JSONArray(data);
	        		if(jsonarr.length() > 0) {
		        		JSONObject jsonobj = (JSONObject) jsonarr.get(0);
						FileTransferInfo taskTemp = new FileTransferInfo(manager, jsonobj.getString("REG_PACKAGE_NAME")
	        				, jsonobj.getString("PACKAGE_NAME"), "", ""
	        				, (String) jsonobj.getString("REMOTE_PATH")
	        				, jsonobj.getString("ZIP_REMOTE_PATH")
	        				, jsonobj.getString("EXTRA_INFO")
		        		);
						// TOTAL_LENGTH is sent as a JSON number; getString yields its text, which
						// is then parsed as a long.
						taskTemp.setFileLength(Long.parseLong((String) jsonobj.getString("TOTAL_LENGTH")));
	        			return taskTemp;
	        		}
				} catch (JSONException e) {
					// A parse failure does not end the loop: reading continues until the buffer is
					// full or the stream ends.
					e.printStackTrace();
				}
        	}
        }
        return null;
    }

	// Returns the index of the first occurrence of findBytes in sourceBytes from startPos, or -1.
	public int findMarker(byte[] sourceBytes, byte[] findBytes, int startPos) {   
        int findPos = 0;   
        if (sourceBytes.length == 0) {   
            return -1;   
        }   
        // A startPos equal to the length also yields -1, since the loop below then does not run.
        if (startPos > sourceBytes.length) {   
            return -1;   
        }   
        for (int i = startPos; i < sourceBytes.length; i++)   
        {   
            // On a mismatch the partial match is dropped and the current byte is tested again as a
            // possible first byte of findBytes; earlier bytes are not rescanned.
            while (findPos > 0 && !(findBytes[findPos] == sourceBytes[i])) {   
                findPos = 0;   
            }   
            if (findBytes[findPos] == sourceBytes[i]) {   
                findPos++;   
            }   
            if (findPos == findBytes.length) {   
                // Example: for "ab" followed by the 11-byte tag, the last tag byte is at i = 12,
                // so 12 - 11 + 1 = 2 is returned.
                return i - findBytes.length + 1;   
            }   
        }   
        return -1;   
    }
	
	@Override
	public void run() {
		final OutputStream os;
		final InputStream is;
		FileTransferInfo taskTemp = null;
		try {
			conn.setTimeout(30000);
			
			is = conn.getInputStream();
			os = conn.getOutputStream();
			if(is != null) {
				taskTemp = readFileInfo(is, os);
			}
			
			// A missing input stream and an unusable header end the same way: the sender gets a
			// single 0 byte and the connection closes before any file is opened.
			if (taskTemp == null) {
				os.write(0);
				conn.closeQuietly();
				return;
			}
		} catch (IOException e1) {
			e1.printStackTrace(System.err);
			conn.closeQuietly();
			return;
		}
		
		FileOutputStream fos = null;
		try {
			String filePath;
			// The remote package name, passed as the second argument of every informReceivedFile
			// call below.
			String packageName = taskTemp.remotePackageName;
			
			long fileLength = taskTemp.fileLength;
			long currentTime;
			long prevTime;
			long receiveDataSize = 0;

			try {
				// If the host no longer accepts the remote package, the sender gets 0 and nothing
				// is reported.
				if (!manager.host.canSend(taskTemp.remotePackageName)) {
					Log.i("receiverThread", "receiverThread, Cannot receive file, App is invalid");
					os.write(0);// send failed flag
					return;
				}
				// The host maps the requested remote path to a local one. An empty result leaves
				// fos null, which is reported below as -4.
				filePath = manager.host.getPathFor(taskTemp.remotePackageName, taskTemp.serverPath);
				if (!TextUtils.isEmpty(filePath)) {
					taskTemp.serverPath = filePath;
					// For a zipped transfer the body is written to the name getZipFileName
					// returns. That name also replaces zipServerPath, so the later reports and the
					// final size check use it.
					if(!TextUtils.isEmpty(taskTemp.zipServerPath)){
						filePath = manager.host.getZipFileName(taskTemp.zipServerPath, "unzip");
						taskTemp.zipServerPath = filePath;
					}
					Log.i("receiverThread", "zipUnzip, receiverThread, received file, store path = " + filePath);
					fos = new FileOutputStream(filePath);
				}

				if (fos == null) {
					os.write(0);
					manager.host.informReceivedFile(taskTemp.packageName, packageName, taskTemp.clientPath, taskTemp.serverPath, taskTemp.extraInfo,
							-4, taskTemp.zipServerPath);
					return;
				}
			} catch (FileNotFoundException e) {
				// -3 is reported when the path cannot be opened for writing, -4 when there is no
				// path or access is denied.
				os.write(0);
				manager.host.informReceivedFile(taskTemp.packageName, packageName, taskTemp.clientPath, taskTemp.serverPath, taskTemp.extraInfo,
						-3, taskTemp.zipServerPath);
				return;
			} catch (SecurityException e) {
				os.write(0);
				manager.host.informReceivedFile(taskTemp.packageName, packageName, taskTemp.clientPath, taskTemp.serverPath, taskTemp.extraInfo,
						-4, taskTemp.zipServerPath);
				return;
			}

			// The 1 byte tells the sender to start the body, and status 0 reports the transfer as
			// started.
			os.write(1);
			manager.host.informReceivedFile(taskTemp.packageName, packageName, taskTemp.clientPath, taskTemp.serverPath, taskTemp.extraInfo, 0, taskTemp.zipServerPath);
			
			int count = 0;
			
			// Bytes that came in the same read as the header are the file's first.
			if (mrememberNum > 0) {
				fos.write(mBuffer, 0, mrememberNum);
				receiveDataSize += mrememberNum;
			}
			prevTime = System.currentTimeMillis();
			Log.i("receiverThread", "receiverThread, Start receive File body, FileLength = " + fileLength);
			// The loop ends when the declared length is reached or the stream ends. A read can
			// return more bytes than remain, in which case receiveDataSize passes fileLength and
			// the final check fails.
			while (receiveDataSize < fileLength) {
				count = is.read(mBuffer, 0, mBuffer.length);
				if (count < 0) {
					break;
				}

				// A lost host connection is reported as -1 and stops the loop; the size check
				// below then decides the final reply.
				if(!manager.host.isConnected()){
					Log.i("receiverThread",
							"receiverThread, Service not connected, cannot receive file.");
					manager.host.informReceivedFile(taskTemp.packageName, packageName, taskTemp.clientPath, taskTemp.serverPath, taskTemp.extraInfo,
							-1, taskTemp.zipServerPath);
					break;
				}
				if (!manager.host.canSend(taskTemp.remotePackageName)) {
					Log.i("receiverThread", "receiverThread, Cannot receive file, App is invalid");
					// Returns without a reply byte; the finally block still closes the connection
					// and the file.
					return;
				}
				
				fos.write(mBuffer, 0, count);
				receiveDataSize += count;
				currentTime = System.currentTimeMillis();
				if(currentTime - prevTime > 3000L){
					prevTime = currentTime;
					// Reported at most once every 3 seconds. Example: 512000 of 2048000 bytes
					// gives 25. Only 1 to 99 are sent here, since 0 and 100 are reported at start
					// and at the end.
					int progress = (int)(((double)receiveDataSize/(double)taskTemp.fileLength) * 100);
					if (progress > 0 && progress < 100) {
						manager.host.informReceivedFile(taskTemp.packageName, packageName, taskTemp.clientPath, taskTemp.serverPath, taskTemp.extraInfo, progress, taskTemp.zipServerPath);
					}
				}
				
			}

			// Closed before the size check so File.length counts everything written; the second
			// close in finally has no effect.
			fos.close();
			
			if (!manager.host.canSend(taskTemp.remotePackageName)) {
				Log.i("receiverThread",
						"receiverThread, Cannot receive file 2, App is invalid");
				os.write(0);
				return;
			}
			Log.i("receiverThread", "receiverThread, receive file realPath = " + filePath);
			File file = new File(filePath);
			// Success needs both the counted bytes and the file on disk to equal the declared
			// length.
			if (receiveDataSize == fileLength && file.exists() && file.isFile() && file.length() == fileLength) {
				
				Log.i("receiverThread",	"receiverThread, receive file success receiveDataSize = " + receiveDataSize);
				os.write(1);// send success flag
				Log.i("receiverThread", "receiverThread, receive file success, send message to client");
				manager.host.informReceivedFile(taskTemp.packageName, packageName, taskTemp.clientPath, taskTemp.serverPath, taskTemp.extraInfo,
						100, taskTemp.zipServerPath);
				
			} else {
				Log.i("receiverThread", "receiverThread, receive file failed, send message to client");
				os.write(0);// send failed flag
				manager.host.informReceivedFile(taskTemp.packageName, packageName, taskTemp.clientPath, taskTemp.serverPath, taskTemp.extraInfo, -999, taskTemp.zipServerPath);
			}
		} catch (IOException e1) {
			// Any IOException after the header, including one from a reply write, is answered with
			// 0 if the stream still allows it and reported as -999.
			Log.i("receiverThread", "receiverThread, IOException e1");
			e1.printStackTrace(System.err);
			try {
				os.write(0);// send failed flag
			} catch (Exception e) {
				Log.i("receiverThread", "receiverThread, Exception e1 e1");
				e.printStackTrace(System.err);
			}
			manager.host.informReceivedFile(taskTemp.packageName, taskTemp.remotePackageName, taskTemp.clientPath, taskTemp.serverPath, taskTemp.extraInfo, -999, taskTemp.zipServerPath);
		} catch (Exception e2) {
			Log.i("receiverThread", "receiverThread, Exception e2");
			e2.printStackTrace(System.err);
			try {
				os.write(0);// send failed flag
			} catch (Exception e) {
				Log.i("receiverThread", "receiverThread, Exception e2 e2");
				e.printStackTrace(System.err);
			}
			manager.host.informReceivedFile(taskTemp.packageName, taskTemp.remotePackageName, taskTemp.clientPath, taskTemp.serverPath, taskTemp.extraInfo, -999, taskTemp.zipServerPath);
		}	
		finally {
			try {
				// Also runs after every return in the second try block, so the connection, input
				// stream and file are closed on all paths past the header.
				conn.closeQuietly();
			} catch (Exception e1) {
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
		}
		

	}
}
