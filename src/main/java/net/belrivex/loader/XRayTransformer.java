package net.belrivex.loader;

import dlb.cC;
import dlb.cF;
import dlb.cG;
import dlb.cI;
import dlb.cJ;
import dlb.cu;
import dlb.cz;

import java.util.HashMap;
import java.util.Map;

import net.belrivex.XRayHooks;

/**
 * Rewrites every method whose access flags lack 0x400 by wrapping its visitor in a chain of
 * patchers. Hook registration is kept in static fields, so it is shared by all instances.
 */
public final class XRayTransformer extends cu implements cI {
    private static final Object[] noShadowPattern = {153, 18, 0.2f, 167, 12, 174};
    private static final Object[] fullBrightPattern = {21, 16, 20, 120, 21, 7, 120, 128, 172};
    private static final Object[] fullBrightAltPattern = {21, 16, 20, 120, 21, 7, 120, 128, 54};
    private static final Object[] savePattern = {183, 18, "gamma:", 182, 25, 180};
    private static final Object[] loadPattern = {18, "gamma", -2, 25, 182, 153};
    private static final Object[] emptyPattern = {0, 0, 0};
    private static final String hooksOwner = cJ.getInternalName(XRayHooks.class);
    /**
     * Set when an rh_ or rf_ method of a class whose name starts with XRay is visited. A later
     * registration of the same prefix replaces the earlier one, and classes transformed before
     * registration get no redirection.
     */
    private static String hookOwner;
    private static String hookName;
    private static String hookDesc;
    private static String hookMatchDesc;
    private static String hookSuffix;
    private static String fieldHookOwner;
    private static String fieldHookName;
    private static String fieldHookDesc;
    private static String fieldHookMatchDesc;
    private static String fieldHookSuffix;
    private String className;
    private String superClassName;
    /**
     * Maps field name to descriptor and is read by TickHookPatcher, so field "e" must be visited
     * before the method that receives the tick hook. A repeated field name keeps the last
     * descriptor.
     */
    private Map<String, String> fieldDescriptors = new HashMap<>();

    // Adds the XRay version line to crash reports
    final class CrashReportPatcher extends cG {
        private int crashReportState;
        public CrashReportPatcher(final cG mv) {
            super(ASM5, mv);
        }

        public final void visitLdcInsn(final Object value) {
            this.jg.visitLdcInsn(value);
            // The markers must arrive in this order. Other constants between them are ignored and
            // do not reset the state.
            if (this.crashReportState == 0 && value.equals("---- Minecraft Crash Report ----\n")) {
                this.crashReportState = 1;
            } else if (this.crashReportState == 1 && value.equals("Time: ")) {
                this.crashReportState = 2;
            } else if (this.crashReportState == 2 && value.equals("\n")) {
                this.crashReportState = 3;
            }
        }

        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String desc, final boolean itf) {
            this.jg.visitMethodInsn(opcode, owner, name, desc, itf);
            // Only the first String append after the third marker is doubled. Resetting to 0
            // leaves later appends untouched until the markers repeat.
            if (this.crashReportState == 3 && name.equals("append") && desc.equals("(Ljava/lang/String;)Ljava/lang/StringBuilder;")) {
                this.jg.visitLdcInsn("XRay version: 70-116\n");
                // The first append returns the StringBuilder, which is the receiver for this
                // repeated call.
                this.jg.visitMethodInsn(opcode, owner, name, desc, itf);
                this.crashReportState = 0;
            }
        }
    }

    // Makes the patched method return false while XRayHooks.renderXRay is set
    final class XRayRenderFlagPatcher extends cG implements cI {
        XRayRenderFlagPatcher(final cG mv) {
            super(ASM5, mv);
        }

        @Override
        public final void visitCode() {
            // Placed before any original instruction, so the check runs on every call.
            this.jg.visitCode();
            final cF label = new cF();
            this.jg.visitFieldInsn(GETSTATIC, XRayTransformer.hooksOwner, "renderXRay", "Z");
            this.jg.a(IFEQ, label);
            this.jg.visitInsn(ICONST_0);
            this.jg.visitInsn(IRETURN);
            this.jg.b(label);
            // The label is a jump target. Nothing has been pushed or stored by then, so the entry
            // state still holds there.
            this.jg.visitFrame(F_SAME, 0, null, 0, null);
        }
    }

    // After calls to egn.a(aom, fu), passes the returned light level through XRayHooks.changeGetBlockLightLevel
    final class BlockLightPatcher extends cG implements cI {
        BlockLightPatcher(final cG mv) {
            super(ASM5, mv);
        }

        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String desc, final boolean itf) {
            super.visitMethodInsn(opcode, owner, name, desc, itf); // call original
            // The hook takes and returns an int, so the light level is replaced in place and the
            // stack depth is unchanged.
            if (!owner.equals("egn") || !name.equals("a") || !desc.equals("(Laom;Lfu;)I")) {
                return;
            }
            // call XRayHooks.changeGetBlockLightLevel(final int l)
            this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.hooksOwner, "changeGetBlockLightLevel", "(I)I", false);
        }
    }

    final class FlyPatcher extends cG implements cI {
        private boolean lastInsnWasAload0 = false;
        public FlyPatcher(final cG mv) {
            super(ASM5, mv);
        }

        @Override
        public final void visitVarInsn(final int opcode, final int var) {
            this.jg.visitVarInsn(opcode, var);
            // Only variable instructions update this flag, so it stays set across other
            // instruction kinds.
            this.lastInsnWasAload0 = (opcode == ALOAD && var == 0);
        }

        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String desc, final boolean itf) {
            this.jg.visitMethodInsn(opcode, owner, name, desc, itf);
            if (owner.equals("bdz") && name.equals("a") && desc.equals("()F")) {
                this.jg.visitFieldInsn(GETSTATIC, XRayTransformer.hooksOwner, "flySpeed", "F");
                this.jg.visitInsn(FMUL);
            }
        }

        @Override
        public final void visitFieldInsn(final int opcode, final String owner, final String name, final String desc) {
            this.jg.visitFieldInsn(opcode, owner, name, desc);
            // Only bdz field reads directly after ALOAD on local 0 are changed.
            if (this.lastInsnWasAload0 && opcode == GETFIELD && owner.equals("bdz")) {
                if (name.equals("b")) {
                    // flying & flying_
                    this.jg.visitFieldInsn(GETSTATIC, XRayTransformer.hooksOwner, "flying", "Z");
                    this.jg.visitInsn(IOR);
                    // The combined value is stored in flying_ and then reloaded, so the original
                    // code still finds it on the stack.
                    this.jg.visitFieldInsn(PUTSTATIC, XRayTransformer.hooksOwner, "flying_", "Z");
                    this.jg.visitFieldInsn(GETSTATIC, XRayTransformer.hooksOwner, "flying_", "Z");
                }
                if (name.equals("c")) {
                    // fly
                    this.jg.visitFieldInsn(GETSTATIC, XRayTransformer.hooksOwner, "fly", "Z");
                    this.jg.visitInsn(IOR);
                }
            }

            // nofall
            if (opcode == GETFIELD && owner.equals("rs") && name.equals("f")) {
                // Unlike flying_, ground_ receives the raw field value before nofall is applied.
                this.jg.visitFieldInsn(PUTSTATIC, XRayTransformer.hooksOwner, "ground_", "Z");
                this.jg.visitFieldInsn(GETSTATIC, XRayTransformer.hooksOwner, "ground_", "Z");
                this.jg.visitFieldInsn(GETSTATIC, XRayTransformer.hooksOwner, "nofall", "Z");
                this.jg.visitInsn(IOR);
            }
        }
    }

    // Patches load, save and fullbright
    final class InstructionMatcher extends cG {
        /**
         * Row order is fixed by the index checks in matchOpcode, so reordering this table changes
         * which hook each pattern triggers. matchPositions holds one cursor per row, in the same
         * order.
         */
        private final Object[][] patternTable;
        private int[] matchPositions;
        private boolean pendingSave;
        private String lastOwner, lastName;
        private String methodName;
        private XRayTransformer owner;
        InstructionMatcher(final XRayTransformer owner, final cG mv, final String methodName) {
            super(ASM5, mv);
            this.owner = owner;
            this.methodName = methodName;
            this.patternTable = new Object[][]{XRayTransformer.noShadowPattern, XRayTransformer.fullBrightPattern, XRayTransformer.fullBrightAltPattern, XRayTransformer.savePattern, XRayTransformer.loadPattern, XRayTransformer.emptyPattern};
            this.matchPositions = new int[6];
        }

        /**
         * Within a row, -1 means one of the next two elements must match, and -2 means the next
         * element may be skipped. In loadPattern, after 18 "gamma", opcode 25 moves the cursor to
         * 182, while opcode 182 jumps straight to 153.
         */
        private void matchOpcode(final int opcode) {
            for (int index = 0; index < 6; ++index) {
                if ((int) this.patternTable[index][this.matchPositions[index]] == opcode) {
                    ++this.matchPositions[index];
                    // Callers forward the instruction only after matching, so a hook for a full
                    // match is emitted before the final matched instruction.
                    if (this.matchPositions[index] == this.patternTable[index].length) {
                        this.matchPositions[index] = 0;
                        if (index == 0) {
                            this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.hooksOwner, "renderNoShadow", "(F)F", false);
                        } else if (index == 1) {
                            // call XRayHooks.renderFullBright(final int lightMap)
                            this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.hooksOwner, "renderFullBright", "(I)I", false);
                        } else if (index == 2) {
                            // call XRayHooks.renderFullBright(final int lightMap)
                            this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.hooksOwner, "renderFullBright", "(I)I", false);
                        } else if (index == 3) {
                            // call XRayHooks.save()
                            this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.hooksOwner, "save", "()V", false);
                        } else if (index == 4) {
                            // push this as the argument for load
                            this.jg.visitVarInsn(ALOAD, 0);
                            // call XRayHooks.load(final Object object)
                            this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.hooksOwner, "load", "(Ljava/lang/Object;)V", false);
                        }
                    }
                } else if ((int) this.patternTable[index][this.matchPositions[index]] == -1 && ((int) this.patternTable[index][this.matchPositions[index] + 1] == opcode || (int) this.patternTable[index][this.matchPositions[index] + 2] == opcode)) {
                    // Skips the marker and both alternatives, whichever one matched.
                    this.matchPositions[index] += 3;
                } else if ((int) this.patternTable[index][this.matchPositions[index]] == -2) {
                    if ((int) this.patternTable[index][this.matchPositions[index] + 1] == opcode) {
                        this.matchPositions[index] += 2;
                    } else if ((int) this.patternTable[index][this.matchPositions[index] + 2] == opcode) {
                        this.matchPositions[index] += 3;
                    } else {
                        this.matchPositions[index] = 0;
                    }
                } else {
                    // A mismatch restarts the row without testing the current instruction as a new
                    // first element.
                    this.matchPositions[index] = 0;
                }
            }
        }

        /**
         * For opcodes 16, 17, 18 and 188, the element after the opcode is an operand compared with
         * equals, so the types must agree. The 0.2f in noShadowPattern matches a Float, not a
         * Double 0.2.
         */
        private void matchOperand(final int opcode, final Object operand) {
            for (int index = 0; index < 6; ++index) {
                if ((int) this.patternTable[index][this.matchPositions[index]] == opcode) {
                    ++this.matchPositions[index];
                    switch (opcode) {
                        case 16:
                        case 17:
                        case 18:
                        case 188: {
                            if (operand.equals(this.patternTable[index][this.matchPositions[index]])) {
                                ++this.matchPositions[index];
                                break;
                            }
                            this.matchPositions[index] = 0;
                            break;
                        }
                    }
                    if (this.matchPositions[index] != this.patternTable[index].length) {
                        continue;
                    }
                }
                // Reached on a mismatch or on a full match. A row completed here resets without
                // emitting a hook.
                this.matchPositions[index] = 0;
            }
        }

        @Override
        public final void visitInsn(final int pcode) {
            this.matchOpcode(pcode);
            super.visitInsn(pcode);
        }

        @Override
        public final void visitIntInsn(final int pcode, final int operand) {
            this.matchOperand(pcode, operand);
            super.visitIntInsn(pcode, operand);
        }

        @Override
        public final void visitVarInsn(final int pcode, final int var) {
            this.matchOpcode(pcode);
            super.visitVarInsn(pcode, var);
        }

        @Override
        public final void visitTypeInsn(final int pcode, final String type) {
            this.matchOpcode(pcode);
            super.visitTypeInsn(pcode, type);
        }

        @Override
        public final void visitFieldInsn(final int pcode, final String owner, final String name, final String desc) {
            this.matchOpcode(pcode);
            super.visitFieldInsn(pcode, owner, name, desc);
        }

        @Override
        public final void visitMethodInsn(final int pcode, final String owner, final String name, final String desc, final boolean itf) {
            this.matchOpcode(pcode);
            super.visitMethodInsn(pcode, owner, name, desc, itf);
            this.lastOwner = owner;
            this.lastName = name;
            // "Stopping!" arms this. The first later call with descriptor (Ljava/lang/String;)V
            // gets save inserted after it, and the flag is then cleared.
            if (this.pendingSave && desc.equals("(Ljava/lang/String;)V")) {
                // call XRayHooks.save()
                this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.hooksOwner, "save", "()V", false);
                this.pendingSave = false;
            }
            if (owner.equals("cfj") && name.equals("l") && desc.equals("()Z")) {
                // Classes named after the rh_ suffix, or extending it, get renderXRay. All others
                // get renderAllSides. If no rh_ hook has been registered yet, hookSuffix is null,
                // equals returns false and renderAllSides is used.
                this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.hooksOwner, this.owner.className.equals(XRayTransformer.hookSuffix) || this.owner.superClassName.equals(XRayTransformer.hookSuffix) ? "renderXRay" : "renderAllSides", "(Z)Z", false);
            }
        }

        @Override
        public final void a(final String name, final String desc, final cC bsm, final Object... bsmArgs) {
            // This visitor method receives no opcode, so 186 is fed to the matcher explicitly to
            // keep the row cursors in step.
            this.matchOpcode(186);
            super.a(name, desc, bsm, bsmArgs);
        }

        @Override
        public final void a(final int opcode, final cF label) {
            this.matchOpcode(opcode);
            super.a(opcode, label);
        }

        @Override
        public final void visitLdcInsn(final Object value) {
            if (value.equals("Stopping!")) {
                this.pendingSave = true;
            }
            this.matchOperand(18, value);
            super.visitLdcInsn(value);
        }

        @Override
        public final void visitIincInsn(final int var, final int increment) {
            this.matchOpcode(132);
            super.visitIincInsn(var, increment);
        }
    }

    // Applied to ebs.b(dlj, float, boolean): a double stored to local 4 right after a DMUL
    // is passed through XRay116.modifyFovForZoom
    final class FovPatcher extends cG implements cI {
        /**
         * Every instruction sets or clears this, so the store must directly follow DMUL.
         */
        private int zoomState = 0;
        public FovPatcher(final cG mv) {
            super(ASM5, mv);
        }

        @Override
        public void visitInsn(final int opcode) {
            this.jg.visitInsn(opcode);
            if (opcode == DMUL) {
                this.zoomState = 1;
            } else {
                this.zoomState = 0;
            }
        }

        @Override
        public void visitVarInsn(final int opcode, final int var) {
            this.jg.visitVarInsn(opcode, var);
            // For an instance method taking (dlj, float, boolean), locals 0 to 3 are this and the
            // parameters, so 4 is the first local of the body.
            if (this.zoomState == 1 && opcode == DSTORE && var == 4) {
                // Reloads the stored value, passes it through the hook and stores the result back,
                // so later reads of local 4 see the modified value.
                this.jg.visitVarInsn(DLOAD, 4);
                this.jg.visitMethodInsn(INVOKESTATIC, "XRay116", "modifyFovForZoom", "(D)D", false);
                this.jg.visitVarInsn(DSTORE, 4);
            }
            this.zoomState = 0;
        }
    }

    // Replaces the third method call after the "sky" and "fog" markers with XRay116.setupFog
    final class FogPatcher extends cG implements cI {
        /**
         * 1 after "sky", 2 after "fog", then each call advances the state, so the third call after
         * "fog" is the one replaced.
         */
        private int fogState = 0;
        public FogPatcher(final cG mv) {
            super(ASM5, mv);
        }

        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String desc, final boolean itf) {
            // A setupFog call is not forwarded. The hook has the same descriptor, so the
            // arguments already pushed are consumed unchanged; the stack stays balanced only if
            // the replaced call is itself static. A call of any other form is forwarded as is.
            if (this.fogState == 4) {
                this.fogState = 0;
                if (desc.equals("(Ldlj;Lebr$a;FZ)V")) {
                    this.jg.visitMethodInsn(INVOKESTATIC, "XRay116", "setupFog", "(Ldlj;Lebr$a;FZ)V", false);
                } else if (desc.equals("(Ldlj;Lebr$a;FZF)V")) {
                    this.jg.visitMethodInsn(INVOKESTATIC, "XRay116", "setupFog", "(Ldlj;Lebr$a;FZF)V", false);
                } else {
                    this.jg.visitMethodInsn(opcode, owner, name, desc, itf);
                }
            } else {
                if (this.fogState == 2) {
                    this.fogState = 3;
                } else if (this.fogState == 3) {
                    this.fogState = 4;
                }
                this.jg.visitMethodInsn(opcode, owner, name, desc, itf);
            }
        }

        @Override
        public final void visitLdcInsn(final Object value) {
            this.jg.visitLdcInsn(value);
            // "sky" restarts the match from any state; other constants leave the state alone.
            if (value.equals("sky")) {
                this.fogState = 1;
            } else if (this.fogState == 1 && value.equals("fog")) {
                this.fogState = 2;
            }
        }
    }

    final class TickHookPatcher extends cG {

        // 0 = idle
        // 1 = after a call to v.c
        // 2 = "tick" loaded in state 1
        // 3 = jump seen in state 2
        // 4 = aload_0 seen in state 3
        // 22 = "gui" loaded
        private int tickState;

        // captured from constructor argument
        private XRayTransformer owner;

        public TickHookPatcher(final XRayTransformer owner, final cG mv) {
            super(ASM5, mv);
            this.owner = owner;
            this.tickState = 0;
        }

        @Override
        public final void visitVarInsn(final int opcode, final int var) {
            if (this.tickState == 3 && opcode == ALOAD && var == 0) {
                this.tickState = 4;
            }
            // A variable instruction on any local other than 0 drops back to waiting for the load
            // of local 0.
            if (this.tickState == 4 && var != 0) {
                this.tickState = 3;
            }
            this.jg.visitVarInsn(opcode, var);
        }

        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String desc, final boolean itf) {
            super.visitMethodInsn(opcode, owner, name, desc, itf);
            // a call to v.c starts the tick match
            if (owner.equals("v") && name.equals("c")) {
                // Checked before the state-4 test, so a call to v.c restarts the match even from
                // state 4.
                this.tickState = 1;
            }
            // on the next virtual call on the own class, insert the tick hook
            if (this.tickState == 4 && opcode == INVOKEVIRTUAL && owner.equals(this.owner.className)) {
                this.tickState = 0;
                // Emitted after the matched call, because super has already forwarded it.
                this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.hooksOwner, "tick", "()V", false);

                final cF label = new cF();

                // if(XRayHooks.worldDirty)
                this.jg.visitFieldInsn(GETSTATIC, XRayTransformer.hooksOwner, "worldDirty", "Z");
                this.jg.a(IFEQ, label);

                // this.e.e();
                this.jg.visitVarInsn(ALOAD, 0);
                // Field e's descriptor must already be recorded. The callee's owner is derived
                // from the same descriptor, so the two always agree.
                this.jg.visitFieldInsn(GETFIELD, this.owner.className, "e", this.owner.fieldDescriptors.get("e"));
                this.jg.visitMethodInsn(INVOKEVIRTUAL, cJ.G(this.owner.fieldDescriptors.get("e")).getInternalName(), "e", "()V", false);

                // XRayHooks.worldDirty = false;
                this.jg.visitInsn(ICONST_0);
                this.jg.visitFieldInsn(PUTSTATIC, XRayTransformer.hooksOwner, "worldDirty", "Z");

                this.jg.b(label);
                // The flag is consumed by the jump and the pushed constant by the store, so the
                // inserted block leaves the stack as it found it.
                this.jg.visitFrame(F_SAME, 0, null, 0, null);
            }
            // call XRayHooks.ui()
            if (this.tickState == 22 && owner.equals("dmu") && name.equals("a") && desc.equals("(Ldhl;F)V")) {
                this.tickState = 0;
                this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.hooksOwner, "ui", "()V", false);
            }
        }

        @Override
        public final void a(final int opcode, final cF label) {
            // Only the first jump in state 2 counts; later jumps are ignored.
            if (this.tickState == 2) {
                this.tickState = 3;
            }
            this.jg.a(opcode, label);
        }

        @Override
        public final void visitLdcInsn(final Object value) {
            // Any constant not listed here resets to 0, even in states 2, 3 and 22.
            // "scheduledExecutables" in state 1 and "clientTick" in state 4 keep progress.
            if (this.tickState == 1 && value.equals("tick")) {
                this.tickState = 2;
            } else if (this.tickState == 0 && value.equals("gui")) {
                this.tickState = 22;
            } else if (this.tickState == 1 && value.equals("scheduledExecutables")) {
                this.tickState = 1;
            } else if (this.tickState == 4 && value.equals("clientTick")) {
                this.tickState = 4;
            } else {
                this.tickState = 0;
            }
            this.jg.visitLdcInsn(value);
        }
    }

    // Redirects calls whose descriptor matches a registered rh_/rf_ hook to that static hook
    final class CallRedirector extends cG implements cI {
        CallRedirector(final cG mv) {
            super(ASM5, mv);
        }

        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String desc, final boolean itf) {
            // Any call whose descriptor equals the trimmed hook descriptor is redirected, whatever
            // its owner or name. rh_ is tested first, so it wins when both match. The dropped
            // first parameter takes the value beneath the matched arguments.
            if (desc.equals(XRayTransformer.hookMatchDesc)) {
                this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.hookOwner, XRayTransformer.hookName, XRayTransformer.hookDesc, false);
            } else if (desc.equals(XRayTransformer.fieldHookMatchDesc)) {
                this.jg.visitMethodInsn(INVOKESTATIC, XRayTransformer.fieldHookOwner, XRayTransformer.fieldHookName, XRayTransformer.fieldHookDesc, false);
            } else {
                this.jg.visitMethodInsn(opcode, owner, name, desc, itf);
            }
        }
    }

    public XRayTransformer(final cu cv) {
        super(ASM5, cv);
    }

    @Override
    public final void visit(final int version, final int access, final String name, final String signature, final String superName, final String[] interfaces) {
        // Stored before forwarding because visitMethod and the patchers read these names.
        this.className = name;
        this.superClassName = superName;
        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public final cz visitField(final int access, final String name, final String desc, final String signature, final Object value) {
        this.fieldDescriptors.put(name, desc);
        return super.visitField(access, name, desc, signature, value);
    }

    @Override
    public final cG visitMethod(final int access, final String name, final String desc, final String signature, final String[] exceptions) {
        cG mv = super.visitMethod(access, name, desc, signature, exceptions);
        if ((access & ACC_ABSTRACT) != 0) {
            return mv;
        }
        // Hook methods are only recorded and not patched, so their bodies stay as written.
        if (name.startsWith("rh_") && this.className.startsWith("XRay")) {
            XRayTransformer.hookOwner = this.className;
            XRayTransformer.hookName = name;
            XRayTransformer.hookDesc = desc;
            // Drops the hook's first parameter so the pattern can match the call it replaces:
            // "(Ljava/lang/Object;I)V" becomes "(I)V". If the descriptor has no ';', indexOf gives
            // -1 and the whole descriptor follows the "(", giving for example "((I)V".
            XRayTransformer.hookMatchDesc = "(" + desc.substring(desc.indexOf(';') + 1);
            // "rh_Foo" yields "Foo". Classes with that name, or with that superclass, get
            // CallRedirector.
            XRayTransformer.hookSuffix = name.substring(3);
            return mv;
        }
        if (name.startsWith("rf_") && this.className.startsWith("XRay")) {
            XRayTransformer.fieldHookOwner = this.className;
            XRayTransformer.fieldHookName = name;
            XRayTransformer.fieldHookDesc = desc;
            XRayTransformer.fieldHookMatchDesc = "(" + desc.substring(desc.indexOf(';') + 1);
            XRayTransformer.fieldHookSuffix = name.substring(3);
            return mv;
        }
        if (this.className.equals(XRayTransformer.hookSuffix) || this.superClassName.equals(XRayTransformer.hookSuffix)
                || this.className.equals(XRayTransformer.fieldHookSuffix) || this.superClassName.equals(XRayTransformer.fieldHookSuffix)) {
            mv = new CallRedirector(mv);
        }
        if (className.equals("cfi$a") && name.equals("i") && desc.equals("(Lbpg;Lfu;)Z")) {
            mv = new XRayRenderFlagPatcher(mv);
        }
        if (className.equals("ebs") && name.equals("b") && desc.equals("(Ldlj;FZ)D")) {
            mv = new FovPatcher(mv);
        }
        // Each patcher wraps the one built before it, and TickHookPatcher, built last, is what
        // this method returns. The six patchers from here on apply to every method of every class;
        // only their own owner, name and marker checks decide which code they change.
        mv = new InstructionMatcher(this, mv, name);
        mv = new BlockLightPatcher(mv);
        mv = new CrashReportPatcher(mv);
        mv = new FogPatcher(mv);
        mv = new FlyPatcher(mv);
        return new TickHookPatcher(this, mv);
    }
}
