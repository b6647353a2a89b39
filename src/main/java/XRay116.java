import net.belrivex.XRayHooks;

/**
 * The hooks that need the game's own classes, so they sit beside them in the default package. The code inserted by
 * XRayTransformer calls them.
 */
public final class XRay116 {
    public static double modifyFovForZoom(final double fov) {
        return fov / XRayHooks.zoom;
    }

    // Called in place of the game's fog setup: no fog while X-ray is on.
    public static void setupFog(final dlj camera, final ebr.a type, final float distance, final boolean thick) {
        if (!XRayHooks.renderXRay) {
            ebr.a(camera, type, distance, thick);
        }
    }

    public static void setupFog(final dlj camera, final ebr.a type, final float distance, final boolean thick, final float partialTicks) {
        if (!XRayHooks.renderXRay) {
            ebr.a(camera, type, distance, thick, partialTicks);
        }
    }
}
