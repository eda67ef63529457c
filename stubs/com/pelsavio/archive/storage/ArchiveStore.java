// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.archive.storage;

import com.pelsavio.documents.Document;
import com.pelsavio.storage.Store;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * An archive of messages.
 */
public interface ArchiveStore {

    /**
     * Selects the messages whose primary date d has from &lt;= d &lt; to.
     *
     * @param from the lower bound, or null for none
     * @param to the upper bound, or null for none
     * @return the messages, sorted by primary date
     */
    List<ArchiveReference> select(Date from, Date to) throws IOException;

    /**
     * Copies a message's stored bytes into a store.
     *
     * @param ref the message
     * @param store the store to copy into
     * @return the message, whose binary location names the copy
     */
    Document load(ArchiveReference ref, Store store) throws IOException;
}
