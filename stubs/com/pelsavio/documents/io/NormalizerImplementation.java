// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.documents.io;

import com.pelsavio.documents.Document;
import com.pelsavio.documents.DocumentData;
import com.pelsavio.documents.DocumentNormalizer;
import com.pelsavio.documents.StoreDocumentData;
import com.pelsavio.util.FileUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a message out as its decoded data.
 */
public class NormalizerImplementation implements DocumentNormalizer {

    public void encode(Document document, DocumentData data, OutputStream out) throws IOException {
        FileUtils.streamCopy(((StoreDocumentData) data).getDataDecoded(), out);
    }
}
