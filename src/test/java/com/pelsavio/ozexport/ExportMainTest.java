/*
 * Runs ExportMain as a child Java process and checks what it prints, its exit code and the files
 * it writes. Each test builds an archive folder of gzip-compressed .dump messages with archive(),
 * then calls run() with command-line options or with interactive answers on standard input. The
 * temporary folder is also the child's working directory. message() builds the exact text of each
 * message, so contents() can find it among the exported .eml files by plain string equality.
 */
package com.pelsavio.ozexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the built classes as a separate java process, as a user runs the tool.
 */
public class ExportMainTest {

    /**
     * Each test gets a fresh root, which run() also uses as the child's working directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What a run printed and how it ended. */
    static final class Run {
        String output;
        /**
         * The child's exit code, as returned by waitFor.
         */
        int exit;
    }

    @Test
    public void exportsTheMessagesInRangeDayByDay() throws Exception {
        File archive = archive();
        File out = new File(tmp.getRoot(), "out");
        // Empty input: the options alone drive the run.
        Run run = run("", "-a", archive.getPath(), "-f", "2010-12-29", "-t", "2010-12-31", out.getPath());

        assertEquals(run.output, 0, run.exit);
        // containsAll only requires these messages to be present; it does not rule out other .eml
        // files in the folder.
        assertTrue(contents(new File(out, "2010/December/29")).containsAll(Set.of(message("a", 29), message("b", 29))));
        assertTrue(contents(new File(out, "2010/December/30")).containsAll(Set.of(message("c", 30), message("d", 30))));
        // The test expects the -t day itself to be left out.
        assertFalse(new File(out, "2010/December/31").exists());
        // The counts are per day plus a running total; the cut and the long message of the 30th
        // are not counted.
        assertTrue(run.output, run.output.contains("Processed 2 messages on 2010-12-29, total 2 messages\n"
                + "Processed 2 messages on 2010-12-30, total 4 messages\n"));
        assertTrue(run.output, run.output.contains("Export completed. 4 messages processed.\n"
                + "2 messages corrupted or inaccessible\n Please see " + out + File.separator + "errors.txt"));
        String errors = Files.readString(new File(out, "errors.txt").toPath());
        // (?s) lets .+ span any character. The order of the two lines follows the messages' times:
        // cut at 12:00, long at 13:00.
        assertTrue(errors, errors.matches("(?s)Unable to export: .+\\.eml With Message-ID: <cut@test>"
                + " Due to corrupted or unrecognizable data\n"
                + "Unable to export the message of 2010-12-30 Due to java.io.FileNotFoundException: .+\n"));
    }

    @Test
    public void helpAlonePrintsTheUsage() throws Exception {
        Run run = run("", "-h");

        assertEquals(0, run.exit);
        assertTrue(run.output, run.output.contains("Usage:"));
        // Checks that -h was not taken as an output folder relative to the working directory.
        assertFalse(new File(tmp.getRoot(), "-h").exists());
    }

    @Test
    public void mistakesAreReportedWithTheirExitCode() throws Exception {
        File archive = archive();
        File out = new File(tmp.getRoot(), "out");
        // Argument mistakes end with exit code 1, and an archive that cannot be reached ends with
        // 2.
        assertFails(1, "Incorrectly formatted dates.", "-a", archive.getPath(), "-f", "2010/12/29", out.getPath());
        assertFails(1, "The option -x is not recognized!", "-x", out.getPath());
        assertFails(1, "Incorrect number of arguments found. Recheck query.", "-a");
        File nowhere = new File(tmp.getRoot(), "nowhere");
        assertFails(2, "Failure to access " + nowhere, "-a", nowhere.getPath(), out.getPath());
        File full = tmp.newFolder("full");
        Files.writeString(new File(full, "kept.txt").toPath(), "kept");
        // The tool must refuse a non-empty output folder and leave its files untouched.
        assertFails(1, "The output directory exists already and is not empty.", "-a", archive.getPath(), full.getPath());
        assertEquals(List.of("kept.txt"), Arrays.asList(full.list()));
    }

    @Test
    public void interactiveModeExportsFromTheDateGiven() throws Exception {
        File archive = archive();
        File out = new File(tmp.getRoot(), "out");
        // One answer per line: the archive, the date 2010-12-30, NONE, then the output folder.
        Run run = run(archive + "\n2010-12-30\nNONE\n" + out + "\n");

        assertEquals(run.output, 0, run.exit);
        assertTrue(run.output, run.output.contains("Please enter the date to Archive to (YYYY-MM-DD)"));
        assertFalse(new File(out, "2010/December/29").exists());
        assertTrue(contents(new File(out, "2010/December/30")).contains(message("c", 30)));
        assertTrue(contents(new File(out, "2010/December/31")).contains(message("e", 31)));

        Run badDate = run(archive + "\n2010/12/30\nNONE\n" + new File(tmp.getRoot(), "out2") + "\n");
        assertEquals(badDate.output, 1, badDate.exit);
        // The bad date must give a plain message, with no exception text in the output.
        assertTrue(badDate.output, badDate.output.contains("Invalid Date Format") && !badDate.output.contains("Exception"));
    }

    /**
     * Runs with empty input and checks both the exit code and the message in the combined output.
     */
    private void assertFails(int exit, String message, String... args) throws Exception {
        Run run = run("", args);
        assertEquals(run.output, exit, run.exit);
        assertTrue(run.output, run.output.contains(message));
    }

    /**
     * An archive with two messages on 2010-12-29, two, one cut short and one whose subject is too
     * long for a file name later on the 30th, one on the 31st.
     */
    private File archive() throws IOException {
        File archive = tmp.newFolder();
        // A name such as "a29" gives id "a" and day 29.
        for (String name : new String[] {"a29", "b29", "c30", "d30", "e31"}) {
            gzip(message(name.substring(0, 1), Integer.parseInt(name.substring(1))), new File(archive, name + ".dump"));
        }
        File cut = new File(archive, "cut.dump");
        // The 500 padding lines give the message a body, so that halving the file breaks the gzip
        // data while the error line can still name <cut@test> from the header.
        gzip(message("cut", 30) + IntStream.range(0, 500).mapToObj(i -> "Line " + i + "\r\n").collect(Collectors.joining()), cut);
        byte[] whole = Files.readAllBytes(cut.toPath());
        Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length / 2));
        // 300 x characters make the subject too long for a file name. The 13:00 time sorts this
        // message after the other messages of the 30th.
        gzip(message("long", 30).replace("12:00", "13:00").replace("Subject: ", "Subject: " + "x".repeat(300)),
                new File(archive, "long.dump"));
        return archive;
    }

    private static String message(String id, int day) {
        // The Subject holds / and ?, which cannot appear in file names on every platform.
        return "Message-ID: <" + id + "@test>\r\n"
                + "Date: " + day + " Dec 2010 12:00:00 +0000\r\n"
                + "Subject: Re: day " + day + "/12?\r\n"
                + "\r\n"
                + "Body of " + id + "\r\n";
    }

    private static void gzip(String text, File file) throws IOException {
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file.toPath()))) {
            // ISO-8859-1 matches how contents() reads the files back.
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static Set<String> contents(File folder) throws IOException {
        Set<String> contents = new HashSet<>();
        for (File file : folder.listFiles((dir, name) -> name.endsWith(".eml"))) {
            contents.add(Files.readString(file.toPath(), StandardCharsets.ISO_8859_1));
        }
        return contents;
    }

    private Run run(String input, String... args) throws Exception {
        // Uses the same Java binary and class path as the test, so the child runs the built
        // classes.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), ExportMain.class.getName()));
        command.addAll(Arrays.asList(args));
        // Merging standard error into the output lets the tests check error messages and exception
        // text in one string.
        Process process = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true).start();
        // Closing the child's input after the answers gives it end of input instead of leaving it
        // waiting.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        Run run = new Run();
        // Reading all the output before waitFor keeps the child from blocking on a full pipe.
        run.output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        run.exit = process.waitFor();
        return run;
    }
}
