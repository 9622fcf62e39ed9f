/*
 * Worker loop that takes FileTransferTasks from manager.pendingSends, a list that is also the lock
 * and wait target, and sends each one. manager.getState() picks the route: 0 sends through
 * manager.connector, and 1 through manager.packetTransfer. The loop waits while the queue is
 * empty, checks again every 2 s while disconnected or while state 0 finds the connector pool full,
 * and drops tasks that are refused or marked pending. Sent tasks are added to manager.sentFiles.
 * The loop ends when senderStopped is seen or when the state is neither 0 nor 1.
 */
package unnamed;

import com.galvalia.screenshare.service.AppLog;

class SendQueueWorker implements Runnable {

    final FileTransferManager manager;

    SendQueueWorker(FileTransferManager manager) {
        this.manager=manager;
    }

    private void sendLoop() {
        while (true) {
            try {
                // The state is read again on every pass, so a change made during a wait takes
                // effect on the next pass.
                int networkType = this.manager.getState();
                FileTransferTask task = null;
                synchronized(this.manager.pendingSends) {
                    if (this.manager.senderStopped) {
                        break;
                    }

                    if (this.manager.pendingSends.isEmpty()) {
                        // This wait has no timeout, so a thread that adds a task or sets
                        // senderStopped must notify pendingSends to wake the worker.
                        this.manager.pendingSends.wait();
                        continue;
                    }

                    if (!this.manager.isConnected()) {
                        AppLog.info("FTFileTransfer", "sendFileFromQueue, ScreenShareService not connected, wait 2 seconds");
                        this.manager.pendingSends.wait(2000L);
                        continue;
                    }

                    if (networkType == 0) {
                        boolean poolIsFull = this.manager.connector.isPoolFull();
                        if (poolIsFull) {
                            AppLog.info("FTFileTransfer", "sendFileFromQueue, SendFile throw WIFI, poolIsFull, wait 2 seconds");
                            this.manager.pendingSends.wait(2000L);
                            continue;
                        }
                    }

                    // The task is removed before it is checked, so a task that is refused or
                    // marked pending is dropped, not put back in the queue.
                    task = (FileTransferTask)this.manager.pendingSends.remove(0);
                    if (!this.manager.canSend(task.packageName)) {
                        AppLog.info("FTFileTransfer", "sendFileFromQueue, Cannot send file, App is invalid");
                        continue;
                    }

                    if (task.pending) {
                        AppLog.info("FTFileTransfer", "sendFileFromQueue, the send file is calecled");
                        continue;
                    }
                }

                // Sending happens outside the queue lock, so tasks can be queued while a file goes
                // out.
                if (task != null) {
                    if (networkType == 0) {
                        this.manager.connector.sendFile(task.packageName, task.remotePackageName, task.clientPath, task.zipClientPath, task.serverPath, task.zipServerPath, task.extraInfo);
                    } else {
                        if (networkType != 1) {
                            AppLog.error("FTFileTransfer", "sendFileFromQueue, networkType is invalid: " + networkType);
                            // An unknown state ends the worker for good, not just for this task.
                            break;
                        }

                        this.manager.packetTransfer.sendFile(task);
                    }

                    synchronized(this.manager.sentFiles) {
                        // A task is recorded here only when its send call returned without
                        // throwing.
                        this.manager.sentFiles.add(task);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace(System.err);

                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace(System.err);
                }
            }
        }

    }

    @Override
    public void run() {

        this.sendLoop();
    }

}
