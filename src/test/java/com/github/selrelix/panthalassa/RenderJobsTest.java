/*
 * Draws creatures and held prey through the registered client renderers in a Host and inspects the
 * recorded drawing: texture, packed light, bone rotations and the final pose matrix. Drawn
 * positions are compared with the client SpineSolver's last frame, which is read only after the
 * draw it belongs to. Movement is driven by setting server positions and rotations and ticking,
 * which feeds the client's swim motion state. Tests differ only in the world they fill and the
 * creature they place.
 */
package com.github.selrelix.panthalassa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.selrelix.panthalassa.client.motion.SpineSolver;
import com.github.selrelix.panthalassa.entity.creature.CreatureKronosaurus;
import com.github.selrelix.panthalassa.entity.creature.CreatureMegalodon;
import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;

import java.nio.file.Path;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.client.RecordingBufferSource.Bone;
import standin.client.RecordingBufferSource.Drawing;
import standin.host.Host;

/** J16: creatures drawn through the registered renderer, as the console's render command draws them. */
class RenderJobsTest {

    @TempDir
    Path dir;

    private static float boneYaw(Drawing d, String name) {
        // Finds the first bone with that name and returns its Y rotation. A missing bone throws.
        return d.bones().stream().filter(b -> b.name().equals(name)).findFirst().map(Bone::rotY).orElseThrow();
    }

    @Test
    void megalodonIsDrawnWithItsVariantFullyLitAndBendsWhileTurning() {
        Host host = Host.start(dir);
        host.run("fill -20 40 -20 20 62 20 minecraft:water");
        CreatureMegalodon shark = (CreatureMegalodon) host.summon("panthalassa:megalodon", 0, 50, 0);
        // Swims a circle: the heading turns 5 degrees a tick as it moves forward.
        for (int t = 0; t < 40; t++) {
            // Each tick adds 5 degrees and moves 0.4 blocks along the new heading, so 40 ticks
            // turn the shark through 200 degrees.
            float yaw = shark.getYRot() + 5.0F;
            Vec3 step = Vec3.directionFromRotation(0.0F, yaw).scale(0.4);
            shark.setYRot(yaw);
            shark.setPos(shark.getX() + step.x, shark.getY(), shark.getZ() + step.z);
            host.tick(1);
        }
        // A partial tick of 0.5 draws the shark halfway between its last two ticks.
        Drawing d = host.client().draw(shark.getId(), 0.5F);
        String[] variants = {"megalodon_white", "megalodon_pink", "megalodon_green"};
        // The variant index picks the file name, so an index of 1 must draw megalodon_pink.
        assertEquals("panthalassa:textures/creature/megalodon/" + variants[shark.getTextureVariant()] + ".png", d.texture().toString());
        // The megalodon is drawn full bright, while the kronosaurus in a later test is not.
        assertEquals(LightTexture.FULL_BRIGHT, d.packedLight());
        // The tail trails the turn: every tail bone yawed the same way, not just the swim wave.
        float tail1 = boneYaw(d, "tail1"), tail2 = boneYaw(d, "tail2"), tail3 = boneYaw(d, "tail3");
        // A sum above 10 degrees, with all three signs equal on the next line, means a one-sided
        // bend.
        assertTrue(Math.abs(tail1 + tail2 + tail3) > 10.0F, "tail bends: " + tail1 + ", " + tail2 + ", " + tail3);
        assertTrue(Math.signum(tail1) == Math.signum(tail2) && Math.signum(tail2) == Math.signum(tail3));
        // The drawn head carries the profile's jaw point to where the spine solver put the jaws.
        PanthalassaCreature client = (PanthalassaCreature) host.client().clientEntity(shark.getId());
        Vec3 jaw = SpineSolver.lastFrame(client).jaw;
        // The jaw point is in model pixels, so dividing by 16 gives blocks before the head bone's
        // pose maps it.
        Vector3f drawnJaw = d.bones().stream().filter(b -> b.name().equals("head")).findFirst().orElseThrow().pose()
                .transformPosition(new Vector3f(0.0F, client.getSwimProfile().jawY() / 16.0F, client.getSwimProfile().jawZ() / 16.0F));
        // The drawn and solved jaw points must agree within 0.001.
        assertTrue(drawnJaw.distance((float) jaw.x, (float) jaw.y, (float) jaw.z) < 1.0E-3F, "drawn " + drawnJaw + " solved " + jaw);
        // A roll above 5 degrees at the drawn partial tick shows the shark banking.
        assertTrue(Math.abs(client.getSwimMotion().getRoll(0.5F)) > 5.0F, "banks into the turn");
    }

    @Test
    void leedsichthysIsDrawnWiderThanItsModelScale() {
        Host host = Host.start(dir);
        host.run("fill -20 40 -20 20 62 20 minecraft:water");
        PanthalassaCreature leedsichthys = (PanthalassaCreature) host.summon("panthalassa:leedsichthys", 0, 50, 0);
        host.tick(2);
        // The scale is taken from the whole drawn pose, whose axes carry the width scale and the
        // model scale.
        Vector3f scale = host.client().draw(leedsichthys.getId(), 1.0F).pose().getScale(new Vector3f());
        // Width over height is modelWidthScale / modelScale, which is 1.2 / 1.5 = 0.8 here.
        assertEquals(1.2F / 1.5F, scale.x / scale.y, 1.0E-4F);
        // z has no width factor, so it is the model scale of 1.5 times the entity's own scale.
        assertEquals(1.5F * leedsichthys.getScale(), scale.z, 1.0E-4F);
    }

    /** The prey's centre (localCentreY up its drawn frame) sits on the predator's jaw point, its length across the jaws. */
    private static void assertDrawnAcrossJaws(Host host, PanthalassaCreature predator, Entity prey, float localCentreY) {
        Drawing drawn = host.client().draw(prey.getId(), 0.5F);
        SpineSolver.Frame frame = SpineSolver.lastFrame((PanthalassaCreature) host.client().clientEntity(predator.getId()));
        // Maps the prey's local centre through the pose to where it was drawn.
        Vector3f centre = drawn.pose().transformPosition(new Vector3f(0.0F, localCentreY, 0.0F));
        assertTrue(centre.distance((float) frame.jaw.x, (float) frame.jaw.y, (float) frame.jaw.z) < 1.0E-3F, "centre " + centre + " jaw " + frame.jaw);
        // transformDirection ignores translation, so this is the prey's length axis after the
        // pose.
        Vector3f preyLength = drawn.pose().transformDirection(new Vector3f(0.0F, 0.0F, 1.0F)).normalize();
        Vector3f jawsForward = new Quaternionf(frame.root).transform(new Vector3f(0.0F, 0.0F, 1.0F));
        // A dot product of 0, within 0.001, means the prey lies at right angles to the predator's
        // forward axis.
        assertEquals(0.0F, preyLength.dot(jawsForward), 1.0E-3F);
    }

    @Test
    void pigHauledByKronosaurusIsDrawnAcrossItsJaws() {
        Host host = Host.start(dir);
        host.run("fill -30 45 -20 12 62 20 minecraft:stone");
        host.run("fill -29 46 -19 0 62 19 minecraft:water");
        Entity pig = host.summon("minecraft:pig", 2, 63, 0);
        CreatureKronosaurus kronosaurus = (CreatureKronosaurus) host.summon("panthalassa:kronosaurus", -10, 56, 0);
        // The loop stops as soon as the haul is seen, after at most 600 ticks.
        for (int t = 0; t < 600 && !(pig.getVehicle() == kronosaurus && kronosaurus.isWaterEdgeHauling()); t++) {
            host.tick(1);
        }
        assertTrue(kronosaurus.isWaterEdgeHauling() && pig.getVehicle() == kronosaurus, "the pig was never hauled");
        // Five more ticks let the client catch up with the haul before drawing.
        host.tick(5);
        // The pig's centre is half its box height up its own drawn frame.
        assertDrawnAcrossJaws(host, kronosaurus, pig, pig.getBbHeight() * 0.5F);
        // Unlike the megalodon, the kronosaurus is drawn with the world light.
        assertNotEquals(LightTexture.FULL_BRIGHT, host.client().draw(kronosaurus.getId(), 0.5F).packedLight());
    }

    private static float boneRotX(Host host, Entity entity, String name) {
        // Draws at partial tick 1.0 and returns the X rotation of the named bone. A missing bone
        // throws.
        return host.client().draw(entity.getId(), 1.0F).bones().stream().filter(b -> b.name().equals(name)).findFirst().map(Bone::rotX).orElseThrow();
    }

    // Our own renderer turns a held creature itself (no RenderLivingEvent reaches a GeckoLib renderer).
    @Test
    void creatureHeldByEndocerasIsDrawnAcrossItsGrip() {
        Host host = Host.start(dir);
        host.run("fill -20 40 -20 20 62 20 minecraft:water");
        PanthalassaCreature endoceras = (PanthalassaCreature) host.summon("panthalassa:endoceras", 0, 50, 0);
        PanthalassaCreature coelacanth = (PanthalassaCreature) host.summon("panthalassa:coelacanth", 0, 50, 3);
        host.tick(2);
        // The grab is set up directly, by setting the attack state and forcing the ride, without
        // any hunt.
        endoceras.setAttackState(PanthalassaCreature.STATE_GRABBING);
        coelacanth.startRiding(endoceras, true);
        host.tick(3);
        // The held creature's drawn frame already carries its entity scale times its model scale.
        // The box half-height is divided by that product to find the centre in the frame's own
        // units.
        float drawnScale = coelacanth.getScale() * coelacanth.getSwimProfile().modelScale;
        assertDrawnAcrossJaws(host, endoceras, coelacanth, coelacanth.getBbHeight() * 0.5F / drawnScale);
    }

    /** Moves the entity there in steps of at most 1.5 blocks a tick, so the client motion state blends rather than snaps. */
    private static void swimTo(Host host, Entity entity, double x, double y, double z) {
        Vec3 from = entity.position();
        Vec3 to = new Vec3(x, y, z);
        // The step count rounds up, so 4 blocks take 3 steps of about 1.33 blocks each.
        int steps = (int) Math.ceil(from.distanceTo(to) / 1.5);
        for (int i = 1; i <= steps; i++) {
            // Counting i from 1 means the first step already moves, and the last step lands
            // exactly on the target.
            Vec3 next = from.lerp(to, (double) i / steps);
            entity.setPos(next.x, next.y, next.z);
            host.tick(1);
        }
    }

    // The helicoprion has no swim animation; the test resources give its land animation a jaw pose of 30 degrees.
    @Test
    void landPoseIsAtRestInWaterAndEasedInWithTheLandBlend() {
        Host host = Host.start(dir);
        host.run("fill -10 40 -10 0 58 10 minecraft:water");
        host.run("fill 1 40 -10 12 58 10 minecraft:stone");
        Entity fish = host.summon("panthalassa:helicoprion", 7.5, 59, 0.5);
        // Twelve ticks on the shore let the land blend reach full, shown by the full 30-degree
        // jaw.
        host.tick(12);
        assertEquals(30.0F, boneRotX(host, fish, "jaw"), 0.01F);
        // The move goes in two legs: to the water's edge, then down into the basin.
        swimTo(host, fish, -0.5, 59, 0.5);
        swimTo(host, fish, -3.5, 55, 0.5);
        // In water the land pose is fully gone, so the jaw rests at 0.
        assertEquals(0.0F, boneRotX(host, fish, "jaw"), 0.01F);
        host.tick(12);
        // Back out onto the shore: the land pose comes in with the land blend, 0.1 a tick.
        swimTo(host, fish, -0.5, 58, 0.5);
        swimTo(host, fish, 3.5, 59, 0.5);
        // The blend is read at partial tick 1.0, the same as the draw, so the jaw should be
        // exactly 30 times it.
        float blend = ((PanthalassaCreature) host.client().clientEntity(fish.getId())).getSwimMotion().getLandBlend(1.0F);
        assertEquals(30.0F * blend, boneRotX(host, fish, "jaw"), 0.01F);
        // The blend must be strictly between 0 and 1, which shows the pose eased in and did not
        // snap.
        assertTrue(blend > 0.0F && blend < 1.0F, "blend " + blend);
    }
}
