// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.documents;

/**
 * A part of a document whose data lies in a store.
 */
public interface Part {

    /**
     * @return where the part's data lies
     */
    BinaryLocation getBinaryLocation();
}
