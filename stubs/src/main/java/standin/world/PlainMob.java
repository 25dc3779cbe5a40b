// Stand-in for the game's vanilla mobs (not the game): every vanilla type the mod names (cod, pig, villager,
// ...) is this plain mob with its type's size and health and no goals of its own. Like the game's mobs it
// floats up in water when it is not a water animal, and horse-like mobs roll their health at spawn.
package standin.world;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

/**
 * Serves every vanilla type as one goalless mob; a mob outside the water category with eyes under
 * the surface gains 0.04 upward speed per tick, and five horse-like ids roll max health 15–30 at
 * spawn.
 */
public class PlainMob extends PathfinderMob {
    private static final Set<String> HORSE_LIKE = Set.of("minecraft:horse", "minecraft:donkey", "minecraft:mule", "minecraft:llama", "minecraft:trader_llama");

    public PlainMob(EntityType<? extends PlainMob> type, Level level) { super(type, level); }

    /** Land animals keep their heads above water, as the game's float goal makes them: a push up while the eyes are under the surface. */
    @Override
    public void aiStep() {
        if (isEffectiveAi() && isInWater() && !getType().getCategory().isWater()) {
            double eye = getEyeY();
            double surface = waterHeightIn(new AABB(getX() - 0.1, eye, getZ() - 0.1, getX() + 0.1, eye + 0.01, getZ() + 0.1));
            if (surface > eye) setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
        }
        super.aiStep();
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        if (HORSE_LIKE.contains(getType().toString())) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(15 + random.nextInt(8) + random.nextInt(9));
            setHealth(getMaxHealth());
        }
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }
}
