// Stand-in for GeckoLib 4's software.bernie.geckolib.animation.state.BoneSnapshot (not GeckoLib): a bone's rotation
// (radians) and position offset at one moment.
package software.bernie.geckolib.animation.state;

/**
 * Unlike GeckoLib's BoneSnapshot, this one keeps no scale and cannot change after construction.
 */
public final class BoneSnapshot {
    private final float rotX, rotY, rotZ, offsetX, offsetY, offsetZ;

    public BoneSnapshot(float rotX, float rotY, float rotZ, float offsetX, float offsetY, float offsetZ) {
        this.rotX = rotX; this.rotY = rotY; this.rotZ = rotZ;
        this.offsetX = offsetX; this.offsetY = offsetY; this.offsetZ = offsetZ;
    }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getOffsetX() { return offsetX; }
    public float getOffsetY() { return offsetY; }
    public float getOffsetZ() { return offsetZ; }
}
