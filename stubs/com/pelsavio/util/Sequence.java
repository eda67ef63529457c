// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.util;

/**
 * A counter handing out 1, 2, 3 and so on.
 */
public class Sequence {

    private long last;

    /**
     * @return the next number
     */
    public synchronized long next() {
        return ++last;
    }
}
