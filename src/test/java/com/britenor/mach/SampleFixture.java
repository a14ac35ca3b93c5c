package com.britenor.mach;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import com.britenor.mach.api.Mach;
import com.britenor.mach.util.MachLib;

/**
 * The sample of sample/ for the tests: a database made from sample/sql in the test's folder, the
 * sample properties pointed at it, and the programs run in their own JVM as their users run them.
 */
public final class SampleFixture {

    private SampleFixture() {
    }

    /** The sample properties with the database URLs pointed at a database made in dir, changed by settings. */
    public static Path properties(Path dir, Map<String, String> settings) throws Exception {
        Path db = dir.resolve("pam.db");
        if (!Files.exists(db)) {
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement();
                    Stream<Path> sql = Files.list(Path.of("sample/sql"))) {
                for (Path p : sql.filter(p -> p.toString().endsWith(".sql")).sorted().toList()) {
                    s.executeUpdate(Files.readString(p));
                }
            }
        }
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(Path.of("sample/mach.properties"))) {
            p.load(r);
        }
        for (String key : p.stringPropertyNames()) {
            if (p.getProperty(key).equals("jdbc:sqlite:sample/pam.db")) {
                p.setProperty(key, "jdbc:sqlite:" + db);
            }
        }
        p.putAll(settings);
        Path properties = dir.resolve("mach.properties");
        try (Writer w = Files.newBufferedWriter(properties)) {
            p.store(w, null);
        }
        return properties;
    }

    public static Path properties(Path dir) throws Exception {
        return properties(dir, Map.of());
    }

    /** A Mach on the sample (mach_properties set as the programs read it), its tag Mach.BasePAM set. */
    public static Mach mach(Path dir) throws Exception {
        System.setProperty("mach_properties", properties(dir).toString());
        Mach mach = new Mach(MachLib.getProperties());
        mach.setTag("Mach.BasePAM");
        return mach;
    }

    /** Starts a main class with the test's class path and sample/resources, -Dmach_properties and the options. */
    public static Process start(Path properties, String[] options, String mainClass, String... args) throws Exception {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
                + File.pathSeparator + "sample/resources";
        String[] command = new String[4 + options.length + 1 + args.length];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        command[1] = "-cp";
        command[2] = cp;
        command[3] = "-Dmach_properties=" + properties;
        System.arraycopy(options, 0, command, 4, options.length);
        command[4 + options.length] = mainClass;
        System.arraycopy(args, 0, command, 5 + options.length, args.length);
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /** Runs a main class to its end with the given standard input; returns its output after checking its exit status. */
    public static String run(Path properties, String input, int status, String mainClass, String... args) throws Exception {
        Process process = start(properties, new String[0], mainClass, args);
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes());
        }
        String log = new String(process.getInputStream().readAllBytes());
        assertEquals(status, process.waitFor(), log);
        return log;
    }
}
