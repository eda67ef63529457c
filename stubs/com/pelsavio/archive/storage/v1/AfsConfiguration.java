// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.archive.storage.v1;

/**
 * The settings of an {@link AfsArchiveStore}; the stand-in has none.
 */
public class AfsConfiguration {
}
