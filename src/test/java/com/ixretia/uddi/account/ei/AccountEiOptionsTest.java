/*
 * Each test launches a tool's main in a separate JVM with this test's class path and an HSQLDB
 * file under target/. It reads all of standard error, waits for the exit status, and asserts on
 * both. Standard output is thrown away.
 */
package com.ixretia.uddi.account.ei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Job 3: help and option errors of the two tools. main ends the JVM with System.exit on these paths,
 * so each run is a java process of its own, started from the project root as the README says.
 */
public class AccountEiOptionsTest {

    @Test
    public void helpAndWrongArgumentCountsPrintHelpAndEndWithZero() throws Exception {
        Result export = run("ExportMain", "-h");
        assertEquals(0, export.status);
        assertTrue(export.err, export.err.contains("Usage: account export"));
        // A help option followed by an extra argument still prints the import usage and exits with
        // 0.
        Result help = run("ImportMain", "--help", "x");
        assertEquals(0, help.status);
        assertTrue(help.err, help.err.contains("Usage: account import"));
        // "-s" without its value makes a wrong argument count, which prints help rather than an
        // option error.
        Result three = run("ImportMain", "-c", "conf", "-s");
        assertEquals(0, three.status);
        assertTrue(three.err, three.err.contains("Usage: account import"));
    }

    @Test
    public void optionErrorsEndWithMinusOne() throws Exception {
        Result unknown = run("ImportMain", "-x", "conf");
        // An exit status of -1 is reported to the parent as its low byte, 255.
        assertEquals(255, unknown.status);
        assertTrue(unknown.err, unknown.err.contains("unrecognized option '-x'"));
        Result missing = run("ExportMain", "-t", "-c");
        assertEquals(255, missing.status);
        assertTrue(missing.err, missing.err.contains("option '-c' requires an argument"));
    }

    @Test
    public void missingSourceFileFails() throws Exception {
        // A source file that does not exist ends with status 1 and the exception text, path
        // included, on standard error.
        Result result = run("ImportMain", "-c", "conf", "-s", "target/AccountEiOptionsTest/missing.xml");
        assertEquals(1, result.status);
        assertTrue(result.err, result.err.contains("FileNotFoundException: target/AccountEiOptionsTest/missing.xml"));
    }

    /**
     * Builds the command as the java binary under java.home, then -cp with the current class path,
     * the database property, the tool class and its arguments.
     */
    private static Result run(String tool, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"),
                "-Dhsql.database.file=target/AccountEiOptionsTest/db",
                "com.ixretia.uddi.account.ei." + tool));
        command.addAll(Arrays.asList(args));
        // Standard output is discarded so that pipe cannot fill. Standard error is read to its end
        // before waitFor, so the child never blocks on a full error pipe.
        Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Result result = new Result();
        result.err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        result.status = process.waitFor();
        return result;
    }

    /**
     * Holds the exit status and the captured standard error of one run.
     */
    private static final class Result {
        int status;
        String err;
    }
}
