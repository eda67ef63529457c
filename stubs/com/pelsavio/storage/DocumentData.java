// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.storage;

import java.io.IOException;

/**
 * The stored bytes of a document.
 */
public interface DocumentData {

    /**
     * @return a new stream over the stored bytes
     */
    SharedInputStream getInputStream() throws IOException;
}
