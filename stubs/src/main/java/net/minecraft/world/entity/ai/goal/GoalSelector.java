// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector (not the game): goals by
// priority, flags held by the running goal that took them, the game's start/stop/interrupt rules.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        // The game keeps goals in an unsorted insertion-order set and ignores a goal added twice.
        // This list sorts by priority and keeps duplicates.
        this.goals.add(new WrappedGoal(priority, goal));
        // Stable sort: goals of one priority keep the order they were added in.
        this.goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public Stream<WrappedGoal> getRunningGoals() {
        return this.goals.stream().filter(WrappedGoal::isRunning);
    }

    /** The full update: stop goals that cannot continue, start those that can use and may take their flags, then tick. */
    public void tick() {
        for (WrappedGoal wrapped : this.goals) {
            // Unlike the game, there are no disabled control flags, so nothing stops or blocks a
            // goal for using one.
            if (wrapped.isRunning() && !wrapped.getGoal().canContinueToUse()) {
                wrapped.stop();
            }
        }
        this.lockedFlags.values().removeIf(holder -> !holder.isRunning());
        for (WrappedGoal wrapped : this.goals) {
            if (!wrapped.isRunning() && this.flagsFree(wrapped) && wrapped.getGoal().canUse()) {
                for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
                    WrappedGoal holder = this.lockedFlags.get(flag);
                    if (holder != null && holder.isRunning()) {
                        holder.stop();
                    }
                    this.lockedFlags.put(flag, wrapped);
                }
                wrapped.start();
            }
        }
        this.tickRunningGoals(true);
    }

    private boolean flagsFree(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
            WrappedGoal holder = this.lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(wrapped)) {
                return false;
            }
        }
        return true;
    }

    /** Ticks the running goals; between full updates only those that require an update every tick. */
    public void tickRunningGoals(boolean all) {
        for (WrappedGoal wrapped : this.goals) {
            if (wrapped.isRunning() && (all || wrapped.getGoal().requiresUpdateEveryTick())) {
                wrapped.getGoal().tick();
            }
        }
    }
}
