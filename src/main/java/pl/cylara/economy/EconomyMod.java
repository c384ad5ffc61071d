/*
 * Mod entry point. It puts one EconomyEvents instance on the game event bus, listens for config
 * loading on the mod bus and registers the COMMON config spec.
 */
package pl.cylara.economy;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod(EconomyMod.MOD_ID)
public final class EconomyMod {
    public static final String MOD_ID = "economy";

    public EconomyMod(IEventBus modEventBus, ModContainer modContainer) {
        NeoForge.EVENT_BUS.register(new EconomyEvents());
        modEventBus.addListener(EconomyConfig::onConfigLoading);
        modContainer.registerConfig(ModConfig.Type.COMMON, EconomyConfig.SPEC);
    }
}
