/*
 * Sends and receives files as numbered packets over a connection held by FileTransferManager. To
 * send, sendFile sends a file-info packet (type 21) and then 60 KB data packets (type 22) that
 * each carry their file offset, waiting up to 10 seconds after each of these. It ends with an end
 * packet (type 23) and reports progress to the host throughout. On receipt, handleReceivedPacket
 * registers a ReceivingFile for a type 21 packet, keyed by remote package name plus the sender's
 * server path, and writes the chunks of type 22 packets into it. It answers every non-null packet
 * with a type 24 ack that carries the sequence number and 0 or 1. onPackageReceived queues packets
 * in pendingPackets, and the receiver thread runs a PackageDispatcher given this object.
 * startManager starts that thread and the 60-second check timer. stopManager closes open receiving
 * files and joins the thread. pendingPackets and receivingFiles are each guarded by their own
 * monitor.
 */
package unnamed;

import android.text.TextUtils;

import com.galvalia.screenshare.service.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

class PacketFileTransfer
{
    /**
     * The manager this transfer works for: it answers canSend and isConnected, maps server paths
     * to local paths, sends packets and takes the sent and received progress reports.
     */
    final FileTransferManager host;

    private Thread receiverThread;

    /**
     * When true, the send loop stops at its next pass and reports -999; sendFile clears it before
     * each file.
     */
    boolean receiveError;

    /**
     * Counts the packets the current sendFile has sent; reset to 0 at the start of each file,
     * changed under sendWaitLock and only logged here.
     */
    int sendingPackageCount;

    /**
     * Set by stopManager while it holds the pendingPackets lock and clears the queue; cleared
     * again by startManager.
     */
    boolean stopped;

    /**
     * Queue of received packets filled by onPackageReceived; its own monitor guards it and is
     * notified on each add and on stop.
     */
    final ArrayList pendingPackets;

    /**
     * Files being received, keyed by the remote package name joined to the sender's server path,
     * the pair every data packet carries; guarded by its own monitor.
     */
    Map receivingFiles;

    /**
     * Runs ReceiveTimeoutTask; null until startManager and again after stopManager.
     */
    private Timer checkTimer;

    /**
     * Used both as the delay before the first check and as the period between checks, in
     * milliseconds.
     */
    private final int checkTimeout;

    /**
     * Held for the whole of sendFile's work, so only one file goes out at a time.
     */
    private Object sendLock;

    /**
     * The monitor sendFile waits on after sending a packet; it also guards the resets of
     * sendingPackageCount and receiveError.
     */
    Object sendWaitLock;

    /**
     * Type 21 packet: the sequence number, then the task's JSON as a length-prefixed byte array.
     * The declared payload size is a fixed 12 plus the variable bytes, the same 12 that the
     * two-int ack declares; a 200-byte JSON gives 212. getBytes uses the default charset, UTF-8 on
     * Android, which the receiver reads back as UTF-8.
     */
    private PacketHeader buildFileNamePacket(FileTransferTask fileTransferInfo, int seqNo)
    {
        PacketHeader pkgFileName = new PacketHeader();

        pkgFileName.sequence = 2;

        String fileInfoJSon = fileTransferInfo.toJson();
        byte[] fileInfoJSonBuf = fileInfoJSon.getBytes();

        int payloadSize = 12 + fileInfoJSonBuf.length;
        pkgFileName.setHeader(21, payloadSize);

        pkgFileName.writeInt(seqNo);
        pkgFileName.writeInt(fileInfoJSonBuf.length);
        pkgFileName.writeBytes(fileInfoJSonBuf, 0, fileInfoJSonBuf.length);

        pkgFileName.finishHeader();

        return pkgFileName;
    }

    /**
     * Type 24 reply to a received packet: the echoed sequence number and a result, 0 for success
     * and 1 for failure. fileTransferInfo is not read, so handleReceivedPacket passes null.
     */
    private PacketHeader buildFileAckPacket(FileTransferTask fileTransferInfo, int seqNo, int error)
    {
        PacketHeader pkgFileAck = new PacketHeader();

        pkgFileAck.sequence = 2;

        pkgFileAck.setHeader(24, 12);

        pkgFileAck.writeInt(seqNo);
        pkgFileAck.writeInt(error);

        pkgFileAck.finishHeader();

        return pkgFileAck;
    }

    /**
     * Type 22 packet for one chunk: the sequence number, the remote package name and the server
     * path as length-prefixed bytes, the chunk's offset in the file as a long, then the chunk
     * itself length-prefixed. For an 11-byte package name, a 20-byte path and a full 61440-byte
     * chunk, the payload size is 12 + 11 + 24 + 8 + 61444 = 61499.
     */
    private PacketHeader buildFileDataPacket(FileTransferTask fileTransferInfo, int seqNo, long startPost,
            byte[] buffer, int offset, int readSize)
    {
        PacketHeader pkgFileData = new PacketHeader();

        pkgFileData.sequence = 2;

        byte[] remotePackageBuf = fileTransferInfo.remotePackageName.getBytes();
        byte[] serverPathBuf = fileTransferInfo.serverPath.getBytes();

        int payloadSize = 12 + remotePackageBuf.length + (4 + serverPathBuf.length) + 8 + (4 + readSize);
        pkgFileData.setHeader(22, payloadSize);

        pkgFileData.writeInt(seqNo);
        pkgFileData.writeInt(remotePackageBuf.length);
        pkgFileData.writeBytes(remotePackageBuf, 0, remotePackageBuf.length);

        pkgFileData.writeInt(serverPathBuf.length);
        pkgFileData.writeBytes(serverPathBuf, 0, serverPathBuf.length);

        pkgFileData.writeLong(startPost);
        pkgFileData.writeInt(readSize);
        pkgFileData.writeBytes(buffer, offset, readSize);

        pkgFileData.finishHeader();

        return pkgFileData;
    }

    /**
     * Type 23 packet: the sequence number, remote package name and server path, laid out as in the
     * data packet but with no offset or data.
     */
    private PacketHeader buildFileEndPacket(FileTransferTask fileTransferInfo, int seqNo)
    {
        PacketHeader pkgFileEnd = new PacketHeader();

        pkgFileEnd.sequence = 2;

        byte[] remotePackageBuf = fileTransferInfo.remotePackageName.getBytes();
        byte[] serverPathBuf = fileTransferInfo.serverPath.getBytes();

        int payloadSize = 12 + remotePackageBuf.length + (4 + serverPathBuf.length);
        pkgFileEnd.setHeader(23, payloadSize);

        pkgFileEnd.writeInt(seqNo);
        pkgFileEnd.writeInt(remotePackageBuf.length);
        pkgFileEnd.writeBytes(remotePackageBuf, 0, remotePackageBuf.length);

        pkgFileEnd.writeInt(serverPathBuf.length);
        pkgFileEnd.writeBytes(serverPathBuf, 0, serverPathBuf.length);

        pkgFileEnd.finishHeader();

        return pkgFileEnd;
    }

    /**
     * Handles one received packet and answers it with an ack unless pkg is null. Each type begins
     * with the sequence number, read first after pkg.reset() and echoed in the ack. A 1 tells the
     * sender this packet failed. An empty info JSON, an end packet and an unknown type all answer
     * 0.
     */
    final void handleReceivedPacket(PacketHeader pkg)
    {
        int resultCode = 0;

        if (pkg == null)
        {
            AppLog.info("FTFileTransfer", "saveFile, pkg = null");
        } else
        {
            pkg.reset();
            int seqNo = pkg.readInt();
            AppLog.info("FTFileTransfer", "saveFile, seqNo = " + seqNo);

            // 针对不同的pkg.mID，分别进行不同的处理
            switch (pkg.type)
            {
            case 21: // 文件信息
                String fileInfoJSon = pkg.readString("UTF-8");
                if (TextUtils.isEmpty(fileInfoJSon))
                {
                    resultCode = 0; //这里是空的返回0
                    break;
                }

                // fromJson returns null when remotePackageName or serverPath is missing or when
                // the text is not JSON at all.
                FileTransferTask fileTransferInfo = FileTransferTask.fromJson(fileInfoJSon);
                if (fileTransferInfo == null)
                {
                    AppLog.info("FTFileTransfer", "saveFile, ERROR, Invalid FTFile");
                    resultCode = 1;
                    break;
                }

                // 先判断应用是否还存在
                if (!host.canSend(fileTransferInfo.remotePackageName))
                {
                    AppLog.info("FTFileTransfer", "saveFile, ERROR, Cannot receive file, app is invalid");
                    resultCode = 1;
                    break;
                }

                // 告诉应用建立文件
                AppLog.info("FTFileTransfer", "saveFile, request application to create file begin");

                // The receiving app turns the sender's serverPath into a local path; an empty
                // answer rejects the file with 1.
                String filePath = host.getPathFor(fileTransferInfo.remotePackageName, fileTransferInfo.serverPath);
                AppLog.info("FTFileTransfer", "saveFile, request application to create file end" + " path = " + filePath);

                if (TextUtils.isEmpty(filePath))
                {
                    resultCode = 1;
                    break;
                }

                // The key is built from the sender's serverPath before that field is replaced by
                // the local path, so it matches the names carried by later data packets.
                String key = fileTransferInfo.remotePackageName + fileTransferInfo.serverPath;
                fileTransferInfo.serverPath = filePath;

                //防止空路径建立ZIP文件
                if (!TextUtils.isEmpty(fileTransferInfo.zipServerPath))
                {
                    // For a zipped file the chunks go to a file named by getZipFileName under the
                    // zip server path, created empty if absent, while serverPath keeps the app's
                    // path for the report. A failed create is only printed; for a non-empty file
                    // the existence check below then answers 1.
                    String zipFileName = "unzip";
                    filePath = host.getZipFileName(fileTransferInfo.zipServerPath, zipFileName);
                    AppLog.info("FTFileTransfer", "zipUnzip, saveFile, received ziped file, store path = " + filePath);
                    fileTransferInfo.zipServerPath = filePath;

                    File file = new File(filePath);
                    if (!file.exists())
                    {
                        try
                        {
                            file.createNewFile();
                        } catch (IOException e)
                        {
                            e.printStackTrace(System.err);
                        }
                    }
                }

                // 无论数据大小是否为0，都要请求文件路径
                if (fileTransferInfo.fileLength == 0)
                {
                    // A zero-length file gets no ReceivingFile. The sender's loop, which runs
                    // while readSize < fileLength, sends no data packets for it, and the app is
                    // told at once with progress 100.
                    AppLog.info("FTFileTransfer", "saveFile, fileLength = 0");

                    resultCode = 0;
                    host.informReceivedFile(fileTransferInfo.packageName, fileTransferInfo.remotePackageName,
                            fileTransferInfo.clientPath, fileTransferInfo.serverPath, fileTransferInfo.extraInfo, 100,
                            fileTransferInfo.zipServerPath);
                    break;
                }

                // 检查文件是否存在，存在则设置文件长度
                RandomAccessFile faFile = null;
                // The target must already exist as a regular file; it is opened read-write and set
                // to the full length, so each chunk's offset lies inside the file.
                try
                {
                    File file = new File(filePath);
                    AppLog.info("FTFileTransfer", "saveFile, file Exists," + "file.exists() =  " + file.exists());
                    if (file.isFile() && file.exists())
                    {
                        faFile = new RandomAccessFile(file, "rw");
                        try
                        {
                            faFile.setLength(fileTransferInfo.fileLength);
                            resultCode = 0;
                        } catch (IOException e)
                        {
                            // On a failed setLength the file is closed and faFile cleared, and the
                            // null check below turns that into answer 1.
                            e.printStackTrace(System.err);
                            resultCode = 1;
                            try
                            {
                                faFile.close();
                            } catch (IOException e1)
                            {
                                e1.printStackTrace(System.err);
                            }
                            faFile = null;
                        }
                    } else
                    {
                        resultCode = 1;
                    }
                } catch (FileNotFoundException exp)
                {
                    resultCode = 1;

                    exp.printStackTrace(System.err);
                }

                if (faFile == null)
                {
                    AppLog.info("FTFileTransfer", "saveFile, ERROR, faFile == null");

                    resultCode = 1;
                    break;
                }

                // Registered only after every check has passed; the app is then told with progress
                // 0 that the file has started.
                ReceivingFile receivingFile = new ReceivingFile(this, fileTransferInfo, faFile);

                // 所有都没有问题，保存该接收文件到列表中
                synchronized (receivingFiles)
                {
                    AppLog.info("FTFileTransfer", "saveFile, HEADER, add to mReceivingFileList, key = " + key);
                    receivingFiles.put(key, receivingFile);
                    AppLog.info("FTFileTransfer", "saveFile, mReceivingFileList.size = " + receivingFiles.size());
                }

                receivingFile.key = key;
                receivingFile.reported = true;

                resultCode = 0;
                host.informReceivedFile(fileTransferInfo.packageName, fileTransferInfo.remotePackageName,
                        fileTransferInfo.clientPath, fileTransferInfo.serverPath, fileTransferInfo.extraInfo, 0,
                        fileTransferInfo.zipServerPath);

                break;
            case 22: // 文件数据
                // Reads the fields in the order buildFileDataPacket writes them; the chunk length
                // sizes the buffer.
                String remotePackageName = pkg.readString("UTF-8");
                String serverPath = pkg.readString("UTF-8");

                if (TextUtils.isEmpty(remotePackageName) || TextUtils.isEmpty(serverPath))
                {
                    AppLog.info("FTFileTransfer", "saveFile, ERROR, Error during save file throw Bluetooth");
                    resultCode = 1;
                    break;
                }

                long startPost = pkg.readLong();
                int readSize = pkg.readInt();

                byte[] buffer = new byte[readSize];
                pkg.readBytes(buffer, 0, readSize);

                key = remotePackageName + serverPath;
                AppLog.info("FTFileTransfer", "saveFile, receive FILE BODY, key = " + key);

                // If the receiving app can no longer take files, its entry is dropped and this
                // packet is answered with 1.
                if (!host.canSend(remotePackageName))
                {
                    AppLog.info("FTFileTransfer", "saveFile, ERROR, Cannot receive file body, app is invalid");

                    resultCode = 1;

                    // 移除FTReceivingFile
                    synchronized (receivingFiles)
                    {
                        receivingFiles.remove(key);
                    }
                    break;
                }

                synchronized (receivingFiles)
                {
                    receivingFile = (ReceivingFile) receivingFiles.get(key);
                }

                if (receivingFile == null)
                {
                    AppLog.info("FTFileTransfer", "saveFile, ERROR, can't find FTReceivingFile key = " + key);
                    resultCode = 1;
                    break;
                }

                // writeChunk gets the sequence number and the chunk's offset. On failure the app
                // gets progress -999 and the entry is dropped, so later chunks of this file find
                // no entry and are answered with 1.
                if (!receivingFile.writeChunk(seqNo, startPost, buffer, 0, readSize))
                {
                    AppLog.info("FTFileTransfer", "saveFile, ERROR, can't write to disk");
                    resultCode = 1;
                    host.informReceivedFile(receivingFile.task.packageName, receivingFile.task.remotePackageName,
                            receivingFile.task.clientPath, receivingFile.task.serverPath, receivingFile.task.extraInfo,
                            -999, receivingFile.task.zipServerPath);
                    synchronized (receivingFiles)
                    {
                        receivingFiles.remove(key);
                    }
                    break;
                }

                resultCode = 0;
                break;
            // The end packet changes nothing here: the entry stays in receivingFiles and only the
            // ack 0 goes back.
            case 23: // 文件结束
                resultCode = 0;
                break;
            default:
                AppLog.info("FTFileTransfer", "saveFile, invalid ID = " + pkg.type);
                resultCode = 0;
                break;
            }

            // 发送相应的信息
            PacketHeader pkgResult = buildFileAckPacket(null, seqNo, resultCode);

            AppLog.info("FTFileTransfer", "saveFile, send FileResp package, result = " + resultCode);
            // The ack goes out through the same host.sendMessage the sender uses; its result is
            // not checked here.
            host.sendMessage(pkgResult);
        }
    }

    /**
     * Starts idle, with no receiver thread or timer until startManager is called.
     */
    PacketFileTransfer(FileTransferManager host)
    {
        this.host = host;
        receiverThread = null;
        receiveError = false;

        sendingPackageCount = 0;
        stopped = false;

        pendingPackets = new ArrayList<>();

        // 保存接收文件的列表
        receivingFiles = new HashMap<>();

        // 监控数据是否接收完的Timer
        checkTimer = null;
        checkTimeout = 60 * 1000;

        sendLock = new Object();
        sendWaitLock = new Object();
    }

    /**
     * Starts the receiver thread and the check timer; while receiverThread is set, further calls
     * do nothing. stopped is cleared before the thread starts, so the new thread does not see the
     * flag from an earlier stop.
     */
    public void startManager()
    {
        AppLog.info("FTFileTransfer", "BTFileManager.startManager() mReceiverThread = " + receiverThread);

        if (receiverThread == null)
        {
            stopped = false;
            if (receiverThread == null)
            {
                receiverThread = new Thread(new PackageDispatcher(this));
                receiverThread.setName("FTFileTransfer-BTFileManager-ReceiverThread");

                receiverThread.start();
            }

            // 启动检查接收的Timer
            if (checkTimer == null)
            {
                checkTimer = new Timer("FTFileTransfer-CheckReceivingTimer");
                // The first check runs 60 seconds after start, then again every 60 seconds.
                checkTimer.schedule(new ReceiveTimeoutTask(this), checkTimeout, checkTimeout);
            }
        }
    }

    /**
     * Called with each incoming packet; it queues the packet and wakes any thread waiting on
     * pendingPackets.
     */
    public void onPackageReceived(PacketHeader pkg)
    {
        AppLog.info("FTFileTransfer", "onFilePackageReceived pkg.mID = " + pkg.type);

        synchronized (pendingPackets)
        {
            pendingPackets.add(pkg);
            pendingPackets.notifyAll();
        }
    }

    /**
     * Sends one file and returns true only once the end packet has gone out. Progress goes to
     * host.informFileSent: 0 at start, 1 to 99 at most every 3 seconds, and 100 at the end.
     * Failures report -1 when not connected, -3 when the file is missing or can't be opened, and
     * -999 on send, read, receive or interrupt errors. An app that can't send, or a task with
     * pending set, returns false with no report.
     */
    public boolean sendFile(FileTransferTask fileTransferInfo)
    {
        boolean returnValue = false;

        synchronized (sendWaitLock)
        {
            sendingPackageCount = 0;
            receiveError = false;
        }

        synchronized (sendLock)
        {

            // 使用BlueToothFT发送单个文件
            String sendFilePath = fileTransferInfo.clientPath;
            // A zipped task sends the zip file, while the reports still name clientPath.
            if (!TextUtils.isEmpty(fileTransferInfo.zipClientPath))
            {
                sendFilePath = fileTransferInfo.zipClientPath;
            }
            File file = new File(sendFilePath);

            // 检查文件是否存在
            boolean fileExists = file.isFile() && file.exists() && file.canRead();
            if (fileExists) // 文件存在
            {
                AppLog.info("FTFileTransfer", "sendFile, file exists and canRead");

                FileInputStream fis = null;

                try
                {
                    // 首先检查应用是否存在
                    if (!host.canSend(fileTransferInfo.packageName))
                    {
                        AppLog.info("FTFileTransfer", "sendFile, Cannot send file, App is invalid");

                        return returnValue;
                    }

                    if (fileTransferInfo.pending)
                    {
                        AppLog.info("FTFileTransfer", "sendFile, Cannot send file, canceled");

                        return returnValue;
                    }

                    if (!host.isConnected())
                    {
                        AppLog.info("FTFileTransfer", "sendFile, Cannot send file, mService is not connected");

                        host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath,
                                fileTransferInfo.extraInfo, -1, fileTransferInfo.zipClientPath);

                        return returnValue;
                    }

                    // Taken from the file before the info packet is built, so the JSON carries the
                    // length the receiver sizes its file to.
                    fileTransferInfo.fileLength = file.length();
                    // One percent of the file in bytes. For 1,000,000 bytes it is 10,000, less
                    // than one 61440-byte chunk, so every chunk passes that check and the 3-second
                    // gate decides. Under 100 bytes it is 0.
                    long hundredPart = fileTransferInfo.fileLength / 100;

                    long startTime = System.currentTimeMillis();

                    // 发送文件名信息
                    PacketHeader pkgFileName = buildFileNamePacket(fileTransferInfo, 0);
                    if (!host.sendMessage(pkgFileName))
                    {
                        host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath,
                                fileTransferInfo.extraInfo, -999, fileTransferInfo.zipClientPath);

                        return returnValue;
                    }

                    // After the info packet and after each data packet, the sender waits on
                    // sendWaitLock for at most 10 seconds, then goes on whether or not it was
                    // notified.
                    synchronized (sendWaitLock)
                    {
                        sendingPackageCount++;
                        sendWaitLock.wait(10 * 1000); // 10 秒等待时间
                    }

                    // Chunks of 60 KB, which is 61440 bytes.
                    byte[] buffer = new byte[60 * 1024];

                    fis = new FileInputStream(file);

                    // 发送前通知开始发送
                    host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath, fileTransferInfo.extraInfo,
                            0, fileTransferInfo.zipClientPath);

                    AppLog.info("FTFileTransfer", "sendFile, ready to sendFile");

                    // Data packets are numbered from 1 because the info packet used 0.
                    int seqNo = 1;
                    long readSize = 0;
                    int hasReadArrayPart = 0;
                    long reportTime = System.currentTimeMillis();
                    // A 150,000-byte file goes as chunks of 61440, 61440 and 27120 bytes, with
                    // sequence numbers 1, 2 and 3 and offsets 0, 61440 and 122880; the end packet
                    // gets 4.
                    while (readSize < fileTransferInfo.fileLength)
                    {
                        // 首先检查应用是否存在
                        if (!host.canSend(fileTransferInfo.packageName))
                        {
                            AppLog.info("FTFileTransfer", "sendFile, Cannot send file1, App is invalid");

                            return returnValue;
                        }

                        if (fileTransferInfo.pending)
                        {
                            AppLog.info("FTFileTransfer", "sendFile, Cannot send file1, canceled");
                            return returnValue;
                        }

                        // 检查连接
                        if (!host.isConnected())
                        {
                            AppLog.info("FTFileTransfer",
                                    "sendFile, Cannot send file, Not connected, mSendingPackageCount = "
                                            + sendingPackageCount);

                            host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath,
                                    fileTransferInfo.extraInfo, -1,
                                    fileTransferInfo.zipClientPath);

                            return returnValue;
                        }

                        // Checked before each read, so an error marked while waiting on the
                        // previous packet stops the send before the next chunk.
                        if (receiveError)
                        {
                            AppLog.info("FTFileTransfer", "sendFile, Cannot send file, Receive Error, mSendingPackageCount = "
                                    + sendingPackageCount);

                            host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath,
                                    fileTransferInfo.extraInfo, -999, fileTransferInfo.zipClientPath);

                            return returnValue;
                        }

                        // A short read sends only the bytes read; a read of 0 sends nothing, and
                        // the loop goes round again.
                        int readArray = fis.read(buffer, 0, buffer.length);
                        if (readArray > 0)
                        {
                            // readSize, taken before it grows, is this chunk's offset in the file.
                            PacketHeader pkgFileData = buildFileDataPacket(fileTransferInfo, seqNo++, readSize, buffer, 0,
                                    readArray);
                            if (!host.sendMessage(pkgFileData))
                            {
                                host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath,
                                        fileTransferInfo.extraInfo, -999, fileTransferInfo.zipClientPath);

                                return returnValue;
                            }

                            readSize += readArray;
                            hasReadArrayPart += readArray;
                            AppLog.info("FTFileTransfer",
                                    "sendFile, readSize = " + readSize + ", ftfilelength = " + fileTransferInfo.fileLength);
                        } else if (readArray == -1)
                        {
                            // -1 means the file ended before the length taken earlier; the loop
                            // stops and the end packet is still sent.
                            AppLog.info("FTFileTransfer", "sendFile, Error, reach the end of the file, that is impossible");
                            break;
                        }

                        if (hasReadArrayPart >= hundredPart)
                        {
                            if (readSize < fileTransferInfo.fileLength)
                            {
                                // 上报进度
                                if (System.currentTimeMillis() - reportTime > 3 * 1000)
                                {
                                    reportTime = System.currentTimeMillis();
                                    // 614,400 of 1,000,000 bytes gives 61. 0 and 100 are left to
                                    // the start and end reports, and the counter resets only when
                                    // a report goes out.
                                    int sendPart = (int) ((readSize * 1.0 / fileTransferInfo.fileLength) * 100);
                                    if (sendPart > 0 && sendPart < 100)
                                    {
                                        host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath,
                                                fileTransferInfo.extraInfo, sendPart, fileTransferInfo.zipClientPath);
                                    }
                                    hasReadArrayPart = 0;
                                }
                            }
                        }

                        synchronized (sendWaitLock)
                        {
                            sendingPackageCount++;
                            sendWaitLock.wait(10 * 1000); // 10 秒等待时间
                        }
                    }

                    AppLog.info("FTFileTransfer", "sendFile, sendFile over");

                    // 打印发送消耗的时间
                    long sentTime = System.currentTimeMillis() - startTime;
                    String speed = "";
                    if (sentTime == 0)
                    {
                        speed = "usetime = 0";
                    } else
                    {
                        // Truncated to whole KB per second before being stored as a double:
                        // 1,048,576 bytes in 2000 ms gives 512.0 kb/s.
                        double sentSpeed = (int) (fileTransferInfo.fileLength * 1.0 / 1024 / (sentTime * 1.0 / 1000));

                        speed = sentSpeed + " kb/s";
                    }

                    AppLog.debug("FTFileTransfer", "sendFile, Sent file : " + fileTransferInfo.clientPath + ",\n useTime = "
                            + sentTime + " ms, speed = " + speed);

                    // 首先检查应用是否存在
                    if (!host.canSend(fileTransferInfo.packageName))
                    {
                        AppLog.info("FTFileTransfer", "sendFile, Cannot send file2, App is invalid");
                        return returnValue;
                    }

                    if (fileTransferInfo.pending)
                    {
                        AppLog.info("FTFileTransfer", "sendFile, Cannot send file2, canceled");
                        return returnValue;
                    }

                    // No wait follows the end packet: the count is raised and 100 reported as soon
                    // as it is sent.
                    PacketHeader pkgFileData = buildFileEndPacket(fileTransferInfo, seqNo++);
                    if (!host.sendMessage(pkgFileData))
                    {
                        host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath,
                                fileTransferInfo.extraInfo, -999, fileTransferInfo.zipClientPath);

                        return returnValue;
                    }

                    synchronized (sendWaitLock)
                    {
                        sendingPackageCount++;
                    }

                    host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath,
                            fileTransferInfo.extraInfo, 100, fileTransferInfo.zipClientPath);

                    returnValue = true;

                    return returnValue;
                } catch (FileNotFoundException exp)
                {
                    // The file could not be opened after the existence check passed; this is
                    // reported as -3, like a missing file.
                    AppLog.infoWithThrowable("FTFileTransfer", "sendFile, FileNotFoundException Could not send file", exp);

                    host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath,
                            fileTransferInfo.extraInfo, -3, fileTransferInfo.zipClientPath);
                } catch (IOException exp)
                {
                    AppLog.infoWithThrowable("FTFileTransfer", "sendFile, IOException Could not send file", exp);

                    host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath,
                            fileTransferInfo.extraInfo, -999, fileTransferInfo.zipClientPath);
                } catch (InterruptedException exp)
                {
                    AppLog.infoWithThrowable("FTFileTransfer", "sendFile, InterruptedException Could not send file", exp);

                    host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath,
                            fileTransferInfo.extraInfo, -999, fileTransferInfo.zipClientPath);
                } finally
                {
                    // Closes the stream on every exit from the try, early returns included.
                    if (fis != null)
                    {
                        try
                        {
                            fis.close();
                        } catch (Exception exp)
                        {
                            exp.printStackTrace(System.err);
                        }
                    }
                }
            } else
            // 文件不存在
            {
                host.informFileSent(fileTransferInfo.packageName, fileTransferInfo.clientPath, fileTransferInfo.extraInfo,
                        -3, fileTransferInfo.zipClientPath);
            }

            // Reached only from the catch paths and a missing file, since every other path returns
            // from inside the try.
            AppLog.debug("FTFileTransfer", "sendFile, Send file failed : " + fileTransferInfo.clientPath);
        }

        return returnValue;
    }

    /**
     * Marks stopped and empties the queue under its lock, so a thread woken by notifyAll sees both
     * together. Then it closes and forgets every file being received, cancels the timer and waits
     * for the receiver thread to end. receiverThread is cleared only when join returns; while it
     * stays set, startManager starts nothing.
     */
    public void stopManager()
    {
        AppLog.info("FTFileTransfer", "BTFileManager.stopManager() mReceiverThread = " + receiverThread);

        synchronized (pendingPackets)
        {
            stopped = true;
            pendingPackets.clear();
            pendingPackets.notifyAll();
        }

        synchronized (receivingFiles)
        {
            for (Object receivingFile : receivingFiles.values())
            {
                ((ReceivingFile) receivingFile).closeFile();
            }
            receivingFiles.clear();
        }

        if (checkTimer != null)
        {
            checkTimer.cancel();
            checkTimer = null;
        }

        if (receiverThread != null)
        {
            try
            {
                receiverThread.join();
                receiverThread = null;
            } catch (InterruptedException exp)
            {

            }
        }
    }
}
