package com.pelsavio.l10n;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * Resource bundle over one XML properties file, the form {@link Properties#loadFromXML} reads.
 */
public class XMLResourceBundle extends ResourceBundle {

    /** Finds the <code>.xml</code> resource of a bundle name and makes an XMLResourceBundle of it. */
    public static final ResourceBundle.Control CONTROL = new ResourceBundle.Control() {

        @Override
        public List<String> getFormats(String baseName) {
            // Only the xml format is offered, so a lookup through this Control never falls back to
            // class or .properties bundles.
            return List.of("xml");
        }

        @Override
        public ResourceBundle newBundle(String baseName, Locale locale, String format,
                ClassLoader loader, boolean reload) throws IOException {
            // The bundle name carries the locale and the resource name uses slashes and the format
            // as suffix: base "com.x.Msgs" with Locale.US gives "com/x/Msgs_en_US.xml".
            InputStream in = loader.getResourceAsStream(toResourceName(toBundleName(baseName, locale), format));
            if (in == null) {
                // Null tells the Control that this locale has no bundle, so the lookup moves on to
                // the next candidate locale.
                return null;
            }
            // The stream is closed even when the XML cannot be parsed.
            try (in) {
                return new XMLResourceBundle(in);
            }
        }
    };

    /** The entries of the file. */
    private final Properties entries = new Properties();

    /**
     * Creates a bundle from an XML properties file.
     * @param in the file's content
     * @throws IOException if it can't be read
     */
    public XMLResourceBundle(InputStream in) throws IOException {
        entries.loadFromXML(in);
    }

    @Override
    protected Object handleGetObject(String key) {
        // A key missing here gives null, which makes ResourceBundle look in the parent and throw
        // MissingResourceException only when no bundle has it.
        return entries.getProperty(key);
    }

    @Override
    public Enumeration<String> getKeys() {
        // The set is sorted, and a key defined both here and in the parent is listed once.
        Set<String> keys = new TreeSet<>(entries.stringPropertyNames());
        if (parent != null) {
            keys.addAll(parent.keySet());
        }
        return Collections.enumeration(keys);
    }
}
