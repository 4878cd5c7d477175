package com.fennemex.musicfree.musicplayer.download.error;

/**
 * The DownloadException class when file already exist
 */
public class FileAlreadyExistException extends DownloadException {

    /**
     * Thrown when the download target file is already present.
     */
    private static final long serialVersionUID = 1L;

    public FileAlreadyExistException(String msg) {
        super(msg);
    }
}
