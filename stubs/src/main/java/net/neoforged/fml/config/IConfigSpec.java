// Stand-in for FML's IConfigSpec: a config specification that the server loads from its file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    // Reads the file (missing is fine), replaces missing or invalid values by their defaults, and writes the file back.
    void load(Path file);
}
