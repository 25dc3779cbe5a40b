// Host part of the stand-in (not the game): a buffer source that records what each renderer hands it: the
// texture, the packed light, the pose, and each bone's final rotation and where its pivot ends up.
package standin.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class RecordingBufferSource implements MultiBufferSource {
    /** Rotations in degrees; pose = the bone's posed frame (model units / 16 to world); at = its pivot in the world. */
    public record Bone(String name, float rotX, float rotY, float rotZ, Matrix4f pose, Vector3f at) {}

    public record Drawing(ResourceLocation texture, int packedLight, Matrix4f pose, List<Bone> bones) {}

    private final List<Drawing> drawings = new ArrayList<>();

    public List<Drawing> drawings() { return drawings; }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // The game's buffers take vertices; this one returns a recorder of poses and bones, and no
        // geometry is kept.
        return new VertexConsumer() {
            @Override
            public void model(Matrix4f pose, int packedLight) {
                drawings.add(new Drawing(type.texture(), packedLight, new Matrix4f(pose), new ArrayList<>()));
            }

            @Override
            public void bone(String name, Matrix4f pose, float rotX, float rotY, float rotZ, float pivotX, float pivotY, float pivotZ) {
                drawings.get(drawings.size() - 1).bones().add(new Bone(name, (float) Math.toDegrees(rotX), (float) Math.toDegrees(rotY),
                        (float) Math.toDegrees(rotZ), new Matrix4f(pose), pose.transformPosition(new Vector3f(pivotX, pivotY, pivotZ).div(16.0F))));
            }
        };
    }
}
