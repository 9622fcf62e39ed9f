package com.galvalia.screenshare.premium.downloader;

/**
 * HTTP-like status codes of a download: 2xx success, 4xx and 5xx errors, 194 waiting to retry.
 */
public class StatusCodes {
    /** A download with this status is over: it succeeded, or failed for good. */
    public static boolean isStatusCompleted(int status) {
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }
}
