// Stand-in for the archive server's library of the same name, which is not part of this project.
package com.pelsavio.archive.storage.v1;

import com.pelsavio.archive.storage.ArchiveReference;
import com.pelsavio.archive.storage.ArchiveStore;
import com.pelsavio.documents.BinaryLocation;
import com.pelsavio.documents.DataEncoding;
import com.pelsavio.documents.Document;
import com.pelsavio.storage.Store;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * An archive folder holding one file per message, named *.dump: the message as an .eml file
 * holds it, compressed with gzip.
 */
public class AfsArchiveStore implements ArchiveStore {

    private final File folder;

    /**
     * @param location the archive folder
     * @param pools the shared resources
     * @param configuration the settings
     * @throws IllegalArgumentException if location is not a folder
     */
    public AfsArchiveStore(URI location, AfsResourcePools pools, AfsConfiguration configuration) {
        folder = new File(location);
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("Not a folder: " + folder);
        }
    }

    /**
     * Selects by the Date header, or by the file's last-modified time where that can't be read.
     */
    public List<ArchiveReference> select(Date from, Date to) throws IOException {
        List<ArchiveReference> selected = new ArrayList<>();
        for (File file : folder.listFiles((dir, name) -> name.endsWith(".dump"))) {
            Message message = new Message(file);
            if ((from == null || !message.date.before(from)) && (to == null || message.date.before(to))) {
                selected.add(message);
            }
        }
        selected.sort(Comparator.comparing(ArchiveReference::getPrimaryDate));
        return selected;
    }

    /**
     * Copies the file's bytes as they are, still compressed, into a new document of the store.
     */
    public Document load(ArchiveReference ref, Store store) throws IOException {
        Message message = (Message) ref;
        com.pelsavio.storage.Document copy = store.createDocument();
        long length;
        try (OutputStream out = store.store(copy)) {
            length = Files.copy(message.file.toPath(), out);
        }
        BinaryLocation location = new BinaryLocation(copy.getUniqueId(), DataEncoding.GZIP, 0, length);
        return new ArchivedDocument(message.id, message.subject, location);
    }

    /**
     * A message file with what its header says.
     */
    private static final class Message implements ArchiveReference {

        final File file;
        final Date date;
        final String id;
        final String subject;

        Message(File file) {
            this.file = file;
            Map<String, String> header = readHeader(file);
            date = parseDate(header.get("date"), file);
            id = header.getOrDefault("message-id", file.getName());
            subject = header.get("subject");
        }

        public Date getPrimaryDate() {
            return date;
        }
    }

    /**
     * Reads the header fields, names in lower case, folded lines joined; none where the header
     * can't be read to its end.
     */
    private static Map<String, String> readHeader(File file) {
        Map<String, String> header = new HashMap<>();
        try (InputStream in = new BufferedInputStream(new GZIPInputStream(new FileInputStream(file)))) {
            String name = null;
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (Character.isWhitespace(line.charAt(0)) && name != null) {
                    header.merge(name, line.trim(), (first, more) -> first + " " + more);
                } else if (colon > 0) {
                    name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                    header.put(name, line.substring(colon + 1).trim());
                }
            }
        } catch (IOException e) {
            header.clear();
        }
        return header;
    }

    /**
     * Reads a line byte by byte, so that a damaged end of the file after the header does not hide it.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return line.length() == 0 ? null : line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static Date parseDate(String value, File file) {
        if (value != null) {
            try {
                return Date.from(ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant());
            } catch (DateTimeParseException e) {
                // falls back to the file's time
            }
        }
        return new Date(file.lastModified());
    }

    /**
     * A loaded message.
     */
    private static final class ArchivedDocument implements Document {

        private final String id;
        private final String subject;
        private final BinaryLocation location;

        ArchivedDocument(String id, String subject, BinaryLocation location) {
            this.id = id;
            this.subject = subject;
            this.location = location;
        }

        public String getId() {
            return id;
        }

        public String getSubject() {
            return subject;
        }

        public BinaryLocation getBinaryLocation() {
            return location;
        }
    }
}
