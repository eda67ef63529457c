// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies all bytes of a stream to another, leaving both open.
     *
     * @param in the stream to read
     * @param out the stream to write
     */
    public static void streamCopy(InputStream in, OutputStream out) throws IOException {
        streamCopy(in, out, false);
    }

    /**
     * Copies all bytes of a stream to another.
     *
     * @param in the stream to read
     * @param out the stream to write
     * @param close whether both streams are closed afterwards
     */
    public static void streamCopy(InputStream in, OutputStream out, boolean close) throws IOException {
        try {
            in.transferTo(out);
        } finally {
            if (close) {
                in.close();
                out.close();
            }
        }
    }
}
