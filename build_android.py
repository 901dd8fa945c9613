#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run by exec-maven-plugin at generate-sources.

1. Unpacks the classes of every AAR dependency (test-only AARs into target/test-classes).
2. Compiles the AARs' and the app's resources with aapt2 and links them into
   target/resources.apk, keeping the ids of the checked-in R.java files (fails on any change).
3. Writes an R class for each library package, with the symbols of its R.txt.
4. Writes Robolectric's test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.join(BASE, "target")
CLASSES = os.path.join(TARGET, "classes")
TEST_CLASSES = os.path.join(TARGET, "test-classes")
WORK = os.path.join(TARGET, "android")
APP_PACKAGE = "com.example.light_wings"
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
CHECKED_IN_R = {
    APP_PACKAGE: "src/main/java/com/example/light_wings/R.java",
    "androidx.recyclerview": "src/main/java/androidx/recyclerview/R.java",
}
# Framework attributes newer than framework-res.apk (API 29) that the libraries use.
NEWER_FRAMEWORK_ATTRS = ["lStar"]


def run(*cmd, **kwargs):
    subprocess.run(cmd, check=True, **kwargs)


def read_list(name):
    with open(os.path.join(TARGET, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack_aar(aar, classes_dir):
    out = os.path.join(WORK, "aars", os.path.basename(aar)[:-4])
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.endswith("MANIFEST.MF")])
    return out


def manifest_package(path):
    with open(path, encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def pinned_ids():
    """(type, field) -> id of the checked-in R classes' fields."""
    pins = {}
    for path in CHECKED_IN_R.values():
        current = None
        for line in open(os.path.join(BASE, path), encoding="utf-8"):
            m = re.search(r"static final class (\w+)", line)
            if m:
                current = m.group(1)
            m = re.search(r"public static int (\w+) = (\d+);", line)
            if m and current != "styleable":
                pins[(current, m.group(1))] = int(m.group(2))
    return pins


def newer_framework_apk(android_all):
    """A package named android that declares only NEWER_FRAMEWORK_ATTRS, with their real ids."""
    res = os.path.join(WORK, "framework-extra", "res", "values")
    os.makedirs(res, exist_ok=True)
    lines = []
    javap = subprocess.run(["javap", "-constants", "-cp", android_all, "android.R$attr"],
                           check=True, capture_output=True, text=True).stdout
    for name in NEWER_FRAMEWORK_ATTRS:
        value = int(re.search(rf"\b{name} = (-?\d+);", javap).group(1))
        lines.append(f'<public type="attr" name="{name}" id="0x{value & 0xffffffff:08x}"/>')
        lines.append(f'<attr name="{name}" format="float"/>')
    with open(os.path.join(res, "public.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(lines))
    with open(os.path.join(WORK, "framework-extra", "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    flat = os.path.join(WORK, "framework-extra.zip")
    apk = os.path.join(WORK, "framework-extra.apk")
    run("aapt2", "compile", "--dir", os.path.dirname(res), "-o", flat)
    run("aapt2", "link", "-o", apk, "--manifest", os.path.join(WORK, "framework-extra", "AndroidManifest.xml"), flat)
    return apk


def write_library_r(package, r_txt, values, src_dir):
    """An R class of package with the symbols of r_txt and the values the app's link gave them."""
    classes = {}
    for line in open(r_txt, encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            key = (parts[1], parts[2])
            if key in values:
                classes.setdefault(parts[1], []).append((parts[0], parts[2], values[key]))
    if not classes:
        return None
    path = os.path.join(src_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for rtype, fields in sorted(classes.items()):
            f.write(f"    public static final class {rtype} {{\n")
            for jtype, name, value in fields:
                f.write(f"        public static {'final ' if jtype == 'int' else ''}{jtype} {name} = {value};\n")
            f.write("    }\n")
        f.write("}\n")
    return path


def main():
    shutil.rmtree(WORK, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(TEST_CLASSES, exist_ok=True)
    runtime = read_list("aars-runtime.txt")
    test_only = [a for a in read_list("aars-test.txt") if a not in runtime]
    android_all = read_list("android-all.txt")[0]

    libraries = [unpack_aar(aar, CLASSES) for aar in runtime]
    for aar in test_only:
        unpack_aar(aar, TEST_CLASSES)

    # Libraries come after the libraries that use them on Maven's class path: link them in
    # reverse, dependencies first, and the app last.
    flats = []
    for lib in reversed(libraries):
        res = os.path.join(lib, "res")
        if os.path.isdir(res) and os.listdir(res):
            flat = lib + ".zip"
            run("aapt2", "compile", "--dir", res, "-o", flat)
            flats.append(flat)
    app_flat = os.path.join(WORK, "app.zip")
    run("aapt2", "compile", "--dir", os.path.join(BASE, "src/main/res"), "-o", app_flat)
    flats.append(app_flat)

    pins = pinned_ids()
    stable_ids = os.path.join(WORK, "stable-ids.txt")
    with open(stable_ids, "w") as f:
        for (rtype, field), value in sorted(pins.items()):
            name = field.replace("_", ".") if rtype == "style" else field
            f.write(f"{APP_PACKAGE}:{rtype}/{name} = 0x{value:08x}\n")
    symbols = os.path.join(WORK, "R.txt")
    manifest = os.path.join(BASE, "src/main/AndroidManifest.xml")
    apk = os.path.join(TARGET, "resources.apk")
    cmd = ["aapt2", "link", "-o", apk, "-I", FRAMEWORK_RES, "-I", newer_framework_apk(android_all),
           "--manifest", manifest, "--auto-add-overlay", "--stable-ids", stable_ids,
           "--output-text-symbols", symbols]
    for flat in flats:
        cmd += ["-R", flat]
    run(*cmd)

    values = {}
    for line in open(symbols, encoding="utf-8"):
        parts = line.rstrip("\n").split(" ", 3)
        values[(parts[1], parts[2])] = parts[3]
    changed = [f"{rtype}/{field}: R.java has 0x{value:08x}, the link gave {values[(rtype, field)]}"
               for (rtype, field), value in sorted(pins.items())
               if (rtype, field) in values and int(values[(rtype, field)], 16) != value]
    if changed:
        sys.exit("Resource ids differ from R.java:\n" + "\n".join(changed))

    src_dir = os.path.join(WORK, "r-src")
    sources = []
    for lib in libraries:
        r_txt = os.path.join(lib, "R.txt")
        package = manifest_package(os.path.join(lib, "AndroidManifest.xml"))
        if os.path.exists(r_txt) and package not in CHECKED_IN_R:
            written = write_library_r(package, r_txt, values, src_dir)
            if written and written not in sources:
                sources.append(written)
    if sources:
        run("javac", "-nowarn", "-encoding", "UTF-8", "-d", CLASSES, *sources)

    assets = os.path.join(WORK, "assets")
    os.makedirs(assets, exist_ok=True)
    config_dir = os.path.join(TEST_CLASSES, "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\n")
        f.write(f"android_merged_assets={assets}\n")
        f.write(f"android_resource_apk={apk}\n")
        f.write(f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
