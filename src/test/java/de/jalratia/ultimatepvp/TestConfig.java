package de.jalratia.ultimatepvp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes DIR/plugins/Helden/config.yml: the bundled config on a free port, then pairs of (from, to) replaced in order. */
final class TestConfig {
    static void write(Path dir, String... replace) throws IOException {
        String yml;
        try (InputStream in = TestConfig.class.getResourceAsStream("/config.yml")) {
            yml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("port: 8080", "port: 0");
        }
        for (int i = 0; i < replace.length; i += 2) yml = yml.replace(replace[i], replace[i + 1]);
        Path file = dir.resolve("plugins/Helden/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yml);
    }
}
