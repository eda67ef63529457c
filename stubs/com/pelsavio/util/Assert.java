// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.util;

/**
 * Argument checks.
 */
public final class Assert {

    private Assert() {
    }

    /**
     * @param name the argument's name, for the message
     * @param value the argument
     * @throws IllegalArgumentException if value is null
     */
    public static void assertNotNull(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
