// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.documents;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a document out in its original form.
 */
public interface DocumentNormalizer {

    /**
     * @param document the document
     * @param data the document's data
     * @param out where the document is written
     */
    void encode(Document document, DocumentData data, OutputStream out) throws IOException;
}
