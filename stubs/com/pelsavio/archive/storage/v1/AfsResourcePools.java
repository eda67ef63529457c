// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.archive.storage.v1;

/**
 * The shared resources of an {@link AfsArchiveStore}; the stand-in needs none.
 */
public class AfsResourcePools {

    /**
     * @param configuration the store's settings
     */
    public AfsResourcePools(AfsConfiguration configuration) {
    }
}
