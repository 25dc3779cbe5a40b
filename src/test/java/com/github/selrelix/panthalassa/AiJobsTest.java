/*
 * Runs the creatures' AI inside a Host that a test drives tick by tick. Each test builds a water
 * basin with fill commands, summons creatures and prey, and ticks until a behaviour appears or a
 * limit runs out. Every test starts a fresh Host in its own temporary directory. The Host is kept
 * in the host field so the helpers can reach it, so pool or shorePig must run before summon.
 * Assertions read the names of running goals, targets, attack states, health and positions.
 * Failure messages carry the running goal list for diagnosis.
 */
package com.github.selrelix.panthalassa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaStalkGoal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

/** J7 to J13: the creatures' goals, targeting and navigation as the host runs them. */
class AiJobsTest {
    /**
     * JUnit gives each test method a new temporary directory, so every Host starts from an empty
     * world folder.
     */
    @TempDir
    Path dir;
    private Host host;

    /** A stone basin with water from y 46 (or 30 when deep) up to y 62, so the surface is at y 63. */
    private Host pool(int half, boolean deep) {
        host = Host.start(dir);
        // With the top at 62, a floor of 29 leaves water from 30 to 62, which is 33 blocks,
        // against 17 blocks from 46 for the shallow pool.
        int floor = deep ? 29 : 45;
        // This is a solid stone block from -half to half on x and z. For half 20 it spans -20 to
        // 20.
        host.run("fill " + -half + " " + floor + " " + -half + " " + half + " 62 " + half + " minecraft:stone");
        // The water fill is one block inside the stone on every side, so half 20 gives water from
        // -19 to 19, ringed by a one-block stone wall.
        host.run("fill " + (1 - half) + " " + (floor + 1) + " " + (1 - half) + " " + (half - 1) + " 62 " + (half - 1) + " minecraft:water");
        return host;
    }

    private <T extends Entity> T summon(String type, double x, double y, double z) {
        // The cast is unchecked, so a wrong type argument only fails where the result is used as
        // that type.
        @SuppressWarnings("unchecked") T entity = (T) host.summon(type, x, y, z);
        return entity;
    }

    /** A stone shore east of x 0 beside water 17 blocks deep, with a pig standing on it. */
    private LivingEntity shorePig() {
        host = Host.start(dir);
        host.run("fill -30 45 -20 12 62 20 minecraft:stone");
        // Stone spans x -30 to 12 and water spans x -29 to 0. The stone from x 1 to 11 therefore
        // stays dry up to y 62 and forms the shore, with its top face at y 63.
        host.run("fill -29 46 -19 0 62 19 minecraft:water");
        return summon("minecraft:pig", 2, 63, 0);
    }

    /** Ticks until the condition holds, at most {@code max} ticks; true if it held. */
    private boolean tickUntil(int max, BooleanSupplier done) {
        // The condition is checked before each tick, so a condition that is already true costs no
        // ticks. The final check covers the last tick run.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick(1);
        return done.getAsBoolean();
    }

    private static String running(Mob mob) {
        // Lists the simple class names of the goals running now, for assertions and failure
        // messages.
        return mob.getGoalSelector().getRunningGoals().map(g -> g.getGoal().getClass().getSimpleName()).toList().toString();
    }

    @Test
    void j7_swimmersWanderThePoolWithoutLeavingTheWater() {
        pool(24, false);
        List<PanthalassaCreature> swimmers = List.of(summon("panthalassa:thalassomedon", 0, 55, 0), summon("panthalassa:leedsichthys", 8, 52, 8));
        List<Vec3> starts = swimmers.stream().map(Entity::position).toList();
        // Water is checked on every tick, not only at the end, so a single moment out of the water
        // fails the test.
        for (int t = 0; t < 800; t++) {
            host.tick(1);
            for (PanthalassaCreature c : swimmers) assertTrue(c.isInWater(), c + " left the water at tick " + t);
        }
        // Ending more than 4 blocks from the start counts as having swum.
        for (int i = 0; i < 2; i++) assertTrue(swimmers.get(i).position().distanceTo(starts.get(i)) > 4.0, swimmers.get(i) + " did not swim");
    }

    @Test
    void j8_anglerfishKillsACodAndIsThenNotHungry() {
        pool(20, false);
        PanthalassaCreature angler = summon("panthalassa:anglerfish", 0, 55, 0);
        LivingEntity cod = summon("minecraft:cod", 5, 55, 0);
        assertTrue(tickUntil(600, () -> !cod.isAlive()), "cod still alive: " + cod.getHealth());
        // After the kill the anglerfish must be fed, and it must have dropped the dead cod as its
        // target.
        assertFalse(angler.isHungry());
        assertNull(angler.getTarget());
    }

    @Test
    void j8_leedsichthysIgnoresPreyButFightsBack() {
        pool(20, false);
        PanthalassaCreature leeds = summon("panthalassa:leedsichthys", 0, 55, 0);
        summon("minecraft:cod", 4, 55, 0);
        LivingEntity player = summon("minecraft:player", 6, 55, 3);
        // Two hundred ticks with a cod nearby and still no target show the cod is not treated as
        // prey.
        host.tick(200);
        assertNull(leeds.getTarget());
        // The damage command names the player as its source, so the player becomes the attacker
        // that leedsichthys must turn on within three ticks.
        host.run("damage " + leeds.getId() + " 2 " + player.getId());
        host.tick(3);
        assertSame(player, leeds.getTarget());
        assertTrue(running(leeds).contains("PanthalassaHuntGoal"), running(leeds));
    }

    @Test
    void j8_nothingHuntsPlayersOnPeaceful() {
        pool(20, false);
        // Peaceful is set before the summon, so the anglerfish never sees another difficulty
        // before the null check.
        host.run("difficulty peaceful");
        PanthalassaCreature angler = summon("panthalassa:anglerfish", 0, 55, 0);
        LivingEntity player = summon("minecraft:player", 4, 55, 0);
        host.tick(200);
        assertNull(angler.getTarget());
        // Switching back shows that the earlier null target came from the difficulty, not from
        // distance or sight.
        host.run("difficulty normal");
        assertTrue(tickUntil(200, () -> angler.getTarget() == player), "the anglerfish does not hunt players on normal");
    }

    @Test
    void j9_j10_megalodonStalksThenBreachesOnAPigRisingToTheSurface() {
        pool(48, true);
        // The pig is taken while still under water, so the stalk can start once it floats at the surface.
        LivingEntity pig = summon("minecraft:pig", 0, 56, 0);
        PanthalassaCreature shark = summon("panthalassa:megalodon", 26, 50, 0);
        List<String> order = new ArrayList<>();
        Set<Byte> states = new HashSet<>();
        tickUntil(2500, () -> {
            // A goal name is appended only when it differs from the last one recorded, so the list
            // records changes in order. A goal that stops and later starts again appears twice.
            shark.getGoalSelector().getRunningGoals().map(g -> g.getGoal().getClass().getSimpleName())
                    .filter(n -> order.isEmpty() || !order.get(order.size() - 1).equals(n)).forEach(order::add);
            // Every attack state byte seen is gathered, so the check below can require that 4
            // occurred at least once.
            states.add(shark.getAttackState());
            return !pig.isAlive();
        });
        assertFalse(pig.isAlive(), order.toString());
        int stalk = order.indexOf("PanthalassaStalkGoal");
        // The breach must first appear later in the change list than the first stalk.
        assertTrue(stalk >= 0 && order.indexOf("PanthalassaBreachAttackGoal") > stalk, order.toString());
        assertTrue(states.contains((byte) 4), "never breached with jaws open: " + states);
    }

    @Test
    void j10_aBreachBreaksTheBoatItsPreySitsIn() {
        pool(48, true);
        Entity boat = summon("minecraft:boat", 0, 62.6, 0);
        LivingEntity pig = summon("minecraft:pig", 0, 63, 0);
        // Forced riding seats the pig in the boat even where the normal mounting checks would
        // refuse.
        pig.startRiding(boat, true);
        PanthalassaCreature shark = summon("panthalassa:megalodon", 20, 50, 0);
        // Either check counts as the boat being broken.
        assertTrue(tickUntil(1500, () -> !boat.isAlive() || boat.isRemoved()), "boat not broken; shark " + running(shark));
    }

    @Test
    void j9_helicoprionWhoseStalkRunsOutOfTimeStillDivesAndMarksItsPrey() {
        pool(48, true);
        LivingEntity villager = summon("minecraft:villager", 0, 62.6, 0);
        PanthalassaCreature heli = summon("panthalassa:helicoprion", 12, 55, 0);
        // Laps it can never finish, so only the timeout ends this stalk.
        int[] starts = {0};
        Goal endless = new PanthalassaStalkGoal(heli, new PanthalassaStalkGoal.Settings().configure(s -> s.minLaps = 1000)) {
            @Override
            public void start() {
                starts[0]++;
                super.start();
            }
        };
        heli.addGoal(1, endless);
        int ran = 0;
        boolean was = false;
        boolean huntedAfter = false;
        double diveFrom = 0;
        for (int t = 0; t < 2000; t++) {
            host.tick(1);
            boolean now = heli.getGoalSelector().getRunningGoals().anyMatch(g -> g.getGoal() == endless);
            // The height is stored on the stalk's 1760th running tick. The stalk must run past
            // that tick, or diveFrom stays 0 and the dive check below fails.
            if (now && ++ran == 1760) diveFrom = heli.getY();
            // On the tick the stalk stops, the creature must be more than a block below where it
            // was on tick 1760 of the stalk.
            if (!now && was) assertTrue(heli.getY() < diveFrom - 1.0, "no dive before the timeout");
            // This is set once a hunt goal is running after the stalk has run and stopped.
            huntedAfter |= ran > 0 && !now && running(heli).contains("PanthalassaHuntGoal");
            was = now;
        }
        // start ran only once in 2000 ticks, so after the timeout the same prey was not stalked
        // again.
        assertEquals(1, starts[0], "the timed-out stalk was not marked, so it stalked the same prey again");
        assertTrue(huntedAfter, "no strike after the stalk");
    }

    @Test
    void j11_endocerasGrabsAndCrushesASquid() {
        pool(20, false);
        PanthalassaCreature endoceras = summon("panthalassa:endoceras", 0, 55, 0);
        // In front of it: the endoceras faces +z, its head three blocks ahead of its middle.
        LivingEntity squid = summon("minecraft:squid", 1, 55, 6);
        boolean[] held = {false};
        assertTrue(tickUntil(800, () -> {
            // The result is accumulated across ticks because the grip can end before the squid
            // dies.
            held[0] |= squid.getVehicle() == endoceras && endoceras.isGrabbing();
            return !squid.isAlive();
        }), "squid survived: " + running(endoceras));
        assertTrue(held[0], "the squid was never held");
    }

    @Test
    void j12_kronosaurusSeizesAPigOnTheShoreAndHaulsItIn() {
        LivingEntity pig = shorePig();
        PanthalassaCreature krono = summon("panthalassa:kronosaurus", -10, 56, 0);
        boolean[] hauled = {false};
        assertTrue(tickUntil(1500, () -> {
            // The result is accumulated because the haul can end before the pig dies.
            hauled[0] |= pig.getVehicle() == krono && krono.isWaterEdgeHauling();
            return !pig.isAlive();
        }), "pig survived: " + running(krono));
        assertTrue(hauled[0], "the pig was never hauled");
        // Negative x is the water side, so the pig must have been dragged off the shore before it
        // died.
        assertTrue(pig.getX() < 0.0, "the pig died on the shore at " + pig.position());
    }

    @Test
    void j12_aShorePigKilledByTheStrikeItselfIsAMeal() {
        LivingEntity pig = shorePig();
        PanthalassaCreature krono = summon("panthalassa:kronosaurus", -10, 56, 0);
        // Something else refuses to let the pig be mounted, so the held strike's finishing blow kills it on the shore.
        Consumer<EntityMountEvent> noRide = e -> e.setCanceled(e.getEntityMounting() == pig && !e.isDismounting());
        NeoForge.EVENT_BUS.addListener(noRide);
        try {
            assertTrue(tickUntil(1500, () -> !pig.isAlive()), "pig survived: " + running(krono));
        } finally {
            NeoForge.EVENT_BUS.unregister(noRide);
        }
        // A few more ticks let the kill be counted before hunger is read.
        host.tick(5);
        assertFalse(krono.isHungry(), "the kill was not counted");
    }

    @Test
    void j13_aHurtCoelacanthAndItsSchoolSwimAwayFromTheAttacker() {
        pool(30, false);
        List<PanthalassaCreature> school = List.of(summon("panthalassa:coelacanth", 0, 55, 0),
                summon("panthalassa:coelacanth", 2, 55, 1), summon("panthalassa:coelacanth", 1, 55, -2));
        LivingEntity player = summon("minecraft:player", 4, 55, 0);
        host.tick(5);
        // These distances are squared, so the +9 below adds to a square. A fish first 4 blocks
        // away, 16 squared, must end beyond 5 blocks, 25 squared.
        List<Double> before = school.stream().map(c -> c.distanceToSqr(player)).toList();
        host.run("damage " + school.get(0).getId() + " 2 " + player.getId());
        host.tick(2);
        // Only the first fish was hurt, yet all three must be fleeing within two ticks.
        for (PanthalassaCreature c : school) assertTrue(running(c).contains("PanthalassaFleeGoal"), running(c));
        host.tick(60);
        for (int i = 0; i < 3; i++) assertTrue(school.get(i).distanceToSqr(player) > before.get(i) + 9.0, "coelacanth " + i + " stayed");
    }

    @Test
    void preyBehindAWallIsNotTakenUntilItCanBeSeen() {
        pool(8, false);
        // A stone wall at x 2, across the full basin height and from z -7 to 7, separates the
        // anglerfish at x -3 from the cod at x 6.
        host.run("fill 2 46 -7 2 62 7 minecraft:stone");
        PanthalassaCreature angler = summon("panthalassa:anglerfish", -3, 55, 0);
        LivingEntity cod = summon("minecraft:cod", 6, 55, 0);
        host.tick(300);
        assertNull(angler.getTarget());
        // Replacing the wall with water opens the line of sight between them.
        host.run("fill 2 46 -7 2 62 7 minecraft:water");
        assertTrue(tickUntil(300, () -> angler.getTarget() == cod), "the anglerfish never saw the cod");
    }

    @Test
    void aBiteDealsTheAttackDamageAndKnocksThePreyAway() {
        pool(20, false);
        PanthalassaCreature angler = summon("panthalassa:anglerfish", 0, 55, 0);
        LivingEntity player = summon("minecraft:player", 5, 55, 0);
        assertTrue(tickUntil(600, () -> player.getHealth() < player.getMaxHealth()), "never bitten");
        // A single bite is expected: health drops by exactly the attack damage, within 1.0E-4.
        assertEquals(player.getMaxHealth() - angler.getAttributeValue(Attributes.ATTACK_DAMAGE), player.getHealth(), 1.0E-4);
        Vec3 away = player.position().subtract(angler.position());
        // The horizontal dot product of the player's velocity with the direction away from the
        // anglerfish must exceed 0.01.
        assertTrue(player.getDeltaMovement().x * away.x + player.getDeltaMovement().z * away.z > 0.01, "not knocked away: " + player.getDeltaMovement());
    }
}
