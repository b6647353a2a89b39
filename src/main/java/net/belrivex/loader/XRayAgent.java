package net.belrivex.loader;

import dlb.ClassReader;
import dlb.ClassWriter;

import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

/**
 * The start: a Java agent that loads the mod into the game. A player adds -javaagent:xray.jar to the game's Java
 * arguments, and every class that the game then loads runs through XRayTransformer.
 */
public final class XRayAgent implements ClassFileTransformer {
    public static void premain(final String args, final Instrumentation instrumentation) throws IOException {
        final String version = VersionDetector.normalizeVersion(VersionDetector.detectRunningVersion());
        if (!VersionDetector.SUPPORTED_VERSIONS.contains(version)) {
            System.out.println("XRay: Minecraft version \"" + version + "\" is not supported");
            return;
        }
        instrumentation.addTransformer(new XRayAgent());
    }

    @Override
    public byte[] transform(final ClassLoader loader, final String className, final Class<?> classBeingRedefined,
                            final ProtectionDomain protectionDomain, final byte[] classfileBuffer) {
        final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        // Flags 0 keep the frames as they are read, so that the frames the transformer writes fit them.
        new ClassReader(classfileBuffer).accept(new XRayTransformer(writer), 0);
        return writer.toByteArray();
    }
}
