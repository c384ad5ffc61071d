// Stand-in for Minecraft's GameProfileCache: every player who has joined, known by name.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private final Map<String, GameProfile> profilesByName = new HashMap<>();

    public void add(GameProfile profile) {
        profilesByName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(profilesByName.get(name.toLowerCase(Locale.ROOT)));
    }
}
