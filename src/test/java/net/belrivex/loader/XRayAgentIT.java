/*
 * Starts the game in a separate Java process with the built agent jar, from a temporary game
 * folder, and checks the lines it prints. Each test writes xray.properties, and options.txt where
 * needed, feeds lines to standard input, one per tick and frame, and closes it to stop the game.
 * The frame line with default settings is the baseline each setting's change is matched against.
 */
package net.belrivex.loader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod's jobs, each seen in what the game stand-in prints when it is started from a game folder with the mod, as
 * the README starts it. A frame line reads "fov=70.0 fog=192.0 light=13 packed=208/192 shade=0.2 solid=true
 * culled=true flying=false mayfly=false speed=0.05 onground=false" without the mod's settings.
 */
class XRayAgentIT {
    private static final String minecraft = new File("stubs/target/minecraft-1.16.jar").getAbsolutePath();
    @TempDir
    Path game;

    private Process start(final String... arguments) throws IOException {
        // The Java that runs the tests and an absolute agent path are used, since the process runs
        // in the temporary folder, where xray.properties and options.txt are then looked up.
        final List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-javaagent:" + new File("target/xray.jar").getAbsolutePath()));
        command.addAll(Arrays.asList(arguments.length == 0 ? new String[] {"-jar", minecraft} : arguments));
        return new ProcessBuilder(command).directory(this.game.toFile()).redirectErrorStream(true).start();
    }

    // Plays the game with these settings and this input, and returns all that it printed.
    private String play(final String settings, final String input, final String... arguments) throws Exception {
        Files.write(this.game.resolve("xray.properties"), settings.getBytes(UTF_8));
        final Process process = this.start(arguments);
        // Closing standard input ends the game's read loop, which stops the game and saves its
        // settings.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(UTF_8));
        }
        // All output is read before waitFor, so a full pipe cannot block the process; the trailing
        // newline makes the last line end in \n, as the patterns expect.
        final String output = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8)).lines()
                .collect(Collectors.joining("\n", "", "\n"));
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    private String frame(final String settings) throws Exception {
        // One newline is one tick and one frame; the substring drops what is printed before the
        // frame, such as "world reloaded".
        final String output = this.play(settings, "\n");
        return output.substring(output.indexOf("fov="));
    }

    @Test
    void crashReportGainsTheVersionLine() throws Exception {
        assertTrue(this.play("", "crash\n").matches("(?s).*\nTime: [^\n]*\nXRay version: 70-116\nDescription: .*"));
    }

    @Test
    void xRayMakesBlocksSeeThrough() throws Exception {
        assertTrue(this.frame("").contains(" solid=true culled=true "));
        assertTrue(this.frame("renderXRay=true").contains(" solid=false culled=false "));
    }

    @Test
    void xRayLightsEverything() throws Exception {
        // Unpatched, the camera at height 12 gets block light 25 - 12 = 13 and sky light 0, packed
        // as 13 << 4 = 208, and the block above gives 12 << 4 = 192; with x-ray both are 15 << 20
        // | 15 << 4 = 15728880.
        assertTrue(this.frame("").contains(" light=13 packed=208/192 shade=0.2 "));
        assertTrue(this.frame("renderXRay=true").contains(" light=15 packed=15728880/15728880 shade=1.0 "));
    }

    @Test
    void flyAndNoFall() throws Exception {
        // The player starts at 70 and falls one block a tick, so after one tick it is at 69, off
        // the ground; with the settings, speed 0.1 is twice the default 0.05 for flySpeed=2.
        assertTrue(this.frame("").contains(" flying=false mayfly=false speed=0.05 onground=false\n"));
        assertTrue(this.frame("fly=true\nflying=true\nflySpeed=2\nnofall=true")
                .contains(" flying=true mayfly=true speed=0.1 onground=true\n"));
    }

    @Test
    void settingsAreReadWithTheOptionsAndWrittenOnStop() throws Exception {
        // Empty input runs no tick, so only the stop line is printed; the zoom read as "4" is
        // written back as the float string "4.0".
        Files.write(this.game.resolve("options.txt"), "gamma:0.5\n".getBytes(UTF_8));
        assertEquals("[main/INFO]: Stopping!\n", this.play("zoom=4", ""));
        final Properties saved = new Properties();
        try (InputStream in = Files.newInputStream(this.game.resolve("xray.properties"))) {
            saved.load(in);
        }
        assertEquals("4.0", saved.getProperty("zoom"));
    }

    @Test
    void aChangedFileIsReadOnTheNextTickAndTheWorldReloadedOnce() throws Exception {
        final Process process = this.start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8));
        final Writer in = new OutputStreamWriter(process.getOutputStream(), UTF_8);
        in.write("\n");
        in.flush();
        // Waiting for the first frame makes sure the file is written only after the first tick has
        // run.
        assertTrue(out.readLine().contains(" solid=true "));
        Files.write(this.game.resolve("xray.properties"), "renderXRay=true".getBytes(UTF_8));
        in.write("\n\n");
        in.close();
        // Expected: the old status line, a single "world reloaded", a frame already see-through,
        // then the new status line and a second see-through frame before the stop.
        assertTrue(out.lines().collect(Collectors.joining("\n")).matches("XRay: x-ray false[^\n]*\nworld reloaded\n"
                + "fov=[^\n]* solid=false [^\n]*\nXRay: x-ray true[^\n]*\nfov=[^\n]* solid=false [^\n]*\n\\[main/INFO\\]: Stopping!"));
    }

    @Test
    void zoomDividesTheFieldOfView() throws Exception {
        assertTrue(this.frame("").startsWith("fov=70.0 "));
        // 70 / 4 = 17.5.
        assertTrue(this.frame("zoom=4").startsWith("fov=17.5 "));
    }

    @Test
    void xRayTakesTheFogAway() throws Exception {
        // Unpatched, the fog distance is max(192, 32) = 192 with thick false; with x-ray no fog is
        // set up, the distance stays -1 and shows as none.
        assertTrue(this.frame("").contains(" fog=192.0 "));
        assertTrue(this.frame("renderXRay=true").contains(" fog=none "));
    }

    @Test
    void theGuiShowsTheStateOncePerChange() throws Exception {
        assertTrue(this.play("flying=true", "\n\n").matches("world reloaded\nfov=[^\n]*\n"
                + "XRay: x-ray false, fly false, flying true, no fall false, fly speed 1.0, zoom 1.0\nfov=[^\n]*\n\\[main.*\n"));
    }

    @Test
    void onlyASupportedVersionIsPatched() throws Exception {
        assertTrue(this.play("", "", "-version").startsWith("XRay: Minecraft version \"\" is not supported\n"));
        // The game folder comes first on the class path, so its o.class holding 1.8.9 is read;
        // that normalizes to 1.8.4, which is refused, and the game runs unpatched even with
        // renderXRay=true.
        Files.write(this.game.resolve("o.class"), VersionDetectorTest.classWithString("1.8.9"));
        final String old = this.play("renderXRay=true", "\ncrash\n", "-cp", this.game + File.pathSeparator + minecraft, "Minecraft");
        assertTrue(old.startsWith("XRay: Minecraft version \"1.8.4\" is not supported\nfov="));
        assertTrue(old.contains(" solid=true culled=true "));
        assertFalse(old.contains("XRay version"));
    }
}
