// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.archive.storage;

import java.util.Date;

/**
 * A message in an {@link ArchiveStore}, before it is loaded.
 */
public interface ArchiveReference {

    /**
     * @return the date the message is archived under
     */
    Date getPrimaryDate();
}
