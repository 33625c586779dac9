#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that dependency:copy put in <out>/aar,
merges their classes into <out>/aar-classes.jar (the compile and test classpath), and runs Debian's aapt
to make R for the app and every library package, and the resource apk that Robolectric loads.
Usage: prepare_android.py <build dir> <project dir> aapt|no-aapt"""
import glob, os, re, subprocess, sys, zipfile

out, project = sys.argv[1], sys.argv[2]
aars = sorted(glob.glob(os.path.join(out, "aar", "*.aar")))
res_dirs, packages = [], []
with zipfile.ZipFile(os.path.join(out, "aar-classes.jar"), "w") as merged:
    seen = set()
    for aar in aars:
        unpacked = aar[:-4]
        with zipfile.ZipFile(aar) as z:
            z.extractall(unpacked)
        manifest = open(os.path.join(unpacked, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(unpacked, "res")):
            res_dirs.append(os.path.join(unpacked, "res"))
        for jar in [os.path.join(unpacked, "classes.jar")] + glob.glob(os.path.join(unpacked, "libs", "*.jar")):
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if name not in seen and not name.startswith("META-INF/"):
                        seen.add(name)
                        merged.writestr(name, z.read(name))

if sys.argv[3] != "aapt":
    sys.exit(0)
gen = os.path.join(out, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "-J", gen,
       "-M", os.path.join(project, "src/main/AndroidManifest.xml"),
       "-S", os.path.join(project, "src/main/res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-A", os.path.join(project, "src/main/assets"), "--auto-add-overlay",
        "--extra-packages", ":".join(sorted(set(packages))),
        "-I", "/usr/share/android-framework-res/framework-res.apk",
        "-F", os.path.join(out, "resources.ap_")]
subprocess.run(cmd, check=True)
