package com.example.sporetweaks;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Every tunable, grouped into sections: "progression" for the trigger → delay → proto gate plus the
 * tumor-conversion bypass, "dome" for the top-down destruction of the Proto dome, "collapse_effects"
 * for sounds and falling-block debris, "bile_cleanup", "hive_tumor_rebuild", "infection_level" and
 * "spike_fall".
 */
public final class TweaksConfig {
    /**
     * Built once at the end of the static block, after every value below is defined, so it holds
     * all sections. Values are read through the fields, which only report file contents once Forge
     * has loaded this spec.
     */
    public static final ForgeConfigSpec SPEC;

    // ----- progression: gate the Proto behind the trigger mob -----
    /** Master switch for the Proto gate. */
    public static final ForgeConfigSpec.BooleanValue GATE_ENABLED;
    /** Entity registry id of the mob whose death STARTS the countdown. */
    public static final ForgeConfigSpec.ConfigValue<String> TRIGGER_ENTITY;
    /** Entity registry id of the Proto Hivemind summon. */
    public static final ForgeConfigSpec.ConfigValue<String> PROTO_ENTITY;
    /** Seconds between the trigger dying and the Proto being allowed to spawn. */
    public static final ForgeConfigSpec.IntValue DELAY_SECONDS;
    /**
     * If true, when Spore tries to spawn the Proto while the gate is closed, that spawn is
     * remembered ("deferred") and is actually performed once the gate opens, at the same
     * place. If false the spawn is just cancelled and Spore decides on its own when to retry.
     */
    public static final ForgeConfigSpec.BooleanValue DEFER_BLOCKED;
    /**
     * After the gate has opened, allow AT MOST ONE Proto to ever spawn in the world,
     * UNLESS the new proto spawns near a Hive Tumor (the tumor → proto conversion).
     */
    public static final ForgeConfigSpec.BooleanValue SINGLE_PROTO;
    /**
     * How the queued Proto is restored at spawn time.
     * TRUE: a FRESH Proto is created and its normal spawn setup runs at the spawn position,
     *   so Spore's spawn message, sound and emerge animation run at that moment.
     * FALSE: the queued Proto is restored from the saved copy.
     */
    public static final ForgeConfigSpec.BooleanValue DEFERRED_FINALIZE;
    /** Spawn-reason given to the finalized Proto when its spawn setup runs. */
    public static final ForgeConfigSpec.ConfigValue<String> DEFERRED_SPAWN_TYPE;
    /** Radius (blocks) within which a living or just-dead Hive Tumor counts as "next to" when
     *  deciding that a spawning Proto is the tumor → proto conversion. */
    public static final ForgeConfigSpec.IntValue TUMOR_LINK_RADIUS;

    // ----- dome: dismantle the Proto's shelter when the Proto dies -----
    /** Master switch for the collapse. The trigger/gate section above is independent of this. */
    public static final ForgeConfigSpec.BooleanValue DOME_ENABLED;
    /** Radius (blocks) searched around the Proto's death position. */
    public static final ForgeConfigSpec.IntValue DOME_RADIUS;
    /** Ticks to wait after the Proto dies before the collapse begins. */
    public static final ForgeConfigSpec.IntValue DOME_START_DELAY_TICKS;
    /** Blocks removed per tick. Fewer = slower, more dramatic. */
    public static final ForgeConfigSpec.IntValue DOME_BLOCKS_PER_TICK;
    /** Top-down ragged-edge jitter, in blocks. 0 = perfectly flat layers. */
    public static final ForgeConfigSpec.DoubleValue DOME_JITTER;
    /**
     * If non-empty, ONLY blocks whose registry id is in this list are dismantled (exact-id, the
     * most precise option). When empty, namespace matching below is used instead.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DOME_BLOCK_IDS;
    /**
     * Fallback when {@link #DOME_BLOCK_IDS} is empty: any block whose registry namespace
     * is in this list gets dismantled. Defaults to just {@code "spore"}.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DOME_NAMESPACES;
    /**
     * When the HIVE TUMOR dies, collapse the arena too. That collapse always covers the whole
     * arena including the spike tips.
     */
    public static final ForgeConfigSpec.BooleanValue TUMOR_COLLAPSE;
    /** Extra blocks added on top of every collapse radius (tumor + proto), so nothing at the edges
     *  — e.g. spike tips just past the shell — is missed. */
    public static final ForgeConfigSpec.IntValue DOME_EXTRA_RADIUS;
    /** Cap on a collapse's duration, in seconds. The block-removal rate is raised if needed
     *  so a big arena dismantles within this time. */
    public static final ForgeConfigSpec.IntValue DOME_MAX_SECONDS;

    // ----- collapse_effects: sounds + falling-block debris -----
    public static final ForgeConfigSpec.BooleanValue SOUNDS_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SOUND_VOLUME;
    public static final ForgeConfigSpec.BooleanValue DEBRIS_ENABLED;
    /** Block ids the collapsing dome turns into falling debris (chosen at random). */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DEBRIS_BLOCK_IDS;
    /** Chance (0..1) that a collapsing high-up dome block becomes falling debris. */
    public static final ForgeConfigSpec.DoubleValue DEBRIS_CHANCE;
    /** Cap on how many falling-debris entities are alive at once (performance guard). */
    public static final ForgeConfigSpec.IntValue DEBRIS_MAX;
    /** Only blocks at least this many blocks above the death point become debris (so it rains from above). */
    public static final ForgeConfigSpec.IntValue DEBRIS_MIN_HEIGHT;
    /** Damage per block fallen used for debris that collides with an entity. 0 = harmless. */
    public static final ForgeConfigSpec.DoubleValue DEBRIS_DAMAGE;

    // ----- bile_cleanup: keep crusted bile from lingering mid-collapse -----
    /** While the dome is collapsing, keep removing these block ids as they form. */
    public static final ForgeConfigSpec.BooleanValue BILE_CLEANUP;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BILE_BLOCK_IDS;
    /** Radius around the death position scanned for these blocks. */
    public static final ForgeConfigSpec.IntValue BILE_SCAN_RADIUS;
    /** Ticks between scans. */
    public static final ForgeConfigSpec.IntValue BILE_SCAN_INTERVAL;
    /** Keep scanning this many ticks after the dome is fully gone (catches late-forming bile). */
    public static final ForgeConfigSpec.IntValue BILE_GRACE_TICKS;

    // ----- hive_tumor_rebuild: build a spiked dome when the Hive Tumor appears -----
    /** Master switch for the rebuild. */
    public static final ForgeConfigSpec.BooleanValue REBUILD_ENABLED;
    /** Entity registry id of the Hive Tumor. */
    public static final ForgeConfigSpec.ConfigValue<String> TUMOR_ENTITY;
    /** Block ids (repeat to weight) mixed together for the dome shell, in 2x2x2 clumps. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> REBUILD_SHELL_BLOCKS;
    /** Block ids (repeat to weight) mixed together for the spikes, in 2x2x2 clumps. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> REBUILD_SPIKE_BLOCKS;
    /** Radius (blocks) of the new dome, measured from the Hive Tumor. Match the destroyed dome. */
    public static final ForgeConfigSpec.IntValue REBUILD_RADIUS;
    /** Shell thickness in blocks. */
    public static final ForgeConfigSpec.IntValue REBUILD_THICKNESS;
    /** Ticks after the tumor spawns before the build starts. It also waits for any dome collapse
     *  still in progress to finish. */
    public static final ForgeConfigSpec.IntValue REBUILD_START_DELAY_TICKS;
    /** Blocks placed per tick. */
    public static final ForgeConfigSpec.IntValue REBUILD_BLOCKS_PER_TICK;
    /** Number of huge spikes around the OUTSIDE of the dome. */
    public static final ForgeConfigSpec.IntValue OUTER_SPIKES;
    /** Number of spikes hanging from the INSIDE of the dome roof (stalactite style). */
    public static final ForgeConfigSpec.IntValue INNER_SPIKES;
    /** Shortest outer spike, in blocks. */
    public static final ForgeConfigSpec.IntValue SPIKE_MIN_LENGTH;
    /** Longest outer spike, in blocks. */
    public static final ForgeConfigSpec.IntValue SPIKE_MAX_LENGTH;
    /** Radius of an outer spike at its base. Inner spikes use 60% of this. */
    public static final ForgeConfigSpec.DoubleValue SPIKE_BASE_RADIUS;

    // ----- infection_level: difficulty slider 1..10, 5 = unmodified Spore -----
    /** Master switch for the infection level. */
    public static final ForgeConfigSpec.BooleanValue DIFF_ENABLED;
    /** Starting level (1..10). 5 = unmodified Spore. */
    public static final ForgeConfigSpec.IntValue DIFF_START_LEVEL;
    /** Levels added when the trigger mob (the Obliterator) dies. */
    public static final ForgeConfigSpec.IntValue DIFF_OBLITERATOR_BONUS;
    /** Levels added when the world's Proto spawns. */
    public static final ForgeConfigSpec.IntValue DIFF_PROTO_BONUS;
    /** SPAWNS = only natural/spawner/structure spawns are scaled; ALL = conversions too (stronger). */
    public static final ForgeConfigSpec.ConfigValue<String> DIFF_ENFORCEMENT;
    /** Namespaces whose mobs are affected. Everything else is left alone. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIFF_NAMESPACES;
    /** Entity ids that are never scaled or capped (bosses, the Hive Tumor, the Proto...). */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIFF_EXCLUDED;
    /** Below level 5: share of spawns skipped at level 1 (0..1); scales to 0 at level 5. */
    public static final ForgeConfigSpec.DoubleValue DIFF_PEACEFUL_CUT;
    /** Above level 5: chance of an extra (duplicate) copy being added per spawn at level 10 (0..1). */
    public static final ForgeConfigSpec.DoubleValue DIFF_MAX_EXTRA;
    /** Below level 5: max max-health allowed to spawn for levels 1..4 (index 0 = level 1). 0 = no cap. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends Number>> DIFF_TIER_CAPS;
    /** Scale max health + attack damage of spawned mobs based on the level. */
    public static final ForgeConfigSpec.BooleanValue DIFF_SCALE_STATS;
    /** Stat multiplier at level 1 (1.0 at level 5). */
    public static final ForgeConfigSpec.DoubleValue DIFF_MIN_MUL;
    /** Stat multiplier at level 10 (1.0 at level 5). */
    public static final ForgeConfigSpec.DoubleValue DIFF_MAX_MUL;
    /** Announce level changes in chat. */
    public static final ForgeConfigSpec.BooleanValue DIFF_ANNOUNCE;

    // ----- spike_fall: roof spikes break off and drop when the arena collapses -----
    /** Master switch. When false the roof spikes crumble block by block with the rest of the collapse. */
    public static final ForgeConfigSpec.BooleanValue SPIKE_FALL_ENABLED;
    /** Spikes let go at random moments spread over this many seconds after the collapse starts. */
    public static final ForgeConfigSpec.IntValue SPIKE_RELEASE_SECONDS;
    /** Ticks of shaking and cracking before a spike drops. */
    public static final ForgeConfigSpec.IntValue SPIKE_WARN_TICKS;
    /** Fall acceleration in blocks per tick squared. Higher = faster drop. */
    public static final ForgeConfigSpec.DoubleValue SPIKE_GRAVITY;
    /** Damage dealt to anything under a spike when it lands. */
    public static final ForgeConfigSpec.DoubleValue SPIKE_DAMAGE;
    /** How far (blocks) past the spike's own footprint the impact still hurts. */
    public static final ForgeConfigSpec.DoubleValue SPIKE_DAMAGE_RADIUS;
    /** A "roof spike" piece smaller than this many blocks is too little to fall as a spike and is
     *  treated as normal debris instead. */
    public static final ForgeConfigSpec.IntValue SPIKE_MIN_BLOCKS;
    /** Only blocks at least this many blocks above the tumor count as roof spikes, so floor
     *  growths near the ground never get mistaken for roof spikes. */
    public static final ForgeConfigSpec.IntValue SPIKE_FALL_MIN_HEIGHT;

    static {
        // The field assignments below must stay inside this block. Each define call also fixes the
        // order and nesting of keys in the generated file.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Every push needs a matching pop before the next push. Otherwise the following section's
        // keys nest inside this one and move to a different path in the file.
        b.push("progression");
        GATE_ENABLED = b.comment(
                "Block the Proto Hivemind from spawning until the trigger mob has died and the delay has passed.")
                .define("gateProto", true);
        TRIGGER_ENTITY = b.comment("Registry ID of the mob whose death starts the countdown.")
                .define("triggerEntity", "legendary_monsters:obliterator");
        PROTO_ENTITY = b.comment("Registry ID of the Proto Hivemind entity.")
                .define("protoEntity", "spore:proto");
        // The default of 600 seconds is ten minutes, or 12,000 server ticks at 20 ticks per
        // second. The cap of 86,400 is one day; 0 opens the gate as soon as the trigger dies.
        DELAY_SECONDS = b.comment("Seconds between the trigger mob dying and the Proto being allowed to spawn.")
                .defineInRange("delaySeconds", 600, 0, 86_400);
        DEFER_BLOCKED = b.comment(
                "If true, a Proto spawn that gets blocked is remembered and spawned at the same spot once the gate opens.",
                "If false, blocked spawns are simply cancelled and Spore has to try again on its own.")
                .define("deferBlockedSpawn", true);
        // The comment text is split across several strings, and each string becomes its own
        // comment line in the file.
        SINGLE_PROTO = b.comment(
                "After the gate opens, allow only ONE Proto to ever spawn in this world.",
                "A Proto appearing next to a Hive Tumor (the tumor converting) is always allowed.")
                .define("singleProto", true);
        DEFERRED_FINALIZE = b.comment(
                "When a queued Proto is finally spawned, create it fresh and run its normal spawn setup",
                "(so Spore's own spawn message, sound and emerge animation run at that moment).",
                "If false, the queued Proto is restored from the saved copy instead.")
                .define("deferredFinalize", true);
        // This is stored as free text, not an enum, so the builder does not check the value here.
        // It must spell one of the spawn-reason names for the setup call to get a meaningful
        // reason.
        DEFERRED_SPAWN_TYPE = b.comment(
                "Spawn reason given to the queued Proto when its setup runs (NATURAL, EVENT, SPAWNER, TRIGGERED, ...).")
                .define("deferredSpawnType", "NATURAL");
        // The lower bound of 8 keeps the conversion check from shrinking to a radius that could
        // miss a tumor right beside the Proto.
        TUMOR_LINK_RADIUS = b.comment(
                "A Proto spawning within this many blocks of a living (or just-gone) Hive Tumor counts as the tumor converting.")
                .defineInRange("tumorLinkRadius", 64, 8, 256);
        b.pop();

        // The keys "enabled", "blockIds", "radius" and "startDelayTicks" appear in several
        // sections. They stay distinct only because each sits under its own pushed section, so
        // renaming a section renames the key path too.
        b.push("dome");
        DOME_ENABLED = b.comment("Dismantle the Proto's dome block by block when the Proto dies.")
                .define("collapseDome", true);
        // The radius actually searched is this value plus extraRadius. With defaults, 48 + 8 = 56
        // blocks around the death point.
        DOME_RADIUS = b.comment("Search radius (blocks) around the Proto's death position.")
                .defineInRange("radius", 48, 8, 128);
        DOME_START_DELAY_TICKS = b.comment("Ticks to wait after the Proto dies before the collapse begins.")
                .defineInRange("startDelayTicks", 40, 0, 1_200);
        // This is only the starting rate, because maxSeconds can raise it. With 30 blocks per tick
        // and a 30-second cap (600 ticks), up to 18,000 blocks finish at this rate. A larger dome
        // gets a higher rate.
        DOME_BLOCKS_PER_TICK = b.comment("Blocks removed per tick. Lower = slower and more dramatic.")
                .defineInRange("blocksPerTick", 30, 1, 2_000);
        DOME_JITTER = b.comment("How ragged the top-down collapse is. 0 = clean layers, higher = messier.")
                .defineInRange("jitter", 6.0, 0.0, 64.0);
        // This uses defineListAllowEmpty, so an empty list is valid. An empty list is the signal
        // to fall back to the namespaces list below.
        DOME_BLOCK_IDS = b.comment(
                "If non-empty, ONLY these exact block IDs are removed (takes priority over namespaces).",
                "Example: [\"spore:biomass_block\"]")
                .defineListAllowEmpty("blockIds", List.of(), o -> o instanceof String);
        // With both lists empty, no block matches either rule.
        DOME_NAMESPACES = b.comment(
                "Used when blockIds is empty: remove every block from these mod namespaces inside the radius.")
                .defineListAllowEmpty("namespaces", List.of("spore"), o -> o instanceof String);
        TUMOR_COLLAPSE = b.comment(
                "Also collapse the arena when the Hive Tumor dies. The tumor's collapse always covers the whole arena including spike tips.")
                .define("collapseOnTumorDeath", true);
        // The value is added to the tumor's collapse radius as well as the Proto's, so it widens
        // both.
        DOME_EXTRA_RADIUS = b.comment(
                "Extra blocks added to every collapse radius so nothing at the edges is missed.")
                .defineInRange("extraRadius", 8, 0, 64);
        // The minimum of 5 seconds keeps the forced rate from growing without bound on a large
        // arena.
        DOME_MAX_SECONDS = b.comment(
                "A collapse is sped up if needed so it never takes longer than this many seconds.")
                .defineInRange("maxSeconds", 30, 5, 600);
        b.pop();

        b.push("collapse_effects");
        // This setting controls only the added rumble, crumble and impact sounds. Block-break
        // particles show either way.
        SOUNDS_ENABLED = b.comment(
                "Play rumbles, crumbling and impact sounds during the collapse. (Block-break particles still show when off.)")
                .define("sounds", true);
        // The value multiplies the added sounds, so 0.0 silences them even when sounds is true.
        // Values above 1.0 make them louder than normal.
        SOUND_VOLUME = b.comment("Volume multiplier for the extra rumble/crumble sounds.")
                .defineInRange("soundVolume", 1.0, 0.0, 3.0);
        DEBRIS_ENABLED = b.comment(
                "Turn some of the collapsing dome blocks into falling blocks that smash when they land.")
                .define("fallingDebris", true);
        // An empty list is allowed. In that case, as with a list of only unknown ids, the debris
        // shows the dome's own block.
        DEBRIS_BLOCK_IDS = b.comment(
                "What the falling debris looks like (picked at random). Unknown IDs are ignored; if none are valid the dome's own block is used.")
                .defineListAllowEmpty("debrisBlocks", List.of(
                        "spore:calcified_biomass_block",
                        "spore:rooted_biomass",
                        "spore:biomass_block"), o -> o instanceof String);
        // With the default 0.15, about 15 of every 100 qualifying blocks fall as debris. Blocks
        // below debrisMinHeight never qualify, whatever this chance is.
        DEBRIS_CHANCE = b.comment(
                "Chance (0-1) that a collapsing high-up dome block becomes falling debris.")
                .defineInRange("debrisChance", 0.15, 0.0, 1.0);
        // The cap counts debris alive at the same time, not debris over the whole collapse.
        // Further blocks above the limit are not turned into debris.
        DEBRIS_MAX = b.comment(
                "Maximum number of falling debris entities alive at once (protects performance).")
                .defineInRange("debrisMax", 120, 1, 1_000);
        DEBRIS_MIN_HEIGHT = b.comment(
                "Only blocks at least this many blocks above the Proto's death position become debris (so it rains from the ceiling).")
                .defineInRange("debrisMinHeight", 6, 0, 128);
        // Damage grows with distance fallen. At 0.5, a block falling 10 blocks deals 5 damage. The
        // default of 0.0 makes debris purely visual.
        DEBRIS_DAMAGE = b.comment(
                "Damage per block fallen if debris hits an entity. 0 = harmless, purely visual.")
                .defineInRange("debrisDamage", 0.0, 0.0, 10.0);
        b.pop();

        // This is a separate section, so its "enabled" and "blockIds" keys do not clash with the
        // same names in dome or hive_tumor_rebuild.
        b.push("bile_cleanup");
        BILE_CLEANUP = b.comment(
                "While the dome is collapsing, keep removing these blocks as they form, so nothing is left floating.")
                .define("enabled", true);
        BILE_BLOCK_IDS = b.comment("Block IDs to remove during the collapse.")
                .defineListAllowEmpty("blockIds", List.of("spore:crusted_bile"), o -> o instanceof String);
        // The default of 64 is wider than the default dome search of 48 + 8 = 56, so bile at the
        // outer edge is still found.
        BILE_SCAN_RADIUS = b.comment(
                "Radius around the Proto's death position that is scanned for these blocks.")
                .defineInRange("scanRadius", 64, 8, 160);
        BILE_SCAN_INTERVAL = b.comment("Ticks between scans.")
                .defineInRange("scanIntervalTicks", 5, 1, 100);
        // At 20 ticks per second, the default of 200 ticks keeps scanning for 10 seconds after the
        // dome is gone. At a 5-tick interval, that is about 40 more scans.
        BILE_GRACE_TICKS = b.comment(
                "Keep scanning for this many ticks after the last dome block is gone, to catch late-forming bile.")
                .defineInRange("graceTicks", 200, 0, 6_000);
        b.pop();

        b.push("hive_tumor_rebuild");
        REBUILD_ENABLED = b.comment("When the Hive Tumor spawns, rebuild the dome as a spiked, ominous version.")
                .define("enabled", true);
        TUMOR_ENTITY = b.comment("Registry ID of the Hive Tumor entity.")
                .define("tumorEntity", "spore:hivetumor");
        // Listing a block twice doubles its weight. With entries A, A, B, the share is 2 of 3 for
        // A and 1 of 3 for B. An empty list is accepted by the builder.
        REBUILD_SHELL_BLOCKS = b.comment(
                "Blocks used for the dome shell, mixed together in small 2x2x2 clumps.",
                "List a block twice to make it more common.")
                .defineListAllowEmpty("shellBlocks", List.of(
                        "spore:calcified_biomass_block",
                        "spore:rooted_biomass",
                        "spore:biomass_block"), o -> o instanceof String);
        REBUILD_SPIKE_BLOCKS = b.comment("Blocks used for the spikes (mixed the same way).")
                .defineListAllowEmpty("spikeBlocks", List.of(
                        "spore:calcified_biomass_block",
                        "spore:rooted_biomass",
                        "spore:biomass_block"), o -> o instanceof String);
        // This is the outer radius. The shell is thickness blocks deep inward from here: with
        // defaults, 40 down to 38.
        REBUILD_RADIUS = b.comment(
                "Outer radius of the new dome, centred on the Hive Tumor. Match this to the original dome.")
                .defineInRange("radius", 40, 8, 128);
        REBUILD_THICKNESS = b.comment("Shell thickness in blocks.")
                .defineInRange("thickness", 2, 1, 8);
        // The delay and the wait for a running collapse both apply. The build begins only once
        // both have passed.
        REBUILD_START_DELAY_TICKS = b.comment(
                "Ticks after the tumor spawns before building starts. The build also waits for any dome collapse in progress to finish.")
                .defineInRange("startDelayTicks", 60, 0, 1_200);
        REBUILD_BLOCKS_PER_TICK = b.comment("Blocks placed per tick.")
                .defineInRange("blocksPerTick", 120, 1, 5_000);
        OUTER_SPIKES = b.comment("Huge spikes jutting out of the dome, pointing away from the tumor.")
                .defineInRange("outerSpikes", 36, 0, 300);
        INNER_SPIKES = b.comment(
                "Stalactite-style spikes hanging down from the inside of the dome roof.")
                .defineInRange("innerSpikes", 14, 0, 200);
        // Each length bound is checked only against its own range of 3..80 and 3..120. The builder
        // never compares the two.
        SPIKE_MIN_LENGTH = b.comment("Shortest outer spike, in blocks (inner spikes are about half this).")
                .defineInRange("spikeMinLength", 10, 3, 80);
        SPIKE_MAX_LENGTH = b.comment("Longest outer spike, in blocks.")
                .defineInRange("spikeMaxLength", 22, 3, 120);
        // With the default 3.0, an inner spike's base radius is 3.0 × 0.6 = 1.8 blocks.
        SPIKE_BASE_RADIUS = b.comment(
                "Radius of an outer spike where it meets the dome (inner spikes use 60% of this).")
                .defineInRange("spikeBaseRadius", 3.0, 1.0, 10.0);
        b.pop();

        b.push("infection_level");
        DIFF_ENABLED = b.comment(
                "Scale how aggressive the infection is with a 1-10 level. 5 = normal Spore. Lower = calmer, higher = harsher.")
                .define("enabled", true);
        // With the default start of 3, plus 1 when the Obliterator dies and 2 when the Proto
        // spawns, a world reaches 3 + 1 + 2 = 6. Each bonus is 0..9, so a sum past 10 is possible
        // from these numbers alone.
        DIFF_START_LEVEL = b.comment("The level the world starts at (1-10). 5 is unmodified Spore.")
                .defineInRange("startLevel", 3, 1, 10);
        DIFF_OBLITERATOR_BONUS = b.comment(
                "Levels added (once) when the trigger mob (the Obliterator) dies.")
                .defineInRange("obliteratorBonus", 1, 0, 9);
        DIFF_PROTO_BONUS = b.comment("Levels added (once) when the world's Proto spawns.")
                .defineInRange("protoBonus", 2, 0, 9);
        // This is free text, not an enum, so the builder accepts any string. Only SPAWNS and ALL
        // are described.
        DIFF_ENFORCEMENT = b.comment(
                "SPAWNS = only natural/spawner/structure spawns are thinned or tier-capped (safe default).",
                "ALL = every newly appearing infected mob is checked, including evolutions and conversions (stronger slow-down, but those mobs simply vanish when refused).")
                .define("enforcement", "SPAWNS");
        DIFF_NAMESPACES = b.comment("Mods whose mobs are affected.")
                .defineListAllowEmpty("affectedNamespaces", List.of("spore"), o -> o instanceof String);
        // Excluded ids are skipped even when their namespace is in affectedNamespaces. This is why
        // the Proto and Hive Tumor are listed even though "spore" is affected.
        DIFF_EXCLUDED = b.comment(
                "Entities that are never touched (bosses, the Proto, the Hive Tumor...).")
                .defineListAllowEmpty("excludedEntities", List.of(
                        "spore:proto", "spore:hivetumor"), o -> o instanceof String);
        // At level 1 the share is this value; at level 5 it is 0. With the default 0.85, about 85
        // of every 100 spawns are cancelled at level 1.
        DIFF_PEACEFUL_CUT = b.comment(
                "Below level 5: share of spawns cancelled at level 1 (0-1). Scales down to 0 at level 5.")
                .defineInRange("peacefulSpawnCut", 0.85, 0.0, 1.0);
        // This is the other half of the curve: 0 at level 5, this value at level 10. The default
        // 1.0 means every spawn gets one extra copy at level 10.
        DIFF_MAX_EXTRA = b.comment(
                "Above level 5: chance of one extra copy being spawned beside each spawn at level 10 (0-1). Scales up from 0 at level 5.")
                .defineInRange("maxExtraSpawnChance", 1.0, 0.0, 1.0);
        // Unlike the other lists, defineList is used here, and each entry must be a Number. Index
        // 0 is level 1 and index 3 is level 4, so only the first four entries map to levels. With
        // the defaults, a mob with 50 max health is refused at levels 1–2 and allowed at levels
        // 3–4.
        DIFF_TIER_CAPS = b.comment(
                "Below level 5: strongest mob allowed to spawn, measured by max health, for levels 1, 2, 3, 4.",
                "Use 0 for 'no cap' at that level. Levels 5+ have no cap.")
                .defineList("tierMaxHealth", List.of(25.0, 45.0, 65.0, 90.0), o -> o instanceof Number);
        DIFF_SCALE_STATS = b.comment(
                "Scale max health and attack damage of newly spawned infected with the level.")
                .define("scaleStats", true);
        // The range stops at 1.0, so the level-1 multiplier can never be higher than level 5's.
        DIFF_MIN_MUL = b.comment("Health/damage multiplier at level 1 (1.0 at level 5).")
                .defineInRange("minStatMultiplier", 0.6, 0.1, 1.0);
        // The range starts at 1.0, so the level-10 multiplier can never be lower than level 5's.
        // The default 1.6 makes a 20-health mob spawn with 32 health.
        DIFF_MAX_MUL = b.comment("Health/damage multiplier at level 10 (1.0 at level 5).")
                .defineInRange("maxStatMultiplier", 1.6, 1.0, 5.0);
        DIFF_ANNOUNCE = b.comment("Tell everyone in chat when the infection level goes up.")
                .define("announceLevelUps", true);
        b.pop();

        b.push("spike_fall");
        SPIKE_FALL_ENABLED = b.comment(
                "When the arena collapses, the roof (inside) spikes break off and fall as one object instead of crumbling block by block.")
                .define("enabled", true);
        // 0 releases every spike at the start. Each spike then shakes for warnTicks before
        // dropping, so with defaults the last drop can come up to 6 s + 25 ticks after the start.
        SPIKE_RELEASE_SECONDS = b.comment(
                "Spikes let go at random moments spread over this many seconds after the collapse starts.")
                .defineInRange("releaseSeconds", 6, 0, 120);
        SPIKE_WARN_TICKS = b.comment("Ticks a spike shakes and cracks before it drops.")
                .defineInRange("warnTicks", 25, 0, 400);
        // Speed grows by this amount every tick. At 0.06, a spike falls about 0.06 × t² / 2 blocks
        // after t ticks: roughly 12 blocks after 20 ticks.
        SPIKE_GRAVITY = b.comment("Fall acceleration in blocks per tick squared. Higher = faster drop.")
                .defineInRange("gravity", 0.06, 0.005, 1.0);
        // Health uses half-hearts, so the default 14 damage is seven hearts.
        SPIKE_DAMAGE = b.comment("Damage dealt to anything under a spike when it lands (2 = one heart).")
                .defineInRange("damage", 14.0, 0.0, 1_000.0);
        SPIKE_DAMAGE_RADIUS = b.comment(
                "How far (blocks) past the spike's footprint the impact still hurts.")
                .defineInRange("damageRadius", 1.5, 0.0, 16.0);
        // A piece with fewer blocks than this falls as normal debris, and the debris settings and
        // cap then apply to it.
        SPIKE_MIN_BLOCKS = b.comment(
                "Smaller pieces than this are treated as normal debris instead of a falling spike.")
                .defineInRange("minBlocks", 8, 1, 2_000);
        // This is measured from the tumor, not from the Proto's death point as debrisMinHeight is.
        // The two heights can differ when the two positions differ.
        SPIKE_FALL_MIN_HEIGHT = b.comment(
                "Only blocks at least this many blocks above the tumor count as roof spikes (keeps floor growths out).")
                .defineInRange("minHeight", 3, 0, 64);
        b.pop();

        SPEC = b.build();
    }

    /**
     * The class only holds static config values and is never meant to be instantiated.
     */
    private TweaksConfig() {
    }
}
