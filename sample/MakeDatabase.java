import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Creates the sample SQLite database from the SQL files, in the order given:
 * java -cp <class path with sqlite-jdbc> sample/MakeDatabase.java sample/pam.db sample/sql/*.sql
 */
public class MakeDatabase {
    public static void main(String[] args) throws Exception {
        Files.deleteIfExists(Path.of(args[0]));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + args[0]); Statement s = c.createStatement()) {
            for (int i = 1; i < args.length; i++) {
                s.executeUpdate(Files.readString(Path.of(args[i])));
            }
        }
    }
}
