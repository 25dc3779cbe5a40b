// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer (not the game): instead of vertices it is
// handed what is drawn: a whole model at its pose and light, then each bone of it in its posed frame.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    void model(Matrix4f pose, int packedLight);

    /** Rotations in radians; the pivot in model units, which the pose carries to the world. */
    void bone(String name, Matrix4f pose, float rotX, float rotY, float rotZ, float pivotX, float pivotY, float pivotZ);
}
