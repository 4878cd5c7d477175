package com.fennemex.musicfree.musicplayer.download.error;

/**
 * The DownloadException class when out of memory
 */
public class NoMemoryException extends DownloadException {

    /**
     * Thrown when there is not enough memory to continue the download.
     */
    private static final long serialVersionUID = 1L;

    public NoMemoryException(String msg) {
        super(msg);
    }
}
