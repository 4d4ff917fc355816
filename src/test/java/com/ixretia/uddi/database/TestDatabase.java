package com.ixretia.uddi.database;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Test helper: a fresh copy of conf/database.xml under target/&lt;name&gt;/conf, whose HSQLDB file
 * database lives in target/&lt;name&gt;/db and whose backendMapping holds the given entries.
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    /** @return the configuration directory */
    public static File conf(String name, String backendMappings) throws IOException {
        File base = new File("target/" + name).getAbsoluteFile();
        if (base.exists()) {
            try (Stream<java.nio.file.Path> files = Files.walk(base.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        File conf = new File(base, "conf");
        conf.mkdirs();
        String xml = new String(Files.readAllBytes(new File("conf/database.xml").toPath()), StandardCharsets.UTF_8);
        xml = xml.replace("dbName=\"db/ixretia\"", "dbName=\"" + dbFile(name) + "\"");
        xml = xml.replace("<backendMapping>", "<backendMapping>" + backendMappings);
        Files.write(new File(conf, "database.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return conf;
    }

    /** The HSQLDB database path of conf(name, ...). */
    public static String dbFile(String name) {
        return new File("target/" + name + "/db/test").getAbsolutePath();
    }
}
