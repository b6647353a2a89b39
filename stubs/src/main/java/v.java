// Stand-in for the game (Minecraft 1.16): utilities.
public class v {
    // The time in milliseconds.
    public static long c() {
        return System.currentTimeMillis();
    }
}
