// Stand-in for the game (Minecraft 1.16): the camera, which looks at the block at pos, deep in the stone.
public class dlj {
    public final fu pos = new fu(12);
}
