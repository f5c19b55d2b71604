/*
 * A command-line build step whose main parses --key value lists into the shared static opts map,
 * then runs the jar rewrite if --unshade is given and the resource pipeline if --aars is given, in
 * that order. prepare() unpacks each archive into a work folder and the class output, patches XML
 * text through sanitizeValues, stages the app resources and merges assets. It then runs one
 * external aapt process and turns aapt's symbol table into R sources through parseRtxt and writeR,
 * plus binding sources through writeBindings. rewriteClass walks a class file's constant pool,
 * renames string constants and copies every other byte unchanged. Every option lookup goes through
 * opt, so opts must be filled before any step reads it.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android resource/AAR preparation for a Maven build without AGP (run with `java AndroidPrep.java ...`).
 *
 *  1. unpacks every AAR of --aars into --work/aar/NAME/ and extracts its classes.jar and libs/*.jar
 *     straight into --classes (so the AAR classes are on the compile and test class paths);
 *  2. makes the AAR res/ folders readable by Debian's aapt (v1): {@code <id name=../>} becomes
 *     {@code <item type="id" ../>}, a format on an {@code <attr name="android:..">} reference is dropped,
 *     and references to framework attributes newer than framework-res.apk (android:lStar) are removed;
 *  3. stages the app's res/: res/navigation* moves to res/xml* (aapt v1 has no navigation type),
 *     {@code @navigation/} becomes {@code @xml/}, {@code "@id/} becomes {@code "@+id/} (aapt v1 wants ids
 *     declared before use);
 *  4. runs aapt once (app res first, then every AAR res as overlay) -> --apk and R.txt;
 *  5. writes R.java for the app package (all symbols, plus an R.navigation alias of the moved graphs) and,
 *     for every AAR whose R.txt is not empty, R.java in its package with the symbols it lists;
 *  5b. with --bindings PKG, writes a view-binding class PKG.NameBinding for every layout of the app, as
 *     Android's build would: one public final field per view with an android:id (camelCase, typed by the
 *     tag; an {@code <include>} with an id gives the included layout's binding), inflate() and bind();
 *  6. optionally (--unshade IN OUT) rewrites a Kotlin compiler-plugin jar built for
 *     kotlin-compiler-embeddable (org.jetbrains.kotlin.com.intellij.*) to the plain kotlin-compiler
 *     (com.intellij.*) that kotlin-maven-plugin 1.9 runs on.
 */
public class AndroidPrep {
    /**
     * Each key maps to all arguments that follow it up to the next --key. A repeated key appends
     * to the same list, and a bare flag maps to an empty list.
     */
    static Map<String, List<String>> opts = new HashMap<>();

    /**
     * Returns the first value for k. It fails when the key is absent and also when it was given
     * with no values, e.g. a bare --apk.
     */
    static String opt(String k) {
        List<String> v = opts.get(k);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing --" + k);
        return v.get(0);
    }

    /**
     * An absent key and a bare flag both yield def.
     */
    static String opt(String k, String def) {
        List<String> v = opts.get(k);
        return v == null || v.isEmpty() ? def : v.get(0);
    }

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            // An argument is only accepted as a value of the key before it, so the first argument
            // must start with --.
            if (!args[i].startsWith("--")) throw new IllegalArgumentException("bad arg " + args[i]);
            String k = args[i].substring(2);
            List<String> vals = opts.computeIfAbsent(k, x -> new ArrayList<>());
            while (i + 1 < args.length && !args[i + 1].startsWith("--")) vals.add(args[++i]);
        }
        long t0 = System.currentTimeMillis();
        // --unshade takes the input jar, then the output jar; with fewer than two values get(1)
        // throws. It runs before prepare, and either step can run without the other.
        if (opts.containsKey("unshade")) {
            List<String> u = opts.get("unshade");
            unshade(Paths.get(u.get(0)), Paths.get(u.get(1)));
        }
        if (opts.containsKey("aars")) prepare();
        System.out.println("[AndroidPrep] done in " + (System.currentTimeMillis() - t0) + " ms");
    }

    /**
     * All required options are read before deleteTree runs, so a missing one aborts before work or
     * gen is wiped.
     */
    static void prepare() throws Exception {
        Path aars = Paths.get(opt("aars"));
        Path work = Paths.get(opt("work"));
        Path classes = Paths.get(opt("classes"));
        Path gen = Paths.get(opt("gen"));
        Path manifest = Paths.get(opt("manifest"));
        Path res = Paths.get(opt("res"));
        Path assets = Paths.get(opt("assets", "src/main/assets"));
        Path apk = Paths.get(opt("apk"));
        String framework = opt("framework", "/usr/share/android-framework-res/framework-res.apk");
        String aapt = opt("aapt", "aapt");

        // work and gen are rebuilt on every run, so nothing unpacked or generated for a removed
        // AAR survives. classes is only created: earlier files stay and are overwritten one by
        // one.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(classes);

        // 1. unpack AARs
        List<Path> aarFiles;
        // Files.list is not recursive, so only .aar files directly inside --aars count. Sorting by
        // path fixes the unpack order, and with it which copy of a duplicate class ends up in
        // classes.
        try (Stream<Path> s = Files.list(aars)) {
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<Lib> libs = new ArrayList<>();
        for (Path aar : aarFiles) {
            // Only a trailing .aar is cut, e.g. core-1.9.aar unpacks to work/aar/core-1.9.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve("aar").resolve(name);
            Files.createDirectories(dir);
            try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Nested jars are read straight from the archive stream without a temporary
                    // file. All of them land in the one shared classes folder, so a later AAR
                    // overwrites same-named classes of an earlier one.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        extractJar(new ZipInputStream(zin), classes); // do not close: it would close zin
                    } else if (n.equals("AndroidManifest.xml") || n.equals("R.txt")
                            || n.startsWith("res/") || n.startsWith("assets/")) {
                        // A normalized name that leaves dir, such as res/../../x, fails the
                        // startsWith check and is skipped.
                        Path out = dir.resolve(n).normalize();
                        if (!out.startsWith(dir)) continue;
                        Files.createDirectories(out.getParent());
                        // Files.copy stops at the end of the current entry, because ZipInputStream
                        // reports end of stream at each entry boundary.
                        Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            Lib lib = new Lib();
            lib.name = name;
            lib.dir = dir;
            Path man = dir.resolve("AndroidManifest.xml");
            if (Files.exists(man)) {
                // The first package="..." in the manifest text wins. Without a manifest or a
                // match, pkg stays null and the AAR later gets no R class.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(man));
                if (m.find()) lib.pkg = m.group(1);
            }
            Path rtxt = dir.resolve("R.txt");
            // A missing R.txt becomes an empty list, which later gives that package an empty
            // symbol map.
            lib.rtxt = Files.exists(rtxt) ? Files.readAllLines(rtxt) : List.of();
            // A res folder holding only empty subfolders counts as having no resources, so it is
            // neither sanitized nor passed to aapt.
            lib.hasRes = Files.isDirectory(dir.resolve("res")) && hasFiles(dir.resolve("res"));
            // With false, library files get the values fixes and the removal of new framework
            // attributes, but no navigation or @+id rewriting.
            if (lib.hasRes) sanitizeValues(dir.resolve("res"), false);
            libs.add(lib);
        }

        // 3. stage the app res
        Path appRes = work.resolve("res-app");
        // Collects base names of navigation files, e.g. res/navigation/nav_main.xml adds nav_main.
        // The set collapses the same graph found in several qualifier folders.
        Set<String> movedNav = new TreeSet<>();
        if (Files.isDirectory(res)) {
            try (Stream<Path> s = Files.walk(res)) {
                for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                    Path rel = res.relativize(p);
                    // Only the first path element changes and the qualifier is kept:
                    // navigation-land becomes xml-land.
                    String folder = rel.getName(0).toString();
                    if (folder.equals("navigation") || folder.startsWith("navigation-")) {
                        folder = "xml" + folder.substring("navigation".length());
                        // Everything from the first dot on is dropped, so a file a.b.xml is
                        // recorded as a.
                        movedNav.add(rel.getFileName().toString().replaceAll("\\..*$", ""));
                    }
                    // A file lying directly in res has a single name element, and subpath(1, 1)
                    // throws IllegalArgumentException. Every app resource must therefore sit
                    // inside a type folder.
                    Path out = appRes.resolve(folder).resolve(rel.subpath(1, rel.getNameCount()));
                    Files.createDirectories(out.getParent());
                    Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            if (Files.isDirectory(appRes)) sanitizeValues(appRes, true);
        }

        // merged assets: libraries first, app last (app wins)
        Path mergedAssets = work.resolve("assets");
        Files.createDirectories(mergedAssets);
        // A later copy replaces a same-named file. Among libraries the last in sorted order wins,
        // and the app's assets, copied last, override them all; copyTree skips folders that don't
        // exist.
        for (Lib lib : libs) copyTree(lib.dir.resolve("assets"), mergedAssets);
        copyTree(assets, mergedAssets);

        // 4. aapt
        Path aaptGen = work.resolve("aapt-gen");
        Path symbols = work.resolve("aapt-symbols");
        Files.createDirectories(aaptGen);
        Files.createDirectories(symbols);
        Files.createDirectories(apk.toAbsolutePath().getParent());
        // -m makes aapt write R.java under package folders in -J. --auto-add-overlay lets the
        // later -S folders add resources the first one lacks instead of only overriding them.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework,
                "-J", aaptGen.toString(), "--output-text-symbols", symbols.toString(),
                "-F", apk.toString()));
        // The -S order follows the app-first rule, and aapt gets no -S at all when there is no app
        // res and no library res.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Lib lib : libs) if (lib.hasRes) { cmd.add("-S"); cmd.add(lib.dir.resolve("res").toString()); }
        if (hasFiles(mergedAssets)) { cmd.add("-A"); cmd.add(mergedAssets.toString()); }
        // The exact command is saved before running so a failed step can be rerun by hand.
        Files.write(work.resolve("aapt-command.txt"), List.of(String.join(" ", cmd)));
        // inheritIO sends aapt's output and errors to this process's console, and waitFor blocks
        // until aapt exits.
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        if (pr.waitFor() != 0) throw new RuntimeException("aapt failed, command in " + work.resolve("aapt-command.txt"));

        // 5. R.java files
        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
        if (!pm.find()) throw new RuntimeException("no package in " + manifest);
        // --package overrides the manifest package. A manifest without package= still aborts at
        // the check above, even when --package is given.
        String appPkg = opt("package", pm.group(1));
        Map<String, Map<String, String>> all = parseRtxt(Files.readAllLines(symbols.resolve("R.txt")));
        // Each moved graph still present in R.xml gets the same value under R.navigation, e.g. xml
        // nav_main 0x7f0f0001 also gives navigation nav_main 0x7f0f0001. Code written against
        // R.navigation therefore keeps compiling.
        if (!movedNav.isEmpty()) {
            Map<String, String> xml = all.getOrDefault("xml", Map.of());
            Map<String, String> nav = new TreeMap<>();
            for (String n : movedNav) if (xml.containsKey(n)) nav.put(n, xml.get(n));
            all.put("navigation", nav);
        }
        // A null want makes writeR emit every symbol of the merged table.
        writeR(gen, appPkg, all, null);
        // Bindings read the original res folder, not the staged copy, so their ids and tags are
        // the unrewritten ones.
        if (opts.containsKey("bindings")) writeBindings(res, gen, opt("bindings"), appPkg);
        // one R per library package: the union of the R.txt symbols of the AARs that use that package
        Map<String, Map<String, Map<String, String>>> wanted = new TreeMap<>();
        for (Lib lib : libs) {
            // AARs without a package are skipped, and so are AARs sharing the app package, whose R
            // already holds every symbol.
            if (lib.pkg == null || lib.pkg.equals(appPkg)) continue;
            Map<String, Map<String, String>> want = wanted.computeIfAbsent(lib.pkg, x -> new TreeMap<>());
            // Only the names of these maps are used later. writeR takes every value from the final
            // table, so a library R carries the ids aapt assigned, not those in its own R.txt.
            parseRtxt(lib.rtxt).forEach((type, names) -> want.computeIfAbsent(type, x -> new TreeMap<>()).putAll(names));
        }
        // Starts at 1 to count the app R already written.
        int n = 1;
        for (Map.Entry<String, Map<String, Map<String, String>>> e : wanted.entrySet()) {
            if (e.getValue().isEmpty()) continue; // empty R.txt: the AAR's code uses no R
            writeR(gen, e.getKey(), all, e.getValue());
            n++;
        }
        System.out.println("[AndroidPrep] " + libs.size() + " AARs unpacked, " + n + " R classes, resources -> " + apk);
    }

    /**
     * Per-archive data filled in the unpack loop and read when building the aapt command and the
     * library R classes.
     */
    static class Lib {
        String name, pkg;
        Path dir;
        List<String> rtxt;
        boolean hasRes;
    }

    /** type -> (name -> "int VALUE" | "int[] {..}") keeping R.txt's own declarations. */
    static Map<String, Map<String, String>> parseRtxt(List<String> lines) {
        // TreeMaps at both levels keep types and names sorted, so the generated R source is the
        // same from run to run.
        Map<String, Map<String, String>> m = new TreeMap<>();
        for (String l : lines) {
            l = l.trim();
            if (l.isEmpty()) continue;
            // int attr foo 0x7f010000  |  int[] styleable Foo { 0x.., 0x.. }  |  int styleable Foo_bar 3
            String[] p = l.split(" ", 4);
            // Lines with fewer than four fields are skipped. A later line with the same type and
            // name replaces the earlier value.
            if (p.length < 4) continue;
            m.computeIfAbsent(p[1], x -> new TreeMap<>()).put(p[2], p[0] + " " + p[3]);
        }
        return m;
    }

    /**
     * Types come from all and names from want when it is given. Values always come from all, and
     * names that want lists but all lacks are dropped.
     */
    static void writeR(Path gen, String pkg, Map<String, Map<String, String>> all, Map<String, Map<String, String>> want)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("/* generated by build-tools/AndroidPrep.java from aapt's R.txt */\n");
        sb.append("package ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> t : all.entrySet()) {
            Map<String, String> names = t.getValue();
            // A type the library's R.txt doesn't list yields no keys, so it adds nothing to that
            // R.
            Collection<String> keys = want == null ? names.keySet()
                    : want.getOrDefault(t.getKey(), Map.of()).keySet();
            StringBuilder body = new StringBuilder();
            for (String k : keys) {
                String v = names.get(k);
                if (v == null) continue; // symbol that the final resource table does not have
                if (v.startsWith("int[] ")) {
                    // substring(6) strips "int[] ", leaving a brace initializer that Java accepts
                    // in a field declaration.
                    String arr = v.substring(6).trim();
                    body.append("    public static final int[] ").append(k).append(" = ").append(arr).append(";\n");
                } else {
                    // substring(4) strips "int ", leaving the hex value, e.g. int attr foo
                    // 0x7f010000 becomes int foo = 0x7f010000.
                    body.append("    public static final int ").append(k).append(" = ").append(v.substring(4).trim()).append(";\n");
                }
            }
            // A type with no emitted field is left out, so no empty nested class is generated.
            if (body.length() == 0) continue;
            sb.append("  public static final class ").append(t.getKey()).append(" {\n    private ")
              .append(t.getKey()).append("() {}\n").append(body).append("  }\n");
        }
        sb.append("}\n");
        // e.g. package com.a.b is written to gen/com/a/b/R.java.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
    }

    /**
     * Matches both <id name="x"/> and <id name="x"></id>, keeping the name attribute in group 1.
     * An id with other attributes or with body text is left as it is.
     */
    static final Pattern ID_TAG = Pattern.compile("<id(\\s+name=\"[^\"]*\")\\s*(/>|>\\s*</id>)");
    /**
     * Format before name and name before format are two separate patterns. Both match only
     * attributes whose name starts with android:.
     */
    static final Pattern FMT_ANDROID_ATTR1 = Pattern.compile("(<attr\\s+)format=\"[^\"]*\"\\s+(name=\"android:[^\"]*\")");
    static final Pattern FMT_ANDROID_ATTR2 = Pattern.compile("(<attr\\s+name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"");
    // framework attributes newer than API 29 that framework-res.apk does not define
    static final String[] NEW_FRAMEWORK_ATTRS = {"lStar"};

    static void sanitizeValues(Path resDir, boolean app) throws IOException {
        try (Stream<Path> s = Files.walk(resDir)) {
            for (Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                // The folder is the first path element under resDir, such as values-night or
                // layout.
                String folder = resDir.relativize(p).getName(0).toString();
                String t = read(p), o = t;
                if (folder.startsWith("values")) {
                    t = ID_TAG.matcher(t).replaceAll("<item type=\"id\"$1/>");
                    t = FMT_ANDROID_ATTR1.matcher(t).replaceAll("$1$2");
                    t = FMT_ANDROID_ATTR2.matcher(t).replaceAll("$1");
                }
                // This runs in every folder. It removes a declaration <attr name="android:lStar"/>
                // and every android:lStar="..." attribute together with the whitespace before it.
                for (String a : NEW_FRAMEWORK_ATTRS) {
                    t = t.replaceAll("<attr\\s+name=\"android:" + a + "\"\\s*/>", "");
                    t = t.replaceAll("\\s+android:" + a + "=\"[^\"]*\"", "");
                }
                if (app) {
                    t = t.replace("@navigation/", "@xml/");
                    // Only references directly after a quote change, e.g. ="@id/title" becomes
                    // ="@+id/title". Values folders are left out.
                    if (!folder.startsWith("values")) t = t.replace("\"@id/", "\"@+id/");
                }
                // Unchanged files are not rewritten, so their timestamps stay.
                if (!t.equals(o)) Files.writeString(p, t);
            }
        }
    }

    /**
     * Skips the jar manifest, module descriptors and top-level signature files, so the shared
     * classes folder gets no per-jar metadata. Only class and resource entries are copied.
     */
    static void extractJar(ZipInputStream jar, Path classes) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                    || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA)")) continue;
            Path out = classes.resolve(n).normalize();
            // An entry name that would resolve outside classes is skipped.
            if (!out.startsWith(classes)) continue;
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // ---- unshade a Kotlin compiler plugin: org/jetbrains/kotlin/com/intellij -> com/intellij
    static void unshade(Path in, Path out) throws IOException {
        Files.createDirectories(out.toAbsolutePath().getParent());
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(in)));
             ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(out)))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                // readAllBytes reads only the current entry.
                byte[] b = zin.readAllBytes();
                if (e.getName().endsWith(".class")) b = rewriteClass(b);
                else if (e.getName().startsWith("META-INF/services/"))
                    b = new String(b, StandardCharsets.UTF_8).replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.")
                            .getBytes(StandardCharsets.UTF_8);
                // A fresh ZipEntry copies only the name, so size and CRC are computed for the new
                // content, which may be shorter than the original.
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(b);
                zout.closeEntry();
            }
        }
        System.out.println("[AndroidPrep] unshaded " + in.getFileName() + " -> " + out);
    }

    /**
     * Follows the class file layout: magic, versions, pool count, then the pool entries. Only Utf8
     * entries change, so every pool index stays valid, and transferTo copies all the bytes after
     * the pool unchanged.
     */
    static byte[] rewriteClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length);
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(in.readInt());      // magic
        out.writeShort(in.readUnsignedShort()); // minor
        out.writeShort(in.readUnsignedShort()); // major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // The count is one more than the number of usable slots, and slot 0 is unused, hence the
        // start at 1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: { // Utf8
                    int len = in.readUnsignedShort();
                    byte[] s = new byte[len];
                    in.readFully(s);
                    // ISO-8859-1 maps each byte to one char and back, so the modified UTF-8 bytes
                    // round-trip exactly. Both prefixes are ASCII, so only their bytes change. The
                    // slash form covers internal names and descriptors, the dot form covers string
                    // literals.
                    String str = new String(s, StandardCharsets.ISO_8859_1)
                            .replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                            .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.");
                    byte[] ns = str.getBytes(StandardCharsets.ISO_8859_1);
                    // Each replacement drops the 21 bytes of org/jetbrains/kotlin/, so the length
                    // is rewritten from the new byte count.
                    out.writeShort(ns.length);
                    out.write(ns);
                    break;
                }
                // Integer and Float: four bytes.
                case 3: case 4: out.writeInt(in.readInt()); break;
                // Long and Double take two pool slots, so i skips the next index.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // Class, String, MethodType, Module and Package each hold one two-byte index.
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // Fieldref, Methodref, InterfaceMethodref, NameAndType, Dynamic and InvokeDynamic
                // hold two two-byte indexes, copied together as one int.
                case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // MethodHandle holds a kind byte followed by an index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // An unknown tag has no known length, so the rest of the pool cannot be walked.
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        in.transferTo(out);
        out.flush();
        return bo.toByteArray();
    }

    // ---- view bindings (what AGP's viewBinding would generate)
    static final Pattern ATTR = Pattern.compile("([\\w:.]+)\\s*=\\s*\"([^\"]*)\"");
    /**
     * Closing tags, comments and the <? declaration don't start with a letter after <, so they
     * never match. The first match is taken as the layout root.
     */
    static final Pattern TAG = Pattern.compile("<([A-Za-z][\\w.]*)((?:\\s+[\\w:.]+\\s*=\\s*\"[^\"]*\")*)\\s*/?>");

    static void writeBindings(Path res, Path gen, String pkg, String appPkg) throws IOException {
        Map<String, Path> layouts = new TreeMap<>();
        try (Stream<Path> s = Files.list(res)) {
            // Every layout or layout-QUALIFIER folder counts. putIfAbsent keeps the first file
            // listed for each name, and that file decides the fields and the root type.
            for (Path dir : (Iterable<Path>) s.filter(d -> d.getFileName().toString().matches("layout(-.*)?"))::iterator) {
                try (Stream<Path> f = Files.list(dir)) {
                    f.filter(p -> p.toString().endsWith(".xml"))
                     .forEach(p -> layouts.putIfAbsent(p.getFileName().toString().replace(".xml", ""), p));
                }
            }
        } catch (NoSuchFileException e) {
            // A missing res folder means there are no layouts and nothing is generated.
            return;
        }
        Path out = gen.resolve(pkg.replace('.', '/'));
        Files.createDirectories(out);
        for (Map.Entry<String, Path> e : layouts.entrySet()) {
            // Comments are removed first so views inside them produce no fields.
            String xml = read(e.getValue()).replaceAll("(?s)<!--.*?-->", "");
            // e.g. activity_main gives ActivityMainBinding.
            String cls = camel(e.getKey(), true) + "Binding";
            StringBuilder fields = new StringBuilder(), finds = new StringBuilder();
            List<String[]> views = new ArrayList<>(); // name, type, expression
            String rootType = null;
            // Two ids that give the same field name keep only the first.
            Set<String> seen = new HashSet<>();
            Matcher m = TAG.matcher(xml);
            while (m.find()) {
                String tag = m.group(1);
                Map<String, String> a = new HashMap<>();
                Matcher am = ATTR.matcher(m.group(2));
                while (am.find()) a.put(am.group(1), am.group(2));
                boolean isRoot = rootType == null;
                // A merge root is typed as plain View, and this type becomes the rootView type,
                // the getRoot() return type and the first constructor parameter.
                if (isRoot) rootType = viewType(tag.equals("merge") ? "View" : tag);
                String id = a.get("android:id");
                // Only ids with a slash count, e.g. @+id/title_text gives rid title_text and field
                // titleText.
                if (id == null || !id.contains("/")) continue;
                String rid = id.substring(id.indexOf('/') + 1);
                String name = camel(rid, false);
                if (!seen.add(name)) continue;
                if (tag.equals("include")) {
                    String inc = a.getOrDefault("layout", "");
                    // e.g. layout="@layout/item_row" gives ItemRowBinding, bound to the view that
                    // carries the include's id.
                    String incCls = camel(inc.substring(inc.indexOf('/') + 1), true) + "Binding";
                    views.add(new String[]{name, incCls, incCls + ".bind(rootView.findViewById(R.id." + rid + "))"});
                } else {
                    String type = viewType(tag);
                    // A root with an id reuses rootView, cast to its type, instead of looking it
                    // up.
                    views.add(new String[]{name, type, isRoot ? "(" + type + ") rootView" : "rootView.findViewById(R.id." + rid + ")"});
                }
            }
            // Reached only when no tag matched at all.
            if (rootType == null) rootType = "android.view.View";
            StringBuilder sb = new StringBuilder();
            sb.append("/* generated by build-tools/AndroidPrep.java from res/layout/").append(e.getKey()).append(".xml */\n");
            sb.append("package ").append(pkg).append(";\n\nimport ").append(appPkg).append(".R;\n\n");
            sb.append("public final class ").append(cls).append(" implements androidx.viewbinding.ViewBinding {\n");
            sb.append("  private final ").append(rootType).append(" rootView;\n");
            // Constructor parameters, assignments and bind() arguments are built from views in one
            // order, so they line up by position.
            StringBuilder params = new StringBuilder(rootType + " rootView"), assigns = new StringBuilder("    this.rootView = rootView;\n"),
                    args = new StringBuilder("(" + rootType + ") rootView");
            for (String[] v : views) {
                sb.append("  public final ").append(v[1]).append(' ').append(v[0]).append(";\n");
                params.append(", ").append(v[1]).append(' ').append(v[0]);
                assigns.append("    this.").append(v[0]).append(" = ").append(v[0]).append(";\n");
                args.append(", ").append(v[0]);
                finds.append("    ").append(v[1]).append(' ').append(v[0]).append(" = ").append(v[2]).append(";\n");
                // Lookups and include bindings get the missing-view check. The root cast, marked
                // by its leading parenthesis, does not.
                if (!v[2].startsWith("(")) finds.append("    if (").append(v[0]).append(" == null) throw new NullPointerException(\"Missing required view: ")
                        .append(v[0]).append("\");\n");
            }
            sb.append("\n  private ").append(cls).append('(').append(params).append(") {\n").append(assigns).append("  }\n\n");
            sb.append("  @Override\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n");
            sb.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n");
            // The inflater is always called with false, and the method attaches the view itself,
            // so parent must be non-null when attachToParent is true.
            sb.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {\n")
              .append("    android.view.View root = inflater.inflate(R.layout.").append(e.getKey()).append(", parent, false);\n")
              .append("    if (attachToParent) parent.addView(root);\n    return bind(root);\n  }\n\n");
            sb.append("  public static ").append(cls).append(" bind(android.view.View rootView) {\n").append(finds)
              .append("    return new ").append(cls).append('(').append(args).append(");\n  }\n}\n");
            Files.writeString(out.resolve(cls + ".java"), sb.toString());
        }
        System.out.println("[AndroidPrep] " + layouts.size() + " view bindings -> " + pkg);
    }

    /**
     * A dotted tag is used as written. Listed platform names map to their packages, and any other
     * bare tag goes to android.widget, e.g. Button gives android.widget.Button.
     */
    static String viewType(String tag) {
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewGroup": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + tag;
            case "WebView": return "android.webkit.WebView";
            case "include": case "merge": case "fragment": return "android.view.View";
            default: return "android.widget." + tag;
        }
    }

    /**
     * An underscore is dropped and upper-cases the next char; every other char is kept. e.g.
     * (btn_play, false) gives btnPlay and (activity_main, true) gives ActivityMain; two
     * underscores act as one.
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        boolean up = upper;
        for (char c : s.toCharArray()) {
            if (c == '_') { up = true; continue; }
            b.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return b.toString();
    }

    // ---- helpers
    static String read(Path p) throws IOException { return Files.readString(p, StandardCharsets.UTF_8); }

    static boolean hasFiles(Path d) throws IOException {
        // Only regular files count, so a folder of empty folders returns false.
        if (!Files.isDirectory(d)) return false;
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                // The relative path goes through toString so it can be resolved against a path of
                // another file system.
                Path out = to.resolve(from.relativize(p).toString());
                Files.createDirectories(out.getParent());
                Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            // Reverse order visits children before their parent, so each folder is empty by the
            // time it is deleted.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
