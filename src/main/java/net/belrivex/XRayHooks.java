package net.belrivex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The mod's settings, kept in xray.properties in the game's folder, and the hooks that the code inserted by
 * XRayTransformer calls.
 */
public final class XRayHooks {
    private static final File settingsFile = new File("xray.properties");
    public static boolean renderXRay;
    public static boolean fly;
    public static boolean flying;
    public static boolean nofall;
    public static float flySpeed = 1.0f;
    // The field of view is divided by this.
    public static float zoom = 1.0f;
    // Written by the patched game.
    public static boolean flying_;
    public static boolean ground_;
    // Set when the settings file was read again; the patched tick reloads the chunks and clears it.
    public static boolean worldDirty;
    private static long lastRead;
    private static String lastStatus;

    // While X-ray is on, nothing occludes.
    public static boolean renderAllSides(final boolean canOcclude) {
        return renderXRay(canOcclude);
    }

    public static boolean renderXRay(final boolean canOcclude) {
        return !renderXRay && canOcclude;
    }

    public static int changeGetBlockLightLevel(final int level) {
        return renderXRay ? 15 : level;
    }

    public static float renderNoShadow(final float shade) {
        return renderXRay ? 1.0f : shade;
    }

    public static int renderFullBright(final int lightMap) {
        return renderXRay ? 15 << 20 | 15 << 4 : lightMap;
    }

    // Called while the game loads its options; the options object is not needed.
    public static void load(final Object options) {
        lastRead = settingsFile.lastModified();
        if (!settingsFile.exists()) {
            return;
        }
        final Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        } catch (IOException e) {
            System.out.println("XRay: cannot read " + settingsFile + ": " + e);
            return;
        }
        renderXRay = Boolean.parseBoolean(settings.getProperty("renderXRay", String.valueOf(renderXRay)));
        fly = Boolean.parseBoolean(settings.getProperty("fly", String.valueOf(fly)));
        flying = Boolean.parseBoolean(settings.getProperty("flying", String.valueOf(flying)));
        nofall = Boolean.parseBoolean(settings.getProperty("nofall", String.valueOf(nofall)));
        flySpeed = Float.parseFloat(settings.getProperty("flySpeed", String.valueOf(flySpeed)));
        zoom = Float.parseFloat(settings.getProperty("zoom", String.valueOf(zoom)));
    }

    public static void save() {
        final Properties settings = new Properties();
        settings.setProperty("renderXRay", String.valueOf(renderXRay));
        settings.setProperty("fly", String.valueOf(fly));
        settings.setProperty("flying", String.valueOf(flying));
        settings.setProperty("nofall", String.valueOf(nofall));
        settings.setProperty("flySpeed", String.valueOf(flySpeed));
        settings.setProperty("zoom", String.valueOf(zoom));
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, "XRay settings");
        } catch (IOException e) {
            System.out.println("XRay: cannot write " + settingsFile + ": " + e);
        }
        lastRead = settingsFile.lastModified();
    }

    // Reads the settings again when the file was changed since, and has the world reloaded.
    public static void tick() {
        if (settingsFile.lastModified() != lastRead) {
            load(null);
            worldDirty = true;
        }
    }

    // Shows the mod's state in the game's log when it changed.
    public static void ui() {
        final String status = "XRay: x-ray " + renderXRay + ", fly " + fly + ", flying " + flying + ", no fall " + nofall
                + ", fly speed " + flySpeed + ", zoom " + zoom;
        if (!status.equals(lastStatus)) {
            System.out.println(status);
            lastStatus = status;
        }
    }
}
