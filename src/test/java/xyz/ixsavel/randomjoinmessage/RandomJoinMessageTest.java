/*
 * Drives Server.main end to end: each test writes the plugin's config.yml, feeds console lines
 * through System.in, captures System.out, and then checks the printed joins, quits, titles and
 * command replies. The config file on disk is the state the tests share, so it is deleted before
 * each test and rewritten by config. Server.main runs until its input ends or it reads a stop
 * line, then waits for scheduled tasks before run returns the text.
 */
package xyz.ixsavel.randomjoinmessage;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Year;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs the stand-in server with the plugin on console lines and reads what it printed. */
class RandomJoinMessageTest {
    private static final Path CONFIG = Paths.get("plugins", "RandomJoinMessage", "config.yml");
    private static final String QUIT = "QuitMessage:\n"
            + "  vip: {permission: rjm.vip, message: ['VIP %Player% left']}\n"
            + "  all: {permission: none, message: ['Bye %Player%']}\n"
            + "FirstJoin: {title: 'First', subtitle: '%Player%', message: ['Welcome %Player%']}\n";
    private static final String NONE = "JoinMessage:\n"
            + "  all: {permission: none, message: ['Hello %Player% %player_name%']}\n";
    /**
     * Starts with two spaces, so it parses only when it comes right after a JoinMessage: line or
     * one of that section's entries, as in NONE + VIP.
     */
    private static final String VIP = "  vip: {permission: rjm.vip, title: '&6Hi %Player%', subtitle: '%OnlinePls% online',"
            + " message: ['&bVIP %Player% is here (%OnlinePls%) %Y%']}\n";

    @BeforeEach
    void removeConfig() throws IOException {
        // saveDefaultConfig copies only when no file exists, so without this deletion
        // enablingWritesTheDefaultConfig could see an earlier test's file.
        Files.deleteIfExists(CONFIG);
    }

    private static void config(String yaml) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        Files.write(CONFIG, yaml.getBytes(UTF_8));
    }

    private static InputStream lines(String... lines) {
        return new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(UTF_8));
    }

    /** Lines, then the config file is replaced by yaml once the server has read them. */
    private static InputStream linesThenEdit(String yaml, String... lines) {
        // SequenceInputStream calls this read only once the lines are used up; it rewrites the
        // file and returns -1, so reading moves on to any stream that follows, or the input ends.
        return new SequenceInputStream(lines(lines), new InputStream() {
            @Override
            public int read() throws IOException {
                config(yaml);
                return -1;
            }
        });
    }

    private static String run(InputStream input, String... args) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Server.main wraps System.in once at its start and every sender prints through
        // System.out, so both are swapped before main runs; finally restores JUnit's streams even
        // when main throws.
        System.setIn(input);
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Server.main(args);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // main returns only after waiting up to a minute for scheduled tasks, so delayed titles
        // are already in the buffer.
        return printed.toString("UTF-8");
    }

    @Test
    void enablingWritesTheDefaultConfig() throws Exception {
        run(lines("stop"));
        assertTrue(Files.readAllLines(CONFIG).contains("FirstJoin:"));
    }

    @Test
    void returningPlayerGetsTheEntryOfHisPermission() throws Exception {
        config(NONE + VIP + QUIT);
        // Alice's first join uses FirstJoin, so she quits and rejoins; holding rjm.vip she gets
        // the vip entry, & codes become section signs, %OnlinePls% counts her alone as 1, and %Y%
        // is expected as the current year.
        String printed = run(lines("join Alice", "quit Alice", "join Alice rjm.vip"));
        assertTrue(printed.contains("\n\u00a7bVIP Alice is here (1) " + Year.now() + "\n"), printed);
    }

    @Test
    void withoutHeldPermissionFallsBackToNoneThenToServerMessage() throws Exception {
        config(NONE + VIP + QUIT);
        assertTrue(run(lines("join Alice", "quit Alice", "join Alice")).contains("\nHello Alice %player_name%\n"));
        // This YAML has only the vip entry, so a player without rjm.vip keeps the server's own
        // message.
        config("JoinMessage:\n" + VIP + QUIT);
        assertTrue(run(lines("join Alice", "quit Alice", "join Alice")).contains("\n\u00a7eAlice joined the game\n"));
    }

    @Test
    void firstJoinUsesFirstJoinWhateverThePermissions() throws Exception {
        config(NONE + VIP + QUIT);
        assertTrue(run(lines("join Alice rjm.vip")).startsWith("Welcome Alice\n"));
    }

    @Test
    void titleArrivesAfterTheDelayWithTokensReplaced() throws Exception {
        config(NONE + VIP + QUIT);
        String printed = run(lines("join Alice", "quit Alice", "join Alice rjm.vip", "quit Alice"));
        // Both titles come after the last quit line because they wait on the scheduler; the
        // FirstJoin title from the first join precedes the vip title from the second.
        assertTrue(printed.endsWith("VIP Alice left\n[title to Alice] First | Alice\n[title to Alice] \u00a76Hi Alice | 1 online\n"), printed);
    }

    @Test
    void quitMessageByPermissionAndItsFallback() throws Exception {
        config(NONE + VIP + QUIT);
        String printed = run(lines("join Alice rjm.vip", "quit Alice", "join Bob", "quit Bob"));
        assertTrue(printed.contains("\nVIP Alice left\n") && printed.contains("\nBye Bob\n"), printed);
        config(NONE + VIP + "FirstJoin: {message: ['Welcome']}\n");
        assertTrue(run(lines("join Bob", "quit Bob")).contains("\n\u00a7eBob left the game\n"));
    }

    @Test
    void placeholdersAreSetWithPlaceholderApi() throws Exception {
        config(NONE + VIP + QUIT);
        // This argument makes Server.main register PlaceholderAPI, whose setPlaceholders fills
        // %player_name%.
        assertTrue(run(lines("join Alice", "quit Alice", "join Alice"), "PlaceholderAPI").contains("\nHello Alice Alice\n"));
    }

    @Test
    void rjmPrintsItsThreeLines() throws Exception {
        assertTrue(run(lines("rjm")).startsWith("\u00a7a[Random Join Message]\n\u00a7aMore info : https://www.plugin-info.example\n\u00a7aVer: 1.1.0\n"));
    }

    @Test
    void reloadNeedsThePermissionAndRereadsTheEditedFile() throws Exception {
        config(NONE + QUIT);
        // Bob's first join is read, and then the file gets the Changed text; Bob lacks the reload
        // permission and is told so; his rejoin still says Hello because nothing has been
        // reloaded; the console reload then makes the last join say Changed.
        String printed = run(new SequenceInputStream(linesThenEdit(NONE.replace("Hello", "Changed") + QUIT, "join Bob"),
                lines("sudo Bob rjm-reload", "quit Bob", "join Bob", "rjm-reload", "join Bob")));
        assertTrue(printed.contains("\n[to Bob] /rjm-reload (needs randomjoinmessage.reload)\nBye Bob\nHello Bob %player_name%\n\u00a7aConfiguration Reloaded!\nChanged Bob"), printed);
    }

    @Test
    void reloadDropsARemovedEntry() throws Exception {
        config(NONE + VIP + QUIT);
        // The edit removes vip; after the reload Alice, still holding rjm.vip, falls back to the
        // none entry.
        String printed = run(new SequenceInputStream(linesThenEdit(NONE + QUIT, "join Alice rjm.vip", "quit Alice"),
                lines("rjm-reload", "join Alice rjm.vip")));
        assertTrue(printed.contains("\n\u00a7aConfiguration Reloaded!\nHello Alice %player_name%\n"), printed);
    }
}
