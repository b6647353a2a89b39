// Stand-in for the game (Minecraft 1.16): a block position. The stand-in's world is one column, so only the height counts.
public class fu {
    public final int y;

    public fu(final int y) {
        this.y = y;
    }

    public fu up() {
        return new fu(this.y + 1);
    }
}
