// Stand-in for the game (Minecraft 1.16): the in-game GUI. It draws the debug screen: one line of what the frame shows.
public class dmu {
    public String debug = "";

    public void a(final dhl poseStack, final float partialTicks) {
        System.out.println(this.debug);
    }
}
