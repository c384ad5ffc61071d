// Stand-in for Minecraft's GameProfileArgument: a known player's profile by name, online or not.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;

public final class GameProfileArgument implements ArgumentType<String> {
    private GameProfileArgument() {
    }

    public static GameProfileArgument gameProfile() {
        return new GameProfileArgument();
    }

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        // Looks up one name in the profile cache only; the game's argument also takes selectors
        // such as @a, giving several profiles.
        GameProfile profile = context.getSource().getServer().getProfileCache()
                .get(context.getArgument(name, String.class)).orElse(null);
        if (profile == null) {
            throw new CommandSyntaxException("Unknown player");
        }
        return List.of(profile);
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
