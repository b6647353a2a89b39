// Stand-in for the game (Minecraft 1.16): the game renderer's field of view.
public class ebs {
    private float fovModifier = 1.0F;

    public double b(final dlj camera, final float partialTicks, final boolean useFovSetting) {
        double fov = 70.0D * (double) this.fovModifier;
        return fov;
    }
}
