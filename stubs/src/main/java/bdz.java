// Stand-in for the game (Minecraft 1.16): the player's abilities.
public class bdz {
    // flying
    public boolean b;
    // may fly
    public boolean c;
    private float flyingSpeed = 0.05F;

    public float a() {
        return this.flyingSpeed;
    }
}
