// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.Node (not the game): one block of a path.
package net.minecraft.world.level.pathfinder;


public class Node {
    public final int x;
    public final int y;
    public final int z;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

}
