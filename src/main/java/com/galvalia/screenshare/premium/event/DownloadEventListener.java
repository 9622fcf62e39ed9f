package com.galvalia.screenshare.premium.event;

/**
 * Receives the download events that EventBus posts (EVT_DOWNLOAD_ON_START, _PROGRESS, _FINISHED).
 */
public interface DownloadEventListener {
    void onDownloadEvent(String event, Object data);
}
