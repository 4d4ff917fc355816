/*
 * Runs ExportMain and ImportMain as separate java processes and checks their exit codes and
 * standard error for help requests and option errors. Each run uses this JVM's java binary and
 * class path, discards standard output, and reads standard error to its end before waiting for the
 * exit code.
 */
package com.ixretia.uddi.group.ei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Job 4: help and option errors of the two group tools. main ends the JVM with System.exit on these
 * paths, so each run is a java process of its own, started from the project root.
 */
public class GroupEiOptionsTest {

    @Test
    public void helpAndWrongArgumentCountsPrintHelpAndEndWithZero() throws Exception {
        // -h together with a trailing name still ends in the export usage text and exit code 0.
        String[] export = run("ExportMain", "-c", "conf", "-h", "x");
        assertEquals("0", export[0]);
        assertTrue(export[1], export[1].contains("Usage: group export"));
        // -t with nothing after it is a wrong argument count; it also prints the usage and ends
        // with 0, not an error code.
        String[] three = run("ExportMain", "-c", "conf", "-t");
        assertEquals("0", three[0]);
        assertTrue(three[1], three[1].contains("Usage: group export"));
        String[] one = run("ImportMain", "--help");
        assertEquals("0", one[0]);
        assertTrue(one[1], one[1].contains("Usage: group import"));
    }

    @Test
    public void unknownOptionEndsWithMinusOne() throws Exception {
        String[] unknown = run("ImportMain", "-c", "conf", "-x", "groups.xml");
        // A status of -1 arrives as 255, because the exit status the parent sees keeps only its
        // low eight bits.
        assertEquals("255", unknown[0]);
        assertTrue(unknown[1], unknown[1].contains("unrecognized option '-x'"));
    }

    private static String[] run(String tool, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"),
                "-Dhsql.database.file=target/GroupEiOptionsTest/db",
                "com.ixretia.uddi.group.ei." + tool));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Standard error is read to its end before waitFor; with standard output discarded, this
        // keeps a full error pipe from blocking the child.
        String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[]{String.valueOf(process.waitFor()), err};
    }
}
