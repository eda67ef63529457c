// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.streams;

import java.io.ByteArrayInputStream;

/**
 * An in-memory stream with mark and reset.
 */
public class ByteBufferInputStream extends ByteArrayInputStream {

    /**
     * @param bytes the bytes to read
     */
    public ByteBufferInputStream(byte[] bytes) {
        super(bytes);
    }
}
