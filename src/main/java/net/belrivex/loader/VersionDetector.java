package net.belrivex.loader;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

// Methods to identify the version of .class files.
public class VersionDetector {

    // A list of versions tied to the current version of XRay.
    public static final List<String> SUPPORTED_VERSIONS = Collections.unmodifiableList(Arrays.asList(new String[] {
        "1.16"
    }));

    /**
     * Matches "1.16" or "1.16.5", but not "1.16-pre1". The first part allows only digits 1-9, so
     * "10.2" does not match.
     */
    private static final Pattern SHORT_VERSION_PATTERN = Pattern.compile("[1-9]+\\.[0-9]+(\\.[0-9]+)?");
    /**
     * "Minecraft 1.16.5" yields "1.16.5" after the prefix is cut.
     */
    private static final Pattern FULL_VERSION_PATTERN = Pattern.compile("Minecraft [1-9]+\\.[0-9]+(\\.[0-9]+)?");

    // Returns the running version of Minecraft.
    public static String detectRunningVersion() throws IOException {
        // Three loaders are tried in turn. The second one resolves the relative name against this
        // class's package.
        InputStream data = ClassLoader.getSystemResourceAsStream("o.class");
        if (data == null) {
            data = VersionDetector.class.getResourceAsStream("o.class");
        }
        if (data == null) {
            data = Thread.currentThread().getContextClassLoader().getResourceAsStream("o.class");
        }
        if (data == null) {
            // A class found by none of the loaders gives "" rather than an exception.
            return "";
        }

        // Closed here because readVersionFromStream does not close its input.
        try (InputStream stream = data) {
            return readVersionFromStream(stream);
        }
    }

    // Returns the version of the Minecraft jar to be injected into.
    public static String detectJarVersion(File minecraftJar) throws IOException {
        try (JarFile jar = new JarFile(minecraftJar, false)) {
            JarEntry entry = jar.getJarEntry("o.class");
            if (entry == null) {
                return "";
            }
            return readVersionFromStream(jar.getInputStream(entry));
        }
    }

    /**
     * Returns the first CONSTANT_Utf8 in pool order that looks like a version, so an unrelated
     * matching string earlier in the pool wins. The stream is left open for the caller to close.
     */
    private static String readVersionFromStream(InputStream data) throws IOException {
        DataInputStream in = new DataInputStream(data);

        // Magic
        if (in.readInt() != 0xCAFEBABE) {
            // 0xCAFEBABE begins every class file; any other header stops parsing.
            throw new IOException("invalid magic number in file header");
        }

        // Minor version
        in.readUnsignedShort();

        // Major version
        in.readUnsignedShort();

        // Constant pool entries
        int poolEntries = (in.readUnsignedShort() & 0xFFFF);

        /*
          Decode constant pool entries.
          Each entry has different formatting so we need to jump through these
          to get to the line of interest (the format is well-documented).
        */
        for (int i = 1; i < poolEntries; i++) {
            // Only Utf8 entries are inspected. The other entries are skipped by their fixed size
            // so that the next tag byte is read in place.
            switch (in.read()) {
                // CONSTANT_Utf8
                case 0x01:
                    String str = in.readUTF();
                    if (SHORT_VERSION_PATTERN.matcher(str).matches()) {
                        return str;
                    } else if (FULL_VERSION_PATTERN.matcher(str).matches()) {
                        return str.substring("Minecraft ".length());
                    }
                    break;

                // CONSTANT_Integer, CONSTANT_Float
                case 0x03:
                case 0x04:
                    in.skip(4);
                    break;

                // CONSTANT_Long, CONSTANT_Double, which take two pool entries
                case 0x05:
                case 0x06:
                    in.skip(8);
                    i++;
                    break;

                // CONSTANT_Class, CONSTANT_String, CONSTANT_MethodType
                case 0x07:
                case 0x08:
                case 0x10:
                    in.skip(2);
                    break;

                // CONSTANT_Fieldref, CONSTANT_Methodref, CONSTANT_InterfaceMethodref,
                // CONSTANT_NameAndType, CONSTANT_InvokeDynamic
                case 0x09:
                case 0x0A:
                case 0x0B:
                case 0x0C:
                case 0x12:
                    in.skip(4);
                    break;

                // CONSTANT_MethodHandle
                case 0x0F:
                    in.skip(3);
                    break;
            }
        }

        // Reached when no string matched, including when the pool is empty.
        throw new IOException("pattern not found");
    }

    private static final String V1_8_2 = "1.8.2";
    private static final String V1_8_3 = "1.8.3";

    private static final String V1_8_4 = "1.8.4";
    private static final String V1_8_5 = "1.8.5";
    private static final String V1_8_6 = "1.8.6";
    private static final String V1_8_7 = "1.8.7";
    private static final String V1_8_8 = "1.8.8";
    private static final String V1_8_9 = "1.8.9";

    private static final String V1_9_1 = "1.9.1";
    private static final String V1_9_2 = "1.9.2";

    private static final String V1_9_3 = "1.9.3";
    private static final String V1_9_4 = "1.9.4";

    private static final String V1_10_1 = "1.10.1";
    private static final String V1_10_2 = "1.10.2";
    private static final String V1_10 = "1.10";

    private static final String V1_11_1 = "1.11.1";
    private static final String V1_11_2 = "1.11.2";

    // Maps a detected version onto the version it is handled as.
    public static String normalizeVersion(String jarVersion) {
        // A null jarVersion makes the string switch throw NullPointerException. Versions map up or
        // down within their group: "1.8.9" becomes "1.8.4", and "1.9.3" becomes "1.9.4".
        switch (jarVersion) {
            case V1_8_3: return V1_8_2;

            case V1_8_5: return V1_8_4;
            case V1_8_6: return V1_8_4;
            case V1_8_7: return V1_8_4;
            case V1_8_8: return V1_8_4;
            case V1_8_9: return V1_8_4;

            case V1_9_2: return V1_9_1;

            case V1_9_3: return V1_9_4;

            case V1_10_1: return V1_10;
            case V1_10_2: return V1_10;

            case V1_11_1: return V1_11_2;
        }

        // Unlisted versions, including "1.16", are returned unchanged.
        return jarVersion;
    }
}
