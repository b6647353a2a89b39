// Stand-in for the game (Minecraft 1.16): a block, and in cfi$a what all block states share.
public class cfi {
    public static class a {
        protected final boolean solid;

        public a(final boolean solid) {
            this.solid = solid;
        }

        // Whether the block is a solid render: it fills its space and hides what is behind it.
        public boolean i(final bpg world, final fu pos) {
            return this.solid;
        }
    }
}
