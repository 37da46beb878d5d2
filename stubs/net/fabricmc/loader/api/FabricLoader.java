// Stand-in for Fabric Loader's FabricLoader: the folders and mod list the launcher sets up.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final Path configDir;
    private final Set<String> loadedModIds;

    private FabricLoader(Path gameDir, Path configDir, Set<String> loadedModIds) {
        this.gameDir = gameDir;
        this.configDir = configDir;
        this.loadedModIds = Set.copyOf(loadedModIds);
    }

    /** Host only: called by the launcher before any entrypoint runs. */
    public static void setup(Path gameDir, Path configDir, Set<String> loadedModIds) {
        instance = new FabricLoader(gameDir, configDir, loadedModIds);
    }

    public static FabricLoader getInstance() {
        if (instance == null) throw new IllegalStateException("FabricLoader has not been set up by the launcher");
        return instance;
    }

    public Path getGameDir() { return gameDir; }
    public Path getConfigDir() { return configDir; }
    public boolean isModLoaded(String id) { return loadedModIds.contains(id); }
}
