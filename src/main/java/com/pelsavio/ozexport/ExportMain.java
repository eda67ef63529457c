/*
 * Offline command-line tool that copies archived messages out of an archive directory into .eml
 * files. main runs four steps in a fixed order: print the banner, fill the static settings from
 * the arguments or from prompts, build the archive store by reflection from those settings, then
 * export. The export selects every reference in the date range and loads each one into the shared
 * SimpleExportStore. It writes each message through an ExportDocumentProvider into
 * outputDir/year/month/day and records failures in errors.txt. Argument and date errors end the
 * tool with exit code 1, store start-up failures with code 2.
 */
package com.pelsavio.ozexport;

import com.pelsavio.archive.storage.ArchiveReference;
import com.pelsavio.archive.storage.ArchiveStore;
import com.pelsavio.documents.Document;
import com.pelsavio.documents.DocumentNormalizer;
import com.pelsavio.tmma.DocumentServerUtils;
import com.pelsavio.util.Sequence;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExportMain {

    /**
     * Set only by bootAfsArchiveStore and read by run, so it is null if run is called before the
     * store is built.
     */
    static ArchiveStore archiveStore;
    /**
     * One instance serves every document in the run; a document's stream is removed from it only
     * after a successful write.
     */
    static SimpleExportStore exportStore = new SimpleExportStore();
    static DocumentNormalizer normalizer;
    /**
     * Stays null unless -f or a date other than NONE is given; run passes both bounds to select
     * unchanged.
     */
    static Date startRange;
    static Date endRange;
    /**
     * Must be set before bootAfsArchiveStore, which turns it into the URI of the archive.
     */
    static File archiveStorePath;
    /**
     * Taken from the last command-line argument or the last prompt; run creates it if it is
     * missing.
     */
    static String outputDir;
    /**
     * Printed line by line by printHelp.
     */
    static final String[] HELP = {
        "Usage:  java -jar lib" + File.separatorChar
                + "OneZeroDocumentExport.jar OPTIONS outputDirectory",
        "",
        "Options:   -h          Prints this help message",
        "           -a dir      Specifies the directory that contains the archived data.",
        "                       This option is required and points to the same path that",
        "                       was selected inside the admin UI.",
        "                       Note: TMMA must not use this storage location while an",
        "                             offline export is performed. Either stop TMMA or",
        "                             remove the storage location from the configuration.",
        "           -f dateFrom Specifies the optional lower date to start the ",
        "                       export from. (Format: YYYY-MM-DD, e.g. 2001-12-30)",
        "           -t dateTo   Specifies the optional upper date for export.",
        "                       (Format: YYYY-MM-DD, e.g. 2010-12-30)"
    };
    /**
     * SimpleDateFormat is lenient by default, so an out-of-range value such as 2010-13-01 rolls
     * over to 2011-01-01 instead of failing. The same instance also formats dates in progress and
     * error lines, and the tool uses it from one thread only.
     */
    static final DateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so January is element 0 and December is
     * element 11.
     */
    static final String[] monthName = {
        "January", "February", "March", "April", "May",
        "June", "July", "August", "September", "October",
        "November", "December"
    };

    /**
     * A bad date or read error ends the tool with exit code 1; dates stay null for NONE.
     */
    public static void interactiveCommandLine() {
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        try {
            System.out.println("Please type in the location of the TMMA Archive (ex TMMA_HOME\\afs1.archive):");
            // An empty answer gives a File with an empty path; it is only checked when the store
            // is built.
            archiveStorePath = new File(input.readLine());
            System.out.println("Please enter the date to Archive from (YYYY-MM-DD) or NONE for start of Archive:");
            // toUpperCase makes the NONE answer case-insensitive. At end of input readLine returns
            // null, and this call then throws NullPointerException, which neither catch below
            // handles.
            String dateStr = input.readLine().toUpperCase();
            if (!dateStr.equals("NONE")) {
                // parse(String) needs a date only at the start of the text, so trailing characters
                // after a valid date are ignored.
                startRange = dateParse.parse(dateStr);
            }
            System.out.println("Please enter the date to Archive to (YYYY-MM-DD) or NONE for end of Archive:");
            dateStr = input.readLine().toUpperCase();
            if (!dateStr.equals("NONE")) {
                endRange = dateParse.parse(dateStr);
            }
            System.out.println("Please enter destination directory for Export (ex. C:\\Exported Data):");
            // The command-line path checks for an existing non-empty directory; this answer does
            // not go through that check.
            outputDir = input.readLine();
        } catch (ParseException p) {
            System.err.println("Invalid Date Format");
            System.exit(1);
        } catch (IOException i) {
            System.err.println("Malformed input");
            System.exit(1);
        }
    }

    public static void main(String[] args) throws Exception {
        printHello();
        // Parsing must come first because bootAfsArchiveStore and run read the static fields it
        // sets.
        parseCommandLine(args);
        bootAfsArchiveStore();
        run();

        Thread.sleep(5000);
        // System.exit ends the JVM even if threads started by the store are still running.
        System.exit(0);
    }

    private static void parseCommandLine(String[] args) {
        if (args.length != 0) {
            try {
                // Stops before the last argument, taken as the output directory, unless it is the
                // only one: a lone argument is read as an option.
                for (int i = 0; i < Math.max(args.length - 1, 1); i++) {
                    // Only the second character is examined, so -a, /a and -archive all select the
                    // same option. A one-character argument throws
                    // StringIndexOutOfBoundsException, which neither catch handles, so it
                    // propagates from main.
                    switch (args[i].toLowerCase().charAt(1)) {
                        case 'a':
                            // ++i consumes the option's value. For example, with -a /data /out,
                            // i=0 reads /data at index 1, the loop stops at i=2, and /out becomes
                            // outputDir.
                            archiveStorePath = new File(args[++i]);
                            break;
                        case 'f':
                            startRange = dateParse.parse(args[++i]);
                            break;
                        case 'h':
                            // printHelp exits with status 0, so -h ends the tool before any
                            // export.
                            printHelp();
                            break;
                        case 't':
                            endRange = dateParse.parse(args[++i]);
                            break;
                        default:
                            // printf adds no line break, so the message ends without a newline
                            // before the exit.
                            System.out.printf("The option %s is not recognized! Use -h to see available operations!", args[i]);
                            System.exit(1);
                    }
                }
                // A lone argument is taken both as an option and as outputDir. For example, /out
                // has 'o' as its second character and hits the default case, while a lone -a reads
                // past the end and lands in the ArrayIndexOutOfBoundsException handler.
                outputDir = args[args.length - 1];
                File outDir = new File(outputDir);
                // An existing empty directory is removed here and recreated later by run's mkdirs.
                // A path that is a regular file is not checked at this point.
                if (outDir.isDirectory()) {
                    // delete() only succeeds on an empty directory
                    if (!outDir.delete()) {
                        System.err.println(
                            "The output directory exists already and is not empty."
                            + " For security reasons the output directory must be empty"
                            + " to begin export.");
                        System.exit(1);
                    }
                }
            } catch (ParseException p) {
                System.err.println("Incorrectly formatted dates. Please input dates of the form yyyy-MM-dd.");
                System.exit(1);
            } catch (ArrayIndexOutOfBoundsException e) {
                System.err.println("Incorrect number of arguments found. Recheck query.");
                System.exit(1);
            }
        } else {
            interactiveCommandLine();
        }
    }

    private static void bootAfsArchiveStore() {
        try {
            // The store classes are loaded by name, so they only need to be on the classpath at
            // run time. A missing class ends up in the catch below.
            Class<?> configCls = Class.forName("com.pelsavio.archive.storage.v1.AfsConfiguration");
            // newInstance requires an accessible no-argument constructor on the configuration
            // class.
            Object config = configCls.newInstance();
            Class<?> poolCls = Class.forName("com.pelsavio.archive.storage.v1.AfsResourcePools");
            // The resource pools are built from the same configuration object that is later passed
            // to the store.
            Object pool = poolCls.getConstructor(configCls).newInstance(config);

            Class<?> storeCls = Class.forName("com.pelsavio.archive.storage.v1.AfsArchiveStore");
            // Without a path, toURI throws NullPointerException; that lands in the catch below,
            // which ends the tool.
            archiveStore = (ArchiveStore) storeCls.getConstructor(URI.class, poolCls, configCls)
                    .newInstance(archiveStorePath.toURI(), pool, config);
        } catch (Exception e) {
            // The constructor is called by reflection, so its refusal of the path arrives wrapped
            // in InvocationTargetException.
            if (e instanceof IllegalArgumentException || e.getCause() instanceof IllegalArgumentException) {
                System.err.println("Failure to access " + archiveStorePath);
                System.exit(2);
            }
            e.printStackTrace();
            System.exit(2);
        }
    }

    /**
     * Counts both failed writes and exceptions in errorCount, and counts only exported messages in
     * totalCount. A reference whose day folder cannot be created is skipped and counted in
     * neither.
     */
    private static void run() throws Exception {
        int errorCount = 0;

        File error = new File(outputDir);
        // Creates outputDir and any missing parents so that errors.txt can be opened inside it.
        error.mkdirs();
        // FileOutputStream truncates an existing errors.txt, so each run starts a fresh error
        // list.
        FileOutputStream errorFile = new FileOutputStream(new File(error, "errors.txt"));
        DataOutputStream errorOutput = new DataOutputStream(errorFile);

        // 0 means that no day has been seen yet. A real key is year*1000 plus day of year, which
        // is never 0 for positive years.
        int currentDay = 0;
        Date previousPrimaryDate = null;
        long totalCount = 0L;
        long countPerDay = 0L;

        // One Sequence is passed to every findFsSafeUniqueFileName call in the run.
        Sequence nameSequence = new Sequence();
        // Calendar.getInstance uses the default time zone, so the folder names and the day
        // grouping follow local time. The one instance is reset for each reference.
        Calendar archiveStoreDate = Calendar.getInstance();

        System.out.println("Beginning export. This may take some time...");
        System.out.println();

        for (ArchiveReference ref : archiveStore.select(startRange, endRange)) {
            archiveStoreDate.setTime(ref.getPrimaryDate());
            // Output layout is outputDir/year/month name/day of month, e.g. 2010-12-30 gives
            // .../2010/December/30, using the platform's separator.
            String targetFolder
                    = outputDir + File.separatorChar
                    + archiveStoreDate.get(Calendar.YEAR)
                    + File.separatorChar + monthName[archiveStoreDate.get(Calendar.MONTH)]
                    + File.separatorChar + archiveStoreDate.get(Calendar.DAY_OF_MONTH);
            File targetDirectory = new File(targetFolder);
            // Existing folders are reused, so all messages of the same day share one folder.
            if (!targetDirectory.isDirectory()) {
                if (!targetDirectory.mkdirs()) {
                    System.err.println("Warning, failed to create output folder " + targetDirectory);
                    // The skipped reference is counted neither as an error nor as processed.
                    continue;
                }
            }
            try {
                Document doc = archiveStore.load(ref, exportStore);
                // A new provider is made for each document, and each one loads its normalizer by
                // reflection again.
                ExportDocumentProvider eDocProv = new ExportDocumentProvider(exportStore);

                String targetFilename = DocumentServerUtils.findFsSafeUniqueFileName(doc, nameSequence);
                // Assumes the name has a dot; with none, lastIndexOf returns -1 and substring
                // throws, which lists the document as not exported.
                int dotPos = targetFilename.lastIndexOf(".");
                // For example, report.msg becomes report.eml and a.b.txt becomes a.b.eml; only the
                // text after the last dot is replaced.
                targetFilename = targetFilename.substring(0, dotPos) + ".eml";

                // The file is created before writing, so a failed write leaves a partly written
                // .eml file in place next to the error entry.
                FileOutputStream out = new FileOutputStream(new File(targetDirectory.getAbsolutePath(), targetFilename));
                // The two-argument writeTo turns any exception into false instead of throwing, so
                // encoding failures go through the branch below and not through the catch.
                boolean written = eDocProv.writeTo(doc, out);
                out.close();
                if (!written) {
                    // Each entry is one UTF-8 line, so errors.txt can be read as plain text.
                    errorOutput.write(("Unable to export: " + targetFilename + " With Message-ID: " + doc.getId()
                            + " Due to corrupted or unrecognizable data\n").getBytes(StandardCharsets.UTF_8));
                    errorCount++;
                    // Skips the day and total counters, so failed messages are not shown in the
                    // progress lines.
                    continue;
                } else {
                    // Removes the document's stream from the shared export store only after a
                    // successful write.
                    exportStore.remove(doc.getBinaryLocation().getStreamId());
                }
            } catch (Exception e) {
                // Other failures are listed and counted too.
                errorOutput.write(("Unable to export the message of " + dateParse.format(ref.getPrimaryDate())
                        + " Due to " + e + "\n").getBytes(StandardCharsets.UTF_8));
                // The entry above names the message by date only, because the failure may happen
                // before a file name exists.
                errorCount++;
                continue;
            }
            // The first exported message sets the date that the first progress line will show.
            if (previousPrimaryDate == null) {
                previousPrimaryDate = ref.getPrimaryDate();
            }
            // Year and day of year are compared, so the same day in another year starts a new day.
            int day = archiveStoreDate.get(Calendar.YEAR) * 1000 + archiveStoreDate.get(Calendar.DAY_OF_YEAR);
            // For example, 2010-12-30 gives 2010*1000+364 = 2010364. A line is printed each time
            // the key changes, so one date can appear on several lines if the references are not
            // grouped by date.
            if (day != currentDay) {
                if (currentDay != 0) {
                    // Prints the finished day's count under the previous date before the counter
                    // is reset; this message is counted after it, into its own day.
                    printDailyProgress(previousPrimaryDate, countPerDay, totalCount);
                    countPerDay = 0L;
                }
                currentDay = day;
            }
            countPerDay++;
            totalCount++;
            // Kept as the date shown when this day's line is printed later.
            previousPrimaryDate = ref.getPrimaryDate();
        }
        // Prints the last day, which no key change reported. Nothing is printed if no message was
        // exported.
        printDailyProgress(previousPrimaryDate, countPerDay, totalCount);
        errorFile.close();
        // DataOutputStream writes straight to the file stream without its own buffer, so closing
        // the file stream first loses no data.
        errorOutput.close();
        System.out.println();
        System.out.println("Export completed. "
                + totalCount + " messages processed.");
        // The count covers failed writes and exceptions only, not references skipped for a missing
        // folder.
        System.out.println(errorCount + " messages corrupted or inaccessible\n"
                + " Please see " + outputDir + File.separator + "errors.txt for more information");
    }

    private static void printDailyProgress(Date day, long countPerDay, long totalCount) {
        // day is null when no message was exported, and then no line is printed.
        if (day != null) {
            System.out.printf("Processed %d messages on %s, total %d messages%n", countPerDay, dateParse.format(day), totalCount);
        }
    }

    private static void printHelp() {
        for (String m : HELP) {
            System.out.println(m);
        }
        // Exits with status 0 even when called while other options are still being parsed.
        System.exit(0);
    }

    private static void printHello() {
        System.out.println("Trend Micro Message Archiver - Offline Export Utility");
        System.out.println();
    }

    /**
     * Stream wrapper whose close also closes a second stream, the full document stream.
     */
    static final class DocumentClosingInputStream extends FilterInputStream
    {
        final InputStream fullDocument;

        DocumentClosingInputStream( final InputStream in, final InputStream fullDocument_ )
        {
            super( in );
            this.fullDocument = fullDocument_;
        }

        @Override
        public void close() throws IOException
        {
            // The wrapped stream is closed first; if that throws, fullDocument stays open.
            super.close();
            this.fullDocument.close();
        }
    }
}
