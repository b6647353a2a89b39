// Stand-in for the game (Minecraft 1.16): the game renderer's field of view. It is stored in a local before it is
// returned, as the game's is: that store is what the mod's zoom patches.
public class ebs {
    private float fovModifier = 1.0F;

    public double b(final dlj camera, final float partialTicks, final boolean useFovSetting) {
        double fov = 70.0D * this.fovModifier;
        return fov;
    }
}
