// Stand-in for Minecraft's net.minecraft.world.level.Level (not the game): a sparse block map (air by default),
// the live entities in tick order, game time, difficulty and a seeded random. Members marked "host" are the
// stand-in host's own.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    protected final RandomSource random;
    protected long gameTime;
    private Difficulty difficulty = Difficulty.NORMAL;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, Entity> byId = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();

    protected Level(boolean isClientSide, long seed) {
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override public long getGameTime() { return gameTime; }
    @Override public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public DamageSources damageSources() { return damageSources; }

    // ---- blocks
    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    /**
     * This only stores the state. Unlike the game, it updates no neighbours, notifies no clients
     * and keeps no block entity.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos.immutable(), state);
        return true;
    }
    /** Host: the positions of the placed (non-air) blocks, in the order they were first placed. */
    public Collection<BlockPos> blockPositions() { return List.copyOf(blocks.keySet()); }

    /** The collision shapes, placed in the world, of the blocks that overlap a box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = Mth.floor(box.minX) - 1; x <= Mth.floor(box.maxX) + 1; x++)
            for (int y = Mth.floor(box.minY) - 1; y <= Mth.floor(box.maxY) + 1; y++)
                for (int z = Mth.floor(box.minZ) - 1; z <= Mth.floor(box.maxZ) + 1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (shape.isEmpty()) continue;
                    VoxelShape placed = shape.move(x, y, z);
                    if (placed.toAabbs().stream().anyMatch(box::intersects)) shapes.add(placed);
                }
        return shapes;
    }

    /** Walks the ray block by block and stops at the first block that blocks it (a solid block, or water when the fluid mode asks). */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 a = ctx.from(), b = ctx.to();
        double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
        int x = Mth.floor(a.x), y = Mth.floor(a.y), z = Mth.floor(a.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = crossing(a.x, dx, x), ty = crossing(a.y, dy, y), tz = crossing(a.z, dz, z);
        double stepX = sx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx), stepY = sy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy), stepZ = sz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double t = 0.0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            // Any block with a collision shape stops the ray where it enters that block's cell,
            // whatever the block mode. The game tests the ray against the chosen shape itself, so
            // there it passes over a slab's empty half. SOURCE_ONLY also stops here at flowing
            // water, unlike the game.
            boolean stops = !state.getCollisionShape(this, pos).isEmpty()
                    || ctx.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty();
            if (stops) return new BlockHitResult(a.add(dx * t, dy * t, dz * t), pos, false);
            if (tx <= ty && tx <= tz) { t = tx; tx += stepX; x += sx; }
            else if (ty <= tz) { t = ty; ty += stepY; y += sy; }
            else { t = tz; tz += stepZ; z += sz; }
        }
        return new BlockHitResult(b, BlockPos.containing(b), true);
    }
    private static double crossing(double start, double d, int cell) {
        if (d > 0) return (cell + 1 - start) / d;
        if (d < 0) return (start - cell) / -d;
        return Double.MAX_VALUE;
    }

    // ---- entities
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || byId.containsKey(entity.getId())) return false;
        entities.add(entity);
        byId.put(entity.getId(), entity);
        return true;
    }
    /** Host: live entities in tick order. */
    public List<Entity> entities() { return entities.stream().filter(e -> !e.isRemoved()).toList(); }
    /** Host: the live entity with an id, or null. */
    public Entity getEntity(int id) { Entity e = byId.get(id); return e == null || e.isRemoved() ? null : e; }
    /** Host: drops removed entities. */
    protected void removeRemoved() {
        entities.removeIf(e -> { if (e.isRemoved()) byId.remove(e.getId()); return e.isRemoved(); });
    }
    /** Host: one entity's tick as the level runs it: old position kept, tick, then its passengers ride along. */
    public void tickEntity(Entity entity) {
        entity.setOldPosAndRot();
        entity.tick();
        tickPassengers(entity);
    }
    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            // Such a passenger is only skipped here, while the game makes it stop riding.
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) continue;
            passenger.setOldPosAndRot();
            passenger.rideTick();
            tickPassengers(passenger);
        }
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && predicate.test(e)) found.add(e);
        return found;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && predicate.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public List<Player> players() { return getEntitiesOfClass(Player.class, new AABB(-3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7)); }
}
