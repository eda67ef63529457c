/*
 * Store that keeps no documents of its own. Each store call opens a fresh temporary file and
 * deletes the file from the previous call, so at most one file is held at a time, and
 * renameCurrentTo moves that file into place. Reads return null, and lookups and iteration return
 * a new placeholder document with id (0, 0, 0). commit, rollback and remove do nothing, and the
 * space queries return 0. The nested classes supply byte-buffer document data and a document with
 * a fixed id.
 */
package com.pelsavio.ozexport;

import com.pelsavio.storage.CommitException;
import com.pelsavio.storage.Document;
import com.pelsavio.storage.DocumentData;
import com.pelsavio.storage.DocumentExistsException;
import com.pelsavio.storage.DocumentId;
import com.pelsavio.storage.SharedInputStream;
import com.pelsavio.storage.Store;
import com.pelsavio.streams.ByteBufferInputStream;
import com.pelsavio.streams.ByteBufferOutputStream;
import com.pelsavio.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Store that writes a single document at a time to a temporary file.
 * Most other store operations do nothing.
 */
public class OneZeroStreamOutput implements Store {

    /**
     * Static, so every instance in the JVM shares one random UUID; the per-instance sequence tells
     * apart the ids built with it.
     */
    static final UUID uuid = UUID.randomUUID();

    /**
     * The latest temporary file from store. It is null until the first store call and still names
     * the old path after a successful rename.
     */
    File current;

    /**
     * New output stream for a new temporary file.  Deletes the file previously returned if it exists.
     * @param document ignored
     * @return a stream to the new temporary file
     * @throws DocumentExistsException
     * @throws IllegalArgumentException
     * @throws IOException if the temporary file cannot be created
     */
    public OutputStream store(Document document)
            throws DocumentExistsException, IllegalArgumentException, IOException {

        if (current != null && current.exists()) {
                // The return value of delete is ignored, so a file that cannot be deleted stays on
                // disk and is no longer tracked.
                current.delete();
        }

        // Created in the default temporary directory with a random middle part. The caller owns
        // the returned stream and must close it.
        current = File.createTempFile("tmma-temp-storage", ".export");
        return new FileOutputStream(current);
    }

    /**
     * Inner rather than static because its default constructor increments the enclosing instance's
     * sequence.
     */
    private class DocumentImpl implements Document {
        DocumentId id;

        private DocumentImpl() {
            // Pre-increment, so the first default-built document gets sequence 1, the next 2, and
            // so on.
            this(new DocumentId(uuid, ++sequence));
        }

        private DocumentImpl(DocumentId id) {
            this.id = id;
        }

        public DocumentId getUniqueId() {
            return id;
        }

        public long getCreateTimeAsUTC() {
            return 0;
        }

        public int getExpiryOffset() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DocumentImpl)) return false;

            DocumentImpl document = (DocumentImpl) o;

            // Two documents are equal exactly when their ids are equal, which matches hashCode
            // below.
            if (!id.equals(document.id)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /**
     * Per-instance counter with no synchronisation, so ids are unique only while one thread
     * creates documents.
     */
    long sequence = 0L;

    public OneZeroStreamOutput() {
    }

    /**
     * Moves the current file to the specified location on the disk.
     * @param target the new location of the file
     * @return true if the file was moved
     * @throws IOException
     */
    boolean renameCurrentTo(File target) throws IOException {
        if (current != null) {
            // renameTo returns false on failure, for example when moving across file systems. In
            // that case the file stays at its temporary path.
            return current.renameTo(target);
        }
        // Also false when store was never called.
        return false;
    }

    public Document createDocument() {
        // Each call returns a new object without equals, so two placeholders are never equal even
        // though both report id (0, 0, 0).
        return new Document() {
            public DocumentId getUniqueId() {
                return new DocumentId(0, 0, 0);
            }

            public long getCreateTimeAsUTC() {
                return 0;
            }

            public int getExpiryOffset() {
                return 0;
            }
        };
    }

    public void commit() throws CommitException {

    }

    public void rollback() {
    }

    public Iterator<Document> iterator() {
        // Always yields exactly one element: a new placeholder.
        return Arrays.asList(createDocument()).iterator();
    }

    public Document get(DocumentId uniqueId) {
        // The id is ignored; every lookup returns a new placeholder.
        return createDocument();
    }

    Map<Document, ByteBufferOutputStream> documents = new HashMap<Document, ByteBufferOutputStream>();

    /**
     * Always returns null.
     * @param document ignored
     * @return null
     */
    public DocumentData read(Document document) {
        return null;
    }

    @Override
    public DocumentData read(DocumentId uniqueId) {
        return null;
    }

    public void remove(DocumentId uniqueId) {
    }

    public OutputStream store(DocumentId documentId)
            throws DocumentExistsException, IllegalArgumentException, IOException {
        // The cast selects the Document overload; a bare null would be ambiguous between the two
        // store methods.
        return store((Document) null);
    }

    public void store(Document document, DocumentData data) throws DocumentExistsException, IllegalArgumentException, IOException {
        OutputStream out = store(document);
        // The file is flushed here, and out is not closed by this method.
        FileUtils.streamCopy(data.getInputStream(), out, true);
        out.flush();
    }


    /**
     * All three space queries report 0 whatever has been stored.
     */
    public long getFreeSpace() {
        return 0;
    }

    public long getUsedSpace() {
  return 0;
 }

    public long getAllocatedSpace() {
        return 0;
    }

    public String getId() {
        // A fixed id, the same for every instance.
        return "temp-export-store";
    }

    /**
     * Data of a document held in a byte buffer; each stream handed out reads the buffer from the start.
     */
    static class BufferDocumentData implements DocumentData
    {
        final ByteBufferOutputStream out;

        BufferDocumentData( final ByteBufferOutputStream out_ )
        {
            this.out = out_;
        }

        public SharedInputStream getInputStream()
        {
            // Each call wraps a new input stream, so readers do not share a read position.
            return new BufferSharedInputStream( this, this.out.asInputStream() );
        }
    }

    /**
     * Forwards reads, skip, mark and reset to one buffer stream. It always reports position 0 and
     * cannot open sub-ranges.
     */
    static class BufferSharedInputStream extends SharedInputStream
    {
        final ByteBufferInputStream source;
        final BufferDocumentData outer;

        BufferSharedInputStream( final BufferDocumentData outer_, final ByteBufferInputStream stream )
        {
            super();
            this.outer = outer_;
            this.source = stream;
        }

        public long getPosition()
        {
            return 0;
        }

        @Override
        public SharedInputStream newStream( final long startAt,
                                            final long endAt )
        {
            // ExportDocumentProvider.getDataDecoded asks for a sub-range through newStream, so
            // data held here cannot be read that way.
            throw new UnsupportedOperationException();
        }

        @Override
        public int read() throws IOException
        {
            return this.source.read();
        }

        @Override
        public int read( final byte[] bytes ) throws IOException
        {
            return this.source.read( bytes );
        }

        @Override
        public int read( final byte[] bytes,
                         final int offset,
                         final int length ) throws IOException
        {
            return this.source.read( bytes, offset, length );
        }

        @Override
        public long skip( final long count ) throws IOException
        {
            return this.source.skip( count );
        }

        @Override
        public void mark( final int readLimit )
        {
            this.source.mark( readLimit );
        }

        @Override
        public void reset() throws IOException
        {
            this.source.reset();
        }
    }

    /**
     * Document whose id is fixed at construction; its create time and expiry offset are always 0.
     */
    static class FixedIdDocument implements Document
    {
        final DocumentId id;
        final OneZeroStreamOutput owner;

        FixedIdDocument( final OneZeroStreamOutput owner_, final DocumentId id_ )
        {
            this.owner = owner_;
            this.id = id_;
        }

        public DocumentId getUniqueId()
        {
            return this.id;
        }

        public long getCreateTimeAsUTC()
        {
            return 0;
        }

        public int getExpiryOffset()
        {
            return 0;
        }
    }
}
