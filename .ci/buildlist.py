#!/usr/bin/env python3
"""Finds which source files compile, and keeps the pom's list of files that don't.

Starts from every part's files (less the copies kept out, named in the pom), compiles them with
javac, drops each file that has an error, and repeats until the rest compiles. The files dropped
are the pom's list "not compiling yet"; each round's errors go to target/buildlist/errors-N.txt,
and the last error of every dropped file to target/buildlist/why.txt.

  .ci/buildlist.py            report what compiles now, against the pom's list
  .ci/buildlist.py --write    write the list back to the pom (refused if a file would be added)
  .ci/buildlist.py --write --allow-grow
  .ci/buildlist.py --out DIR  work in DIR instead (several checks can then run side by side)
  .ci/buildlist.py --tests [NAME]   then compile the tests (those whose path holds NAME) against
                              what compiles, and run them with JUnit's console launcher
"""
import os
import re
import shutil
import subprocess
import sys

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
POM = os.path.join(TOP, "pom.xml")
OUT = os.path.join(TOP, "target", "buildlist")
CONSOLE = "org.junit.platform:junit-platform-console-standalone:1.14.5"
SECTIONS = ("copies kept out", "not compiling yet")


def section(text, name):
    m = re.search(r"<!-- BEGIN %s -->\n(.*?)<!-- END %s -->" % (name, name), text, re.S)
    return re.findall(r"<exclude>(.*?)</exclude>", m.group(1))


def write_section(text, name, paths):
    body = "".join("            <exclude>%s</exclude>\n" % p for p in sorted(paths))
    return re.sub(r"(<!-- BEGIN %s -->\n).*?(<!-- END %s -->)" % (name, name),
                  lambda m: m.group(1) + body + m.group(2), text, flags=re.S)


def arg(name, default=None):
    if name in sys.argv:
        i = sys.argv.index(name)
        if i + 1 < len(sys.argv) and not sys.argv[i + 1].startswith("--"):
            return sys.argv[i + 1]
        return ""
    return default


def generated_dir():
    return os.path.join(OUT, "mvn", "generated-sources", "antlr3")


def sources():
    found = []
    bases = [os.path.join(TOP, d, "src", "main", "java") for d in sorted(os.listdir(TOP)) if re.match(r"\d\d\d_", d)]
    for base in bases + [os.path.join(TOP, "src", "main", "java"), os.path.join(TOP, "stubs", "java")]:
        for dirpath, _, files in os.walk(base):
            for f in files:
                if f.endswith(".java"):
                    found.append(os.path.relpath(os.path.join(dirpath, f), TOP))
    generated = generated_dir()
    if os.path.isdir(os.path.join(TOP, "src", "main", "antlr3")):
        subprocess.run(["mvn", "-q", "-B", "generate-sources", "-DbuildDir=" + os.path.join(OUT, "mvn")],
                       cwd=TOP, check=True)
    for dirpath, _, files in os.walk(generated):
        for f in files:
            if f.endswith(".java"):
                found.append(os.path.relpath(os.path.join(dirpath, f), TOP))
    return found


def classpath():
    cp = os.path.join(TOP, "target", "classpath.txt")
    if not os.path.exists(cp) or os.path.getmtime(cp) < os.path.getmtime(POM):
        subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=" + cp],
                       cwd=TOP, check=True)
    with open(cp) as f:
        return f.read().strip()


JAVAC = ["javac", "-encoding", "UTF-8", "-proc:none", "-implicit:none", "-nowarn", "-Xmaxerrs", "1000000",
         "-XDshould-stop.ifError=FLOW", "-J-Xmx4g",
         "--add-exports=java.xml/com.sun.org.apache.xerces.internal.impl.dv.util=ALL-UNNAMED",
         "--add-exports=java.desktop/com.sun.java.swing.plaf.motif=ALL-UNNAMED"]


def compile_round(files, cp, n):
    classes = os.path.join(OUT, "classes")
    shutil.rmtree(classes, ignore_errors=True)
    os.makedirs(classes)
    argfile = os.path.join(OUT, "files.txt")
    with open(argfile, "w") as f:
        f.write("\n".join(files) + "\n")
    cmd = JAVAC + ["-d", classes, "-cp", cp, "-sourcepath", os.path.join(OUT, "none"), "@" + argfile]
    r = subprocess.run(cmd, cwd=TOP, capture_output=True, text=True)
    with open(os.path.join(OUT, "errors-%d.txt" % n), "w") as f:
        f.write(r.stdout + r.stderr)
    return r.returncode, r.stdout + r.stderr


def run_tests(cp, name):
    tests = []
    for dirpath, _, files in os.walk(os.path.join(TOP, "src", "test", "java")):
        tests += [os.path.join(dirpath, f) for f in files if f.endswith(".java")]
    tests = [p for p in tests if name in os.path.relpath(p, TOP)]
    if not tests:
        sys.exit("no tests match")
    classes = os.path.join(OUT, "test-classes")
    shutil.rmtree(classes, ignore_errors=True)
    os.makedirs(classes)
    path = os.pathsep.join([os.path.join(OUT, "classes"), os.path.join(TOP, "src", "main", "resources"),
                            os.path.join(TOP, "src", "test", "resources"), cp])
    r = subprocess.run(JAVAC + ["-d", classes, "-cp", path] + tests, cwd=TOP)
    if r.returncode:
        sys.exit("tests don't compile")
    group, artifact, version = CONSOLE.split(":")
    jar = os.path.expanduser("~/.m2/repository/%s/%s/%s/%s-%s.jar" % (group.replace(".", "/"), artifact,
                                                                     version, artifact, version))
    if not os.path.exists(jar):
        subprocess.run(["mvn", "-q", "-B", "dependency:get", "-Dartifact=" + CONSOLE], check=True)
    r = subprocess.run(["java", "-Djava.awt.headless=" + os.environ.get("HEADLESS", "true"),
                        "--add-exports=java.xml/com.sun.org.apache.xerces.internal.impl.dv.util=ALL-UNNAMED",
                        "-jar", jar, "-cp", os.pathsep.join([classes, path]), "--scan-classpath", classes,
                        "--disable-banner", "--details=tree"], cwd=TOP)
    sys.exit(r.returncode)


def main():
    global OUT
    OUT = os.path.abspath(arg("--out", OUT))
    write = "--write" in sys.argv
    grow = "--allow-grow" in sys.argv
    with open(POM) as f:
        text = f.read()
    kept_out = set(section(text, SECTIONS[0]))
    listed = set(section(text, SECTIONS[1]))
    files = sorted(p for p in sources() if p not in kept_out)
    cp = classpath()
    os.makedirs(OUT, exist_ok=True)
    dropped, why, n = set(), {}, 0
    while files:
        n += 1
        rc, out = compile_round(files, cp, n)
        if rc == 0:
            break
        bad = {}
        for m in re.finditer(r"^(\S+\.java):(\d+): error: (.*)$", out, re.M):
            path = os.path.relpath(os.path.join(TOP, m.group(1)), TOP)
            bad.setdefault(path, "%s:%s: %s" % (path, m.group(2), m.group(3)))
        if not bad:
            sys.exit("javac failed without naming a file:\n" + out[-3000:])
        print("round %d: %d files, %d with errors" % (n, len(files), len(bad)), flush=True)
        why.update(bad)
        dropped |= set(bad)
        files = [p for p in files if p not in bad]
    with open(os.path.join(OUT, "why.txt"), "w") as f:
        for p in sorted(dropped):
            f.write(why[p] + "\n")
    gen = os.path.relpath(generated_dir(), TOP)
    generated = [p for p in dropped if p.startswith(gen)]
    if generated:
        print("generated files that don't compile (can't be listed):", *generated, sep="\n  ")
    dropped = set(p for p in dropped if not p.startswith(gen))
    print("compiling: %d files; not compiling: %d (the pom lists %d)" % (len(files), len(dropped), len(listed)))
    new = sorted(dropped - listed)
    if new:
        print("not compiling and not on the pom's list:", *new, sep="\n  ")
    print("now compiling, still on the pom's list: %d" % len(listed - dropped))
    if write:
        if new and not grow:
            sys.exit("refused: the list would grow (--allow-grow to force)")
        with open(POM, "w") as f:
            f.write(write_section(text, SECTIONS[1], dropped))
        print("pom written")
    if arg("--tests") is not None:
        run_tests(cp, arg("--tests"))


if __name__ == "__main__":
    main()
