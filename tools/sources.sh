#!/usr/bin/env bash
# The main sources that the build compiles: every file under src/main/java except those named in
# unbuilt-sources.txt (a path a line, relative to the project root; # starts a comment). They are
# linked into target/src-main, the compilers' source root, so that a listed file is not compiled.
set -euo pipefail
BASEDIR=${BASEDIR:-$(pwd)}
BUILD_DIR=${BUILD_DIR:-$BASEDIR/target}
LIST=$BASEDIR/unbuilt-sources.txt
OUT=$BUILD_DIR/src-main
rm -rf "$OUT"; mkdir -p "$OUT"
declare -A SKIP=()
if [ -f "$LIST" ]; then
  while IFS= read -r line; do
    line=${line%%#*}; line=$(echo "$line" | xargs)
    [ -n "$line" ] && SKIP[$line]=1
  done < "$LIST"
fi
# Work in progress (wip-sources.txt, not tracked: "OWNER path" a line) stays out of every build
# but its owner's (WIP_OWNER), so that files being written do not break the others' builds.
if [ -f "$BASEDIR/wip-sources.txt" ]; then
  while read -r owner path; do
    [ -n "${path:-}" ] && [ "$owner" != "${WIP_OWNER:-}" ] && SKIP[$path]=1
  done < "$BASEDIR/wip-sources.txt"
fi
n=0
cd "$BASEDIR"
while IFS= read -r f; do
  [ -n "${SKIP[$f]:-}" ] && continue
  rel=${f#src/main/java/}
  mkdir -p "$OUT/$(dirname "$rel")"
  ln -s "$BASEDIR/$f" "$OUT/$rel"
  n=$((n + 1))
done < <(find src/main/java -type f \( -name '*.java' -o -name '*.kt' \) | sort)
echo "[sources] $n sources in the build, ${#SKIP[@]} listed as not yet built"
