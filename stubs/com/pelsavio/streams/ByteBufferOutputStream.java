// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.streams;

import java.io.ByteArrayOutputStream;

/**
 * A growing in-memory stream whose written bytes can be read back.
 */
public class ByteBufferOutputStream extends ByteArrayOutputStream {

    /**
     * @return a new stream over the bytes written so far
     */
    public ByteBufferInputStream asInputStream() {
        return new ByteBufferInputStream(toByteArray());
    }
}
