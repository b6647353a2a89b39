// Stand-in for the game (Minecraft 1.16): what block states can be read from.
public interface bpg {
    cfj a(fu pos);
}
