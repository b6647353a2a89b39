// Stand-in for the game (Minecraft 1.16): the fog setup. It records the fog distance for the frame to show.
public class ebr {
    // The fog distance set up for the frame being drawn, -1 when none was.
    public static float distance = -1.0F;

    public enum a {
        SKY, TERRAIN
    }

    public static void a(final dlj camera, final a type, final float distance, final boolean thick) {
        a(camera, type, distance, thick, 0.0F);
    }

    public static void a(final dlj camera, final a type, final float distance, final boolean thick, final float partialTicks) {
        ebr.distance = thick ? distance * 0.05F : distance;
    }
}
