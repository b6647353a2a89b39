/*
 * Tests how the version detector finds the game's version, from the running class path or from a
 * jar it opens, and how it folds a found version into its group. Each jar is built in a temporary
 * folder with one entry, a small class file whose constant pool carries the tested string, so each
 * case controls exactly what the detector can find.
 */
package net.belrivex.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dlb.ClassWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionDetectorTest {
    @TempDir
    Path dir;

    // A class file "o" whose constant pool holds the string.
    static byte[] classWithString(final String value) {
        final ClassWriter writer = new ClassWriter(0);
        // Version 52 is Java 8 and access 1 makes the class public; access 25 makes the field
        // public static final, and its constant value puts the string into the constant pool.
        writer.visit(52, 1, "o", null, "java/lang/Object", null);
        writer.visitField(25, "a", "Ljava/lang/String;", null, value).visitEnd();
        writer.visitEnd();
        return writer.toByteArray();
    }

    private String jarVersion(final String entry, final byte[] content) throws IOException {
        final File jar = this.dir.resolve("minecraft.jar").toFile();
        // The jar is closed before the detector opens it, so that it is complete on disk.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry(entry));
            out.write(content);
        }
        return VersionDetector.detectJarVersion(jar);
    }

    @Test
    void readsTheRunningVersionFromTheClassPath() throws IOException {
        assertEquals("1.16", VersionDetector.detectRunningVersion());
    }

    @Test
    void readsAJarsVersionInBothForms() throws IOException {
        assertEquals("1.16.5", this.jarVersion("o.class", classWithString("1.16.5")));
        assertEquals("1.16.5", this.jarVersion("o.class", classWithString("Minecraft 1.16.5")));
        // Only the entry o.class is read: the same string under p.class gives an empty version,
        // not an error.
        assertEquals("", this.jarVersion("p.class", classWithString("1.16.5")));
    }

    @Test
    void normalizesAVersionWithinItsGroup() {
        assertEquals("1.8.4", VersionDetector.normalizeVersion("1.8.9"));
        assertEquals("1.9.4", VersionDetector.normalizeVersion("1.9.3"));
        assertEquals("1.16", VersionDetector.normalizeVersion("1.16"));
    }

    @Test
    void refusesAClassWithoutAVersion() {
        // Bytes that are not a class and a class with no version-like string both raise
        // IOException, each with its own message.
        assertEquals("invalid magic number in file header", assertThrows(IOException.class,
                () -> this.jarVersion("o.class", "not a class".getBytes(StandardCharsets.UTF_8))).getMessage());
        assertEquals("pattern not found", assertThrows(IOException.class,
                () -> this.jarVersion("o.class", classWithString("no version"))).getMessage());
    }
}
