// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.storage;

import java.io.IOException;

/**
 * Thrown when a document that already holds data is written again.
 */
public class DocumentExistsException extends IOException {
}
