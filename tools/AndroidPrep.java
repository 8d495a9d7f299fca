/*
 * Parses key=value arguments, expands AAR archives into class directories, then runs aapt once
 * over the app's resources together with the AAR resources. main drives everything: processAars
 * fills the shared resDirs list and packages set, but only for the main AARs, and main reads both
 * afterwards to build the aapt command, so the AAR step has to finish first. A missing required
 * key throws IllegalArgumentException. A missing framework file or aapt binary exits with code 2,
 * and a failing aapt exits with aapt's own code.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android build step for a Maven build without the Android SDK (run with the JDK 11+ source launcher:
 * {@code java tools/AndroidPrep.java key=value ...}, from exec-maven-plugin in generate-sources).
 *
 * 1. every *.aar in aars= (copied there by maven-dependency-plugin:copy-dependencies) is unzipped to
 *    unpack=/<name>/; its classes.jar and libs/*.jar are expanded into classes= (target/aar-classes, which
 *    the pom adds to kotlinc's and surefire's class paths; NOT target/classes, see the pom);
 *    every *.aar in testAars= likewise into testClasses= (e.g. Robolectric's androidx.test:monitor);
 * 2. aapt package: app res first (it wins), then each AAR's res/ as an auto-added overlay; R.java for the
 *    app package plus --extra-packages for every AAR package; writes gen=/java/**\/R.java, gen=/R.txt and
 *    gen=/resources.ap_ (binary resources + compiled manifest, read by Robolectric via android_resource_apk).
 */
public class AndroidPrep {
    public static void main(String[] argv) throws Exception {
        // Only the first '=' splits, so a=b=c gives key a and value b=c. A repeated key keeps its
        // last value.
        Map<String, String> a = new LinkedHashMap<>();
        for (String s : argv) {
            int i = s.indexOf('=');
            if (i < 0) throw new IllegalArgumentException("expected key=value, got " + s);
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        Path unpack = Paths.get(req(a, "unpack"));
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();

        // Main and test AARs unpack under separate roots, so an AAR with the same file name in
        // both sets does not delete the other's unpacked copy.
        processAars(Paths.get(req(a, "aars")), unpack.resolve("main"), Paths.get(req(a, "classes")), resDirs, packages);
        if (a.containsKey("testAars")) {
            // The null list and set make test AARs add classes only, with no res overlays and no R
            // packages. testClasses is required only when testAars is given.
            processAars(Paths.get(a.get("testAars")), unpack.resolve("test"), Paths.get(req(a, "testClasses")), null, null);
        }

        String framework = req(a, "framework");
        // Checked before aapt runs, so a wrong path gives this message and exit code 2 rather than
        // an aapt error.
        if (!Files.isRegularFile(Paths.get(framework))) {
            fail("framework= " + framework + " not found: apt-get install android-framework-res");
        }
        Path gen = Paths.get(req(a, "gen"));
        Path javaOut = gen.resolve("java");
        // Clearing the output first keeps R.java files from an earlier run, for packages no longer
        // listed, from staying behind.
        deleteTree(javaOut);
        Files.createDirectories(javaOut);
        String appPackage = req(a, "package");
        // more R packages the app's own code refers to (e.g. an old applicationId), ':'-separated
        for (String x : a.getOrDefault("extraPackages", "").split("[:,\\s]+")) if (!x.isEmpty()) packages.add(x);
        // The set keeps first-seen order and drops duplicates across AARs. The app package is
        // removed because aapt already writes its R from the manifest.
        packages.remove(appPackage);

        List<String> cmd = new ArrayList<>(List.of(
                a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay",
                "-M", req(a, "manifest"),
                "-I", framework,
                "-S", req(a, "res")));
        // AAR res dirs follow the app's -S in the sorted file-name order that processAars
        // collected them.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        String assets = a.get("assets");
        // An assets path that is not a directory is skipped without a message.
        if (assets != null && Files.isDirectory(Paths.get(assets))) { cmd.add("-A"); cmd.add(assets); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.addAll(List.of("-J", javaOut.toString(),
                "--output-text-symbols", gen.toString(),
                "-F", gen.resolve("resources.ap_").toString()));
        if (a.containsKey("extra")) cmd.addAll(Arrays.asList(a.get("extra").trim().split("\\s+")));

        System.out.println("[android-prep] " + resDirs.size() + " AAR res dirs, " + packages.size() + " extra R packages");
        System.out.println("[android-prep] " + String.join(" ", cmd));
        Process p;
        try {
            // inheritIO sends aapt's output straight to this console.
            p = new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            fail("cannot run " + cmd.get(0) + " (" + e.getMessage() + "): apt-get install aapt");
            // fail has already exited; this return only leaves p definitely assigned for the
            // compiler.
            return;
        }
        // A nonzero aapt exit code is passed on as this JVM's exit code.
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("[android-prep] aapt failed with exit code " + rc);
            System.exit(rc);
        }
    }

    static void fail(String msg) {
        System.err.println("[android-prep] ERROR: " + msg);
        System.exit(2);
    }

    /**
     * classesOut is created even when aarDir is missing, in which case nothing else happens.
     * Archives and jars are taken in sorted order, and unzip replaces existing files, so a later
     * jar's class overwrites an earlier one with the same path.
     */
    static void processAars(Path aarDir, Path unpackRoot, Path classesOut, List<Path> resDirs, Set<String> packages)
            throws IOException {
        Files.createDirectories(classesOut);
        if (!Files.isDirectory(aarDir)) return;
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // For example, foo.aar unpacks to unpackRoot/foo.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpackRoot.resolve(name);
            // Removing the earlier unpacking keeps files that a newer AAR dropped from lingering.
            deleteTree(dir);
            unzip(aar, dir, null);
            // classes.jar and libs/*.jar -> class output dir
            List<Path> jars = new ArrayList<>();
            if (Files.isRegularFile(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            // META-INF entries are skipped, so the metadata of the many jars is not merged into
            // the shared class directory.
            for (Path jar : jars) unzip(jar, classesOut, e -> !e.startsWith("META-INF/"));
            if (resDirs != null) {
                Path res = dir.resolve("res");
                // A res tree that holds only empty directories is not passed to aapt.
                if (Files.isDirectory(res) && hasFiles(res)) resDirs.add(res);
                String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                if (pkg != null) packages.add(pkg);
            }
        }
    }

    /**
     * Takes the first package="..." attribute in the raw text. For example, package = "a.b" gives
     * a.b, and \b keeps an attribute such as xpackage from matching.
     */
    static final Pattern PKG = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

    /**
     * Gives null when the manifest is missing or has no package attribute, and the caller then
     * adds nothing.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.isRegularFile(manifest)) return null;
        Matcher m = PKG.matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        return m.find() ? m.group(1) : null;
    }

    interface EntryFilter { boolean accept(String name); }

    /**
     * A null filter accepts every entry. Existing files are replaced, so when several archives
     * share dest, the later archive wins.
     */
    static void unzip(Path zip, Path dest, EntryFilter filter) throws IOException {
        Files.createDirectories(dest);
        Path root = dest.toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (filter != null && !filter.accept(e.getName())) continue;
                Path out = root.resolve(e.getName()).normalize();
                // An entry such as ../x normalizes outside root and stops the whole unzip with an
                // IOException.
                if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // File entries may arrive without earlier directory entries, so their parent is
                // created here.
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes, because the stream ends at the entry
                // boundary.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /**
     * Reverse order puts each child path before its parent, so every directory is already empty
     * when it is deleted. A missing dir is a no-op.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /**
     * An empty value such as "k=" passes and gives an empty string.
     */
    static String req(Map<String, String> a, String k) {
        String v = a.get(k);
        if (v == null) throw new IllegalArgumentException("missing " + k + "=");
        return v;
    }
}
