package pl.cylara.economy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Main;

/** A stand-in server on a fresh run folder, driven by console lines as a player types them. */
final class Console {
    final Path folder;
    final List<String> output = new ArrayList<>();
    Main server;

    /** A server whose config file holds the given TOML lines (nothing: all defaults). */
    Console(String... configLines) {
        try {
            // Every console gets its own fresh folder, so tests never share a world or config.
            folder = Files.createTempDirectory("economy-test");
            Files.createDirectories(folder.resolve("config"));
            // The file is written before start, so the server reads these lines on its first load.
            // With no lines the file is empty and all defaults apply.
            Files.write(folder.resolve("config/economy-common.toml"), List.of(configLines));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        start();
    }

    void start() {
        server = Main.start(folder, folder.resolve("world"), output::add);
    }

    /** Stops the server, saving its world, and starts it again on the same folders. */
    void restart() {
        server.stop();
        start();
    }

    /** Runs the lines and returns what they printed. */
    List<String> run(String... lines) {
        // Output keeps growing for the whole console. Only lines printed after this point are
        // returned, as a copy that later output cannot change.
        int from = output.size();
        for (String line : lines) {
            server.execute(line);
        }
        return List.copyOf(output.subList(from, output.size()));
    }

    /** How many of the lines contain the text. */
    static long count(List<String> lines, String text) {
        return lines.stream().filter(line -> line.contains(text)).count();
    }

    /** Checks that each text is in some line. */
    static void has(List<String> lines, String... texts) {
        for (String text : texts) {
            // The failure message is built only when the check fails.
            assertTrue(count(lines, text) > 0, () -> "no '" + text + "' in " + lines);
        }
    }

    /** Ada joins as an operator, spawns a shopkeeper and opens its menu. */
    Console openShopkeeper() {
        run("join Ada", "op Ada", "Ada /addsklepikarz");
        run("Ada use " + entityId("name Sklepikarz"));
        return this;
    }

    /** The id of the last entity that the {@code entities} line lists with the text. */
    int entityId(String text) {
        List<String> listed = run("entities");
        // The search runs newest-first, so the most recently listed matching entity wins. Its line
        // starts with the id, followed by a space.
        String line = listed.reversed().stream().filter(entry -> entry.contains(text)).findFirst().orElseThrow();
        return Integer.parseInt(line.substring(0, line.indexOf(' ')));
    }

    /** Runs the lines and checks that one printed line contains the text. */
    List<String> expect(String text, String... lines) {
        List<String> printed = run(lines);
        has(printed, text);
        return printed;
    }
}
