#!/usr/bin/env bash
# explode-aars.sh <dir with .aar files> <classes dir>
# Extracts classes.jar and libs/*.jar of every AAR into <classes dir> (used by the android-deps and
# android-test-deps modules, whose jar / target/classes then carries the AAR classes).
set -euo pipefail
src=$1; out=$2
unz() { # unzip, tolerating exit codes 1 (warning) and 11 (nothing matched)
  local rc=0 err; err=$(unzip -qq -o "$@" 2>&1) || rc=$?
  if [ $rc -ne 0 ] && [ $rc -ne 1 ] && [ $rc -ne 11 ]; then echo "unzip $* failed ($rc): $err" >&2; exit $rc; fi
}
mkdir -p "$out"
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
n=0
for aar in "$src"/*.aar; do
  [ -f "$aar" ] || continue
  d=$tmp/$(basename "$aar" .aar); mkdir -p "$d"
  unz "$aar" classes.jar 'libs/*.jar' -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unz "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$out"; fi
  done
  n=$((n+1))
done
echo "explode-aars: $n AARs -> $out"
