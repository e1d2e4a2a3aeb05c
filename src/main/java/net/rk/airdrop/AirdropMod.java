/*
 * Mod entry point: it loads the airdrop config, then registers the command hook and
 * AirdropManager's tick and right-click handlers on the NeoForge game event bus.
 */
package net.rk.airdrop;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(AirdropMod.MODID)
public class AirdropMod {
    public static final String MODID = "airdrop_bysample";
    private static final Logger LOGGER = LoggerFactory.getLogger(AirdropMod.class);

    public AirdropMod(IEventBus modEventBus) {
        LOGGER.info("Airdrop by Sample Dev mod is initializing!");
        // The config is loaded before the handlers are registered, so the first tick already sees
        // the loaded settings.
        AirdropManager.getConfig().loadConfig();
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(AirdropManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(AirdropManager::onBlockInteract);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        AirdropCommands.register(event.getDispatcher());
    }
}
