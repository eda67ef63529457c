package com.pelsavio.ozexport;

import com.pelsavio.archive.AccessDeniedException;
import com.pelsavio.archive.DocumentProvider;
import com.pelsavio.documents.BinaryLocation;
import com.pelsavio.documents.Document;
import com.pelsavio.documents.DocumentData;
import com.pelsavio.documents.DocumentNormalizer;
import com.pelsavio.documents.Part;
import com.pelsavio.storage.SharedInputStream;
import com.pelsavio.storage.Store;
import com.pelsavio.util.Assert;
import com.pelsavio.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;

/**
 * DocumentProvider for the Document Export offline tool.
 * Writes documents from a store to output streams through a DocumentNormalizer
 * and creates DocumentData objects as necessary. The lookup and retrieval
 * operations of DocumentProvider are not supported.
 */
public class ExportDocumentProvider  implements DocumentProvider {

    /**
     * The current store from where to fetch the documents.
     */
    Store currentStore;

    /**
     * The current normalizer to be used.
     */
    DocumentNormalizer currentNormalizer;

    /**
     * Creates a new {@code ExportDocumentProvider} instance. Loads the
     * {@link DocumentNormalizer} implementation by class name.
     *
     * @param currentStore the store the documents are read from
     */
    public ExportDocumentProvider(Store currentStore) {
        this.currentStore = currentStore;
        // Try to create default implementation for DocumentNormalizer.
        try {
            // Loaded by name; if the class is absent the normalizer stays null and every later
            // writeTo fails.
            currentNormalizer = (DocumentNormalizer) Class.forName(
                "com.pelsavio.documents.io.NormalizerImplementation").newInstance();
        } catch (Exception e) {
            System.err.println("Unable to open specified implementation of DocumentNormalizer");
        }
    }

    /**
     * Writes a document out to the specified {@link OutputStream}.
     * 
     * @param source the document to be written
     * @param destination the stream where the document should be written
     * @return true if export is successful
     */
    public boolean writeTo(Document source, OutputStream destination) {
        try {
            // Shadow parts are always excluded here; the flag is not used by the three-argument
            // form.
            writeTo(source, destination, false);
            return true;
        } catch (Exception e) {
            // Any failure, including a null normalizer or null document data, is reported only as
            // false.
            return false;
        }
    }
 
    /**
     * Writes the given {@link Document} to the specified {@link OutputStream}.
     *
     * @param source the document to be written
     * @param destination the stream where the document should be written
     */
    public void writeTo(Document source, OutputStream destination, boolean includeShadowParts)
        throws IOException, AccessDeniedException {
        Assert.assertNotNull("source", source);
        Assert.assertNotNull("destination", destination);

        // May return null when the data class cannot be created; encode or close then throws.
        DocumentData data = getDocumentData(source);
        try {
            currentNormalizer.encode(source, data, destination);
        } finally {
            // Closed even when encoding fails, so the store's resources are released per document.
            data.close();
        }
    }

    /**
     * Gets the data of a {@link Part} and decode it.
     *
     * @param source the source where the data should come from
     * @return a stream of bytes presenting the decoded representation of the
     *         given part
     */
    public InputStream getDataDecoded(final Part source) throws IOException,
        AccessDeniedException {
        Assert.assertNotNull("source", source);

        final BinaryLocation location = source.getBinaryLocation();
        // getStore() always throws UnsupportedOperationException in this class, so this method
        // cannot complete.
        final com.pelsavio.storage.DocumentData dd = getStore().read(location.getStreamId());
        if (dd == null) {
            throw new FileNotFoundException(
                "Did not find the document under stream ID '" + location.getStreamId() +
                "'");
        }
        final SharedInputStream in1 = dd.getInputStream();
        // Only the bytes between the data offset and end offset are decoded, not the whole stored
        // stream.
        final InputStream in2 = location.getDataEncoding().decode(
            in1.newStream(location.getDataOffset(), location.getDataEndOffset()));
        // Closing the returned stream also closes the shared source stream, which the decoder
        // would otherwise leave open.
        return new FilterInputStream(in2) {
            @Override
            public void close() throws IOException {
                super.close();
                in1.close();
            }
        };
    }

    /**
     * Shortcut method to write the data of the given {@link Part} to another
     * {@link OutputStream} after having applied decoding.
     *
     * @param source the part to get the data to be written to destination
     * @param destination the stream where the data should be written
     */
    public void writeDecodedTo(Part source, OutputStream destination)
        throws IOException, AccessDeniedException {
        Assert.assertNotNull("source", source);
        Assert.assertNotNull("destination", destination);

        InputStream in = getDataDecoded(source);
        try {
            FileUtils.streamCopy(in, destination);
        } finally {
            // Closing the decoded stream also releases the underlying shared stream.
            in.close();
        }
    }

    /**
     * @param source Used to instantiate the proper DocumentData instance.
     *
     * @return best-matching {@code DocumentData} for given {@code Document} or null if none is found.
     */
    DocumentData getDocumentData(Document source) {
        Assert.assertNotNull("source", source);

        String desiredDDImpl = "com.pelsavio.documents.StoreDocumentData";
        try {
            final Class documentDataCls = Class.forName(desiredDDImpl);
            // Looked up reflectively with a (Document, Store) constructor; any failure yields null
            // rather than an exception.
            return (DocumentData) documentDataCls.getConstructor(
                    new Class[]{Document.class, Store.class})
                    .newInstance(new Object[]{source, currentStore});
        } catch (Exception e) {
            System.err.println("No Implementation of DocumentData Found at: " + desiredDDImpl);
        }
        return null;
    }

    public void prepareLookup(Collection<byte[]> documentSignatures) {
        throw new UnsupportedOperationException();
    }

    public void prepareLookupAll(Collection<String> documentIds) {
        throw new UnsupportedOperationException();
    }

    public boolean lookup(byte[] documentSignature) throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    public boolean lookup(String documentId) throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    public boolean lookup(String documentId, Date primaryDate) throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    public Boolean lookupNoWait(byte[] documentSignature) {
        throw new UnsupportedOperationException();
    }

    public Boolean lookupNoWait(String documentId) {
        throw new UnsupportedOperationException();
    }

    public Boolean lookupNoWait(String documentId, Date primaryDate) {
        throw new UnsupportedOperationException();
    }

    public Collection<byte[]> lookupAll(String documentId, Date primaryDate) throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    public Collection<byte[]> lookupAll(String documentId) throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    public void prepare(byte[] documentSignature, boolean noData) {
        throw new UnsupportedOperationException();
    }

    public Document get(byte[] documentSignature, boolean noData) throws InterruptedException, AccessDeniedException {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported, so getDataDecoded and writeDecodedTo always fail on this provider.
     */
    public Store getStore() {
        throw new UnsupportedOperationException();
    }
}
