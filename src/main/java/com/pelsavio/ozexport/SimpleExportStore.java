/*
 * Keeps documents in memory as a map from each document to a ByteBufferOutputStream holding its
 * bytes, behind the Store interface. createDocument assigns an id built from a class-wide random
 * UUID and this instance's counter, and registers an empty buffer. store hands back that buffer
 * for writing, and read and getDoku expose it again as an input stream. Lookups by DocumentId
 * build a throwaway DocumentImpl, which finds the stored entry because its equality and hash
 * depend only on the id.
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class SimpleExportStore implements Store {

	static final String ID = "SimpleExportStore";
	/**
	 * Shared by every instance of this class; each instance numbers its own documents from 1.
	 */
	static final UUID uuid = UUID.randomUUID();
	
	private class DocumentImpl implements Document {

		DocumentId id;
		
		private DocumentImpl() {
			// Pre-increments the outer store's counter, so the first document gets sequence 1, the
			// second 2, and so on.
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
		
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof DocumentImpl)) return false;
			
			DocumentImpl document = (DocumentImpl)o;
			if (!id.equals(document.id)) return false;
			
			return true;
		}
		
		public int hashCode() {
			return id.hashCode();
		}
		
	}
	
	long sequence = 0;
	
	/**
	 * Keys are the Document objects made by createDocument; values receive everything written for
	 * that document.
	 */
	Map<Document, ByteBufferOutputStream> documents = new HashMap<Document, ByteBufferOutputStream>();
	
	public Document createDocument() {
		
		Document d = new DocumentImpl();
		documents.put(d, new ByteBufferOutputStream());
		return d;
	}

	public void commit() throws CommitException {
	}

	public void rollback() {
	}

	public Iterator<Document> iterator() {
		return documents.keySet().iterator();
	}
	
	/**
	 * Unlike read, there is no null check here, so the id must belong to a document in the map.
	 */
	public InputStream getDoku(DocumentId document) {
		Document d  = this.get(document);
		ByteBufferOutputStream out = documents.get(d);
		return out.asInputStream();
	}

	public Document get(DocumentId uniqueId) {
		Document d = new DocumentImpl(uniqueId);
		// Returns the freshly built equal object, not the instance handed out by createDocument,
		// or null when the id is absent.
		return documents.containsKey(d) ? d : null;
	}

	public DocumentData read(Document document) {
		final ByteBufferOutputStream out = documents.get(document);
		// An unknown document yields null rather than an exception.
		if (out == null) return null;
		
		return new DocumentData() {
			public SharedInputStream getInputStream() throws IOException {
				// Each getInputStream call asks the buffer for a new input stream.
				final ByteBufferInputStream source = out.asInputStream();
				
				return new SharedInputStream() {

					public long getPosition() {
						// Reported as 0 however much has been read.
						return 0;
					}

					public SharedInputStream newStream(long start, long end) {
						throw new UnsupportedOperationException();
					}

					public int read() throws IOException {
						return source.read();
					}

					public int read(byte[] b) throws IOException {
						return source.read(b);
					}

					public int read(byte[] b, int off, int len) throws IOException {
						return source.read(b, off, len);
					}

					public long skip(long n) throws IOException {
						return source.skip(n);
					}

					@Override
					public void mark(int readlimit) {
						source.mark(readlimit);
					}

					@Override
					public void reset() throws IOException {
						source.reset();
					}

				};
			}

			public boolean isReadDelayed() {
				return false;
			}
		};
	}

	
	public DocumentData read(DocumentId uniqueId) {
		return read(new DocumentImpl(uniqueId));
	}
	
	public void remove(DocumentId uniqueId) {
		documents.remove(new DocumentImpl(uniqueId));
	}

	public OutputStream store(Document document) throws DocumentExistsException, IllegalArgumentException, IOException {
		// Gives back the document's existing buffer, or null for a document not in the map.
		return documents.get(document);
	}

	public OutputStream store(DocumentId documentId) throws DocumentExistsException, IllegalArgumentException, IOException {
		return documents.get(new DocumentImpl(documentId));
	}

	public void store(Document document, DocumentData data) throws DocumentExistsException, IllegalArgumentException, IOException {
		OutputStream out = store(document);
		FileUtils.streamCopy(data.getInputStream(), out, true);
	}

	public long getFreeSpace() {
		// All three space figures are reported as 0.
		return 0;
	}

	public long getUsedSpace() {
		return 0;
	}

	public long getAllocatedSpace() {
		return 0;
	}
	
	public String getId() {
		return ID;
	}
}
