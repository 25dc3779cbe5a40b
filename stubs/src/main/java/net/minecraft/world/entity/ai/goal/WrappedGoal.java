// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WrappedGoal (not the game): a goal with its
// priority and whether it runs.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** Whether {@code other} may take this goal's flags: only from an interruptable goal of a larger priority number. */
    boolean canBeReplacedBy(WrappedGoal other) {
        return this.goal.isInterruptable() && other.priority < this.priority;
    }

    /**
     * Unlike the game's, start and stop here do not first check whether the goal is already
     * running or stopped.
     */
    void start() {
        this.running = true;
        this.goal.start();
    }

    void stop() {
        this.running = false;
        this.goal.stop();
    }

    public boolean isRunning() { return this.running; }
    public Goal getGoal() { return this.goal; }
    public int getPriority() { return this.priority; }
}
