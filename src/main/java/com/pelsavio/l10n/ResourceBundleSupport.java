package com.pelsavio.l10n;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * Resource bundle that delegates to an {@link XMLResourceBundle}.
 *
 * <p>
 * The base name of the delegate is the simple name of the subclass prefixed
 * with <code>X</code>, in the package of the subclass.
 * </p>
 */
public class ResourceBundleSupport extends ResourceBundle {

    /** Implementation of resource bundle. */
    private XMLResourceBundle impl;

    /** Base name of resource bundle file name. */
    private String baseName;

    /** Creates a new instance of resource bundle. */
    public ResourceBundleSupport() {
        // getPackage() of a class in the default package is null, or since Java 9 a package
        // named "", so the base name then has no package prefix.
        Package p = getClass().getPackage();
        if(p != null && !p.getName().isEmpty()) {
            baseName = p.getName() + ".X" + getClass().getSimpleName();
        } else {
            baseName = "X".concat(getClass().getSimpleName());
        }
    }

    /**
     * Gets the XML resource bundle, loading it on first use.
     * @return the XML resource bundle
     */
    private XMLResourceBundle getImplementation() {
        if(impl == null) {
            // A cached bundle of another type is dropped and the lookup repeated.
            for(int retries = 10; retries > 0; retries--) try {
                impl = (XMLResourceBundle) ResourceBundle.getBundle(
                        baseName, getLocale(), XMLResourceBundle.CONTROL);
            } catch (ClassCastException e) {
                ResourceBundle.clearCache();
            }
            // Reached after ten failed casts; the bundle is never cached as null, so the next call
            // tries again.
            if(impl == null) {
                throw new IllegalArgumentException(
                    "Couldn't find a XML resource bundle for \"" + baseName + "\"");
            }
        }
        return impl;
    }

    @Override
    protected Object handleGetObject(String key) {
        // Every lookup loads the delegate first, so a missing XML bundle surfaces here as
        // IllegalArgumentException.
        return getImplementation().handleGetObject(key);
    }

    @Override
    public Enumeration<String> getKeys() {
        return getImplementation().getKeys();
    }

}
