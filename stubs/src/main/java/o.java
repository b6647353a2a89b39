// Stand-in for the game (Minecraft 1.16): the class that holds the game's version string.
public class o {
    public static final String a = "1.16";
}
