// Stand-in for the game (Minecraft 1.16): the pose stack that the GUI draws with. The stand-in's GUI is one line of
// text and needs no transforms.
public class dhl {
}
