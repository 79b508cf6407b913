#!/usr/bin/env bash
# Prepares everything Maven cannot do by itself for an Android (AAR-based) build, without Gradle or
# an Android SDK:
#   1. builds the tiny build extension (tools/aar-as-jar) that maps dependency type "aar" to the
#      artifact's ".jar" file and puts it on the class path;
#   2. collects the dependency graph (dependency:tree 3.8.1 only reads POMs, it resolves no files);
#   3. fetches every AAR in the graph (a generated helper POM, dependency:copy-dependencies);
#   4. writes each AAR's classes.jar (+ libs/*.jar merged in) as <artifact>-<version>.jar into the
#      project-local file repository .aar-repo, which the pom declares: Maven then resolves AARs,
#      typed "aar" or untyped (POMs written by Gradle), as plain jars, with normal mediation;
#   5. packages the resources with Debian's aapt (v1) against framework-res.apk (API 29):
#      the app's res/ (ids pinned to the committed R.java by public.xml), all AAR
#      res/ dirs as overlays, R.java for every library package that has resources
#      (--extra-packages), a resource apk for Robolectric, and test_config.properties.
# Idempotent; rerun after changing dependencies. Needs: mvn, java (jar), unzip, aapt,
# android-framework-res, python3.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
REPO=$ROOT/.aar-repo
WORK=$ROOT/target/android
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MVN=(mvn -B -q -Dstyle.color=never)
APP_PKG=com.valratec.app          # package of the committed R.java (namespace)
MANIFEST_PKG=com.fledge.child     # applicationId; aapt writes its own R here, not over the committed one
log() { echo "[prepare-android] $*" >&2; }

for tool in aapt unzip jar python3; do
  command -v "$tool" >/dev/null || { echo "missing tool: $tool (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES (apt-get install android-framework-res)" >&2; exit 1; }

mkdir -p "$WORK"
# skip when nothing that feeds this step changed since the last successful run
# (the pom's <build> section, where the compiler settings live, does not feed it)
STAMP_IN=$( (sed '/<build>/,/<\/build>/d' pom.xml; cat tools/prepare-android.sh tools/android-resources.py \
  tools/aar-as-jar/META-INF/plexus/components.xml "src/main/java/${APP_PKG//.//}/R.java" src/main/AndroidManifest.xml; \
  find src/main/res -type f | sort | xargs cat) 2>/dev/null | sha256sum | cut -d' ' -f1)
if [ "${FORCE_PREPARE:-}" != 1 ] && [ -f "$WORK/stamp" ] && [ "$(cat "$WORK/stamp")" = "$STAMP_IN" ] \
   && [ -f "$WORK/resources.apk" ] && [ -d "$REPO/local/harness/aar-as-jar" ]; then
  log "up to date (FORCE_PREPARE=1 to redo)"; exit 0
fi
rm -f "$WORK/stamp"

# 1. the build extension -------------------------------------------------------------------------
EXT=$REPO/local/harness/aar-as-jar/1.0
mkdir -p "$EXT"
(cd tools/aar-as-jar && jar cf "$EXT/aar-as-jar-1.0.jar" META-INF)
cat > "$EXT/aar-as-jar-1.0.pom" <<'EOF'
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>local.harness</groupId><artifactId>aar-as-jar</artifactId><version>1.0</version></project>
EOF

# 2. dependency graph ------------------------------------------------------------------------------
log "collecting the dependency graph"
mvn -B -Dstyle.color=never org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree -DoutputFile="$WORK/deptree.txt" > "$WORK/deptree.log" 2>&1 \
  || { cat "$WORK/deptree.log" >&2; exit 1; }
# a POM the registry does not serve only gives a warning here; stop on it, it would fail later
if grep -E 'The POM for .* is (missing|invalid)' "$WORK/deptree.log" >&2; then
  echo "[prepare-android] some artifacts are not served at these versions: pick others" >&2; exit 1
fi

# 3. which nodes are AARs: type aar, or a POM with <packaging>aar</packaging> -----------------------
LOCAL_REPO=$("${MVN[@]}" help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null | sed 's/\x1b\[[0-9;]*m//g' || true)
[ -d "$LOCAL_REPO" ] || LOCAL_REPO=$HOME/.m2/repository
python3 - "$WORK/deptree.txt" "$LOCAL_REPO" > "$WORK/aar-gavs.txt" <<'EOF'
import re, sys, os
tree, local = sys.argv[1], sys.argv[2]
seen = set()
for line in open(tree):
    m = re.search(r'([\w.\-]+):([\w.\-]+):(jar|aar)(?::([\w.\-]+))?:([\w.\-]+):(compile|runtime|test|provided|system)', line)
    if not m: continue
    g, a, t, c, v, s = m.groups()
    if c: continue
    key = (g, a, v)
    if key in seen: continue
    pom = os.path.join(local, *g.split('.'), a, v, f'{a}-{v}.pom')
    is_aar = t == 'aar'
    if not is_aar and os.path.exists(pom):
        is_aar = '<packaging>aar</packaging>' in open(pom, errors='replace').read()
    if is_aar:
        seen.add(key); print(f'{g}:{a}:{v}')
EOF
log "$(wc -l < "$WORK/aar-gavs.txt") AARs in the graph"

# 4. fetch the AARs (a helper POM that lists them as type aar, nothing transitive) ---------------
FETCH=$WORK/fetch
mkdir -p "$FETCH/aars"
fetch_round() {
  {
    echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
    echo '<groupId>local.harness</groupId><artifactId>aar-fetch</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
      echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < "$1"
    echo '</dependencies></project>'
  } > "$FETCH/pom.xml"
  mvn -B -Dstyle.color=never -f "$FETCH/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
    -DincludeTypes=aar -DoutputDirectory="$FETCH/aars" -Dmdep.prependGroupId=true > "$FETCH/log.txt" 2>&1
}
cp "$WORK/aar-gavs.txt" "$FETCH/want.txt"
if ! fetch_round "$FETCH/want.txt"; then
  # KMP "root" modules (e.g. androidx.compose.runtime:runtime) may say packaging aar but ship a jar only
  grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:aar:[A-Za-z0-9_.-]+' "$FETCH/log.txt" | awk -F: '{print $1":"$2":"$4}' | sort -u > "$FETCH/missing.txt" || true
  log "not served as .aar (kept as jar): $(tr '\n' ' ' < "$FETCH/missing.txt")"
  grep -vxF -f "$FETCH/missing.txt" "$FETCH/want.txt" > "$FETCH/want2.txt" || true
  fetch_round "$FETCH/want2.txt" || { cat "$FETCH/log.txt" >&2; exit 1; }
  mv "$FETCH/want2.txt" "$FETCH/want.txt"
fi

# 5. explode AARs, write classes.jar into .aar-repo ----------------------------------------------
EXPL=$WORK/aar
rm -rf "$EXPL"; mkdir -p "$EXPL"
: > "$WORK/res-dirs.txt"; : > "$WORK/r-packages.txt"
while IFS=: read -r g a v; do
  f="$FETCH/aars/$g.$a-$v.aar"
  [ -f "$f" ] || { log "WARN no file for $g:$a:$v"; continue; }
  d="$EXPL/$g.$a-$v"; mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'libs/*' 'AndroidManifest.xml' 'R.txt' 'res/*' -d "$d" 2>/dev/null || true
  out="$REPO/${g//.//}/$a/$v"; mkdir -p "$out"
  if [ -d "$d/libs" ] && ls "$d"/libs/*.jar >/dev/null 2>&1; then
    # merge bundled jars into one class-path jar
    m="$d/merged"; mkdir -p "$m"; (cd "$m" && unzip -q -o ../classes.jar && for j in ../libs/*.jar; do unzip -q -o "$j"; done)
    (cd "$m" && jar cf "$out/$a-$v.jar" .)
  elif [ -f "$d/classes.jar" ]; then
    cp "$d/classes.jar" "$out/$a-$v.jar"
  else
    (cd "$d" && mkdir -p empty && jar cf "$out/$a-$v.jar" -C empty .)
  fi
  [ -f "$out/$a-$v.pom" ] || cp "$LOCAL_REPO/${g//.//}/$a/$v/$a-$v.pom" "$out/" 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    echo "$d/res" >> "$WORK/res-dirs.txt"
  fi
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$WORK/r-packages.txt"
  fi
done < "$FETCH/want.txt"
sort -u -o "$WORK/r-packages.txt" "$WORK/r-packages.txt"
# maven-metadata.xml per artifact: when a POM asks for a version range, Maven takes the node's
# repository from the metadata that listed the version; without this, only central is asked for the jar
for adir in $(find "$REPO" -mindepth 2 -type d -name '*' | while read -r d; do ls "$d"/*/*.jar >/dev/null 2>&1 && echo "$d"; done); do
  a=$(basename "$adir"); g=$(dirname "${adir#$REPO/}" | tr / .)
  { echo "<metadata><groupId>$g</groupId><artifactId>$a</artifactId><versioning><versions>"
    for vd in "$adir"/*/; do echo "<version>$(basename "$vd")</version>"; done
    echo "</versions></versioning></metadata>"; } > "$adir/maven-metadata.xml"
done
log "$(wc -l < "$WORK/res-dirs.txt") res dirs, $(wc -l < "$WORK/r-packages.txt") R packages"

# 6. resources --------------------------------------------------------------------------------------
python3 "$ROOT/tools/android-resources.py" "$ROOT" "$WORK" "$FRAMEWORK_RES" "$APP_PKG" "$MANIFEST_PKG"
echo "$STAMP_IN" > "$WORK/stamp"
log "done"
