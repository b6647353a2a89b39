// Stand-in for the game (Minecraft 1.16): the player, an entity that falls one block a tick until it stands on the
// ground at 64, unless it flies.
public class rs {
    public final bdz abilities = new bdz();
    public double y = 70.0D;
    // on ground
    public boolean f;

    public void tick() {
        if (!this.abilities.b && this.y > 64.0D) {
            this.y -= 1.0D;
        }
        this.f = this.y <= 64.0D;
    }
}
