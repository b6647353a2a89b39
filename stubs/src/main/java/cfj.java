// Stand-in for the game (Minecraft 1.16): a block state.
public class cfj extends cfi.a {
    public static final cfj AIR = new cfj(false);
    public static final cfj STONE = new cfj(true);

    public cfj(final boolean solid) {
        super(solid);
    }

    // Whether the state can occlude, hiding the faces of its neighbours.
    public boolean l() {
        return this.solid;
    }
}
