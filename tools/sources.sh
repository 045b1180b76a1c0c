#!/usr/bin/env bash
# The sources that the build compiles, linked into the compilers' source roots:
#   target/src-main <- src/main/java and stubs/lib (stand-ins of libraries the app calls)
#   target/src-test <- src/test/java and stubs/host (the device and backend stand-ins)
# Left out: the files named in unbuilt-sources.txt (a path a line, from the project root; # starts a
# comment), and work in progress: wip-sources.txt, not tracked, "OWNER path" a line, is left out of
# every build but its owner's (-Dwip.owner=OWNER), so that files being written break no other build.
set -euo pipefail
BASEDIR=${BASEDIR:-$(pwd)}
BUILD_DIR=${BUILD_DIR:-$BASEDIR/target}
declare -A SKIP=()
if [ -f "$BASEDIR/unbuilt-sources.txt" ]; then
  while IFS= read -r line; do
    line=${line%%#*}; line=$(echo "$line" | xargs)
    [ -n "$line" ] && SKIP[$line]=1
  done < "$BASEDIR/unbuilt-sources.txt"
fi
listed=${#SKIP[@]}
if [ -f "$BASEDIR/wip-sources.txt" ]; then
  while read -r owner path; do
    [ -n "${path:-}" ] && [ "$owner" != "${WIP_OWNER:-}" ] && SKIP[$path]=1
  done < "$BASEDIR/wip-sources.txt"
fi
cd "$BASEDIR"
link_tree() { # <destination> <source roots...>
  local out=$1 root f n=0; shift
  rm -rf "$out"; mkdir -p "$out"
  for root in "$@"; do
    [ -d "$root" ] || continue
    while IFS= read -r f; do
      [ -n "${SKIP[$f]:-}" ] && continue
      mkdir -p "$out/$(dirname "${f#$root/}")"
      ln -s "$BASEDIR/$f" "$out/${f#$root/}"
      n=$((n + 1))
    done < <(find "$root" -type f \( -name '*.java' -o -name '*.kt' \) | sort)
  done
  echo "$n"
}
main=$(link_tree "$BUILD_DIR/src-main" src/main/java stubs/lib)
tests=$(link_tree "$BUILD_DIR/src-test" src/test/java stubs/host)
echo "[sources] $main main and $tests test sources in the build; $listed listed as not yet built"
