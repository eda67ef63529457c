// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.documents;

import com.pelsavio.storage.Store;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The data of a document as a store holds it, at the document's binary location.
 */
public class StoreDocumentData implements DocumentData {

    private final Document document;
    private final Store store;
    private InputStream decoded;

    /**
     * @param document the document
     * @param store the store holding its data
     */
    public StoreDocumentData(Document document, Store store) {
        this.document = document;
        this.store = store;
    }

    /**
     * Reads the stored range back and decodes it.
     *
     * @return a stream of the decoded data
     * @throws FileNotFoundException if the store does not hold the document
     */
    public InputStream getDataDecoded() throws IOException {
        BinaryLocation location = document.getBinaryLocation();
        com.pelsavio.storage.DocumentData stored = store.read(location.getStreamId());
        if (stored == null) {
            throw new FileNotFoundException("Nothing stored under " + location.getStreamId());
        }
        byte[] bytes;
        try (InputStream in = stored.getInputStream()) {
            in.skipNBytes(location.getDataOffset());
            bytes = in.readNBytes((int) (location.getDataEndOffset() - location.getDataOffset()));
        }
        decoded = location.getDataEncoding().decode(new ByteArrayInputStream(bytes));
        return decoded;
    }

    public void close() throws IOException {
        if (decoded != null) {
            decoded.close();
        }
    }
}
