/*
 * Builds small worlds with fill commands in a Host, summons creatures and ticks the level, then
 * checks three things. Texture variant, hunger and spawn origin must survive the reload command.
 * Creatures stranded on land suffocate, crawl back or are unharmed. Prey held by a predator is
 * kept from dismounting, capped at 1 health through PreyHold, and either finished or let go when
 * the hold ends.
 */
package com.github.selrelix.panthalassa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaGrabGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PreyHold;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

/** J6, J14 and J15: save and load, stranding on land, and held prey, in the stand-in world. */
class WorldJobsTest {

    /** A pool walled up to its surface: stone floor at y=49, water y=50..59 over x,z -12..12. */
    private static Host pool(Path dir) {
        Host host = Host.start(dir);
        // Stone goes in first and water is carved inside it, leaving a one-block stone wall at x
        // and z of ±13 so the water stays in the pool.
        host.run("fill -13 49 -13 13 59 13 minecraft:stone");
        host.run("fill -12 50 -12 12 59 12 minecraft:water");
        return host;
    }

    private static Entity reload(Host host, Entity e) {
        String line = host.run("reload " + e.getId()).get(0);
        // The reload reply names the new entity as "as #<id> "; the regex keeps only that number,
        // and a reply without it makes parseInt throw.
        return host.level().getEntity(Integer.parseInt(line.replaceAll(".* as #(\\d+) .*", "$1")));
    }

    private static boolean grabbing(PanthalassaCreature creature) {
        return creature.getGoalSelector().getRunningGoals().anyMatch(g -> g.getGoal() instanceof PanthalassaGrabGoal);
    }

    @Test
    void j6_variantHungerAndSpawnOriginSurviveReload(@TempDir Path dir) {
        Host host = pool(dir);
        Set<Integer> variants = new HashSet<>();
        // Twelve summons make it unlikely that all draw the same variant; a single distinct value
        // fails the test.
        for (int i = 0; i < 12; i++) variants.add(((PanthalassaCreature) host.summon("panthalassa:megalodon", 0, 55, 0)).getTextureVariant());
        assertTrue(variants.size() > 1, "summoned megalodons pick among their three variants: " + variants);

        PanthalassaCreature shark = (PanthalassaCreature) host.summon("panthalassa:megalodon", 0, 55, 0);
        // Finalizing as a NATURAL spawn records the origin that keeps the reloaded shark
        // despawnable. The megalodon on the last line was never finalized, so it is kept.
        shark.finalizeSpawn(host.level(), new DifficultyInstance(host.level().getDifficulty()), MobSpawnType.NATURAL, null);
        shark.onPreyKilled((LivingEntity) host.summon("minecraft:cod", 0, 55, 2));
        PanthalassaCreature loaded = (PanthalassaCreature) reload(host, shark);
        assertTrue(shark.isRemoved());
        assertEquals(shark.getTextureVariant(), loaded.getTextureVariant());
        assertEquals(shark.getHungerTicks(), loaded.getHungerTicks());
        assertFalse(loaded.isHungry());
        assertTrue(loaded.removeWhenFarAway(200.0), "a natural spawn stays despawnable after loading");
        assertEquals(2.0f, loaded.getScale());
        assertFalse(((PanthalassaCreature) reload(host, host.summon("panthalassa:megalodon", 0, 55, 0))).removeWhenFarAway(200.0));
    }

    @Test
    void j14_strandedCreaturesFlopCrawlOrShrugItOff(@TempDir Path dir) {
        Host host = Host.start(dir);
        host.run("fill -12 49 -12 12 49 12 minecraft:stone");
        host.run("fill -12 50 0 12 55 12 minecraft:water");
        // Stone fills z -12..-1 up to y=55, so creatures summoned at y=56 with a negative z stand
        // on dry land beside the water at z 0..12.
        host.run("fill -12 50 -12 12 55 -1 minecraft:stone");
        LivingEntity shark = (LivingEntity) host.summon("panthalassa:megalodon", 0, 56, -6);
        LivingEntity krono = (LivingEntity) host.summon("panthalassa:kronosaurus", 6, 56, -4);
        LivingEntity turtle = (LivingEntity) host.summon("panthalassa:archelon", -6, 56, -6);
        host.tick(159);
        assertEquals(shark.getMaxHealth(), shark.getHealth(), "140 ticks of air, then 20 more before the first hit");
        assertNotEquals(-6.0, shark.getZ(), "it flops about");
        host.tick(1);
        assertEquals(shark.getMaxHealth() - 2.0f, shark.getHealth());
        // Sixty more ticks reach tick 220; hits on ticks 160, 180, 200 and 220 make 4 × 2 = 8
        // damage.
        host.tick(60);
        assertTrue(krono.isInWater(), "the kronosaurus crawled back into the water");
        assertEquals(shark.getMaxHealth() - 8.0f, shark.getHealth(), "then 2 every 20 ticks");
        assertFalse(shark.isInWater());
        assertEquals(turtle.getMaxHealth(), turtle.getHealth(), "an air breather takes no harm");
    }

    @Test
    void j15_heldPreyIsCappedThenFinishedButOneHealthLeftLetsItGo(@TempDir Path dir) {
        Host host = pool(dir);
        PanthalassaCreature endoceras = (PanthalassaCreature) host.summon("panthalassa:endoceras", 0, 55, 0);
        LivingEntity bear = (LivingEntity) host.summon("minecraft:polar_bear", 0, 56, 4);
        // Ticks one at a time, at most 400, until the bear rides something.
        for (int i = 0; i < 400 && bear.getVehicle() == null; i++) host.tick(1);
        assertSame(endoceras, bear.getVehicle(), "seized");
        // The bear has 30 health here, so one 15-damage bite leaves 15 and needs no capping.
        assertEquals(15.0f, bear.getHealth(), "the 15-damage bite leaves 15 of 30");
        host.tick(11);
        bear.stopRiding();
        assertSame(endoceras, bear.getVehicle(), "held prey cannot dismount");
        // From 15, a 14-point hit leaves exactly 1, which is not below 1, so it is neither reduced
        // nor marks the hold as doomed.
        host.run("damage " + bear.getId() + " 14");
        assertEquals(1.0f, bear.getHealth(), "a hit that leaves exactly 1 health is not cut");
        // Hurting the endoceras for 30 makes it let go of the bear within two ticks.
        host.run("damage " + endoceras.getId() + " 30");
        host.tick(2);
        assertFalse(bear.isPassenger(), "the hurt endoceras lets go");
        for (int i = 0; i < 40 && grabbing(endoceras); i++) host.tick(1);
        assertFalse(grabbing(endoceras));
        assertTrue(bear.isAlive(), "a hold that was never doomed ends without a finishing blow");

        host.run("kill " + endoceras.getId());
        host.run("kill " + bear.getId());
        host.tick(25);
        PanthalassaCreature second = (PanthalassaCreature) host.summon("panthalassa:endoceras", 0, 55, 0);
        LivingEntity pig = (LivingEntity) host.summon("minecraft:pig", 0, 56, 4);
        for (int i = 0; i < 400 && pig.getVehicle() == null; i++) host.tick(1);
        assertSame(second, pig.getVehicle());
        // The bite would take the pig below 1, so its health is held at 1 and the hold is doomed;
        // the finishing blow comes once the hold ends within the next 101 ticks.
        assertEquals(1.0f, pig.getHealth(), "the killing bite is capped at 1 health");
        host.tick(101);
        assertTrue(pig.isDeadOrDying(), "the predator finishes it when the hold ends");
    }

    @Test
    void preyHoldDoomsOnlyHitsThatWouldLeaveLessThanOneHealth(@TempDir Path dir) {
        Host host = pool(dir);
        PanthalassaCreature predator = (PanthalassaCreature) host.summon("panthalassa:megalodon", 0, 55, 0);
        LivingEntity spared = (LivingEntity) host.summon("minecraft:pig", 3, 55, 0);
        LivingEntity doomed = (LivingEntity) host.summon("minecraft:pig", -3, 55, 0);
        PreyHold.protect(spared, predator);
        PreyHold.protect(doomed, predator);
        // Both pigs start at 10 health. A hit of 9 leaves exactly 1, not below it, so the spared
        // pig is not doomed. A hit of 9.5 would leave 0.5, so the other pig is capped at 1 and
        // marked as doomed.
        spared.hurt(predator.damageSources().mobAttack(predator), 9.0f);
        doomed.hurt(predator.damageSources().mobAttack(predator), 9.5f);
        assertEquals(1.0f, spared.getHealth());
        assertEquals(1.0f, doomed.getHealth());
        PreyHold.finish(spared);
        PreyHold.finish(doomed);
        assertTrue(spared.isAlive());
        assertFalse(doomed.isAlive());
    }

    @Test
    void heldPreyDismountsOnlyWhenReleased(@TempDir Path dir) {
        Host host = pool(dir);
        PanthalassaCreature predator = (PanthalassaCreature) host.summon("panthalassa:endoceras", 0, 55, 0);
        LivingEntity squid = (LivingEntity) host.summon("minecraft:squid", 0, 55, 0);
        // The second argument forces the mount, so the squid rides without the normal riding
        // checks.
        assertTrue(squid.startRiding(predator, true));
        // In the grabbing state the passenger counts as prey, and stopRiding has no effect until
        // releasePrey.
        predator.setAttackState(PanthalassaCreature.STATE_GRABBING);
        squid.stopRiding();
        assertSame(predator, squid.getVehicle());
        predator.releasePrey();
        assertFalse(squid.isPassenger());
        assertTrue(squid.startRiding(predator, true));
        predator.setAttackState(PanthalassaCreature.STATE_NONE);
        squid.stopRiding();
        assertFalse(squid.isPassenger(), "outside a grab, breach or haul a passenger is not prey");
    }
}
