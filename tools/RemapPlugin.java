/*
 * Copies a jar entry by entry, rewriting each class file with ASM and passing every other entry
 * through unchanged. In class files, type names under org/jetbrains/kotlin/com/intellij/ lose the
 * org/jetbrains/kotlin/ prefix. The Remapper supplies that mapping, and ClassRemapper applies it
 * as ClassReader streams each class into ClassWriter.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * The published kotlin-android-extensions jar is built for kotlin-compiler-embeddable, which relocates com.intellij
 * under org.jetbrains.kotlin. kotlin-maven-plugin runs the unshaded compiler: this moves those names back.
 * Arguments: the jar in, the jar out.
 */
public class RemapPlugin {
    public static void main(String[] args) throws Exception {
        String relocated = "org/jetbrains/kotlin/com/intellij/";
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // For example, org/jetbrains/kotlin/com/intellij/psi/PsiElement becomes
                // com/intellij/psi/PsiElement. Other names are unchanged.
                return name.startsWith(relocated) ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (JarInputStream in = new JarInputStream(new FileInputStream(args[0]));
             JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]))) {
            for (JarEntry entry; (entry = in.getNextJarEntry()) != null; ) {
                // JarInputStream stops at the end of the current entry, so this reads just that
                // entry's data.
                byte[] bytes = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flags 0 keep the existing frames and max sizes, which renaming leaves valid,
                    // and need no loading of the renamed classes.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A new entry carrying only the name lets the stream work out the size and CRC,
                // which rewritten bytes would no longer match.
                out.putNextEntry(new JarEntry(entry.getName()));
                out.write(bytes);
            }
        }
    }
}
