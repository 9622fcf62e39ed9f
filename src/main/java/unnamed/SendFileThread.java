/*
 * Sends one file described by a FileTransferInfo to the host's service and reports each stage
 * through manager.host.informFileSent. sendFile checks the task and opens the file, using the
 * zipped copy if there is one. It sends a one-element JSON array plus the "\r\n<!rm>\r\n\r\n" tag
 * and waits for one byte: 0 means refused, otherwise it streams the body and reads one more byte
 * for the final result. The task's done flag and the host's canSend and isConnected are checked
 * before and between chunks, so a transfer can stop midway. run wraps sendFile and then calls
 * manager.delegate.onSendFinished.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galvalia.screenshare.service.ServiceConfig;

class SendFileThread extends Thread {
    
    /**
     * Set in the constructor; its done flag is read repeatedly as a cancel signal while sending.
     */
    private FileTransferInfo task = null;
    private final SessionManager manager;
    
    /**
     * index is only used in the thread name.
     */
    public SendFileThread(final SessionManager sessionManager, FileTransferInfo task, int index) {
        super();
        manager = sessionManager;
        setName("RMFileTransfer-SendFileThread"+'-'+index);
        this.task = task;
    }
    
    /**
     * Status codes passed to informFileSent: 0 started, 1 to 99 progress, 100 confirmed success,
     * -1 not connected, -3 file missing or unreadable, -4 access denied, -999 any other failure.
     * The method returns without a report when the package is not allowed or the task is already
     * done.
     */
    private void sendFile() {
        FileInputStream fis = null;
        long filelen = 0;
        long prevTime;
        long currentTime;
        long sendDataSize = 0;
        // The same tag ReceiveFileThread looks for; it marks the end of the JSON header, and
        // everything after it is file body.
        String fileInfoJsonStrHeader = "\r\n<!rm>\r\n\r\n";
        
        if (!manager.host.canSend(task.packageName)) {
            Log.i("SendFileThread", "sendFileThread, Cannot send file, App is invalid");
            return;
        }
        
        if (task.done) {
            Log.i("SendFileThread", "sendFileThread, Cannot send file, canceled");
            return;
        }
        // Host name for the socket below; when there is no connection it is only logged.
        String uri = manager.host.getServiceInfo();
        if(manager.host.isConnected()){
            try {
            	String filePath= task.clientPath;
            	// A non-empty zipClientPath is what gets sent, but reports still pass clientPath
            	// and zipClientPath separately.
            	if(!TextUtils.isEmpty(task.zipClientPath)){
    				filePath = task.zipClientPath;
            	}
                File fileToSend = new File(filePath);
                if(!fileToSend.isFile() || !fileToSend.exists() || !fileToSend.canRead()){
                    Log.i("SendFileThread", "sendFileThread, Invalid file, cannot send");
                    manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -3, task.zipClientPath);
                    return;
                }
                
                fis = new FileInputStream(fileToSend);
                // The length is taken once here and sent as TOTAL_LENGTH; the receiver reads until
                // it has that many bytes.
                filelen = fileToSend.length();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace(System.err);
                manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -3, task.zipClientPath);
                return;
            }
            catch (SecurityException e) {
                e.printStackTrace(System.err);
                manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -4, task.zipClientPath);
                return;
            }
            
            JSONArray fileInfoJsonArr = new JSONArray();
            JSONObject fileInfoJsonObj = new JSONObject();
            try {
                fileInfoJsonObj.put("SENDFILE_VERSION", "v0.1.2");
                fileInfoJsonObj.put("PACKAGE_NAME", task.remotePackageName);
                fileInfoJsonObj.put("REMOTE_PATH", task.serverPath);
                fileInfoJsonObj.put("EXTRA_INFO", task.extraInfo);
                // Put as a long; the receiver reads it with getString and parses it.
                fileInfoJsonObj.put("TOTAL_LENGTH", filelen);
                fileInfoJsonObj.put("ZIP_REMOTE_PATH", task.zipServerPath);
                fileInfoJsonObj.put("REG_PACKAGE_NAME", task.packageName);
                fileInfoJsonArr.put(fileInfoJsonObj);
            }
            catch (JSONException e) {
                e.printStackTrace(System.err);
                manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -999, task.zipClientPath);
                return;
            }
            
            InputStream is = null;
            OutputStream os = null;
            Connection conn = null;

            try {
                // Each file uses its own socket to the discovery port, closed in the finally
                // block.
                conn = new Connection(new Socket(uri, ServiceConfig.getDiscoveryPort()));
                conn.setTimeout(30000);
                os = conn.getOutputStream();
                is = conn.getInputStream();
                
                // Sending the protocol
                os.write(fileInfoJsonArr.toString().getBytes());
                // The receiver searches only its first 2048 bytes for this tag, so the JSON and
                // the tag must fit within that.
                os.write(fileInfoJsonStrHeader.getBytes());
                
                // Blocks for the receiver's verdict on the header. It writes 0 when the package is
                // not allowed, there is no path or the file cannot be opened; any other value
                // starts the body.
                int flag = is.read();
                if (flag == 0) {
                    manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -999, task.zipClientPath);
                } else {
                    Log.i("SendFileThread", "sendFileThread, start send filePath = " + task.clientPath);
                    manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, 0, task.zipClientPath);
                    byte[] buffer = new byte[2048];
                    int len;
                    prevTime = System.currentTimeMillis();
                    
                    // For each chunk: stop on a lost connection (reported as -1), return without a
                    // report on a disallowed package or a cancel, and otherwise copy up to 2048
                    // bytes from the file to the socket.
                    while (true) {
                        if(!manager.host.isConnected()){
                            Log.i("SendFileThread", "sendFileThread, ScreenShare Service Not connected");
                            manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -1, task.zipClientPath);
                            break;
                        }
                        
                        if (!manager.host.canSend(task.packageName)) {
                            Log.i("SendFileThread", "sendFileThread, Cannot send file 1, App is invalid");
                            return;
                        }

                        if (task.done) {
                            Log.i("SendFileThread", "sendFileThread, Cannot send file 1, canceled");
                            return;
                        }
                        
                        len = fis.read(buffer, 0, buffer.length);
                        if (len < 0) {
                            Log.i("SendFileThread", "sendFileThread, is.read len = " + len);
                            break;
                        }
                        sendDataSize += len;
                        os.write(buffer, 0, len);
                        
                        currentTime = System.currentTimeMillis();
                        if(currentTime - prevTime > 3000L){
                            prevTime = currentTime;
                            // Example: 1024000 of 4096000 bytes gives 25. Only 1 to 99 are sent
                            // here, since 0 and 100 come from the start and the confirmation.
                            int progress = (int)(((double)sendDataSize/(double)filelen)*100);
                            Log.i("SendFileThread", "sendFileThread, Progress of " + task.clientPath + " :"
                                    + sendDataSize + " byte - " + progress);
                             
                            if (progress > 0 && progress < 100) {
                            	manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, progress, task.zipClientPath);
                            }
                        }
                        
                        try {
                            // The 5 ms pause per 2048-byte chunk caps the rate at about 409600
                            // bytes per second (2048 / 0.005).
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Checked again after the loop, so a cancel or a package change during the
                    // last chunk ends without a final report; the finally block still closes the
                    // socket and the file.
                    if (!manager.host.canSend(task.packageName)) {
                        Log.i("SendFileThread",
                                "sendFileThread, Cannot send file 2, App is invalid");
                        return;
                    }

                    if (task.done) {
                        Log.i("SendFileThread", "sendFileThread, Cannot send file 2, canceled");
                        return;
                    }
                    
                    // Only a complete send waits for the receiver's last byte. That byte is 1 only
                    // if the receiver counted the same length and found the file on disk with it.
                    if (sendDataSize == filelen) {
                        Log.i("SendFileThread",
                                "sendFileThread, send file success sendDataSize = " + sendDataSize);
                        flag = is.read();
                        if (flag != -1) {
                            if (flag == 1) {
                                Log.i("SendFileThread",
                                        "sendFileThread, send file success, receive server message");
                                manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, 100, task.zipClientPath);
                            } else {
                                Log.i("SendFileThread",
                                        "sendFileThread, send file failed, receive server message error");
                                manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -999, task.zipClientPath);
                            }
                        } else {
                            Log.i("SendFileThread",
                                    "sendFileThread, send file failed, confirm message is error");
                            manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -999, task.zipClientPath);
                        }

                    } else {
                        Log.i("SendFileThread",
                                "sendFileThread, send file failed, sendDataSize < fileLength");
                        manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -999, task.zipClientPath);
                    }
                }

            }
            catch (UnknownHostException e) {
                e.printStackTrace(System.err);
                manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -999, task.zipClientPath);
            }
            catch (IOException e) {
                e.printStackTrace(System.err);
                manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -999, task.zipClientPath);
            }
            catch (Exception e) {
                e.printStackTrace(System.err);
                manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -999, task.zipClientPath);
            }
            finally {
                // Runs on every path inside the try, including the returns without a report,
                // closing the socket and the file.
                Log.i("SendFileThread", "sendFileThread, Send File finally");
                if (conn != null) {
                    try {
                        conn.closeQuietly();
                    }
                    catch (Exception e) {
                        e.printStackTrace(System.err);
                    }
                }
                
                if (fis != null) {
                    try {
                        fis.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace(System.err);
                    }
                }
            }
        } else {
            Log.i("SendFileThread", "sendFileThread, Cannot send file, not connected. hostUrl = " + uri);
            manager.host.informFileSent(task.packageName, task.clientPath, task.extraInfo, -1, task.zipClientPath);
        }
    }
    
    @Override
    public void run() {
        try {
            if (task != null) {
                Log.i("SendFileThread", "sendFileThread, Call sendFile() before, filePath = " + task.clientPath);
                sendFile();
                Log.i("SendFileThread", "sendFileThread, Call sendFile() end, filePath = " + task.clientPath);
            }
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
        finally {
        	// Runs even when task is null or sendFile throws, so the delegate always learns that
        	// this thread has finished.
        	manager.delegate.onSendFinished(task);
        }
    }
}
