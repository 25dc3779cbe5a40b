// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.Path (not the game): the nodes found and
// the index of the next one to reach.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private int nextNodeIndex;

    public Path(List<Node> nodes) {
        this.nodes = nodes;
    }

    public void advance() { this.nextNodeIndex++; }
    public boolean isDone() { return this.nextNodeIndex >= this.nodes.size(); }
    public int getNextNodeIndex() { return this.nextNodeIndex; }
    public int getNodeCount() { return this.nodes.size(); }
    public Node getNode(int index) { return this.nodes.get(index); }

    /** The bottom centre of the next node, where the mob is sent. */
    public Vec3 getNextEntityPos() {
        Node node = this.nodes.get(this.nextNodeIndex);
        // This stub always centres on the block, while the game offsets the target by the mob's
        // width.
        return new Vec3(node.x + 0.5D, node.y, node.z + 0.5D);
    }
}
