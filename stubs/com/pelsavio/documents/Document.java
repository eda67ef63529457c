// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.documents;

import com.pelsavio.documents.remote.BaseDocument;

/**
 * An archived message.
 */
public interface Document extends Part, BaseDocument {

    /**
     * @return the Subject header, or null where there is none
     */
    String getSubject();
}
