#!/usr/bin/env python3
"""Build step that Maven runs in generate-sources (see pom.xml).

- Unpacks the AARs that the dependency plugin copied to target/aars: their classes go to
  target/classes (test AARs to target/test-classes), their resources are merged by aapt.
- Runs Debian's aapt against /usr/share/android-framework-res/framework-res.apk: R.java for the app
  and, through --extra-packages, for each library; the resource package that Robolectric reads.
- Writes com/android/tools/test_config.properties, which points Robolectric at the manifest, the
  resource package and the assets.
- Stages src/main/java and stubs/java (the stand-ins), less the compiler's excludes in pom.xml, for
  both compilers (target/sources).
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
MAIN = os.path.join(BASE, 'src', 'main')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.example.taxipro'


def unpack_aars(folder, classes_dir, res_root, packages):
    if not os.path.isdir(folder):
        return []
    res_dirs = []
    for name in sorted(os.listdir(folder)):
        if not name.endswith('.aar'):
            continue
        with zipfile.ZipFile(os.path.join(folder, name)) as aar:
            names = aar.namelist()
            jars = [n for n in names if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
            for jar in jars:
                tmp = os.path.join(TARGET, 'aar-tmp.jar')
                with open(tmp, 'wb') as out:
                    out.write(aar.read(jar))
                with zipfile.ZipFile(tmp) as classes:
                    for entry in classes.namelist():
                        if entry.endswith('.class') or not entry.endswith('/'):
                            if entry.startswith('META-INF/') and not entry.startswith('META-INF/services/'):
                                continue
                            classes.extract(entry, classes_dir)
                os.remove(tmp)
            if 'AndroidManifest.xml' in names:
                package = ET.fromstring(aar.read('AndroidManifest.xml')).get('package')
                if package and package != APP_PACKAGE:
                    packages.append(package)
            res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
            if res and res_root:
                out_dir = os.path.join(res_root, name[:-4])
                for entry in res:
                    aar.extract(entry, out_dir)
                patch_resources(os.path.join(out_dir, 'res'))
                res_dirs.append(os.path.join(out_dir, 'res'))
    return res_dirs


def patch_resources(res_dir):
    """Makes newer library resources readable for Debian's aapt. framework-res.apk is API 29:
    androidx.core's android:lStar (API 31) becomes a plain attribute whose R.styleable field keeps
    the same name (ColorStateListItem_android_lStar)."""
    for root, _, files in os.walk(res_dir):
        for f in files:
            if not f.endswith('.xml'):
                continue
            path = os.path.join(root, f)
            text = open(path, encoding='utf-8').read()
            new = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
            # aapt2 syntax that aapt reads otherwise: <id name=".."/>, android attributes with a format
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            if os.path.basename(root).startswith('layout'):
                new = new.replace('"@id/', '"@+id/')  # aapt wants ids declared before they are used
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)


def compiler_excludes():
    pom = open(os.path.join(BASE, 'pom.xml'), encoding='utf-8').read()
    block = re.search(r'<excludes>(.*?)</excludes>', pom, re.S)
    return set(re.findall(r'<exclude>([^<]+)</exclude>', block.group(1))) if block else set()


def stage_sources():
    staged = os.path.join(TARGET, 'sources')
    shutil.rmtree(staged, ignore_errors=True)
    excludes = compiler_excludes()
    for src in (os.path.join(MAIN, 'java'), os.path.join(BASE, 'stubs', 'java')):
        for root, _, files in os.walk(src):
            for f in files:
                rel = os.path.relpath(os.path.join(root, f), src)
                if rel in excludes or not f.endswith(('.kt', '.java')):
                    continue
                dest = os.path.join(staged, 'kotlin' if f.endswith('.kt') else 'java', rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                os.symlink(os.path.join(root, f), dest)
    os.makedirs(os.path.join(staged, 'kotlin'), exist_ok=True)
    os.makedirs(os.path.join(staged, 'java'), exist_ok=True)


def main():
    stamp = os.path.join(TARGET, 'aars', '.unpacked')
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    res_root = os.path.join(TARGET, 'aar-res')
    packages = []
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    shutil.rmtree(res_root, ignore_errors=True)
    res_dirs = unpack_aars(os.path.join(TARGET, 'aars', 'main'), classes, res_root, packages)
    unpack_aars(os.path.join(TARGET, 'aars', 'test'), test_classes, None, [])
    open(stamp, 'w').close()

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, 'resources.ap_')
    manifest = os.path.join(MAIN, 'AndroidManifest.xml')
    assets = os.path.join(MAIN, 'assets')
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-m', '-J', gen, '-M', manifest,
           '-I', FRAMEWORK, '-F', apk, '-S', os.path.join(MAIN, 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\n' % manifest)
        out.write('android_resource_apk=%s\n' % apk)
        out.write('android_merged_assets=%s\n' % assets)
        out.write('android_custom_package=%s\n' % APP_PACKAGE)
    stage_sources()


if __name__ == '__main__':
    main()
