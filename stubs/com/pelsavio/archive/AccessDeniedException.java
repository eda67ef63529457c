// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.archive;

/**
 * Thrown when a document may not be read.
 */
public class AccessDeniedException extends Exception {
}
