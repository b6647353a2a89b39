// Stand-in for the game (Minecraft 1.16): the client. Each line on standard input is one client tick and one frame,
// whose GUI prints what it shows; the line "crash" prints a crash report; the end of the input stops the game.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Date;

public class Minecraft {
    private final ArrayDeque<String> profiler = new ArrayDeque<>();
    private final Options options = new Options();
    private final aom world = new aom();
    private final dlj camera = new dlj();
    private final rs player = new rs();
    private final ebs gameRenderer = new ebs();
    private final dmu gui = new dmu();
    private final dhl poseStack = new dhl();
    private float renderDistance = 192.0F;
    private final LevelRenderer e;
    private long lastTick = v.c();

    public Minecraft() {
        this.options.load();
        this.e = new LevelRenderer(this.world, this.camera);
    }

    public static void main(final String[] args) throws IOException {
        Minecraft minecraft = new Minecraft();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.equals("crash")) {
                System.out.print(minecraft.crashReport());
            } else {
                minecraft.runTick(1);
            }
        }
        minecraft.stop();
    }

    static void log(final String message) {
        System.out.println("[main/INFO]: " + message);
    }

    void runTick(final int ticks) {
        this.lastTick = v.c();
        this.profiler.push("tick");
        for (int i = 0; i < ticks; ++i) {
            this.profiler.push("clientTick");
            this.tick();
            this.profiler.pop();
        }
        this.profiler.pop();
        this.render();
    }

    void tick() {
        this.player.tick();
    }

    void render() {
        ebr.distance = -1.0F;
        this.profiler.push("sky");
        this.profiler.pop();
        this.profiler.push("fog");
        ebr.a(this.camera, ebr.a.TERRAIN, Math.max(this.renderDistance, 32.0F), false);
        this.profiler.pop();
        fu pos = this.camera.pos;
        fu above = pos.up();
        int block = egn.a(this.world, pos);
        int sky = this.world.skyLight(pos);
        int packed = sky << 20 | block << 4;
        this.gui.debug = "fov=" + this.gameRenderer.b(this.camera, 1.0F, true)
                + " fog=" + (ebr.distance < 0.0F ? "none" : String.valueOf(ebr.distance))
                + " light=" + block
                + " packed=" + packed + "/" + egn.pack(egn.a(this.world, above), this.world.skyLight(above))
                + " shade=" + egn.shade(this.world.a(above).solid)
                + " solid=" + this.world.a(pos).i(this.world, pos)
                + " culled=" + this.e.culled
                + " flying=" + this.player.abilities.b
                + " mayfly=" + this.player.abilities.c
                + " speed=" + this.player.abilities.a()
                + " onground=" + this.player.f;
        this.profiler.push("gui");
        this.gui.a(this.poseStack, 1.0F);
        this.profiler.pop();
    }

    /**
     * The game's crash report also holds a stack trace and system details; only the header, time,
     * description and version lines are kept here.
     */
    String crashReport() {
        StringBuilder report = new StringBuilder();
        report.append("---- Minecraft Crash Report ----\n");
        report.append("Time: ");
        report.append(new Date(this.lastTick).toString());
        report.append("\n");
        report.append("Description: Manually triggered crash\n\n");
        report.append("Minecraft Version: " + o.a + "\n");
        return report.toString();
    }

    void stop() {
        log("Stopping!");
        this.options.save();
    }
}
