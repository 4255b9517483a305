#!/usr/bin/env bash
# sources.sh <project root> <copy dir>
# The compiler's source tree: src/main/java and the stand-ins of stubs/java, less the first-commit
# files listed in build/left-out.txt (one path under src/main/java a line; # starts a comment).
set -euo pipefail
root=$1; out=$2
rm -rf "$out"; mkdir -p "$out"
cp -r "$root"/src/main/java/. "$out"/
[ -d "$root/stubs/java" ] && cp -r "$root"/stubs/java/. "$out"/
n=0
while read -r line; do
  p=${line%%#*}; p=${p%"${p##*[![:space:]]}"}
  [ -n "$p" ] || continue
  rm -rf "${out:?}/$p"; n=$((n+1))
done < "$root/build/left-out.txt"
echo "sources: $(find "$out" -name '*.kt' -o -name '*.java' | wc -l) files ($n left-out entries)"
