// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.archive;

/**
 * Hands out archived documents and writes them out.
 */
public interface DocumentProvider {
}
