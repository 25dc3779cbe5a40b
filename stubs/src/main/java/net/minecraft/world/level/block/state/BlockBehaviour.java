// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour (not the game): what a block
// is made of (collision, fluid), copied by Properties.ofFullCopy.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    public static class Properties {
        boolean hasCollision = true;
        boolean isAir;
        Fluid fluid = Fluids.EMPTY;
        float destroyTime, explosionResistance;

        public static Properties of() { return new Properties(); }
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = new Properties(), o = block.properties;
            p.hasCollision = o.hasCollision; p.isAir = o.isAir; p.fluid = o.fluid; p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance;
            return p;
        }
        public Properties noCollission() { hasCollision = false; return this; }
        /**
         * In this stub, air() also turns collision off; the game's air() leaves that to a separate
         * noCollission() call.
         */
        public Properties air() { isAir = true; return noCollission(); }
        public Properties liquid(Fluid f) { fluid = f; return noCollission(); }
        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = resist; return this; }
        @Override public String toString() { return "collision=" + hasCollision + ", air=" + isAir + ", strength=" + destroyTime + "/" + explosionResistance; }
    }
}
