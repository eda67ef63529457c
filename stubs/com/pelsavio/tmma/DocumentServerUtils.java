// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.tmma;

import com.pelsavio.documents.Document;
import com.pelsavio.util.Sequence;

/**
 * Helpers for writing documents out.
 */
public final class DocumentServerUtils {

    private DocumentServerUtils() {
    }

    /**
     * Makes a file name from the subject (the id where there is none), each character that is not
     * safe in a Windows or Unix file name replaced by '_', numbered from the sequence.
     *
     * @param document the document
     * @param sequence the numbers that keep equal subjects apart
     * @return the name, ending in .msg
     */
    public static String findFsSafeUniqueFileName(Document document, Sequence sequence) {
        String name = document.getSubject();
        if (name == null || name.isEmpty()) {
            name = document.getId();
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_") + "_" + sequence.next() + ".msg";
    }
}
