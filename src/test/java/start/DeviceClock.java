package start;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.internal.bytecode.ClassDetails;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.ClassNodeProvider;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device's wall clock, which the program reads: the real time plus the time the user let pass (the
 * script step {@code time +25h}, as for a user who comes back later). Robolectric gives the framework its
 * own clock (SystemClock, moved with it by the host), but the program's classes read the JVM's clock
 * directly; {@link Instrumentor} has them read this one instead, as a device's classes read its clock.
 */
public final class DeviceClock {
    private static volatile long passed;

    private DeviceClock() {
    }

    /** What the program's {@code System.currentTimeMillis()} and {@code new Date()} read. */
    public static long currentTimeMillis() {
        return System.currentTimeMillis() + passed;
    }

    /** The program's {@code Calendar.getInstance(...)}: a calendar at the device's time. */
    public static Calendar getInstance() {
        return at(Calendar.getInstance());
    }

    public static Calendar getInstance(TimeZone zone) {
        return at(Calendar.getInstance(zone));
    }

    public static Calendar getInstance(Locale locale) {
        return at(Calendar.getInstance(locale));
    }

    public static Calendar getInstance(TimeZone zone, Locale locale) {
        return at(Calendar.getInstance(zone, locale));
    }

    private static Calendar at(Calendar calendar) {
        calendar.setTimeInMillis(currentTimeMillis());
        return calendar;
    }

    /** Moves the clock on by {@code millis}. */
    static void pass(long millis) {
        passed += millis;
    }

    /** A new device: its clock on the real time. */
    static void reset() {
        passed = 0;
    }

    /**
     * Robolectric's class instrumentor, which also hands the program's classes (the packages that
     * {@link StartProgram.Runner} names) to the device clock: their reads of the JVM's clock
     * ({@code System.currentTimeMillis()}, {@code new Date()}, {@code new GregorianCalendar()},
     * {@code Calendar.getInstance(...)}) read {@link DeviceClock}. Nothing else in them changes.
     */
    public static class Instrumentor extends ClassInstrumentor {
        static final String[] PROGRAM = {"com.renvifen.", "com.cydero."};
        private static final String CLOCK = "start/DeviceClock";

        @Override
        public byte[] instrument(ClassDetails details, InstrumentationConfiguration config, ClassNodeProvider nodes) {
            for (String program : PROGRAM) {
                if (details.getName().startsWith(program)) {
                    return onDeviceClock(details.getClassBytes());
                }
            }
            return super.instrument(details, config, nodes);
        }

        private static byte[] onDeviceClock(byte[] bytes) {
            ClassReader reader = new ClassReader(bytes);
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                private String superName;

                @Override
                public void visit(int version, int access, String name, String signature, String superName,
                                  String[] interfaces) {
                    this.superName = superName;
                    super.visit(version, access, name, signature, superName, interfaces);
                }

                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                                                 String[] exceptions) {
                    return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, descriptor, signature, exceptions)) {
                        @Override
                        public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean itf) {
                            if (opcode == Opcodes.INVOKESTATIC && owner.equals("java/lang/System")
                                    && name.equals("currentTimeMillis")) {
                                super.visitMethodInsn(opcode, CLOCK, name, descriptor, false);
                            } else if (opcode == Opcodes.INVOKESTATIC && owner.equals("java/util/Calendar")
                                    && name.equals("getInstance")) {
                                super.visitMethodInsn(opcode, CLOCK, name, descriptor, false);
                            } else if (opcode == Opcodes.INVOKESPECIAL && owner.equals("java/util/Date")
                                    && name.equals("<init>") && descriptor.equals("()V")) {
                                // new Date() -> new Date(DeviceClock.currentTimeMillis())
                                super.visitMethodInsn(Opcodes.INVOKESTATIC, CLOCK, "currentTimeMillis", "()J", false);
                                super.visitMethodInsn(opcode, owner, name, "(J)V", itf);
                            } else if (opcode == Opcodes.INVOKESPECIAL && owner.equals("java/util/GregorianCalendar")
                                    && name.equals("<init>") && descriptor.equals("()V") && !owner.equals(superName)) {
                                // new GregorianCalendar(), then set to the device's time (the new one stays on the stack)
                                super.visitMethodInsn(opcode, owner, name, descriptor, itf);
                                super.visitInsn(Opcodes.DUP);
                                super.visitMethodInsn(Opcodes.INVOKESTATIC, CLOCK, "currentTimeMillis", "()J", false);
                                super.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/Calendar", "setTimeInMillis", "(J)V", false);
                            } else {
                                super.visitMethodInsn(opcode, owner, name, descriptor, itf);
                            }
                        }
                    };
                }
            }, 0);
            return writer.toByteArray();
        }
    }
}
