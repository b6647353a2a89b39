/*
 * Runs small input classes through XRayAgent.transform, as the agent does with the game's, then
 * either searches the result's constant pool for names or defines the result and runs it. The
 * cases cover calls redirected to the hooks declared here, the gamma-key match in either operand
 * order, markers that must come in order, and a later call that must be left alone.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.belrivex.loader.XRayAgent;

import org.junit.jupiter.api.Test;

/**
 * In the default package, so that its name starts with XRay and the agent takes its rh_ and rf_ methods as hooks. The
 * classes below are the inputs, run through the agent's transformer as the game's classes are.
 */
public class XRayTransformerTest {
    /**
     * Hook on Foo: Foo.call, which gives 2 * 21 = 42 unpatched, must return -21, so this runs in
     * place of twice.
     */
    public static int rh_Foo(final Object target, final int x) {
        return -x;
    }

    /**
     * Hook on Bar: Bar.call must give "hooked x" rather than the "x" that same returns.
     */
    public static String rf_Bar(final Object target, final String s) {
        return "hooked " + s;
    }

    private static byte[] transform(final String name) throws IOException {
        final byte[] bytes = Files.readAllBytes(Paths.get("target/test-classes", name + ".class"));
        return new XRayAgent().transform(null, name, null, null, bytes);
    }

    /**
     * ISO-8859-1 maps each byte to one char, so an ASCII name in the constant pool shows up as a
     * plain substring.
     */
    private static String constants(final String name) throws IOException {
        return new String(transform(name), StandardCharsets.ISO_8859_1);
    }

    /**
     * A child of the test's loader defines the patched bytes, while calls from them into this
     * class and into the game classes still resolve through the parent.
     */
    private static Object call(final String name) throws Exception {
        final byte[] bytes = transform(name);
        final Method call = new ClassLoader(XRayTransformerTest.class.getClassLoader()) {
            Class<?> define() {
                return this.defineClass(name, bytes, 0, bytes.length);
            }
        }.define().getDeclaredMethod("call");
        // The new loader puts the class in another runtime package, so its package-private call
        // method needs access switched on.
        call.setAccessible(true);
        return call.invoke(null);
    }

    @Test
    void hooksRedirectTheCallsInTheClassTheyName() throws Exception {
        // This class goes through the transformer first, so that its hooks have been seen before
        // Foo and Bar are transformed.
        transform("XRayTransformerTest");
        assertEquals(-21, call("Foo"));
        assertEquals("hooked x", call("Bar"));
        // Both occludes methods call cfj.STONE.l(); the patch must add renderXRay to Foo's
        // constant pool and renderAllSides to Bar's.
        assertTrue(constants("Foo").contains("renderXRay"));
        assertTrue(constants("Bar").contains("renderAllSides"));
    }

    @Test
    void theLoadPatternTakesTheKeyOnEitherSide() throws IOException {
        // The gamma comparison must be matched both as "gamma".equals(key) and as
        // key.equals("gamma"), but not when "fov" is compared instead.
        assertTrue(constants("KeyFirst").contains("net/belrivex/XRayHooks"));
        assertTrue(constants("KeyLast").contains("net/belrivex/XRayHooks"));
        assertFalse(constants("OtherKey").contains("net/belrivex/XRayHooks"));
    }

    @Test
    void markersOutOfOrderPatchNothing() throws IOException {
        // The game appends the crash header before "Time: " and pushes "sky" before "fog"; these
        // classes have each pair the other way round, and nothing may be patched.
        assertFalse(constants("TimeFirst").contains("XRay version"));
        assertFalse(constants("FogFirst").contains("XRay116"));
    }

    @Test
    void aThirdCallOfAnotherFormAfterTheFogMarkersStays() throws Exception {
        // The call after "sky" and "fog" is an append, not a fog setup, so "end" must still be
        // added: "skyfogend".
        assertEquals("skyfogend", call("FogOtherCall"));
    }
}

class Foo {
    int twice(final int x) {
        return 2 * x;
    }

    static int call() {
        return new Foo().twice(21);
    }

    static boolean occludes() {
        return cfj.STONE.l();
    }
}

class Bar {
    String same(final String s) {
        return s;
    }

    static String call() {
        return new Bar().same("x");
    }

    static boolean occludes() {
        return cfj.STONE.l();
    }
}

class KeyFirst {
    double gamma;

    void load(final String key) {
        if ("gamma".equals(key)) {
            this.gamma = 1.0D;
        }
    }
}

class KeyLast {
    double gamma;

    void load(final String key) {
        if (key.equals("gamma")) {
            this.gamma = 1.0D;
        }
    }
}

class OtherKey {
    double gamma;

    void load(final String key) {
        if ("fov".equals(key)) {
            this.gamma = 1.0D;
        }
    }
}

class TimeFirst {
    String report() {
        return new StringBuilder().append("Time: ").append("---- Minecraft Crash Report ----\n").append("\n").append("end").toString();
    }
}

class FogFirst {
    void render(final StringBuilder profiler, final dlj camera) {
        profiler.append("fog");
        profiler.append("sky");
        ebr.a(camera, ebr.a.TERRAIN, 192.0F, false);
    }
}

class FogOtherCall {
    static String call() {
        final StringBuilder profiler = new StringBuilder();
        profiler.append("sky");
        return profiler.append("fog").append("end").toString();
    }
}
