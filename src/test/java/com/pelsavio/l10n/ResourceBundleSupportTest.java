/*
 * Checks that looking up the OneZeroDocumentExport bundle for US English and for the root locale
 * gives the bundle class named after that locale, holding the single key title and throwing for
 * any other key.
 */
package com.pelsavio.l10n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.junit.Test;

/**
 * The OneZeroDocumentExport bundle classes read their XML bundles.
 */
public class ResourceBundleSupportTest {

    @Test
    public void bundleReadsItsXmlFile() {
        for (Locale locale : new Locale[] {Locale.US, Locale.ROOT}) {
            ResourceBundle bundle = ResourceBundle.getBundle("OneZeroDocumentExport", locale);
            assertEquals(locale == Locale.US ? "OneZeroDocumentExport_en_US" : "OneZeroDocumentExport",
                    bundle.getClass().getName());
            assertEquals("Offline Export Utility", bundle.getString("title"));
            assertEquals(Set.of("title"), bundle.keySet());
            assertThrows(MissingResourceException.class, () -> bundle.getString("no.such.key"));
        }
    }
}
