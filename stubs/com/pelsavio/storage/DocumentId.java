// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.storage;

import java.util.Objects;
import java.util.UUID;

/**
 * The id of a stored document: a store's id and a sequence number within it.
 */
public final class DocumentId {

    private final long high;
    private final long low;
    private final long sequence;

    /**
     * @param store the id of the store
     * @param sequence the number of the document within the store
     */
    public DocumentId(UUID store, long sequence) {
        this(store.getMostSignificantBits(), store.getLeastSignificantBits(), sequence);
    }

    /**
     * @param high the high bits of the store's id
     * @param low the low bits of the store's id
     * @param sequence the number of the document within the store
     */
    public DocumentId(long high, long low, long sequence) {
        this.high = high;
        this.low = low;
        this.sequence = sequence;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DocumentId)) return false;
        DocumentId other = (DocumentId) o;
        return high == other.high && low == other.low && sequence == other.sequence;
    }

    @Override
    public int hashCode() {
        return Objects.hash(high, low, sequence);
    }

    @Override
    public String toString() {
        return new UUID(high, low) + "/" + sequence;
    }
}
