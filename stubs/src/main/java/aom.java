// Stand-in for the game (Minecraft 1.16): the world, one column of blocks: air from the ground at 64 up, stone below it,
// and lava at 10 and under, which lights the stone near it.
public class aom implements bpg {
    @Override
    public cfj a(final fu pos) {
        return pos.y >= 64 ? cfj.AIR : cfj.STONE;
    }

    public int skyLight(final fu pos) {
        return pos.y >= 64 ? 15 : 0;
    }

    public int blockLight(final fu pos) {
        return Math.max(0, Math.min(15, 25 - pos.y));
    }
}
