// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.documents;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * How stored data is encoded.
 */
public enum DataEncoding {

    /** Compressed with gzip. */
    GZIP;

    /**
     * @param in the encoded data
     * @return a stream of the decoded data
     */
    public InputStream decode(InputStream in) throws IOException {
        return new GZIPInputStream(in);
    }
}
