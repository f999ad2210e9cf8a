#!/usr/bin/env python3
"""Android side of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
   target/test-classes), since Maven puts no AAR on a class path.
2. Reads the hand-kept R classes (every src/main/java/**/R.java) and pins each resource they name
   that exists (in src/main/res or in an AAR's res/) to its id: target/generated-res/values/public.xml
   (the record, in aapt v1's form) and the same pins as target/android/stable-ids.txt, which is what
   aapt2 is given (a public.xml would make aapt2 move every other attr to a type ^attr-private),
   plus values/ids.xml that defines every hand-kept id. Attrs named only through a hand-kept
   styleable (array + index constant) are pinned to the id that the array holds.
3. Copies each AAR's res/ to target/aar-res/<aar>/ (rewritten so that old and new aapt take it).
4. Builds target/resources.ap_ (resources.arsc, compiled manifest and XML, res files) with aapt2:
   compile each res folder, then link them as overlays (AARs, then src/main/res, then the generated
   folder: the later wins), -I framework-res.apk. aapt2 keeps the hand-kept type ids as given
   (anim 0x01, attr 0x04), so no type swap is needed. Symbols: target/android/R.txt.
5. Checks the built table: every pinned hand-kept id must have its value (else the build fails);
   hand-kept styleable arrays are compared with the built attr ids (warnings only).
6. Writes one R class per AAR package (from the AAR's R.txt symbols, values of the built table)
   into target/generated-sources/r/. The hand-kept packages (com.garnotia, com.fenriro.sdk.*) are
   never generated.
7. Writes target/test-classes/com/android/tools/test_config.properties for Robolectric.

Reports (unpinned names, disagreements, styleable mismatches) go to target/android/.
Python 3 standard library only.
"""
import hashlib, io, os, re, shutil, struct, subprocess, sys, time, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
SRC_JAVA = os.path.join(ROOT, "src", "main", "java")
SRC_RES = os.path.join(ROOT, "src", "main", "res")
SRC_ASSETS = os.path.join(ROOT, "src", "main", "assets")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FRAMEWORK_RES = os.environ.get("ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk")
AAPT2 = os.environ.get("AAPT2", "aapt2")
APP_PACKAGE = "com.garnotia"
HAND_KEPT_PACKAGES = ("com.garnotia", "com.fenriro.sdk")

GEN_RES = os.path.join(TARGET, "generated-res")
AAR_RES = os.path.join(TARGET, "aar-res")
WORK = os.path.join(TARGET, "android")            # flat files, R.txt, reports
RESOURCES_AP = os.path.join(TARGET, "resources.ap_")
R_SOURCES = os.path.join(TARGET, "generated-sources", "r")
TEST_CONFIG = os.path.join(TARGET, "test-classes", "com", "android", "tools", "test_config.properties")

# Bump when the AAR rewrites change, so that target/aar-res is laid anew.
REWRITE_VERSION = "3"


class BuildError(Exception):
    pass


def log(msg):
    print("[android] " + msg, flush=True)


def warn(msg):
    print("[android] WARNING: " + msg, flush=True)


def write_if_changed(path, text):
    data = text.encode("utf-8")
    try:
        with open(path, "rb") as f:
            if f.read() == data:
                return False
    except OSError:
        pass
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)
    return True


def field_name(name):
    """The R field name of a resource name."""
    return name.replace(".", "_").replace("-", "_").replace(":", "_")


# --------------------------------------------------------------------------------------------
# 1. AAR classes
# --------------------------------------------------------------------------------------------

def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for info in jar.infolist():
            name = info.filename
            # classes, service registrations and Kotlin module metadata (top-level functions)
            if info.is_dir() or not (name.endswith(".class") or name.endswith(".kotlin_module")
                                     or name.startswith("META-INF/services/")):
                continue
            path = os.path.join(dest, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(jar.read(info))


def unpack_aars(folder, dest, skip=()):
    if not os.path.isdir(folder):
        return []
    names = sorted(n for n in os.listdir(folder) if n.endswith(".aar") and n not in skip)
    for name in names:
        with zipfile.ZipFile(os.path.join(folder, name)) as aar:
            for entry in aar.namelist():
                if entry == "classes.jar" or entry.startswith("libs/") and entry.endswith(".jar"):
                    unpack_jar(aar.read(entry), dest)
    return names


# --------------------------------------------------------------------------------------------
# 2. Hand-kept R classes
# --------------------------------------------------------------------------------------------

INT_FIELD = re.compile(r"\bint\s+(\w+)\s*=\s*(-?(?:0[xX][0-9a-fA-F]+|\d+))\s*;")
ARRAY_FIELD = re.compile(r"\bint\s*(?:\[\s*\]\s*(\w+)|(\w+)\s*\[\s*\])\s*=\s*(?:new\s+int\s*\[\s*\]\s*)?\{([^}]*)\}\s*;")
NUMBER = re.compile(r"-?(?:0[xX][0-9a-fA-F]+|\d+)")


def to_int(text):
    return (int(text, 16) if "x" in text.lower() else int(text)) & 0xFFFFFFFF


def strip_comments(src):
    return re.sub(r"//[^\n]*|/\*.*?\*/", " ", src, flags=re.S)


def class_bodies(src):
    """Yields (inner class name, body) for each class nested in the top-level R class."""
    for m in re.finditer(r"\bclass\s+(\w+)[^{;]*\{", src):
        if m.group(1) == "R":
            continue
        depth, i = 1, m.end()
        while depth and i < len(src):
            c = src[i]
            depth += c == "{"
            depth -= c == "}"
            i += 1
        yield m.group(1), src[m.end():i - 1]


class HandR:
    def __init__(self, path):
        self.path = path
        self.rel = os.path.relpath(path, ROOT)
        src = strip_comments(open(path, encoding="utf-8").read())
        m = re.search(r"\bpackage\s+([\w.]+)\s*;", src)
        self.package = m.group(1) if m else "?"
        self.fields = []          # (type, field, value)
        self.arrays = {}          # styleable name -> [ids]
        self.indexes = {}         # styleable index field -> index
        for rtype, body in class_bodies(src):
            if rtype == "styleable":
                for am in ARRAY_FIELD.finditer(body):
                    self.arrays[am.group(1) or am.group(2)] = [t.strip() for t in am.group(3).split(",") if t.strip()]
                for fm in INT_FIELD.finditer(body):
                    self.indexes[fm.group(1)] = to_int(fm.group(2))
            else:
                for fm in INT_FIELD.finditer(body):
                    self.fields.append((rtype, fm.group(1), to_int(fm.group(2))))

    def resolve_arrays(self, by_package, framework_attrs):
        """Array elements may be numbers or references (R.attr.x, pkg.R.attr.x, android.R.attr.x)."""
        problems = []
        for s, tokens in self.arrays.items():
            values = []
            for tok in tokens:
                if isinstance(tok, int):
                    values.append(tok)
                    continue
                if NUMBER.fullmatch(tok):
                    values.append(to_int(tok))
                    continue
                m = re.fullmatch(r"(?:([\w.]+?)\.)?(?:R\s*\.\s*)?attr\s*\.\s*(\w+)", re.sub(r"\s+", "", tok))
                v = None
                if m:
                    pkg, name = m.group(1), m.group(2)
                    if pkg == "android":
                        v = framework_attrs.get(name)
                    else:
                        owners = [by_package[pkg]] if pkg in by_package else [self]
                        owners += [r for r in by_package.values() if r not in owners]
                        for r in owners:
                            v = r.attr_values().get(name)
                            if v is not None:
                                break
                if v is None:
                    problems.append("%s: styleable %s: cannot resolve %s" % (self.rel, s, tok))
                    v = 0
                values.append(v)
            self.arrays[s] = values
        return problems

    def attr_values(self):
        if not hasattr(self, "_attrs"):
            self._attrs = {f: v for t, f, v in self.fields if t == "attr"}
        return self._attrs

    def styleable_children(self):
        """Yields (styleable, child field, index) for each index constant, matching the longest
        array name that prefixes it."""
        names = sorted(self.arrays, key=len, reverse=True)
        for fname, idx in self.indexes.items():
            for s in names:
                if fname.startswith(s + "_"):
                    yield s, fname[len(s) + 1:], idx
                    break


def read_hand_r(framework_attrs):
    files = []
    for d, dirs, fs in os.walk(SRC_JAVA):
        dirs.sort()
        if "R.java" in fs:
            files.append(HandR(os.path.join(d, "R.java")))
    files.sort(key=lambda r: (r.package != APP_PACKAGE, r.package))
    by_package = {r.package: r for r in files}
    for r in files:
        for line in r.resolve_arrays(by_package, framework_attrs):
            warn(line)
    return files


# --------------------------------------------------------------------------------------------
# 3. AAR res/ (copied with rewrites) and resource scanning
# --------------------------------------------------------------------------------------------

ID_TAG = re.compile(r"<id(\s[^<>]*?)/>|<id(\s[^<>]*?)>\s*</id>")
STYLEABLE_BLOCK = re.compile(r"<declare-styleable\b.*?</declare-styleable>", re.S)
ATTR_TAG = re.compile(r"<attr\b[^<>]*>")
FORMAT_ATTR = re.compile(r"\s+format\s*=\s*\"[^\"]*\"")


def rewrite_values(text):
    # <id name="x"/> -> <item type="id" name="x"/> (aapt v1 knows only the latter)
    text = ID_TAG.sub(lambda m: '<item type="id"%s/>' % (m.group(1) or m.group(2)).rstrip(), text)

    # <attr name="android:x" format="..."/> inside declare-styleable: no format on a framework attr
    def fix_block(block):
        def fix_attr(m):
            tag = m.group(0)
            if re.search(r"name\s*=\s*\"android:", tag):
                tag = FORMAT_ATTR.sub("", tag)
            return tag
        return ATTR_TAG.sub(fix_attr, block.group(0))
    return STYLEABLE_BLOCK.sub(fix_block, text)


def rewrite_xml(text):
    # a reference to an id that the library defines elsewhere: declare it where used
    return re.sub(r'"@id/(?!android:)', '"@+id/', text)


def aar_package(aar):
    try:
        manifest = aar.read("AndroidManifest.xml").decode("utf-8", "replace")
    except KeyError:
        return None
    m = re.search(r"<manifest\b[^>]*?\bpackage\s*=\s*\"([^\"]+)\"", manifest, re.S)
    return m.group(1) if m else None


def extract_aar_res(aar_dir):
    """Copies each main AAR's res/ to target/aar-res/<aar>/; returns a list of
    (name, res dir or None, package, R.txt text)."""
    result = []
    if not os.path.isdir(aar_dir):
        return result
    os.makedirs(AAR_RES, exist_ok=True)
    wanted = set()
    for fname in sorted(os.listdir(aar_dir)):
        if not fname.endswith(".aar"):
            continue
        path = os.path.join(aar_dir, fname)
        name = fname[:-4]
        st = os.stat(path)
        stamp_text = "%s %d %d\n" % (REWRITE_VERSION, st.st_size, int(st.st_mtime))
        with zipfile.ZipFile(path) as aar:
            package = aar_package(aar)
            try:
                rtxt = aar.read("R.txt").decode("utf-8", "replace")
            except KeyError:
                rtxt = ""
            res_entries = [e for e in aar.infolist() if e.filename.startswith("res/") and not e.is_dir()
                           and not os.path.basename(e.filename).startswith(".")]
            dest = os.path.join(AAR_RES, name)
            if not res_entries:
                result.append((name, None, package, rtxt))
                continue
            wanted.add(name)
            stamp = os.path.join(WORK, "aar-stamps", name)
            if os.path.isdir(dest) and os.path.exists(stamp) and open(stamp).read() == stamp_text:
                result.append((name, dest, package, rtxt))
                continue
            shutil.rmtree(dest, ignore_errors=True)
            for e in res_entries:
                rel = e.filename[4:]
                parts = rel.split("/")
                if len(parts) != 2:
                    continue
                data = aar.read(e)
                folder = parts[0]
                if rel.endswith(".xml"):
                    text = data.decode("utf-8")
                    text = rewrite_values(text) if folder.split("-")[0] == "values" else rewrite_xml(text)
                    data = text.encode("utf-8")
                out = os.path.join(dest, folder, parts[1])
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, "wb") as f:
                    f.write(data)
            write_if_changed(stamp, stamp_text)
        result.append((name, dest, package, rtxt))
    for stale in os.listdir(AAR_RES):
        if stale not in wanted:
            shutil.rmtree(os.path.join(AAR_RES, stale), ignore_errors=True)
    return result


VALUES_TYPES = {
    "string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
    "fraction": "fraction", "drawable": "drawable", "style": "style", "plurals": "plurals",
    "array": "array", "string-array": "array", "integer-array": "array", "attr": "attr",
    "id": "id", "macro": "macro",
}


def scan_res(res_dir, found, styleables):
    """Adds (type, name) -> res_dir of each resource defined under res_dir to found; declared
    styleables to styleables (name -> [attr names])."""
    for folder in sorted(os.listdir(res_dir)):
        fdir = os.path.join(res_dir, folder)
        if not os.path.isdir(fdir):
            continue
        rtype = folder.split("-")[0]
        for fname in sorted(os.listdir(fdir)):
            if fname.startswith("."):
                continue
            path = os.path.join(fdir, fname)
            if rtype == "values":
                if not fname.endswith(".xml"):
                    continue
                try:
                    root = ET.parse(path).getroot()
                except ET.ParseError as e:
                    raise BuildError("cannot parse %s: %s" % (path, e))
                for el in root:
                    if not isinstance(el.tag, str):
                        continue
                    name = el.get("name")
                    if not name:
                        continue
                    if el.tag == "declare-styleable":
                        attrs = styleables.setdefault(name, [])
                        for child in el:
                            cname = child.get("name") if child.tag == "attr" else None
                            if cname:
                                attrs.append(cname)
                                if not cname.startswith("android:"):
                                    found.setdefault(("attr", cname), res_dir)
                        continue
                    if el.tag == "item":
                        t = el.get("type")
                    else:
                        t = VALUES_TYPES.get(el.tag)
                    if t and not name.startswith("android:"):
                        found.setdefault((t, name), res_dir)
            else:
                found.setdefault((rtype, fname.split(".")[0]), res_dir)
                if fname.endswith(".xml"):
                    try:
                        text = open(path, encoding="utf-8", errors="replace").read()
                    except OSError:
                        continue
                    for idm in re.finditer(r"\"@\+id/([\w.]+)\"", text):
                        found.setdefault(("id", idm.group(1)), res_dir)


# --------------------------------------------------------------------------------------------
# Pins: hand-kept ids -> public.xml / ids.xml
# --------------------------------------------------------------------------------------------

class Pins:
    def __init__(self, hand_r, found):
        self.pins = {}            # (type, resource name) -> (id, source)
        self.unpinned = []        # (source, type, field, id): no such resource
        self.disagree = []        # text lines
        self.problems = []        # text lines (type id / id collisions)
        self.losers = set()       # (source, type, field): lost a disagreement
        self.ids = {}             # id field -> (value, source)
        by_field = {}
        for (t, name) in found:
            by_field.setdefault((t, field_name(name)), []).append(name)

        # The type id of each type, as most hand-kept fields have it.
        votes = {}
        for r in hand_r:
            for t, f, v in r.fields:
                votes.setdefault(t, {}).setdefault((v >> 16) & 0xFF, 0)
                votes[t][(v >> 16) & 0xFF] += 1
        self.type_ids = {t: max(c, key=c.get) for t, c in votes.items()}
        owner = {}
        for t, tid in sorted(self.type_ids.items()):
            if tid in owner:
                self.problems.append("types %s and %s both use type id 0x%02x" % (owner[tid], t, tid))
            owner[tid] = t

        by_id = {}

        def add(rtype, field, value, source, derived=False):
            if rtype == "id":
                names = [field]
            else:
                names = by_field.get((rtype, field))
                if not names:
                    if not derived:
                        self.unpinned.append((source, rtype, field, value))
                    return
            if len(names) > 1:
                exact = [n for n in names if n == field]
                names = exact or sorted(names)
                if len(names) > 1:
                    warn("%s.%s matches %s; pinning %s" % (rtype, field, ", ".join(sorted(names)), names[0]))
            name = names[0]
            if value >> 24 != 0x7F or (value >> 16) & 0xFF != self.type_ids.get(rtype):
                self.problems.append("%s: %s/%s = 0x%08x has not the type id 0x%02x of its type" %
                                     (source, rtype, field, value, self.type_ids.get(rtype, 0)))
                return
            key = (rtype, name)
            if key in self.pins:
                old, osrc = self.pins[key]
                if old != value:
                    if derived:
                        return      # a styleable array disagrees with an attr field: the field wins
                    self.disagree.append("%s/%s: 0x%08x in %s, 0x%08x in %s (kept the first)" %
                                         (rtype, name, old, osrc, value, source))
                    self.losers.add((source, rtype, field))
                return
            if value in by_id and by_id[value] != key:
                if derived:
                    return
                self.problems.append("0x%08x is %s/%s in %s and %s/%s in %s" %
                                     (value, by_id[value][0], by_id[value][1], self.pins[by_id[value]][1],
                                      rtype, name, source))
                self.losers.add((source, rtype, field))
                return
            self.pins[key] = (value, source)
            by_id[value] = key
            if rtype == "id":
                self.ids.setdefault(name, (value, source))

        for r in hand_r:
            for t, f, v in r.fields:
                add(t, f, v, r.rel)
        # attrs that only a styleable array names (index constant + array element)
        for r in hand_r:
            for s, child, idx in r.styleable_children():
                arr = r.arrays[s]
                if 0 <= idx < len(arr) and arr[idx] >> 24 == 0x7F:
                    add("attr", child, arr[idx], r.rel + " (styleable %s)" % s, derived=True)

    def public_xml(self):
        lines = ['<?xml version="1.0" encoding="utf-8"?>',
                 "<!-- Generated by build/android.py from the hand-kept R classes: do not edit. -->",
                 "<resources>"]
        for (t, name), (v, src) in sorted(self.pins.items(), key=lambda kv: kv[1][0]):
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, name, v))
        lines.append("</resources>")
        return "\n".join(lines) + "\n"

    def stable_ids(self):
        """The same pins in aapt2's --stable-ids form (a public.xml would also make the pinned
        resources public, and aapt2 then moves every other attr to a type ^attr-private)."""
        return "".join("%s:%s/%s = 0x%08x\n" % (APP_PACKAGE, t, name, v)
                       for (t, name), (v, src) in sorted(self.pins.items(), key=lambda kv: kv[1][0]))

    def ids_xml(self):
        lines = ['<?xml version="1.0" encoding="utf-8"?>',
                 "<!-- Generated by build/android.py: every id of the hand-kept R classes. -->",
                 "<resources>"]
        for name in sorted(self.ids):
            lines.append('    <item type="id" name="%s"/>' % name)
        lines.append("</resources>")
        return "\n".join(lines) + "\n"


# --------------------------------------------------------------------------------------------
# 4. aapt2
# --------------------------------------------------------------------------------------------

def run(cmd, what):
    try:
        p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    except OSError as e:
        raise BuildError("cannot run %s (%s): Debian's package aapt provides aapt2" % (cmd[0], e))
    if p.returncode != 0:
        raise BuildError("%s failed (exit %d):\n%s\ncommand: %s" % (what, p.returncode, p.stdout.strip(), " ".join(cmd)))
    return p.stdout


def tree_fingerprint(path):
    h = hashlib.sha1()
    for d, dirs, fs in os.walk(path):
        dirs.sort()
        for f in sorted(fs):
            st = os.stat(os.path.join(d, f))
            h.update(("%s %d %d\n" % (os.path.relpath(os.path.join(d, f), path), st.st_size, st.st_mtime_ns)).encode())
    return h.hexdigest()


def compile_res(name, res_dir):
    out = os.path.join(WORK, "flat", name + ".zip")
    stamp = out + ".stamp"
    fp = tree_fingerprint(res_dir)
    if os.path.exists(out) and os.path.exists(stamp) and open(stamp).read() == fp:
        return out
    os.makedirs(os.path.dirname(out), exist_ok=True)
    if os.path.exists(out):
        os.remove(out)
    run([AAPT2, "compile", "--dir", res_dir, "-o", out], "aapt2 compile of %s" % os.path.relpath(res_dir, ROOT))
    write_if_changed(stamp, fp)
    return out


def compile_file(path):
    out_dir = os.path.join(WORK, "flat", "generated")
    os.makedirs(out_dir, exist_ok=True)
    run([AAPT2, "compile", "-o", out_dir, path], "aapt2 compile of %s" % os.path.relpath(path, ROOT))
    # values/ids.xml -> values_ids.arsc.flat
    parent = os.path.basename(os.path.dirname(path))
    return os.path.join(out_dir, "%s_%s.arsc.flat" % (parent, os.path.splitext(os.path.basename(path))[0]))


def link(flats, rtxt, stable_ids):
    """flats: lowest priority first."""
    tmp = RESOURCES_AP + ".tmp"
    cmd = [AAPT2, "link", "-o", tmp, "--manifest", MANIFEST, "-I", FRAMEWORK_RES,
           "--auto-add-overlay", "--output-text-symbols", rtxt, "--stable-ids", stable_ids,
           "--emit-ids", os.path.join(WORK, "emitted-ids.txt")]
    if os.path.isdir(SRC_ASSETS):
        cmd += ["-A", SRC_ASSETS]
    for f in flats:
        cmd += ["-R", f]
    out = run(cmd, "aapt2 link")
    os.replace(tmp, RESOURCES_AP)
    return out


# --------------------------------------------------------------------------------------------
# resources.arsc reading
# --------------------------------------------------------------------------------------------

def read_string_pool(data, off):
    _, hsize, size = struct.unpack_from("<HHI", data, off)
    count, _styles, flags, strings_start, _ = struct.unpack_from("<IIIII", data, off + 8)
    utf8 = flags & 0x100
    offsets = struct.unpack_from("<%dI" % count, data, off + hsize)
    base = off + strings_start
    out = []
    for o in offsets:
        p = base + o
        if utf8:
            n = data[p]
            p += 2 if n & 0x80 else 1
            n = data[p]
            if n & 0x80:
                n = ((n & 0x7F) << 8) | data[p + 1]
                p += 2
            else:
                p += 1
            out.append(data[p:p + n].decode("utf-8", "replace"))
        else:
            n = struct.unpack_from("<H", data, p)[0]
            p += 2
            if n & 0x8000:
                n = ((n & 0x7FFF) << 16) | struct.unpack_from("<H", data, p)[0]
                p += 2
            out.append(data[p:p + 2 * n].decode("utf-16-le", "replace"))
    return out


def read_arsc(data, package_id=None):
    """Returns {(type, name): id} of the table's entries (all configurations)."""
    table = {}
    _, hsize, size = struct.unpack_from("<HHI", data, 0)
    off = hsize
    while off < size:
        ctype, chsize, csize = struct.unpack_from("<HHI", data, off)
        if ctype == 0x0200:
            pid = struct.unpack_from("<I", data, off + 8)[0]
            type_off, _, key_off = struct.unpack_from("<III", data, off + 8 + 4 + 256)
            types = read_string_pool(data, off + type_off)
            keys = read_string_pool(data, off + key_off)
            p = off + chsize
            end = off + csize
            while p < end:
                t, th, ts = struct.unpack_from("<HHI", data, p)
                if t == 0x0201 and (package_id is None or pid == package_id):
                    tid, flags = data[p + 8], data[p + 9]
                    count, entries_start = struct.unpack_from("<II", data, p + 12)
                    tname = types[tid - 1]
                    if flags & 0x01:    # sparse: (u16 index, u16 offset/4)
                        pairs = [struct.unpack_from("<HH", data, p + th + 4 * i) for i in range(count)]
                        offsets = [(i, o * 4) for i, o in pairs]
                    elif flags & 0x02:  # 16-bit offsets
                        raw = struct.unpack_from("<%dH" % count, data, p + th)
                        offsets = [(i, o * 4) for i, o in enumerate(raw) if o != 0xFFFF]
                    else:
                        raw = struct.unpack_from("<%dI" % count, data, p + th)
                        offsets = [(i, o) for i, o in enumerate(raw) if o != 0xFFFFFFFF]
                    for i, o in offsets:
                        e = p + entries_start + o
                        key = struct.unpack_from("<I", data, e + 4)[0]
                        table[(tname, keys[key])] = (pid << 24) | (tid << 16) | i
                p += ts
        off += csize
    return table


def read_apk_table(apk, package_id=None):
    with zipfile.ZipFile(apk) as z:
        return read_arsc(z.read("resources.arsc"), package_id)


# --------------------------------------------------------------------------------------------
# R.txt and library R classes
# --------------------------------------------------------------------------------------------

def parse_rtxt(text):
    """Returns (values {(type, field): int}, arrays {name: [ints]}, indexes {field: int},
    ordered symbols [(kind, type, field)])."""
    values, arrays, indexes, symbols = {}, {}, {}, []
    for line in text.splitlines():
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        kind, rtype, name, rest = parts
        if kind == "int[]":
            arrays[name] = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", rest)]
        elif rtype == "styleable":
            indexes[name] = int(rest, 0)
        else:
            values[(rtype, name)] = int(rest, 16)
        symbols.append((kind, rtype, name))
    return values, arrays, indexes, symbols


def java_r(package, classes):
    """classes: {type: [(java type, name, initializer)]}"""
    out = ["// Generated by build/android.py from the AAR's R.txt and the built resource table.",
           "package %s;" % package, "",
           "public final class R {", "    private R() {}"]
    for rtype in sorted(classes):
        out.append("")
        out.append("    public static final class %s {" % rtype)
        out.append("        private %s() {}" % rtype)
        for jtype, name, init in classes[rtype]:
            out.append("        public static %s %s = %s;" % (jtype, name, init))
        out.append("    }")
    out.append("}")
    return "\n".join(out) + "\n"


def write_library_r(aars, built_values, built_arrays, built_indexes, attr_ids, framework_attrs):
    """One R class per AAR package, with the AAR's R.txt symbols and the built values."""
    by_package = {}
    for name, res_dir, package, rtxt in aars:
        if not package or package == APP_PACKAGE or any(
                package == p or package.startswith(p + ".") for p in HAND_KEPT_PACKAGES):
            continue
        by_package.setdefault(package, []).append(rtxt)
    written, missing, computed = set(), [], []
    for package, texts in sorted(by_package.items()):
        classes = {}
        seen = set()
        lib_indexes = {}
        lib_arrays = []
        for text in texts:
            for kind, rtype, fname in parse_rtxt(text)[3]:
                if (kind, rtype, fname) in seen:
                    continue
                seen.add((kind, rtype, fname))
                if rtype == "styleable":
                    if kind == "int[]":
                        lib_arrays.append(fname)
                    else:
                        lib_indexes[fname] = None
                    continue
                v = built_values.get((rtype, fname))
                if v is None:
                    missing.append("%s: %s/%s" % (package, rtype, fname))
                    v = 0
                classes.setdefault(rtype, []).append(("int", fname, "0x%08x" % v))
        # styleables: the built (merged) one where it has every child the library names,
        # else computed from the library's own children
        names = sorted(lib_arrays, key=len, reverse=True)
        children = {s: [] for s in lib_arrays}
        for f in lib_indexes:
            for s in names:
                if f.startswith(s + "_"):
                    children[s].append(f[len(s) + 1:])
                    break
        styl = []
        for s in sorted(lib_arrays):
            kids = children[s]
            if s in built_arrays and all((s + "_" + k) in built_indexes for k in kids):
                arr = built_arrays[s]
                idx = {k: built_indexes[s + "_" + k] for k in kids}
            else:
                computed.append("%s.R.styleable.%s" % (package, s))
                ids = {}
                for k in kids:
                    if k.startswith("android_") and k[8:] in framework_attrs:
                        ids[k] = framework_attrs[k[8:]]
                    elif k in attr_ids:
                        ids[k] = attr_ids[k]
                    else:
                        missing.append("%s: attr %s of styleable %s" % (package, k, s))
                        ids[k] = 0
                order = sorted(kids, key=lambda k: (ids[k] == 0, ids[k], k))
                arr = [ids[k] for k in order]
                idx = {k: i for i, k in enumerate(order)}
            styl.append(("int[]", s, "{ %s }" % ", ".join("0x%08x" % v for v in arr)))
            for k in sorted(kids, key=lambda k: idx[k]):
                styl.append(("int", s + "_" + k, str(idx[k])))
        if styl:
            classes["styleable"] = styl
        path = os.path.join(R_SOURCES, *package.split("."), "R.java")
        write_if_changed(path, java_r(package, classes))
        written.add(os.path.normpath(path))
    # drop R classes of packages that are gone
    if os.path.isdir(R_SOURCES):
        for d, dirs, fs in os.walk(R_SOURCES):
            for f in fs:
                p = os.path.normpath(os.path.join(d, f))
                if p not in written:
                    os.remove(p)
    return len(written), missing, computed


# --------------------------------------------------------------------------------------------
# 5. Checks
# --------------------------------------------------------------------------------------------

def check_styleables(hand_r, attr_ids, framework_attrs):
    lines = []
    for r in hand_r:
        named = {}
        for s, child, idx in r.styleable_children():
            named.setdefault(s, []).append((idx, child))
        for s, arr in sorted(r.arrays.items()):
            for idx, child in sorted(named.get(s, [])):
                if child.startswith("android_") and child[8:] in framework_attrs:
                    want = framework_attrs[child[8:]]
                elif child in attr_ids:
                    want = attr_ids[child]
                else:
                    continue          # attr not defined (yet)
                if not 0 <= idx < len(arr):
                    lines.append("%s: styleable %s_%s = %d is out of the array (%d)" % (r.rel, s, child, idx, len(arr)))
                elif arr[idx] != want:
                    lines.append("%s: styleable %s[%d] (%s) = 0x%08x, built attr id 0x%08x" %
                                 (r.rel, s, idx, child, arr[idx], want))
    return lines


def write_test_config():
    text = ("# Generated by build/android.py: read by Robolectric from the test class path.\n"
            "android_merged_manifest=%s\n"
            "android_resource_apk=%s\n"
            "android_custom_package=%s\n") % (MANIFEST, RESOURCES_AP, APP_PACKAGE)
    write_if_changed(TEST_CONFIG, text)


def report(name, lines):
    path = os.path.join(WORK, name)
    write_if_changed(path, "".join(l + "\n" for l in lines))
    return os.path.relpath(path, ROOT)


# --------------------------------------------------------------------------------------------

def android_resources(main_aar_dir):
    t0 = time.time()
    os.makedirs(WORK, exist_ok=True)
    aars = extract_aar_res(main_aar_dir)

    framework_attrs = {n: v for (t, n), v in read_apk_table(FRAMEWORK_RES, 0x01).items() if t == "attr"}
    hand_r = read_hand_r(framework_attrs)
    found, styleables = {}, {}
    if os.path.isdir(SRC_RES):
        scan_res(SRC_RES, found, styleables)
    for name, res_dir, package, rtxt in aars:
        if res_dir:
            scan_res(res_dir, found, styleables)
    pins = Pins(hand_r, found)
    for line in pins.problems:
        warn(line)
    for line in pins.disagree:
        warn("hand-kept R classes disagree: " + line)
    report("unpinned.txt", ["%s: %s/%s = 0x%08x" % u for u in pins.unpinned])
    report("disagreements.txt", pins.disagree + pins.problems)

    gen_values = os.path.join(GEN_RES, "values")
    os.makedirs(gen_values, exist_ok=True)
    write_if_changed(os.path.join(gen_values, "public.xml"), pins.public_xml())
    write_if_changed(os.path.join(gen_values, "ids.xml"), pins.ids_xml())
    stable_ids = os.path.join(WORK, "stable-ids.txt")
    write_if_changed(stable_ids, pins.stable_ids())

    # aapt2: overlays, the later wins: AARs (dependencies before the libraries that use them),
    # then the app's res, then the generated folder.
    def aar_rank(entry):
        return (len(entry[3].splitlines()), entry[0])
    flats = [compile_res("aar-" + n, d) for n, d, p, t in sorted((a for a in aars if a[1]), key=aar_rank)]
    if os.path.isdir(SRC_RES):
        flats.append(compile_res("app", SRC_RES))
    # public.xml stays out of aapt2 (see Pins.stable_ids); ids.xml defines the hand-kept ids.
    flats.append(compile_file(os.path.join(gen_values, "ids.xml")))
    rtxt_path = os.path.join(WORK, "R.txt")
    out = link(flats, rtxt_path, stable_ids)
    if out.strip():
        print(out.strip())

    # checks against the built table
    table = read_apk_table(RESOURCES_AP, 0x7F)
    attr_ids = {field_name(n): v for (t, n), v in table.items() if t == "attr"}
    failures = []
    for (t, name), (v, src) in sorted(pins.pins.items(), key=lambda kv: kv[1][0]):
        got = table.get((t, name))
        if got != v:
            failures.append("%s: %s/%s should be 0x%08x, built %s" %
                            (src, t, name, v, "0x%08x" % got if got is not None else "nothing"))
    failures += pins.problems + ["R classes disagree: " + d for d in pins.disagree]
    mismatches = check_styleables(hand_r, attr_ids, framework_attrs)
    if mismatches:
        warn("%d hand-kept styleable entries differ from the built attr ids (see %s), e.g.:\n  %s" %
             (len(mismatches), report("styleable-mismatches.txt", mismatches), "\n  ".join(mismatches[:5])))
    else:
        report("styleable-mismatches.txt", [])
    if failures:
        raise BuildError("%d hand-kept ids cannot be kept: not at their value in the built table, "
                         "or the R classes contradict each other (%s):\n  %s" %
                         (len(failures), report("id-failures.txt", failures), "\n  ".join(failures[:30])))
    report("id-failures.txt", [])

    built_values, built_arrays, built_indexes, _ = parse_rtxt(open(rtxt_path, encoding="utf-8").read())
    for (t, n), v in table.items():
        built_values[(t, field_name(n))] = v      # the table is the reference
    n_r, missing, computed = write_library_r(aars, built_values, built_arrays, built_indexes, attr_ids, framework_attrs)
    if missing:
        log("%d library R symbols (from newer library versions) are not in the built table, written as 0 (see %s)" %
             (len(missing), report("library-r-missing.txt", missing)))
    else:
        report("library-r-missing.txt", [])
    report("library-r-computed-styleables.txt", computed)
    write_test_config()
    log("%d hand-kept fields in %d R classes: %d resources pinned (%d ids), %d name no resource yet; "
        "%d library R classes (%d styleables computed); resources.ap_ with %d entries in %.1f s" %
        (sum(len(r.fields) for r in hand_r), len(hand_r), len(pins.pins), len(pins.ids),
         len(pins.unpinned), n_r, len(computed), len(table), time.time() - t0))


def main():
    main_dir = os.path.join(TARGET, "aars", "main")
    main_aars = unpack_aars(main_dir, os.path.join(TARGET, "classes"))
    unpack_aars(os.path.join(TARGET, "aars", "test"), os.path.join(TARGET, "test-classes"), set(main_aars))
    try:
        android_resources(main_dir)
    except BuildError as e:
        print("[android] ERROR: %s" % e, file=sys.stderr, flush=True)
        return 1
    return 0


if __name__ == "__main__":
    sys.exit(main())
