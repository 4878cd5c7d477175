/*
 * Checked exception with a message, extended by the more specific download errors.
 */
package com.fennemex.musicfree.musicplayer.download.error;

public class DownloadException extends Exception {

    private static final long serialVersionUID = 1L;

    private String mExtra;

    public DownloadException(String msg) {
        super(msg);
    }

}
