// Stand-in for the game (Minecraft 1.16): the light and shade that the renderer draws a block with.
public class egn {
    // A block's light level.
    public static int a(final aom world, final fu pos) {
        return world.blockLight(pos);
    }

    // Block and sky light packed as the light map reads them.
    public static int pack(final int block, final int sky) {
        return sky << 20 | block << 4;
    }

    // The shade of a face: dark beside a solid block.
    public static float shade(final boolean solid) {
        return solid ? 0.2F : 1.0F;
    }
}
