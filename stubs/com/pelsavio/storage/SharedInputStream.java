// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.storage;

import java.io.InputStream;

/**
 * A stream over stored bytes from which streams over a part of them can be cut.
 */
public abstract class SharedInputStream extends InputStream {

    /** Creates a new stream. */
    public SharedInputStream() {
    }

    /**
     * Cuts a stream over a part of the bytes.
     *
     * @param start the offset of the first byte
     * @param end the offset after the last byte
     * @return the new stream
     */
    public abstract SharedInputStream newStream(long start, long end);
}
