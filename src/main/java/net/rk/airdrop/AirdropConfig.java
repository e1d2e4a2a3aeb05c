/*
 * Keeps the airdrop settings (loot pool, mob pool with per-mob potion effects, spawn interval,
 * expiry time and on/off flag) and maps them to and from a pretty-printed JSON file in the
 * loader's config directory. loadConfig either writes a default file when none exists or copies
 * the parsed values into this instance. The getters hand out the live lists, and the setters
 * change memory only; saveConfig must be called to persist changes.
 */
package net.rk.airdrop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AirdropConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(AirdropConfig.class);

    /**
     * Being static, this path, the logger and the Gson instance are skipped by Gson, so only the
     * instance fields below appear in the JSON.
     */
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("airdrop_byauthor.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * One possible loot entry: an item id with a chance in the 0 to 1 range used by the defaults
     * and a count range.
     */
    public static class LootItem {
        public String itemId;
        public double chance;
        public int minCount;
        public int maxCount;
        public LootItem() {}
        public LootItem(String itemId, double chance, int minCount, int maxCount) {
            this.itemId = itemId;
            this.chance = chance;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }
    }

    public static class EffectEntry {
        public String effectId;
        public double chance;
        public int amplifier;
        public EffectEntry() {}
        public EffectEntry(String effectId, double chance, int amplifier) {
            this.effectId = effectId;
            this.chance = chance;
            this.amplifier = amplifier;
        }
    }

    /**
     * One possible mob spawn, with how many to spawn and the effects that may be applied to it.
     */
    public static class MobEntry {
        public String entityId;
        public double chance;
        public int count;
        public List<EffectEntry> effects = new ArrayList<>();
        public MobEntry() {}
        public MobEntry(String entityId, double chance, int count, List<EffectEntry> effects) {
            this.entityId = entityId;
            this.chance = chance;
            this.count = count;
            // A null list becomes an empty list, so code iterating effects built through this
            // constructor never meets null.
            this.effects = effects != null ? effects : new ArrayList<>();
        }
    }

    private List<LootItem> lootPool = new ArrayList<>();
    private List<MobEntry> mobPool = new ArrayList<>();

    /**
     * These initial values also act as fallbacks: Gson builds the loaded object through the
     * implicit no-arg constructor, so keys missing from the file keep 180, 300 and false.
     */
    private int spawnInterval = 180;
    private int expiryTime = 300;
    private boolean isEnabled = false;

    /**
     * Returns false only when an exception occurs. A missing file is recreated with defaults and
     * still counts as success.
     */
    public boolean loadConfig() {
        try {
            if (!Files.exists(CONFIG_PATH)) {
                if (CONFIG_PATH.getParent() != null) {
                    Files.createDirectories(CONFIG_PATH.getParent());
                }
                createDefaultConfig();
            } else {
                try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                    AirdropConfig loaded = GSON.fromJson(reader, AirdropConfig.class);
                    // An empty file parses to null, in which case the current in-memory values are
                    // kept unchanged.
                    if (loaded != null) {
                        // The pools are null here only when the JSON sets them to null explicitly,
                        // and they are replaced with empty lists.
                        this.lootPool = loaded.lootPool != null ? loaded.lootPool : new ArrayList<>();
                        this.mobPool = loaded.mobPool != null ? loaded.mobPool : new ArrayList<>();
                        this.spawnInterval = loaded.spawnInterval;
                        this.expiryTime = loaded.expiryTime;
                        this.isEnabled = loaded.isEnabled;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("[Airdrop] Ошибка при загрузке конфига {}", CONFIG_PATH, e);
            return false;
        }
        return true;
    }

    /**
     * Overwrites every field with built-in defaults (three loot items, zombie and skeleton
     * entries) and writes them out.
     */
    private void createDefaultConfig() {
        lootPool.clear();
        lootPool.add(new LootItem("minecraft:apple", 0.80, 1, 64));
        lootPool.add(new LootItem("minecraft:iron_ingot", 0.50, 1, 64));
        lootPool.add(new LootItem("minecraft:diamond", 0.10, 1, 64));

        mobPool.clear();
        List<EffectEntry> zombieEffects = new ArrayList<>();
        zombieEffects.add(new EffectEntry("minecraft:strength", 1.0, 1));
        zombieEffects.add(new EffectEntry("minecraft:speed", 0.5, 0));
        mobPool.add(new MobEntry("minecraft:zombie", 0.70, 3, zombieEffects));

        List<EffectEntry> skeletonEffects = new ArrayList<>();
        skeletonEffects.add(new EffectEntry("minecraft:speed", 0.8, 1));
        mobPool.add(new MobEntry("minecraft:skeleton", 0.30, 2, skeletonEffects));

        spawnInterval = 180;
        expiryTime = 300;
        // Defaults leave the system disabled until it is switched on.
        isEnabled = false;

        // A failed save is only logged, so loadConfig still reports success even if the file could
        // not be written.
        saveConfig();
    }

    /**
     * Creates the directory again so saving works even when loadConfig never ran.
     */
    public void saveConfig() {
        try {
            if (CONFIG_PATH.getParent() != null) {
                Files.createDirectories(CONFIG_PATH.getParent());
            }
            // The writer truncates any existing file, and the whole instance is serialized,
            // replacing the previous contents.
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(this, writer);
            }
        } catch (Exception e) {
            LOGGER.error("[Airdrop] Не удалось сохранить файл!", e);
        }
    }

    /**
     * The returned lists are the instance's own, so callers that modify them change the live
     * configuration.
     */
    public List<LootItem> getLootPool() { return lootPool; }
    public List<MobEntry> getMobPool() { return mobPool; }
    public int getSpawnInterval() { return spawnInterval; }
    public void setSpawnInterval(int interval) { this.spawnInterval = interval; }
    public int getExpiryTime() { return expiryTime; }
    public void setExpiryTime(int time) { this.expiryTime = time; }
    public boolean isEnabled() { return isEnabled; }
    public void setEnabled(boolean enabled) { this.isEnabled = enabled; }
}
