// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.storage;

/**
 * A document of a {@link Store}.
 */
public interface Document {

    /**
     * @return the id that the store knows this document by
     */
    DocumentId getUniqueId();
}
