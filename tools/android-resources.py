#!/usr/bin/env python3
"""Resource step of tools/prepare-android.sh (aapt v1, Debian package `aapt`).

Inputs (from prepare-android.sh): WORK/res-dirs.txt (exploded AAR res/ dirs),
WORK/r-packages.txt (library packages that need an R class).
Outputs:
  src/main/res (input)          the app's resources; res/values/public.xml pins the ids of the
                                committed R.java, checked after linking
  WORK/res-sanitized/N/         copies of src/main/res (000) and the AAR res dirs with what API-29
                                aapt can't compile removed
  WORK/AndroidManifest.xml      src/main/AndroidManifest.xml (package = applicationId, not the R namespace)
                                with ui-test-manifest's ComponentActivity merged in
  WORK/resources.apk            resource apk (resources.arsc + compiled xml) for Robolectric
  target/generated-sources/android-r/   R.java of every library package (non-final ids);
                                the manifest package's own R is dropped, the committed
                                com.valratec.app.R is used as is
  WORK/test-config/com/android/tools/test_config.properties   tells Robolectric where they are
"""
import os, re, shutil, subprocess, sys

root, work, framework_res, app_pkg, manifest_pkg = sys.argv[1:6]
gen = os.path.join(root, 'target', 'generated-sources', 'android-r')

# ---- 1. the app's own resources; every id of the committed R.java that they define keeps its value
r_java = os.path.join(root, 'src', 'main', 'java', *app_pkg.split('.'), 'R.java')
entries = []  # (type, name, id)
cur = None
for line in open(r_java):
    m = re.search(r'class\s+(\w+)\s*\{', line)
    if m and m.group(1) != 'R':
        cur = m.group(1)
        continue
    m = re.search(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
    if m and cur:
        entries.append((cur, m.group(1), m.group(2)))
app_res = os.path.join(root, 'src', 'main', 'res')
public = open(os.path.join(app_res, 'values', 'public.xml')).read()
entries = [e for e in entries if 'name="%s"' % (e[1].replace('_', '.') if e[0] == 'style' else e[1]) in public]

# ---- 2. AAR res dirs and the app's own, sanitized for aapt v1 + API 29 framework ------------
# framework attrs newer than API 29 that AndroidX or the app declares or sets (aapt: "No resource identifier
# found for attribute 'X' in package 'android'"). Removing them only drops those attributes.
NEWER_ANDROID_ATTRS = ['lStar', 'canTakeScreenshot']
res_dirs = [l.strip() for l in open(os.path.join(work, 'res-dirs.txt')) if l.strip()]
san_root = os.path.join(work, 'res-sanitized')
shutil.rmtree(san_root, ignore_errors=True)
sanitized = []
attr_decl = re.compile(r'<attr name="android:(%s)"\s*/>' % '|'.join(NEWER_ANDROID_ATTRS))
attr_use = re.compile(r'\s(android):(%s)="[^"]*"' % '|'.join(NEWER_ANDROID_ATTRS))
item_use = re.compile(r'<item name="android:(%s)">[^<]*</item>' % '|'.join(NEWER_ANDROID_ATTRS))
for i, d in enumerate([app_res] + res_dirs):
    dst = os.path.join(san_root, '%03d' % i)
    shutil.copytree(d, dst)
    for dp, _, files in os.walk(dst):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(dp, f)
            s = open(p, encoding='utf-8').read()
            t = item_use.sub('', attr_use.sub('', attr_decl.sub('', s)))
            # aapt2-style <id name="x"/> -> aapt v1 <item type="id" name="x"/>
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)
    sanitized.append(dst)

# ---- 3. manifest: the app's own, plus what ui-test-manifest would merge in for tests -------------
manifest = os.path.join(work, 'AndroidManifest.xml')
app_manifest = open(os.path.join(root, 'src', 'main', 'AndroidManifest.xml')).read()
open(manifest, 'w').write(app_manifest.replace('</application>',
    '    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>'))

# ---- 4. aapt -----------------------------------------------------------------------------------------
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(work, 'resources.apk')
pkgs = [l.strip() for l in open(os.path.join(work, 'r-packages.txt')) if l.strip()]
pkgs = [p for p in pkgs if p not in (app_pkg, manifest_pkg)]
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
       '-M', manifest, '-I', framework_res]
for d in sanitized:
    cmd += ['-S', d]
cmd += ['-J', gen, '-F', apk]
if pkgs:
    cmd += ['--extra-packages', ':'.join(pkgs)]
open(os.path.join(work, 'aapt-cmd.txt'), 'w').write(' '.join(cmd) + '\n')
r = subprocess.run(cmd, capture_output=True, text=True)
open(os.path.join(work, 'aapt-log.txt'), 'w').write(r.stdout + r.stderr)
if r.returncode != 0:
    sys.stderr.write(r.stdout + r.stderr)
    sys.exit('aapt failed (see %s)' % os.path.join(work, 'aapt-log.txt'))
# drop the R that aapt wrote for the manifest package; the committed com.valratec.app.R stays
shutil.rmtree(os.path.join(gen, *manifest_pkg.split('.')), ignore_errors=True)

# sanity: pinned ids kept their values
dump = subprocess.run(['aapt', 'dump', 'resources', apk], capture_output=True, text=True).stdout
bad = [f'{t}/{n}={i}' for t, n, i in entries
       if not re.search(r'resource %s %s:%s/%s' % (i.lower().replace('0x', '0x'), re.escape(manifest_pkg), t,
                                                    re.escape(n.replace('_', '.') if t == 'style' else n)), dump)]
if bad:
    sys.exit('ids of the committed R.java not kept: ' + ', '.join(bad[:10]))

# ---- 5. Robolectric's build-system properties --------------------------------------------------------
cfg_dir = os.path.join(work, 'test-config', 'com', 'android', 'tools')
os.makedirs(cfg_dir, exist_ok=True)
open(os.path.join(cfg_dir, 'test_config.properties'), 'w').write(
    f'android_merged_manifest={manifest}\n'
    f'android_resource_apk={apk}\n'
    f'android_custom_package={app_pkg}\n')
print(f'[android-resources] {len(entries)} app ids pinned, {len(res_dirs)} AAR res dirs, '
      f'{len(pkgs)} library R packages -> {apk}', file=sys.stderr)
