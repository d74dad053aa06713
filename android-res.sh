#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin's
# build-classpath has listed the AAR files Maven resolved: target/aars.txt (compile scope) and
# target/aars-test.txt (test scope, which includes the compile ones).
#
#  0. Each AAR is unzipped into target/aar/<name>/ (test-only ones: target/aar-test/<name>/).
#  1. aapt (Debian's, v1) packages src/main/res plus every AAR's res/ as overlays into
#     target/resources.ap_ and writes R.java for the app package and, via --extra-packages,
#     for each AAR's manifest package and each package whose R the AAR classes read, into
#     target/generated-sources/r (added as a source root by the pom).
#  2. Each AAR's classes.jar and libs/*.jar are unzipped into target/classes (main AARs) or
#     target/test-classes (test-only AARs), so javac and surefire see them.
#
# usage: android-res.sh <project.basedir> <project.build.directory> <framework-res.apk>
set -euo pipefail

BASE=$1
OUT=$2
FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$OUT/generated-sources/r
AP=$OUT/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

# 0. unzip the AARs (maven-dependency-plugin has no unarchiver for type aar)
aar_name() { # .../<group-last>/<artifact>/<version>/<artifact>-<version>.aar -> <group-last>.<artifact>-<version>
  local f=$1
  echo "$(basename "$(dirname "$(dirname "$(dirname "$f")")")").$(basename "$f" .aar)"
}
list_aars() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
rm -rf "$OUT/aar" "$OUT/aar-test"
mkdir -p "$OUT/aar" "$OUT/aar-test"
main_aars=$(list_aars "$OUT/aars.txt")
for f in $main_aars; do unzip -qo "$f" -d "$OUT/aar/$(aar_name "$f")"; done
for f in $(list_aars "$OUT/aars-test.txt"); do
  grep -qxF "$f" <<<"$main_aars" && continue
  unzip -qo "$f" -d "$OUT/aar-test/$(aar_name "$f")"
done

manifest_package() { grep -o 'package="[^"]*"' "$1" | head -1 | sed 's/package="\(.*\)"/\1/'; }

app_pkg=$(manifest_package "$MANIFEST")
res_args=()
pkgs=()
for f in $main_aars; do  # Maven's order: on a clash the first -S wins
  d=$OUT/aar/$(aar_name "$f")
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  p=$(manifest_package "$d/AndroidManifest.xml")
  if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
done
# Also every package whose R class the AAR classes read (e.g. play-services 8.4.0 code reads
# com.google.android.gms.R though no AAR in the set has that manifest package).
types='anim|animator|array|attr|bool|color|dimen|drawable|font|fraction|id|integer|interpolator|layout|menu|mipmap|plurals|raw|string|style|styleable|transition|xml'
for f in $main_aars; do
  j=$OUT/aar/$(aar_name "$f")/classes.jar
  [ -f "$j" ] || continue
  unzip -p "$j" '*.class' 2>/dev/null | grep -aoE "([A-Za-z_][A-Za-z0-9_]*/)+R\\\$($types)\b" || true
done | sed 's#/R\$.*##' | tr / . | sort -u > "$OUT/r-packages-referenced.txt"
while read -r p; do  # android.R is the framework's: never generate it
  case $p in "$app_pkg"|android|com.android.internal) ;; *) pkgs+=("$p") ;; esac
done < "$OUT/r-packages-referenced.txt"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

app_res=()
if [ -d "$BASE/src/main/res" ]; then app_res=(-S "$BASE/src/main/res"); fi
assets=()
if [ -d "$BASE/src/main/assets" ]; then assets=(-A "$BASE/src/main/assets"); fi

rm -rf "$GEN" "$AP"
mkdir -p "$GEN"
# The first -S wins on a clash; --auto-add-overlay lets the later ones add new resources.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$AP"
echo "aapt: $(( ${#res_args[@]} / 2 )) AAR res dirs, R for $app_pkg + $(echo "$extra" | tr ':' '\n' | grep -c .) library packages -> $AP"

# AAR classes onto the class path.
unpack_classes() { # <aar dir root> <destination>
  local root=$1 dest=$2 n=0
  [ -d "$root" ] || return 0
  mkdir -p "$dest"
  for j in "$root"/*/classes.jar "$root"/*/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$dest"
    n=$((n + 1))
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  echo "unpacked $n jars from $root into $dest"
}
unpack_classes "$OUT/aar" "$OUT/classes"
unpack_classes "$OUT/aar-test" "$OUT/test-classes"
