// Stand-in for the device's framework (build time only): copies android-all and adds to Android's
// own classes the members that the device's framework adds. Each added method's body hands its
// arguments to a static method of com.samsung.android.standin.DeviceStandIn.
// Usage: java -classpath <ASM> Patch.java <android-all jar> <patched jar>

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.commons.Method;

public class Patch {
    static final String STAND_IN = "com/samsung/android/standin/DeviceStandIn";

    // class -> fields to add: name, descriptor, constant value (null for an instance field)
    static final Map<String, List<Object[]>> FIELDS = Map.of(
            "android/content/res/Configuration", List.<Object[]>of(
                    new Object[] {"mobileKeyboardCovered", "I", null},
                    new Object[] {"MOBILE_KEYBOARD_COVERED_YES", "I", 1}),
            "android/view/WindowManager$LayoutParams", List.<Object[]>of(
                    new Object[] {"samsungFlags", "I", null}));

    // class -> methods to add: name, descriptor
    static final Map<String, List<String[]>> METHODS = Map.of(
            "android/widget/SeekBar", List.<String[]>of(
                    new String[] {"setFluidEnabled", "(Z)V"}),
            "android/view/accessibility/AccessibilityManager", List.<String[]>of(
                    new String[] {"setmDNIeAccessibilityMode", "(IZ)V"},
                    new String[] {"setColorBlind", "(ZF)V"},
                    new String[] {"isColorBlind", "([I)Z"}),
            "android/telephony/TelephonyManager", List.<String[]>of(
                    new String[] {"isVideoCall", "()Z"}),
            "android/os/PowerManager", List.<String[]>of(
                    new String[] {"setColorWeaknessMode", "(ZLandroid/os/IBinder;)V"}));

    public static void main(String[] args) throws Exception {
        Path in = Path.of(args[0]);
        Path out = Path.of(args[1]);
        Path self = Path.of(System.getProperty("jdk.launcher.sourcefile", args[0]));
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) > 0
                && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(self)) > 0) {
            return; // up to date
        }
        Files.createDirectories(out.getParent());
        Path partial = Path.of(out + ".partial");
        try (JarFile jar = new JarFile(in.toFile());
             JarOutputStream jos = new JarOutputStream(Files.newOutputStream(partial))) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                byte[] bytes;
                try (InputStream is = jar.getInputStream(entry)) {
                    bytes = is.readAllBytes();
                }
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    String className = name.substring(0, name.length() - ".class".length());
                    if (FIELDS.containsKey(className) || METHODS.containsKey(className)) {
                        bytes = patch(className, bytes);
                    }
                }
                jos.putNextEntry(new JarEntry(name));
                jos.write(bytes);
                jos.closeEntry();
            }
        }
        Files.move(partial, out, StandardCopyOption.REPLACE_EXISTING);
    }

    static byte[] patch(String className, byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitEnd() {
                // The added fields carry no initial value, so an instance field such as
                // mobileKeyboardCovered stays 0 until a test writes it; nothing here sets it when
                // a cover is attached.
                for (Object[] field : FIELDS.getOrDefault(className, List.of())) {
                    int access = Opcodes.ACC_PUBLIC;
                    if (field[2] != null) {
                        access |= Opcodes.ACC_STATIC | Opcodes.ACC_FINAL;
                    }
                    cv.visitField(access, (String) field[0], (String) field[1], null, field[2]).visitEnd();
                }
                // The added methods do no device work. Each only passes this and its arguments to
                // the DeviceStandIn method of the same name, so no display or power state changes.
                for (String[] method : METHODS.getOrDefault(className, List.of())) {
                    Method added = new Method(method[0], method[1]);
                    Type[] args = added.getArgumentTypes();
                    Type[] standInArgs = new Type[args.length + 1];
                    standInArgs[0] = Type.getObjectType(className);
                    System.arraycopy(args, 0, standInArgs, 1, args.length);
                    GeneratorAdapter body = new GeneratorAdapter(Opcodes.ACC_PUBLIC, added, null, null, cv);
                    body.loadThis();
                    body.loadArgs();
                    body.invokeStatic(Type.getObjectType(STAND_IN),
                            new Method(method[0], added.getReturnType(), standInArgs));
                    body.returnValue();
                    body.endMethod();
                }
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }
}
