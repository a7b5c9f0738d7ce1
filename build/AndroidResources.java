/*
 * The build's Android step, run by exec-maven-plugin in generate-sources:
 *   java build/AndroidResources.java <basedir> <target dir> <app package> <source list>
 *
 * 1. Source list: build/sources.txt names the files and folders of src/main/java that compile; each is
 *    linked into target/generated-sources/list, which kotlinc and javac compile.
 * 2. AARs (target/aar-main.txt, aar-test.txt): each is unpacked; its classes go to target/classes (main)
 *    or target/test-classes (test only), and its res/ goes to aapt.
 * 3. Resources: src/main/res and the AARs' res are copied to target/android/res, rewritten where Debian's
 *    aapt (v1, framework of API 29) can't read them, and linked into one R class in the app's package,
 *    an R class for each library package, and target/android/resources.ap_ that Robolectric loads.
 * 4. View bindings: one class for each layout of src/main/res/layout, made the way Android's view
 *    binding does, in <app package>.databinding.
 */

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Runs as a standalone build program whose steps share static fields and must run in a fixed
 * order. main sets the paths and package and links the listed sources. It then skips the whole
 * resource step when a SHA-1 stamp of the AAR lists, the resource inputs and this program matches
 * the stored one and the outputs exist. In the resource step, AARs are unpacked first and the
 * public framework names are loaded. Macros are then gathered from every values folder, and each
 * copied XML file is rewritten, which fills shadowAttrs and allIds. Only then is the shadow values
 * file written, aapt run, and its R.txt turned into library R classes. Bindings are regenerated on
 * every run from the linked source files.
 */
public class AndroidResources {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String AUTO_NS = "http://schemas.android.com/apk/res-auto";
    static final String AAPT_NS = "http://schemas.android.com/aapt";
    /**
     * Read twice: aapt dump lists its public names in loadFramework, and aapt package links
     * against it with -I.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Set once in main and read by every later step; android is target/android and is wiped at the
     * start of each resource run.
     */
    static Path base, target, android;
    static String pkg;
    static Path sourceList;
    /** Public framework resources, "type/name". */
    static Set<String> framework = new HashSet<>();
    /**
     * Macro name to trimmed text, filled from all values folders before any file is rewritten, so
     * fixReference can expand a use found in any library; a later folder's macro of the same name
     * overwrites an earlier one.
     */
    static Map<String, String> macros = new HashMap<>();
    /**
     * Holds names of the form android_<attr> that the rewrites introduced; linkResources declares
     * each one as a plain attr in the zz-shadow folder, and the TreeSet keeps that file sorted and
     * without duplicates.
     */
    static Set<String> shadowAttrs = new TreeSet<>();
    /**
     * Every name found after @+id/ in any copied file, raw text included; each is declared again
     * as an id item in shadow.xml.
     */
    static Set<String> allIds = new TreeSet<>();

    /**
     * Expects four arguments in order: base dir, target dir, app package, source list; fewer than
     * four throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        pkg = args[2];
        sourceList = Paths.get(args[3]);
        android = target.resolve("android");
        // Runs before the stamp check, so the source links are rebuilt on every run even when
        // resources are up to date.
        List<Path> sources = linkSources();

        List<Path> mainAars = aarList("aar-main.txt");
        List<Path> testAars = aarList("aar-test.txt");
        // An AAR named in both lists stays only in the main list, so its classes go to
        // target/classes alone.
        testAars.removeAll(mainAars);

        String stamp = stamp(mainAars, testAars);
        Path stampFile = android.resolve("stamp.txt");
        // The resource step reruns unless the stamp matches and both resources.ap_ and
        // target/classes/androidx exist; a cleaned classes folder would otherwise lose the
        // unpacked AAR classes with no rebuild.
        if (!(Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(android.resolve("resources.ap_")) && Files.exists(target.resolve("classes/androidx")))) {
            resources(mainAars, testAars, stamp, stampFile);
        }
        // Not guarded by the stamp, since bindings depend on which sources are listed and
        // compiled, not on resource inputs.
        writeBindings(sources);
    }

    /**
     * The stamp is written only after every step succeeds, so a failure anywhere leaves an old or
     * missing stamp and the next run repeats the work.
     */
    static void resources(List<Path> mainAars, List<Path> testAars, String stamp, Path stampFile) throws Exception {
        // Starting from an empty folder keeps earlier rewritten copies, shadow attrs and unpacked
        // AARs out of this aapt run.
        deleteTree(android);
        Files.createDirectories(android);

        List<Aar> aars = new ArrayList<>();
        // Main AARs unpack before test AARs into separate class folders.
        for (Path p : mainAars) aars.add(unpack(p, target.resolve("classes")));
        for (Path p : testAars) aars.add(unpack(p, target.resolve("test-classes")));

        loadFramework();
        linkResources(aars);
        // Writes the properties file Robolectric reads from the test classpath, pointing it at the
        // linked apk, the source manifest, the merged assets folder and the app package.
        Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        Files.writeString(props, "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + android.resolve("assets") + "\n"
                + "android_custom_package=" + pkg + "\n");
        Files.writeString(stampFile, stamp);
    }

    // ---------------------------------------------------------------- source list

    static List<Path> linkSources() throws IOException {
        // Returns every regular file that was linked; writeBindings scans exactly these for
        // binding class names.
        List<Path> linked = new ArrayList<>();
        Path out = target.resolve("generated-sources/list");
        // Wiped first, so a path dropped from the list also loses its link.
        deleteTree(out);
        Files.createDirectories(out);
        Path java = base.resolve("src/main/java");
        List<String> entries = new ArrayList<>();
        for (String line : Files.readAllLines(sourceList)) {
            // Strips a trailing # comment and surrounding blanks, then trailing slashes; for
            // example "ui/  # views" becomes "ui", and a line that is only a comment is skipped.
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) entries.add(line.replaceAll("/+$", ""));
        }
        // Sorting places a folder ahead of the paths under it; covered remembers the last folder
        // linked, and entries below it are skipped because linking the same file twice would make
        // createSymbolicLink fail.
        Collections.sort(entries);
        String covered = null;
        for (String e : entries) {
            if (covered != null && e.startsWith(covered + "/")) continue;
            Path src = java.resolve(e);
            // A listed path that does not exist stops the build instead of silently compiling
            // less.
            if (!Files.exists(src)) throw new IllegalStateException(sourceList + " names a missing path: " + e);
            // A file entry leaves covered unchanged, so only folders cause later entries to be
            // skipped.
            if (Files.isDirectory(src)) covered = e;
            // Each file is linked on its own: kotlinc does not descend into linked folders.
            try (Stream<Path> s = Files.walk(src)) {
                for (Path file : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path link = out.resolve(java.relativize(file).toString());
                    Files.createDirectories(link.getParent());
                    Files.createSymbolicLink(link, file);
                    linked.add(file);
                }
            }
        }
        return linked;
    }

    // ---------------------------------------------------------------- AARs

    record Aar(String name, Path dir, String pkg, long rSize) {}

    /**
     * Reads AAR paths joined by the platform path separator; a missing file gives an empty list,
     * and both results are ArrayLists so main can call removeAll on them.
     */
    static List<Path> aarList(String file) throws IOException {
        Path p = target.resolve(file);
        if (!Files.exists(p)) return new ArrayList<>();
        return Arrays.stream(Files.readString(p).trim().split(File.pathSeparator))
                .filter(s -> !s.isBlank()).map(Paths::get).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * The m and t prefixes make moving an AAR between the two lists change the digest. AARs count
     * by path and modification time only, while resource files count by relative path and content.
     */
    static String stamp(List<Path> main, List<Path> test) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        for (Path p : main) md.update(("m" + p + Files.getLastModifiedTime(p)).getBytes());
        for (Path p : test) md.update(("t" + p + Files.getLastModifiedTime(p)).getBytes());
        List<Path> inputs = new ArrayList<>();
        for (String d : new String[] {"src/main/res", "src/main/assets"}) {
            Path dir = base.resolve(d);
            if (Files.isDirectory(dir)) try (Stream<Path> s = Files.walk(dir)) { s.filter(Files::isRegularFile).forEach(inputs::add); }
        }
        inputs.add(base.resolve("src/main/AndroidManifest.xml"));
        // This program is hashed too, so any edit to the build logic forces the resource step to
        // rerun.
        inputs.add(base.resolve("build/AndroidResources.java"));
        // Sorting fixes the hashing order, so the same inputs always give the same digest whatever
        // order the walk returned.
        Collections.sort(inputs);
        for (Path p : inputs) {
            md.update(base.relativize(p).toString().getBytes());
            // A missing manifest still contributes its path, so creating it later changes the
            // stamp.
            if (Files.exists(p)) md.update(Files.readAllBytes(p));
        }
        return HexFormat.of().formatHex(md.digest());
    }

    static Aar unpack(Path aar, Path classes) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = android.resolve("aars").resolve(name);
        unzip(aar, dir, n -> true);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars) {
            // Module descriptors, multi-release versions and jar manifests are left out, so jars
            // merged into one folder do not overwrite each other's copies of these.
            unzip(jar, classes, n -> !n.equals("module-info.class") && !n.startsWith("META-INF/versions/")
                    && !n.equals("META-INF/MANIFEST.MF") && !n.endsWith("/module-info.class"));
        }
        String manifest = Files.exists(dir.resolve("AndroidManifest.xml")) ? Files.readString(dir.resolve("AndroidManifest.xml")) : "";
        // The library package comes from the manifest's package attribute, or null when there is
        // none; libraryRClasses then writes no R class for it.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        Path rtxt = dir.resolve("R.txt");
        // rSize is the byte size of R.txt, or 0 without one; linkResources uses it to order the
        // resource folders.
        return new Aar(name, dir, m.find() ? m.group(1) : null, Files.exists(rtxt) ? Files.size(rtxt) : 0);
    }

    interface NameFilter { boolean keep(String name); }

    static void unzip(Path zip, Path out, NameFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.keep(e.getName())) continue;
                // Normalizing and then requiring the path to stay under out drops entries whose
                // names step outside it with "..".
                Path p = out.resolve(e.getName()).normalize();
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                // Copies only the current entry's bytes, since the stream ends at each entry
                // boundary.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---------------------------------------------------------------- resources

    static void loadFramework() throws Exception {
        // Output and errors are merged, so lines that do not match the pattern are simply ignored.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // Captures type, name and the hex flags from lines such as "spec resource 0x...
        // android:attr/foo: flags=0x...".
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\S+): flags=0x([0-9a-f]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                // A name is kept only when its flags have bit 0x40000000 set; for example
                // flags=0x40000000 adds "attr/foo", while flags=0x00000000 does not.
                if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) framework.add(m.group(1) + "/" + m.group(2));
            }
        }
        p.waitFor();
        // An empty set means aapt or the framework apk was not found; every later rewrite depends
        // on this set, so the build stops here.
        if (framework.isEmpty()) throw new IllegalStateException("could not read " + FRAMEWORK + " (apt-get install aapt android-framework-res)");
    }

    static void linkResources(List<Aar> aars) throws Exception {
        Path resRoot = android.resolve("res");
        List<Path> dirs = new ArrayList<>();
        // The 00- prefix puts the app first in the -S list, and aapt v1 gives earlier -S folders
        // precedence over later ones.
        Path app = resRoot.resolve("00-app");
        copyTree(base.resolve("src/main/res"), app);
        dirs.add(app);
        List<Aar> sorted = new ArrayList<>(aars);
        // Larger R.txt comes first, ties broken by name; for example sizes 900 and 300 give 01- to
        // the first; AARs without a res folder take no number.
        sorted.sort(Comparator.comparingLong(Aar::rSize).reversed().thenComparing(Aar::name));
        int n = 1;
        for (Aar a : sorted) {
            Path res = a.dir().resolve("res");
            if (!Files.isDirectory(res)) continue;
            Path copy = resRoot.resolve(String.format("%02d-%s", n++, a.name()));
            copyTree(res, copy);
            dirs.add(copy);
        }
        Path assets = android.resolve("assets");
        Files.createDirectories(assets);
        // AAR assets are copied after the app's, so an AAR file with the same relative path
        // replaces the app's copy.
        copyTree(base.resolve("src/main/assets"), assets);
        for (Aar a : aars) copyTree(a.dir().resolve("assets"), assets);

        // Macros first: their uses may stand in any file of any library.
        for (Path d : dirs) for (Path f : xmlFiles(d)) if (f.getParent().getFileName().toString().startsWith("values")) collectMacros(f);
        // Rewrites run only after loadFramework and collectMacros, since fixReference needs both
        // the public names and every macro.
        for (Path d : dirs) for (Path f : xmlFiles(d)) rewrite(f);
        // zz-shadow is added last, so every name declared there has the lowest precedence and the
        // declarations it adds are reached only when no earlier folder defines them.
        Path shadow = resRoot.resolve("zz-shadow/values");
        Files.createDirectories(shadow);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String a : shadowAttrs) sb.append("  <attr name=\"").append(a).append("\"/>\n");
        for (String id : allIds) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(shadow.resolve("shadow.xml"), sb.append("</resources>\n"));
        // The -S folder is zz-shadow itself, the parent of its values folder.
        dirs.add(shadow.getParent());

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // --auto-add-overlay lets later -S folders add resources, not only override them; -m makes
        // package folders under the -J output; --no-crunch skips PNG processing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK));
        for (Path d : dirs) { cmd.add("-S"); cmd.add(d.toString()); }
        cmd.addAll(List.of("-A", assets.toString(), "-J", gen.toString(), "--custom-package", pkg,
                "--output-text-symbols", android.toString(), "-F", android.resolve("resources.ap_").toString()));
        // The exact command is saved, so a failed link can be rerun by hand.
        Files.writeString(android.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot stall aapt while this process
        // waits.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("aapt failed; the command is in " + android.resolve("aapt-command.txt"));
        }
        // Depends on the R.txt that --output-text-symbols just wrote into the android folder.
        libraryRClasses(aars, gen);
    }

    /** An R class for each library package, holding the symbols of its R.txt with the final ids. */
    static void libraryRClasses(List<Aar> aars, Path gen) throws IOException {
        // Each R.txt line has four fields, Java type, resource type, name and value, such as "int
        // id title ..."; the map is keyed by "id title" to find the final value.
        Map<String, String> lines = new HashMap<>();
        for (String l : Files.readAllLines(android.resolve("R.txt"))) {
            String[] f = l.split(" ", 4);
            // Lines with fewer than four fields are ignored.
            if (f.length == 4) lines.put(f[1] + " " + f[2], l);
        }
        // Seeded with the app package, so no library R class replaces the app's; a package shared
        // by several AARs gets one R class, from the first such AAR.
        Set<String> done = new HashSet<>(Set.of(pkg));
        for (Aar a : aars) {
            Path rtxt = a.dir().resolve("R.txt");
            // Skips AARs with no package, a package already written, or no R.txt.
            if (a.pkg() == null || !done.add(a.pkg()) || !Files.exists(rtxt)) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String l : Files.readAllLines(rtxt)) {
                String[] f = l.split(" ", 4);
                if (f.length < 3) continue;
                // A library symbol missing from the final table is left out of its R class.
                String fin = lines.get(f[1] + " " + f[2]);
                if (fin == null) continue;
                String[] g = fin.split(" ", 4);
                // The Java type and value come from the final line; styleable arrays stay int[],
                // everything else becomes int.
                String type = g[0].equals("int[]") ? "int[]" : "int";
                // Fields are grouped by resource type into nested classes, and the TreeMap keeps
                // those classes in sorted order.
                types.computeIfAbsent(f[1], k -> new StringBuilder())
                        .append("    public static final ").append(type).append(' ').append(g[2]).append(" = ")
                        .append(g[3]).append(";\n");
            }
            StringBuilder sb = new StringBuilder("package " + a.pkg() + ";\n\npublic final class R {\n");
            types.forEach((t, body) -> sb.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
            Path f = gen.resolve(a.pkg().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.append("}\n"));
        }
    }

    /**
     * A missing folder gives an empty list; sorting fixes the order in which files are rewritten
     * and bindings are discovered.
     */
    static List<Path> xmlFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml") && Files.isRegularFile(p)).sorted().collect(Collectors.toList());
        }
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getNamespaceURI and getAttributeNS, which the rewrites
        // use to recognise android, res-auto and aapt names.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    static void write(Document doc, Path f) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream out = Files.newOutputStream(f)) { t.transform(new DOMSource(doc), new StreamResult(out)); }
    }

    static void collectMacros(Path f) throws Exception {
        // The plain text check avoids parsing the many values files that define no macro.
        if (!Files.readString(f).contains("<macro")) return;
        for (Element e : children(parse(f).getDocumentElement())) {
            if (e.getTagName().equals("macro")) macros.put(e.getAttribute("name"), e.getTextContent().trim());
        }
    }

    /**
     * Returns a snapshot of element children only, so callers can remove or replace nodes while
     * looping without skipping siblings.
     */
    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element e) list.add(e);
        return list;
    }

    /**
     * Matches names made of word characters and dots.
     */
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([\\w.]+)");
    /**
     * Group 1 is @ or ?, group 2 the optional type, group 3 the name; "?android:attr/foo" gives ?,
     * attr, foo, and the optional star lets "@*android:..." match.
     */
    static final Pattern FRAMEWORK_REF = Pattern.compile("([@?])(?:\\*)?android:(?:(\\w+)/)?([\\w.]+)");

    /** Whether the file being rewritten is the app's own: its public ids stay (public.xml pins the ids the code holds as numbers). */
    static boolean appRes;

    /** Rewrites one copied XML file where aapt v1 and the API 29 framework can't take it. */
    static void rewrite(Path f) throws Exception {
        // Set on each call; the recursive call from rewriteXml resets it, but extracted files go
        // to the same res root, so the value does not change.
        appRes = f.startsWith(android.resolve("res").resolve("00-app"));
        String text = Files.readString(f);
        Matcher ids = PLUS_ID.matcher(text);
        while (ids.find()) allIds.add(ids.group(1));
        Document doc = parse(f);
        // Values folders get tag rewrites and other folders get attribute rewrites; reference
        // rewriting runs on both.
        boolean changed = f.getParent().getFileName().toString().startsWith("values") ? rewriteValues(doc) : rewriteXml(doc, f);
        changed |= rewriteValuesText(doc.getDocumentElement());
        // Unchanged files are not rewritten and keep their original bytes.
        if (changed) write(doc, f);
    }

    static boolean rewriteValues(Document doc) {
        boolean changed = false;
        Element root = doc.getDocumentElement();
        for (Element e : children(root)) {
            String tag = e.getTagName();
            switch (tag) {
                // These declarations are removed. public stays in app files so the pinned ids
                // hold; the break leaves the switch before removal.
                case "macro", "public-group", "staging-public-group", "staging-public-group-final", "overlayable", "public" -> {
                    if (tag.equals("public") && appRes) break;
                    root.removeChild(e);
                    changed = true;
                }
                // A bare <id name="x"/> becomes <item type="id" name="x"/>.
                case "id" -> {
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "id");
                    item.setAttribute("name", e.getAttribute("name"));
                    root.replaceChild(item, e);
                    changed = true;
                }
                case "dimen" -> {
                    // A percentage dimen such as "50%" is re-declared as an item of type dimen
                    // with the same text.
                    if (e.getTextContent().trim().endsWith("%")) {
                        Element item = doc.createElement("item");
                        item.setAttribute("type", "dimen");
                        item.setAttribute("name", e.getAttribute("name"));
                        item.setTextContent(e.getTextContent());
                        root.replaceChild(item, e);
                        changed = true;
                    }
                }
                // Repeated attr names keep only their first entry. An android: attr missing from
                // API 29 becomes a local android_<name> attr. A public one loses format and
                // children, so it references the framework attr instead of redefining it.
                case "declare-styleable" -> {
                    Set<String> seen = new HashSet<>();
                    for (Element a : children(e)) {
                        String name = a.getAttribute("name");
                        if (!seen.add(name)) { e.removeChild(a); changed = true; continue; }
                        if (name.startsWith("android:")) {
                            String local = name.substring(8);
                            if (!framework.contains("attr/" + local)) {
                                Element shadow = doc.createElement("attr");
                                shadow.setAttribute("name", "android_" + local);
                                e.replaceChild(shadow, a);
                                shadowAttrs.add("android_" + local);
                                changed = true;
                            } else if (a.hasAttribute("format") || a.hasChildNodes()) {
                                a.removeAttribute("format");
                                while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                                changed = true;
                            }
                        }
                    }
                }
                case "style" -> {
                    for (Element item : children(e)) {
                        String name = item.getAttribute("name");
                        // A style item naming a framework attr that API 29 lacks is renamed to the
                        // shadow name, for example android:foo to android_foo.
                        if (name.startsWith("android:") && !framework.contains("attr/" + name.substring(8))) {
                            item.setAttribute("name", "android_" + name.substring(8));
                            shadowAttrs.add("android_" + name.substring(8));
                            changed = true;
                        }
                    }
                }
                default -> { }
            }
        }
        return changed;
    }

    /** Layouts, drawables, colours, animators: framework attributes newer than API 29, inline aapt:attr. */
    static boolean rewriteXml(Document doc, Path f) throws Exception {
        boolean changed = false;
        Element root = doc.getDocumentElement();
        List<Element> all = new ArrayList<>();
        // Collected before any change, so inline parts removed in this loop are still visited once
        // each.
        collect(root, all);
        int inline = 0;
        for (Element e : all) {
            if (AAPT_NS.equals(e.getNamespaceURI()) && "attr".equals(e.getLocalName())) {
                // The inline resource is the first element child; an aapt:attr with no element
                // child throws IndexOutOfBoundsException.
                Element child = children(e).get(0);
                // Animator root tags go to an animator folder, all others to drawable.
                String type = switch (child.getTagName()) {
                    case "objectAnimator", "set", "animator", "propertyValuesHolder" -> "animator";
                    default -> "drawable";
                };
                String folder = f.getParent().getFileName().toString();
                // Keeps the source folder's qualifiers; for example a file in drawable-v24 puts an
                // animator part in animator-v24.
                String qualifiers = folder.contains("-") ? folder.substring(folder.indexOf('-')) : "";
                Path dir = f.getParent().getParent().resolve(type + qualifiers);
                // The name counts up within one file; ic_x.xml with two inline parts yields
                // ic_x__0 and ic_x__1.
                String name = f.getFileName().toString().replace(".xml", "") + "__" + (inline++);
                Document sub = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Node copy = sub.importNode(child, true);
                sub.appendChild(copy);
                // The moved element no longer sees the root's xmlns declarations, so they are
                // copied onto it, except the aapt one.
                copyNamespaces(root, (Element) copy);
                Files.createDirectories(dir);
                Path file = dir.resolve(name + ".xml");
                write(sub, file);
                // Rewriting the new file handles nested aapt:attr parts and newer attributes
                // inside it too.
                rewrite(file);
                Element parent = (Element) e.getParentNode();
                String attr = e.getAttribute("name");
                // The parent gets the attribute pointing at the new file; for example
                // name="android:fillColor" becomes android:fillColor="@drawable/ic_x__0".
                parent.setAttributeNS(ANDROID_NS, "android:" + attr.replace("android:", ""), "@" + type + "/" + name);
                parent.removeChild(e);
                changed = true;
            }
        }
        all.clear();
        // Collected again so the second pass sees the removals and the attributes set by the
        // first.
        collect(root, all);
        for (Element e : all) {
            NamedNodeMap attrs = e.getAttributes();
            // Walks backwards because removing an attribute shifts the indexes of the ones after
            // it.
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                Attr a = (Attr) attrs.item(i);
                // Any android: attribute absent from API 29 moves into the res-auto namespace
                // under its shadow name; for example android:foo="x" becomes app:android_foo="x"
                // when the root binds app to res-auto.
                if (ANDROID_NS.equals(a.getNamespaceURI()) && !framework.contains("attr/" + a.getLocalName())) {
                    String value = a.getValue();
                    e.removeAttributeNode(a);
                    String prefix = root.lookupPrefix(AUTO_NS);
                    // With no res-auto prefix on the root, a shadow prefix is declared there for
                    // it.
                    if (prefix == null) {
                        prefix = "shadow";
                        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:shadow", AUTO_NS);
                    }
                    e.setAttributeNS(AUTO_NS, prefix + ":android_" + a.getLocalName(), value);
                    shadowAttrs.add("android_" + a.getLocalName());
                    changed = true;
                }
            }
        }
        return changed;
    }

    static void copyNamespaces(Element from, Element to) {
        NamedNodeMap attrs = from.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // Declarations already on the target and the aapt namespace are not copied.
            if (a.getName().startsWith("xmlns:") && !to.hasAttribute(a.getName()) && !a.getValue().equals(AAPT_NS)) {
                to.setAttributeNS("http://www.w3.org/2000/xmlns/", a.getName(), a.getValue());
            }
        }
    }

    static void collect(Element e, List<Element> out) {
        // Pre-order: each element comes before its descendants.
        out.add(e);
        for (Element c : children(e)) collect(c, out);
    }

    /** @macro/ uses and references to framework resources newer than API 29, in text and attribute values. */
    static boolean rewriteValuesText(Node node) {
        boolean changed = false;
        if (node instanceof Element e) {
            NamedNodeMap attrs = e.getAttributes();
            // Every attribute value of every element is checked, then each child node in turn.
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                String v = fixReference(a.getValue());
                if (!v.equals(a.getValue())) { a.setValue(v); changed = true; }
            }
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) changed |= rewriteValuesText(c);
        } else if (node instanceof Text t) {
            String v = t.getData();
            // Only text whose trimmed form starts with @ or ? is checked; a replaced value loses
            // its surrounding whitespace.
            if (v.trim().startsWith("@") || v.trim().startsWith("?")) {
                String fixed = fixReference(v.trim());
                if (!fixed.equals(v.trim())) { t.setData(fixed); changed = true; }
            }
        }
        return changed;
    }

    static String fixReference(String v) {
        // A macro expands to its text, which is fixed again, so a macro naming a newer framework
        // resource is rewritten too; an unknown macro stops the build.
        if (v.startsWith("@macro/")) {
            String m = macros.get(v.substring(7));
            if (m == null) throw new IllegalStateException("unknown macro " + v);
            return fixReference(m);
        }
        Matcher m = FRAMEWORK_REF.matcher(v);
        // Only a value that is wholly one framework reference is changed; anything else is
        // returned as is.
        if (!m.matches()) return v;
        String type = m.group(2) == null ? "attr" : m.group(2);
        if (m.group(1).equals("?") && m.group(2) == null) type = "attr";
        // References to public API 29 resources stay unchanged.
        if (framework.contains(type + "/" + m.group(3))) return v;
        // A missing colour becomes grey and a missing dimen 0dp. A missing attr becomes a shadow
        // reference, so "?android:attr/foo" turns into "?attr/android_foo". Private @* references
        // pass unchanged, and any other missing type stops the build.
        switch (type) {
            case "color": return "#FF808080";
            case "dimen": return "0dp";
            case "attr":
                shadowAttrs.add("android_" + m.group(3));
                return "?attr/android_" + m.group(3);
            default:
                if (v.startsWith("@*")) return v;
                throw new IllegalStateException("no framework resource " + v + " in API 29");
        }
    }

    // ---------------------------------------------------------------- view bindings

    static final Map<String, String> FRAMEWORK_VIEWS = Map.of(
            "View", "android.view.View", "ViewStub", "android.view.ViewStub", "SurfaceView", "android.view.SurfaceView",
            "TextureView", "android.view.TextureView", "WebView", "android.webkit.WebView");

    /**
     * Makes the binding classes that the listed sources name (and the bindings of the layouts those include),
     * so that a layout whose views are not compiled yet stays out until code that uses it comes in.
     */
    static void writeBindings(List<Path> sources) throws Exception {
        // Only the app's own layout folder gets bindings.
        Path layouts = base.resolve("src/main/res/layout");
        Path out = target.resolve("generated-sources/bindings").resolve(pkg.replace('.', '/')).resolve("databinding");
        // Removes the whole bindings source root, so bindings no longer made do not linger.
        deleteTree(out.getParent().getParent());
        Files.createDirectories(out);
        Map<String, Path> byClass = new HashMap<>();
        // The class name is the camel-cased file name plus Binding; for example activity_main.xml
        // maps to ActivityMainBinding.
        for (Path f : xmlFiles(layouts)) byClass.put(camel(f.getFileName().toString().replace(".xml", ""), true) + "Binding", f);
        Deque<String> todo = new ArrayDeque<>();
        // Any whole word ending in Binding found in a source counts as a use, and only names with
        // a matching layout are queued.
        Pattern word = Pattern.compile("\\b(\\w+Binding)\\b");
        for (Path src : sources) {
            Matcher m = word.matcher(Files.readString(src));
            while (m.find()) if (byClass.containsKey(m.group(1))) todo.add(m.group(1));
        }
        Set<String> declared = declaredClasses(sources);
        Set<String> done = new HashSet<>();
        Set<String> skipped = new HashSet<>();
        Map<String, List<String>> includes = new HashMap<>();
        while (!todo.isEmpty()) {
            String cls = todo.poll();
            // done stops a layout queued several times, by sources or by includes, from being
            // handled twice.
            if (!done.add(cls)) continue;
            Path f = byClass.get(cls);
            Document doc = parse(f);
            Element root = doc.getDocumentElement();
            // A layout marked tools:viewBindingIgnore="true" gets no class.
            if ("true".equals(root.getAttributeNS("http://schemas.android.com/tools", "viewBindingIgnore"))) continue;
            String layout = f.getFileName().toString().replace(".xml", "");
            boolean merge = root.getTagName().equals("merge");
            // A merge root has no view of its own, so the root is typed View and bound to the
            // parent.
            String rootType = merge ? "android.view.View" : viewType(root);
            // name, type, id, included binding or null, "root" for the root view. Generated locals and the root
            // field carry an underscore, which camelCase field names never do.
            List<String[]> fields = new ArrayList<>();
            List<Element> all = new ArrayList<>();
            collect(root, all);
            for (Element e : all) {
                String id = e.getAttributeNS(ANDROID_NS, "id");
                if (id.isEmpty()) continue;
                // Both @+id/name and @id/name yield name.
                id = id.replaceFirst("^@\\+?id/", "");
                String included = null;
                String type;
                // An include with an id is typed as the included binding and queued. When that
                // layout is missing or ignored, it falls back to a plain View.
                if (e.getTagName().equals("include")) {
                    String inc = e.getAttribute("layout").replace("@layout/", "");
                    included = camel(inc, true) + "Binding";
                    type = included;
                    Path incFile = byClass.get(included);
                    if (incFile == null || "true".equals(parse(incFile).getDocumentElement()
                            .getAttributeNS("http://schemas.android.com/tools", "viewBindingIgnore"))) {
                        included = null;
                        type = "android.view.View";
                    } else {
                        todo.add(included);
                    }
                } else if (e.getTagName().equals("fragment") || e.getTagName().equals("requestFocus")) {
                    continue;
                } else {
                    type = viewType(e);
                }
                // A field name comes from the id in lower camel case, so btn_ok becomes btnOk;
                // when two ids give the same field name, the first one wins.
                String field = camel(id, false);
                if (fields.stream().noneMatch(fd -> fd[0].equals(field))) fields.add(new String[] {field, type, id, included, e == root ? "root" : null});
            }
            // A binding whose views are not compiled (yet) is not made: the code that uses it then waits too.
            if (fields.stream().anyMatch(fd -> fd[3] == null && !resolvable(fd[1], declared))
                    || !resolvable(rootType, declared)) { skipped.add(cls); continue; }
            // The class holds the root and one field per id, with a private constructor taking
            // them all in order.
            StringBuilder sb = new StringBuilder();
            sb.append("package ").append(pkg).append(".databinding;\n\n")
              .append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n")
              .append("import androidx.annotation.NonNull;\nimport androidx.viewbinding.ViewBinding;\nimport ").append(pkg).append(".R;\n\n")
              .append("/** Made by the build from layout/").append(layout).append(".xml. */\n")
              .append("public final class ").append(cls).append(" implements ViewBinding {\n")
              .append("  @NonNull private final ").append(rootType).append(" root_view;\n");
            for (String[] fd : fields) sb.append("  @NonNull public final ").append(fd[1]).append(' ').append(fd[0]).append(";\n");
            sb.append("\n  private ").append(cls).append("(@NonNull ").append(rootType).append(" root_view");
            for (String[] fd : fields) sb.append(", @NonNull ").append(fd[1]).append(' ').append(fd[0]);
            sb.append(") {\n    this.root_view = root_view;\n");
            for (String[] fd : fields) sb.append("    this.").append(fd[0]).append(" = ").append(fd[0]).append(";\n");
            sb.append("  }\n\n  @Override @NonNull public ").append(rootType).append(" getRoot() { return root_view; }\n\n");
            // A merge layout inflates straight into the parent and binds the parent, so it needs a
            // non-null parent.
            if (merge) {
                sb.append("  @NonNull public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {\n")
                  .append("    inflater.inflate(R.layout.").append(layout).append(", parent);\n    return bind(parent);\n  }\n\n");
            } else {
                // Other layouts inflate detached and are added to the parent only when
                // attachToParent is true.
                sb.append("  @NonNull public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n")
                  .append("    return inflate(inflater, null, false);\n  }\n\n")
                  .append("  @NonNull public static ").append(cls)
                  .append(" inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n")
                  .append("    View root = inflater.inflate(R.layout.").append(layout).append(", parent, false);\n")
                  .append("    if (attachToParent) parent.addView(root);\n    return bind(root);\n  }\n\n");
            }
            sb.append("  @NonNull public static ").append(cls).append(" bind(@NonNull View root_view) {\n");
            for (String[] fd : fields) {
                // The root view's own id binds to root_view itself; the others are searched only
                // below it.
                String find = fd[4] != null ? "root_view" : "findChild(root_view, R.id." + fd[2] + ")";
                // An included layout's view is found first, then passed to that binding's bind.
                if (fd[3] != null) {
                    // Field names are camelCase, so a local with an underscore can't clash with one.
                    sb.append("    View ").append(fd[0]).append("_view = ").append(find).append(";\n")
                      .append("    if (").append(fd[0]).append("_view == null) throw missing(root_view, R.id.").append(fd[2]).append(");\n")
                      .append("    ").append(fd[1]).append(' ').append(fd[0]).append(" = ").append(fd[1]).append(".bind(").append(fd[0]).append("_view);\n");
                } else {
                    // A plain view is cast to its field type; a missing one throws with the
                    // resource name of its id.
                    sb.append("    ").append(fd[1]).append(' ').append(fd[0]).append(" = (").append(fd[1]).append(") ").append(find).append(";\n")
                      .append("    if (").append(fd[0]).append(" == null) throw missing(root_view, R.id.").append(fd[2]).append(");\n");
                }
            }
            sb.append("    return new ").append(cls).append("((").append(rootType).append(") root_view");
            for (String[] fd : fields) sb.append(", ").append(fd[0]);
            sb.append(");\n  }\n\n")
              // As Android's ViewBindings.findChildViewById: below the root only, so a nested layout that
              // repeats the root's id finds its own view.
              .append("  private static View findChild(View root, int id) {\n")
              .append("    if (!(root instanceof ViewGroup)) return null;\n")
              .append("    ViewGroup group = (ViewGroup) root;\n")
              .append("    for (int i = 0; i < group.getChildCount(); i++) {\n")
              .append("      View found = group.getChildAt(i).findViewById(id);\n")
              .append("      if (found != null) return found;\n    }\n    return null;\n  }\n\n")
              .append("  private static NullPointerException missing(View root, int id) {\n")
              .append("    return new NullPointerException(\"Missing required view with ID: \" + root.getResources().getResourceName(id));\n  }\n}\n");
            Files.writeString(out.resolve(cls + ".java"), sb);
            // Records which bindings each written class includes, for the pass below.
            includes.put(cls, fields.stream().filter(fd -> fd[3] != null).map(fd -> fd[3]).collect(Collectors.toList()));
        }
        // A binding that includes one not made is not made either.
        for (boolean again = true; again; ) {
            // Repeats until a full pass removes nothing. If C was skipped and B includes C, then B
            // is removed; a later pass removes A, which includes B.
            again = false;
            for (Map.Entry<String, List<String>> en : includes.entrySet()) {
                if (!skipped.contains(en.getKey()) && en.getValue().stream().anyMatch(skipped::contains)) {
                    skipped.add(en.getKey());
                    Files.delete(out.resolve(en.getKey() + ".java"));
                    again = true;
                }
            }
        }
    }

    /** The classes that the listed sources and stubs/ declare, by full name. */
    static Set<String> declaredClasses(List<Path> sources) throws IOException {
        // Sources plus every file under stubs/ count as declarations.
        List<Path> files = new ArrayList<>(sources);
        Path stubs = base.resolve("stubs");
        if (Files.isDirectory(stubs)) try (Stream<Path> s = Files.walk(stubs)) { s.filter(Files::isRegularFile).forEach(files::add); }
        Pattern pkgLine = Pattern.compile("^package\\s+([\\w.]+)", Pattern.MULTILINE);
        // Matches class, interface or Kotlin object names at line start after modifiers, so "data
        // class Foo" in package a.b gives a.b.Foo; a file without a package line gives the bare
        // name.
        Pattern decl = Pattern.compile("^(?:[\\w ]*\\s)?(?:class|interface|object)\\s+(\\w+)", Pattern.MULTILINE);
        Set<String> out = new HashSet<>();
        for (Path f : files) {
            String text = Files.readString(f);
            Matcher p = pkgLine.matcher(text);
            String prefix = p.find() ? p.group(1) + "." : "";
            Matcher d = decl.matcher(text);
            while (d.find()) out.add(prefix + d.group(1));
        }
        return out;
    }

    static boolean resolvable(String type, Set<String> declared) {
        // android.* types always count as present; other types need a declaration or a compiled
        // class under target/classes, such as an unpacked AAR class.
        if (type.startsWith("android.") || declared.contains(type)) return true;
        return Files.exists(target.resolve("classes").resolve(type.replace('.', '/') + ".class"));
    }

    static String viewType(Element e) {
        String tag = e.getTagName();
        // A view tag takes its type from the class attribute.
        if (tag.equals("view")) tag = e.getAttribute("class");
        // A dotted tag is already a full class name; names in FRAMEWORK_VIEWS map to their
        // packages, and others default to android.widget, so Button becomes android.widget.Button.
        if (tag.contains(".")) return tag;
        if (FRAMEWORK_VIEWS.containsKey(tag)) return FRAMEWORK_VIEWS.get(tag);
        return "android.widget." + tag;
    }

    static String camel(String s, boolean upper) {
        StringBuilder sb = new StringBuilder();
        boolean up = upper;
        for (char c : s.toCharArray()) {
            // Underscores and dots are dropped and capitalise the next character; "item_row" gives
            // ItemRow with upper true, and "a.b" gives aB with upper false.
            if (c == '_' || c == '.') { up = true; continue; }
            sb.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- files

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source folder is ignored, so optional folders such as assets need no check.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                // Files.walk yields each folder before its contents, so folders exist before files
                // are copied into them; existing files are replaced.
                Path d = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(d);
                else Files.copy(p, d, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        // Not following links means a dangling symlink still counts as present and is deleted.
        if (!Files.exists(p, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Deepest paths come first, so folders are empty when deleted; walk does not follow
            // links, so the source links are removed without touching their targets.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
