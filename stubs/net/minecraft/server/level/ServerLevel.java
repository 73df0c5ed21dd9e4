// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README). Sounds, particles and
// level events have no audience here.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * Holds one level's blocks, entities and game time. Block reads and writes go through section(),
 * which maps a position to a section of a ServerChunkCache chunk. Entities join through add and
 * leave through remove, which post Forge's join and leave events.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    public static final int MIN_Y = -64, MAX_Y = 319;

    /** random */
    public final RandomSource f_46441_;
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final ServerChunkCache chunks = new ServerChunkCache();
    private final DimensionDataStorage storage;
    private final DamageSources damageSources = new DamageSources();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage storage, long seed) {
        this.server = server;
        this.dimension = dimension;
        this.storage = storage;
        this.f_46441_ = new RandomSource(seed);
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    public ServerChunkCache m_7726_() {
        return chunks;
    }

    public DimensionDataStorage m_8895_() {
        return storage;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    /** getGameTime: ticks this level has run, across restarts. */
    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return MIN_Y;
    }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) {
        // The position is ignored and a fresh instance is built, while the game's local difficulty
        // depends on world difficulty, time and moon phase.
        return new DifficultyInstance();
    }

    private LevelChunkSection section(BlockPos pos) {
        if (pos.m_123342_() < MIN_Y || pos.m_123342_() > MAX_Y) return null;
        LevelChunk chunk = chunks.m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? null : chunk.m_7103_()[(pos.m_123342_() >> 4) - chunk.m_151560_()];
    }

    /** isLoaded */
    public boolean m_46805_(BlockPos pos) {
        return section(pos) != null;
    }

    /** getBlockState: air where nothing is loaded. */
    public BlockState m_8055_(BlockPos pos) {
        LevelChunkSection s = section(pos);
        // The game gives void air outside build height and loads an unloaded chunk on demand, but
        // here both give plain air.
        return s == null ? Blocks.f_50016_.m_49966_()
                : s.m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }

    /** setBlock: false where nothing is loaded. The flags say whom to tell, and no one listens here. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        LevelChunkSection s = section(pos);
        if (s == null) return false;
        s.set(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state);
        // This is true even when the block already had that state, where the game's setBlock
        // returns false for no change.
        return true;
    }

    /** levelEvent */
    public void m_46796_(int event, BlockPos pos, int data) {
    }

    /** playSound */
    public void m_5594_(Entity player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** sendParticles: the number of players reached. */
    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        return 0;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        return add(entity, false);
    }

    /** addFreshEntityWithPassengers; nothing rides anything here. */
    public void m_47205_(Entity entity) {
        add(entity, false);
    }

    /** Adds the entity unless its EntityJoinLevelEvent is cancelled. */
    public boolean add(Entity entity, boolean loadedFromDisk) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk))) return false;
        entities.add(entity);
        return true;
    }

    /** Takes a discarded entity out of the level. */
    public void remove(Entity entity) {
        if (entities.remove(entity)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity));
    }

    public List<Entity> entities() {
        return List.copyOf(entities);
    }

    /** getEntitiesOfClass: those whose box meets the given one. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.box().intersects(box)) out.add(type.cast(e));
        }
        return out;
    }

    /** noCollision: no solid block overlaps the entity's box. */
    public boolean m_45786_(Entity entity) {
        AABB b = entity.box();
        for (int x = (int) Math.floor(b.f_82288_); x < b.f_82291_; x++) {
            for (int y = (int) Math.floor(b.f_82289_); y < b.f_82292_; y++) {
                for (int z = (int) Math.floor(b.f_82290_); z < b.f_82293_; z++) {
                    // Any non-air block obstructs here, whatever its shape, while the game tests
                    // collision shapes, so grass does not.
                    if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return false;
                }
            }
        }
        return true;
    }

    public void tick() {
        gameTime++;
        for (Entity e : entities()) {
            if (!e.m_213877_()) e.tick();
        }
    }
}
