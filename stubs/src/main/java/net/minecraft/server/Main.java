// Stand-in for the NeoForge dedicated server's start: loads the mod as NeoForge does and reads player actions from the console.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class Main {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Map<String, Block> BLOCKS = Map.of("chest", Blocks.CHEST, "oak_wall_sign", Blocks.OAK_WALL_SIGN,
            "oak_sign", Blocks.OAK_SIGN, "stone", Blocks.STONE, "air", Blocks.AIR);
    private static IEventBus modBus;
    private static ModContainer modContainer;

    private final MinecraftServer server;
    private final Map<String, ServerPlayer> knownPlayers = new HashMap<>();

    private Main(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        // The game's server takes named options such as --world instead of a bare first argument,
        // and treats console lines as server commands rather than as player actions.
        Main main = start(Path.of(""), Path.of(args.length > 0 ? args[0] : "world"), System.out::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && main.execute(line)) {
            // Each line has been carried out.
        }
        main.stop();
    }

    /**
     * Starts a server on the world folder; the mod is constructed once per game, its configs are
     * loaded from {@code <runFolder>/config} at each start, then the commands are registered.
     */
    public static Main start(Path runFolder, Path worldFolder, Consumer<String> output) {
        if (modContainer == null) {
            loadMod();
        }
        for (ModConfig config : modContainer.getConfigs()) {
            config.getSpec().load(runFolder.resolve("config").resolve(config.getFileName()));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        MinecraftServer server = new MinecraftServer(worldFolder, output);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return new Main(server);
    }

    private static void loadMod() {
        try {
            URL toml = Main.class.getClassLoader().getResource(MODS_TOML);
            if (toml == null) {
                throw new IllegalStateException("No " + MODS_TOML + " on the class path");
            }
            Config mods;
            try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
                mods = new TomlParser().parse(reader);
            }
            String modId = mods.<List<Config>>get("mods").getFirst().get("modId");
            Path root = Path.of(toml.toURI()).getParent().getParent();
            modBus = BusBuilder.builder().build();
            modContainer = new ModContainer(modId);
            findModClass(root, modId).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, modContainer);
        } catch (IOException | URISyntaxException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not load the mod", exception);
        }
    }

    /** The class annotated {@code @Mod(modId)} among the classes beside the mods.toml. */
    private static Class<?> findModClass(Path root, String modId) throws IOException, ClassNotFoundException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false,
                        Main.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    return type;
                }
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class");
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Carries out one console line; returns false after {@code stop}. */
    public boolean execute(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        try {
            String[] words = trimmed.split("\\s+");
            if (words[0].equals("stop")) {
                return false;
            }
            if (!serverLine(words)) {
                playerLine(player(words[0]), trimmed.substring(words[0].length()).strip());
            }
        } catch (RuntimeException exception) {
            print("Cannot carry out '" + trimmed + "': " + exception.getMessage());
        }
        return true;
    }

    public void stop() {
        server.saveAllChunks();
        print("Saved the world and stopped");
    }

    private boolean serverLine(String[] words) {
        ServerLevel level = server.overworld();
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "leave" -> {
                ServerPlayer player = player(words[1]);
                player.closeContainer();
                server.getPlayerList().getPlayers().remove(player);
                print(player.getGameProfile().getName() + " left the game");
            }
            case "op" -> {
                knownPlayer(words[1]).setPermissionLevel(4);
                print("Made " + words[1] + " a server operator");
            }
            case "setblock" -> setBlock(words);
            case "tick" -> {
                for (int tick = 0; tick < (words.length > 1 ? Integer.parseInt(words[1]) : 1); tick++) {
                    // NeoForge posts EntityTickEvent.Pre before and Post after each entity's own
                    // update; here only Post is posted, and apart from tickCount no entity logic
                    // runs.
                    allEntities().forEach(entity -> {
                        entity.tickCount++;
                        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
                    });
                }
            }
            case "entities" -> allEntities().forEach(entity -> print(entity.toString()));
            case "villager" -> {
                Villager villager = EntityType.VILLAGER.create(level);
                villager.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), 0, 0);
                if (words.length > 4) {
                    villager.addTag(words[4]);
                }
                Arrays.stream(words).skip(5).forEach(key -> villager.getPersistentData().putBoolean(key, true));
                level.addFreshEntity(villager);
                print("Summoned villager " + villager.getId());
            }
            case "save" -> {
                server.saveAllChunks();
                print("Saved the world");
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private void join(String name) {
        ServerPlayer player = knownPlayers.computeIfAbsent(name.toLowerCase(), ignored -> {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            ServerPlayer created = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
            created.moveTo(0.5, 64, 0.5, 0, 0);
            return created;
        });
        if (server.getPlayerList().getPlayers().contains(player)) {
            throw new IllegalArgumentException(name + " is already online");
        }
        server.getProfileCache().add(player.getGameProfile());
        server.getPlayerList().getPlayers().add(player);
        print(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void setBlock(String[] words) {
        Block block = BLOCKS.get(words[4]);
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + words[4] + ", known: " + BLOCKS.keySet());
        }
        BlockState state = block.defaultBlockState();
        if (words.length > 5) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.valueOf(words[5].toUpperCase()));
        }
        if (words.length > 6) {
            state = state.setValue(ChestBlock.TYPE, ChestType.valueOf(words[6].toUpperCase()));
        }
        server.overworld().setBlock(pos(words, 1), state, 3);
    }

    private void playerLine(ServerPlayer player, String action) {
        if (action.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), action);
            return;
        }
        String[] arguments = action.split("\\s+");
        switch (arguments[0]) {
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(arguments[1]));
                if (item == null) {
                    throw new IllegalArgumentException("unknown item " + arguments[1]);
                }
                if (!player.getInventory().add(new ItemStack(item, arguments.length > 2 ? Integer.parseInt(arguments[2]) : 1))) {
                    print("[" + player.getGameProfile().getName() + "] inventory full");
                }
            }
            case "hold" -> player.getInventory().selected = Integer.parseInt(arguments[1]);
            case "inv" -> {
                List<ItemStack> items = player.getInventory().items;
                print("[" + player.getGameProfile().getName() + "] inventory, holding slot " + player.getInventory().selected);
                for (int slot = 0; slot < items.size(); slot++) {
                    printSlot(slot, items.get(slot));
                }
            }
            case "tp" -> player.moveTo(Double.parseDouble(arguments[1]), Double.parseDouble(arguments[2]),
                    Double.parseDouble(arguments[3]), arguments.length > 4 ? Float.parseFloat(arguments[4]) : player.getYRot(),
                    arguments.length > 5 ? Float.parseFloat(arguments[5]) : player.getXRot());
            case "menu" -> {
                Container container = openMenu(player).getContainer();
                print("[" + player.getGameProfile().getName() + "] menu " + player.getContainerMenuTitle().getString());
                for (int slot = 0; slot < container.getContainerSize(); slot++) {
                    printSlot(slot, container.getItem(slot));
                }
            }
            case "click" -> openMenu(player).clicked(Integer.parseInt(arguments[1]),
                    arguments.length > 2 ? Integer.parseInt(arguments[2]) : 0,
                    arguments.length > 3 && arguments[3].equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
            case "close" -> player.closeContainer();
            case "use" -> {
                int id = Integer.parseInt(arguments[1]);
                Entity target = allEntities().stream().filter(entity -> entity.getId() == id).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no entity " + id));
                // In the game an uncanceled interaction goes on to the entity's own handling, such
                // as a villager's trade screen; here only the interaction events are posted.
                if (!post(new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, target))) {
                    post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
                }
            }
            case "useblock" -> useBlock(player, pos(arguments, 1), arguments.length > 4 && arguments[4].equals("sneak"));
            case "break" -> {
                BlockPos pos = pos(arguments, 1);
                ServerLevel level = server.overworld();
                if (!post(new BlockEvent.BreakEvent(level, pos, player))) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
            case "die" -> {
                ServerPlayer killer = arguments.length > 1 ? player(arguments[1]) : null;
                player.setLastHurtByPlayer(killer);
                if (!post(new LivingDeathEvent(player))) {
                    print(player.getGameProfile().getName() + (killer == null ? " died"
                            : " was slain by " + killer.getGameProfile().getName()));
                    player.closeContainer();
                    // In the game PlayerRespawnEvent is posted only when the dead player chooses
                    // to respawn, and the player is then a fresh entity; here it follows the death
                    // at once and the same player object stays online.
                    NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
                }
                player.setLastHurtByPlayer(null);
            }
            default -> throw new IllegalArgumentException("unknown action " + arguments[0]);
        }
    }

    private void useBlock(ServerPlayer player, BlockPos pos, boolean sneak) {
        player.setShiftKeyDown(sneak);
        try {
            BlockState state = server.overworld().getBlockState(pos);
            // In the game a sneaking player holding an item does not open the chest; this stub
            // opens it whenever the event is not canceled, whatever the sneak flag and the held
            // item.
            if (!post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos))
                    && state.getBlock() instanceof ChestBlock chest) {
                Container container = ChestBlock.getContainer(chest, state, server.overworld(), pos, false);
                boolean large = container.getContainerSize() > 27;
                player.openMenu(new SimpleMenuProvider((id, inventory, ignored) -> new ChestMenu(large
                        ? MenuType.GENERIC_9x6 : MenuType.GENERIC_9x3, id, inventory, container, large ? 6 : 3),
                        Component.literal(large ? "Large Chest" : "Chest")));
            }
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    /** Posts the event on the game bus; returns whether a handler canceled it. */
    private static boolean post(ICancellableEvent event) {
        NeoForge.EVENT_BUS.post((net.neoforged.bus.api.Event) event);
        return event.isCanceled();
    }

    private List<Entity> allEntities() {
        return Stream.concat(server.getPlayerList().getPlayers().stream(), server.overworld().getAllEntities().stream())
                .toList();
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private ServerPlayer knownPlayer(String name) {
        ServerPlayer player = knownPlayers.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " has never joined");
        }
        return player;
    }

    private static ChestMenu openMenu(ServerPlayer player) {
        if (player.containerMenu == null) {
            throw new IllegalArgumentException(player.getGameProfile().getName() + " has no open menu");
        }
        return player.containerMenu;
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private void printSlot(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        StringBuilder line = new StringBuilder(slot + ": " + stack.getCount() + " x " + stack.getHoverName().getString());
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) {
            lore.lines().forEach(text -> line.append(" | ").append(text.getString()));
        }
        print(line.toString());
    }

    private void print(String line) {
        server.sendSystemMessage(Component.literal(line));
    }
}
