// Stand-in for GeckoLib 4's software.bernie.geckolib.cache.object.GeoBone (not GeckoLib): a model bone with its
// pivot, rest rotation (radians) and its current rotation, position offset and scale.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.animation.state.BoneSnapshot;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final float pivotX, pivotY, pivotZ;
    private final BoneSnapshot initialSnapshot;
    /**
     * GeckoLib's GeoBone has scale setters, but this stub has none, so scale stays 1 after every
     * reset.
     */
    private float rotX, rotY, rotZ, posX, posY, posZ, scaleX = 1, scaleY = 1, scaleZ = 1;

    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX; this.pivotY = pivotY; this.pivotZ = pivotZ;
        this.initialSnapshot = new BoneSnapshot(rotX, rotY, rotZ, 0, 0, 0);
        // In GeckoLib the model loader adds each bone to its parent's child list; in this stub the
        // constructor does it.
        if (parent != null) parent.children.add(this);
        resetToInitial();
    }

    /** Back to the rest pose, as the renderer does before each frame's animation. */
    public void resetToInitial() {
        rotX = initialSnapshot.getRotX(); rotY = initialSnapshot.getRotY(); rotZ = initialSnapshot.getRotZ();
        posX = posY = posZ = 0;
        scaleX = scaleY = scaleZ = 1;
    }

    public String getName() { return name; }
    public GeoBone getParent() { return parent; }
    public List<GeoBone> getChildBones() { return children; }
    public BoneSnapshot getInitialSnapshot() { return initialSnapshot; }
    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public void setRotX(float v) { rotX = v; }
    public void setRotY(float v) { rotY = v; }
    public void setRotZ(float v) { rotZ = v; }
    public void setPosX(float v) { posX = v; }
    public void setPosY(float v) { posY = v; }
    public void setPosZ(float v) { posZ = v; }
}
