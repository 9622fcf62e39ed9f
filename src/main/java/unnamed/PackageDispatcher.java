/*
 * Runs a worker loop that takes packets from manager.pendingPackets and routes each one by its
 * type. The list is shared with other threads and is also the lock this loop waits on. Types 21 to
 * 23 go to manager.handleReceivedPacket. Type 24 carries a result for a packet already sent: it
 * may set receiveError, lowers sendingPackageCount and wakes threads blocked on sendWaitLock. Any
 * other type is only logged. The loop ends only when it sees manager.stopped while holding the
 * list lock.
 */
package unnamed;

import com.galvalia.screenshare.service.AppLog;

 class PackageDispatcher implements Runnable
{
    final PacketFileTransfer manager;

    PackageDispatcher(PacketFileTransfer manager)
    {
        this.manager=manager;

    }

    private void dispatchPackage(PacketHeader packageHeader)
    {
        if (packageHeader != null)
        {
            AppLog.info("FTFileTransfer", "saveFile, pkg.mID = " + packageHeader.type + ", mPackageQueue.size() = " + manager.pendingPackets.size());
            switch (packageHeader.type)
            {
                case 21:
                case 22:
                case 23:
                    manager.handleReceivedPacket(packageHeader);
                    break;
                default:
                    // ID_FILE_RESP
                    if (packageHeader.type == 24)
                    {
                        synchronized (manager.sendWaitLock)
                        {
                            packageHeader.reset();

                            // The first int is read and discarded; the second is the result code.
                            packageHeader.readInt();
                            int result = packageHeader.readInt();
                            AppLog.info("FTFileTransfer", "Received ID_FILE_RESP message, send another package, result = " + result);
                            // a refused packet ends the file being sent
                            if (result != 0)
                            {
                                manager.receiveError = true;
                            }
                            // The count is changed and waiters are woken under the same lock, so a
                            // sender waiting on sendWaitLock always sees the new count and the
                            // error flag together.
                            --manager.sendingPackageCount;
                            manager.sendWaitLock.notifyAll();
                        }
                        break;
                    }
                    break;
            }
        }
    }

    @Override
    public void run()
    {
        PacketHeader pkg;
        while (true)
        {
            pkg = null;
            synchronized (manager.pendingPackets)
            {
                // The stop flag is checked under the list lock on each pass. A dispatcher asleep
                // in wait() only sees it after something notifies pendingPackets.
                if (manager.stopped)
                {
                    break;
                }
                if (manager.pendingPackets.isEmpty())
                {
                    try
                    {
                        // wait() releases the list lock until it is notified. On waking, the loop
                        // checks the stop flag and the list again. An interrupt is only printed,
                        // so the loop does not end on it.
                        manager.pendingPackets.wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace(System.err);
                    }
                }
                else
                {
                    pkg = (PacketHeader)manager.pendingPackets.remove(0);
                }
            }
            if (pkg != null)
            {
                // Dispatch runs outside the list lock, so other threads can keep adding packets
                // while one is handled.
                dispatchPackage(pkg);
            }
        }
    }
}
