/*
 * Runs the reset tool twice. The first run is in this JVM, against a database that
 * GroupTestSupport seeds with extra accounts and groups, and checks what survives. The second run
 * is a separate java process whose configuration directory holds a copy of the context with the
 * resetMain bean cut out, and it checks the exit status and the error text.
 */
package com.ixretia.uddi.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixretia.uddi.account.AccountCoreApiImpl;
import com.ixretia.uddi.group.GroupTestSupport;
import com.ixretia.uddi.group.ei.GroupEiTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * Job 3: ResetMain, its bean taken from conf/configContext.xml, leaves only the default admin and the
 * four fixed groups, and the admin still logs in; without its bean in the context it prints its
 * message and ends with -1 (a java process of its own, since it ends with System.exit).
 */
public class ResetMainTest {

    @Test
    public void resetKeepsTheDefaultAdminAndTheFixedGroups() throws Exception {
        GroupTestSupport.start("ResetMainTest");
        try {
            // Extra accounts and groups give the reset rows in passwd and groups to remove beyond
            // the defaults.
            GroupEiTestSupport.accounts("alice", "bob");
            GroupEiTestSupport.group("alpha", "alice", null, true, "alice", "bob");
            GroupEiTestSupport.group("beta", "bob", null, false);

            // In this run main must return normally, or the assertions below never run.
            ResetMain.main(new String[0]);

            assertEquals("[admin]", GroupEiTestSupport.column("SELECT loginName FROM passwd").toString());
            assertEquals("[hpsoa#administrators, system#everyone, system#intranet, system#registered]",
                    GroupEiTestSupport.column("SELECT groupName FROM groups ORDER BY groupName").toString());
            // The admin must still log in with the default password after the reset, or this call
            // throws.
            AccountCoreApiImpl.getApiInstance().login("admin", "changeit");
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the support running for
            // the next test.
            GroupTestSupport.stop();
        }
    }

    @Test
    public void withoutItsBeanItEndsWithMinusOne() throws Exception {
        File conf = new File("target/ResetMainTest-nobean");
        conf.mkdirs();
        String context = new String(Files.readAllBytes(Paths.get("conf/configContext.xml")), StandardCharsets.UTF_8);
        // The (?s) flag lets the non-greedy match cross lines up to the first closing bean tag, so
        // only that one bean element is cut; the length check proves it matched.
        String without = context.replaceAll("(?s)<bean id=\"resetMain\".*?</bean>", "");
        assertTrue(without.length() < context.length());
        Files.write(new File(conf, "configContext.xml").toPath(), without.getBytes(StandardCharsets.UTF_8));
        Files.copy(Paths.get("conf/database.xml"), new File(conf, "database.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        // The child gets the same java home and classpath, and the properties point its
        // configuration and database file into the target directory; stdout is discarded so it
        // cannot fill a pipe.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Dwasp.db.config.dir=" + conf.getPath(), "-Dhsql.database.file=" + conf.getPath() + "/db",
                ResetMain.class.getName()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Reading stderr to its end before waitFor keeps the child from blocking on a full pipe.
        String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // An exit status of -1 reaches the parent as 255, since only its low eight bits are kept:
        // -1 & 0xFF = 255.
        assertEquals(255, process.waitFor());
        assertTrue(err, err.contains("The reset tool is not initialised"));
    }
}
