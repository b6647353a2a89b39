// Stand-in for the game (Minecraft 1.16): the level renderer. It compiles the chunk that the camera looks at, culling
// the block's top face when the block above hides it.
public class LevelRenderer {
    private final aom world;
    private final dlj camera;
    public boolean culled;

    public LevelRenderer(final aom world, final dlj camera) {
        this.world = world;
        this.camera = camera;
        this.compile();
    }

    private void compile() {
        this.culled = this.world.a(this.camera.pos.up()).l();
    }

    // Reloads all chunks.
    public void e() {
        this.compile();
        System.out.println("world reloaded");
    }
}
