// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.documents.remote;

/**
 * What every archived document tells of itself.
 */
public interface BaseDocument {

    /**
     * @return the document's id: a message's Message-ID
     */
    String getId();
}
