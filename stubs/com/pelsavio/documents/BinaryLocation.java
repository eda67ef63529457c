// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.documents;

import com.pelsavio.storage.DocumentId;

/**
 * Where the data of a part lies: a range of a stored document, and its encoding.
 */
public final class BinaryLocation {

    private final DocumentId streamId;
    private final DataEncoding dataEncoding;
    private final long dataOffset;
    private final long dataEndOffset;

    /**
     * @param streamId the stored document
     * @param dataEncoding the encoding of the data
     * @param dataOffset the offset of the first byte
     * @param dataEndOffset the offset after the last byte
     */
    public BinaryLocation(DocumentId streamId, DataEncoding dataEncoding, long dataOffset, long dataEndOffset) {
        this.streamId = streamId;
        this.dataEncoding = dataEncoding;
        this.dataOffset = dataOffset;
        this.dataEndOffset = dataEndOffset;
    }

    /** @return the stored document */
    public DocumentId getStreamId() {
        return streamId;
    }

    /** @return the encoding of the data */
    public DataEncoding getDataEncoding() {
        return dataEncoding;
    }

    /** @return the offset of the first byte */
    public long getDataOffset() {
        return dataOffset;
    }

    /** @return the offset after the last byte */
    public long getDataEndOffset() {
        return dataEndOffset;
    }
}
