/*
 * Copies class files out of every .aar in the folder named by the first argument into the folder
 * named by the second. main opens each archive and passes each inner jar's stream to unzip, which
 * writes that jar's entries as files.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Extracts the classes of every AAR in a folder (classes.jar and libs/*.jar, minus META-INF) into a class folder. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        File out = new File(args[1]);
        // listFiles returns null when the first argument is not a readable directory, so nothing
        // is extracted.
        for (File aar : aars == null ? new File[0] : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry jar : java.util.Collections.list(zip.entries())) {
                    String name = jar.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unzip(zip.getInputStream(jar), out);
                    }
                }
            }
        }
    }

    /**
     * The stream is left open here; main's try block closes the ZipFile.
     */
    static void unzip(InputStream in, File out) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF")) {
                continue;
            }
            // A path that repeats across jars is overwritten, so the last one read wins.
            File f = new File(out, e.getName());
            f.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(f)) {
                // Copies only the current entry's bytes, up to the next entry.
                zin.transferTo(os);
            }
        }
    }
}
