// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.storage;

/**
 * Thrown when a store cannot commit its changes.
 */
public class CommitException extends Exception {
}
