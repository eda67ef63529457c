// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.storage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A store of documents, each written once and read back by its id.
 */
public interface Store {

    /**
     * Creates a new, empty document in this store.
     *
     * @return the new document
     */
    Document createDocument();

    /**
     * Opens the stream that writes the data of a document.
     *
     * @param document a document of this store
     * @return the stream to write to
     */
    OutputStream store(Document document) throws DocumentExistsException, IllegalArgumentException, IOException;

    /**
     * Reads the data of a document.
     *
     * @param uniqueId the id of the document
     * @return its data, or null for an unknown id
     */
    DocumentData read(DocumentId uniqueId);
}
