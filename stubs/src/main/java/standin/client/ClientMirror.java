// Host part of the stand-in (not the game): the client side of the integrated game. After each server tick it
// mirrors every server entity into a client level, as the network would (same type, state copied by mirrorTo,
// riding links, GeckoLib animation triggers), ticks the client entities and draws a frame; frames go through the
// registered renderers into a recording buffer.
package standin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;

public final class ClientMirror {
    private final ServerLevel server;
    private final ClientLevel level;
    private final EntityRenderDispatcher dispatcher = new EntityRenderDispatcher(EntityRenderers.providers());
    private final Map<Integer, Entity> copies = new LinkedHashMap<>();

    public ClientMirror(ServerLevel server) {
        this.server = server;
        this.level = new ClientLevel(server);
    }

    public Entity clientEntity(int serverId) { return copies.get(serverId); }

    /** One client tick after a server tick. */
    public void sync() {
        copies.entrySet().removeIf(e -> {
            boolean gone = server.getEntity(e.getKey()) == null;
            if (gone) e.getValue().discard();
            return gone;
        });
        for (Entity s : server.entities()) {
            Entity c = copies.get(s.getId());
            if (c == null || c.isRemoved()) {
                c = s.getType().create(level);
                c.setId(s.getId()); // as the spawn packet carries it
                copies.put(s.getId(), c);
                level.addFreshEntity(c);
            }
            s.mirrorTo(c);
            if (s instanceof GeoEntity sent && c instanceof GeoEntity received) {
                for (String[] trigger : sent.getAnimatableInstanceCache().takeSentTriggers()) received.triggerAnim(trigger[0], trigger[1]);
            }
        }
        for (Map.Entry<Integer, Entity> e : copies.entrySet()) {
            Entity serverVehicle = server.getEntity(e.getKey()).getVehicle();
            Entity wanted = serverVehicle == null ? null : copies.get(serverVehicle.getId());
            Entity c = e.getValue();
            if (c.getVehicle() != wanted) {
                if (c.getVehicle() != null) c.stopRiding();
                if (wanted != null) c.startRiding(wanted, true);
            }
        }
        level.tickEntities();
        // The server stays authoritative: what the client tick moved is put back, keeping the client-only state.
        copies.forEach((id, c) -> server.getEntity(id).mirrorTo(c));
        // The game draws frames between ticks; animation clocks and joint smoothing advance with them.
        PoseStack poseStack = new PoseStack();
        for (Entity c : copies.values()) drawOne(c, 1.0F, poseStack, new RecordingBufferSource());
    }

    /**
     * Draws a frame: every other client entity first (so a predator's jaw frame is this frame's), then this one,
     * each at its interpolated position with the camera at the origin. Null when the entity has no client copy.
     */
    public RecordingBufferSource.Drawing draw(int serverId, float partialTick) {
        Entity target = copies.get(serverId);
        if (target == null) return null;
        PoseStack poseStack = new PoseStack();
        for (Entity c : copies.values()) {
            if (c != target) drawOne(c, partialTick, poseStack, new RecordingBufferSource());
        }
        RecordingBufferSource buffer = new RecordingBufferSource();
        drawOne(target, partialTick, poseStack, buffer);
        if (!poseStack.clear()) throw new IllegalStateException("Pose stack left unbalanced after drawing " + target);
        return buffer.drawings().isEmpty() ? null : buffer.drawings().get(0);
    }

    private void drawOne(Entity entity, float partialTick, PoseStack poseStack, RecordingBufferSource buffer) {
        Vec3 pos = entity.getPosition(partialTick);
        dispatcher.render(entity, pos.x, pos.y, pos.z, entity.getYRot(), partialTick, poseStack, buffer);
    }

    /** The lines the console's render command prints. */
    public List<String> render(int serverId, float partialTick) {
        List<String> lines = new ArrayList<>();
        RecordingBufferSource.Drawing d = draw(serverId, partialTick);
        if (d == null) {
            lines.add("nothing drawn for " + serverId);
            return lines;
        }
        Entity c = copies.get(serverId);
        lines.add(String.format(Locale.ROOT, "render %d %s texture %s light %d (block %d sky %d)%s shadow %.2f", serverId, c.getType(),
                d.texture(), d.packedLight(), LightTexture.block(d.packedLight()), LightTexture.sky(d.packedLight()),
                d.packedLight() == LightTexture.FULL_BRIGHT ? " full-bright" : "", dispatcher.getRenderer(c).getShadowRadius()));
        Matrix4f m = d.pose();
        Vector3f scale = m.getScale(new Vector3f());
        lines.add(String.format(Locale.ROOT, "pose at (%.3f, %.3f, %.3f) scale (%.3f, %.3f, %.3f) rows [%.3f %.3f %.3f] [%.3f %.3f %.3f] [%.3f %.3f %.3f]",
                m.m30(), m.m31(), m.m32(), scale.x, scale.y, scale.z,
                m.m00() / scale.x, m.m10() / scale.y, m.m20() / scale.z, m.m01() / scale.x, m.m11() / scale.y, m.m21() / scale.z,
                m.m02() / scale.x, m.m12() / scale.y, m.m22() / scale.z));
        for (RecordingBufferSource.Bone b : d.bones()) {
            lines.add(String.format(Locale.ROOT, "bone %s rot (%.2f, %.2f, %.2f) at (%.3f, %.3f, %.3f)", b.name(), b.rotX(), b.rotY(), b.rotZ(), b.at().x, b.at().y, b.at().z));
        }
        return lines;
    }
}
