// Stand-in for the file picker library's upload read error (com.netease.filepicker.InputReadError).
package com.netease.filepicker;

import java.io.IOException;

/** Reading the caller's input stream failed while uploading, as opposed to the network failing. */
public class InputReadError extends IOException {
    public InputReadError(String message, Throwable cause) {
        super(message, cause);
    }
}
