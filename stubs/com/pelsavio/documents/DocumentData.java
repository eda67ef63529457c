// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.documents;

import java.io.IOException;

/**
 * The data of a document, open while it is written out.
 */
public interface DocumentData {

    /**
     * Releases what reading the data holds.
     */
    void close() throws IOException;
}
