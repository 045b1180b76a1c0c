#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; run by exec-maven-plugin in generate-sources,
# after dependency:copy-dependencies has copied every AAR into target/aar-files/{main,test}/.
#   1. every AAR is unpacked into target/aar/{main,test}/<artifact>/ and its classes.jar (+ libs/*.jar)
#      unzipped into target/classes (test-scope AARs into target/test-classes), so javac, kotlinc
#      and surefire all see them;
#   2. aapt2 compiles the app's res/ and each AAR's res/, then links them into ONE resource table
#      (package id $PACKAGE_ID) pinned to the ids of the hand-written R class of the app package;
#   3. R.java is generated for the core package and for every AAR package (same ids, same table);
#      the generated copy for the app package is dropped (the hand-written one is the source);
#   4. Robolectric's two signed-byte spots are patched (package id >= 0x80), and
#      target/test-classes/com/android/tools/test_config.properties points Robolectric at the apk.
# Debian's aapt2 has a bug with package ids >= 0x80 (wrong ids for "id" resources): fixed after link.
set -euo pipefail

BASEDIR=${BASEDIR:-$(pwd)}
BUILD_DIR=${BUILD_DIR:-$BASEDIR/target}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
PACKAGE_ID=${PACKAGE_ID:-0x82}
CORE_PACKAGES=${CORE_PACKAGES:-}   # packages whose R holds every symbol (the core, its modules)
MANIFEST=${MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}
APP_RES=${APP_RES:-$BASEDIR/src/main/res}
APP_ASSETS=${APP_ASSETS:-$BASEDIR/src/main/assets}
FRAMEWORK_EXTRA=${FRAMEWORK_EXTRA:-$BASEDIR/tools/framework-extra}

AAPT_DIR=$BUILD_DIR/aapt2
GEN_R=$BUILD_DIR/generated-sources/r
log() { echo "[android-res] $*" >&2; }

# --- 0. tools (Debian packages; installed here so that a clean machine needs no manual step) ---
if ! command -v aapt2 >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  log "installing Debian packages aapt and android-framework-res"
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -q aapt android-framework-res >/dev/null 2>&1 \
    || { apt-get update -q >/dev/null && apt-get install -y -q aapt android-framework-res >/dev/null; }
fi

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PACKAGE=$(manifest_package "$MANIFEST")
[ -n "$APP_PACKAGE" ] || { log "no package= in $MANIFEST"; exit 1; }
FIXED_R=${FIXED_R:-$BASEDIR/src/main/java/${APP_PACKAGE//.//}/R.java}
mkdir -p "$AAPT_DIR/compiled"

unzip_tolerant() { # unzip exits 11 when a name pattern matched nothing
  local rc=0 err; err=$(unzip -qo "$@" 2>&1) || rc=$?
  [ "$rc" -eq 0 ] || [ "$rc" -eq 11 ] || { log "unzip $* failed ($rc): $err"; exit 1; }
}

# --- 1a. unpack the AARs that dependency:copy-dependencies put in target/aar-files/{main,test} ---
unpack_aars() { # <scope>
  local files=$BUILD_DIR/aar-files/$1 dest=$BUILD_DIR/aar/$1 f name
  mkdir -p "$dest"
  for f in "$files"/*.aar; do
    [ -f "$f" ] || continue
    name=$(basename "$f" .aar)
    if [ ! -d "$dest/$name" ] || [ "$f" -nt "$dest/$name" ]; then
      rm -rf "$dest/$name"
      unzip_tolerant "$f" -d "$dest/$name" classes.jar 'libs/*' 'res/*' 'assets/*' AndroidManifest.xml R.txt \
        META-INF/com/android/build/gradle/aar-metadata.properties
      touch "$dest/$name"
    fi
  done
}
unpack_aars main
unpack_aars test

# --- 1b. AAR classes onto the class path ---
extract_classes() { # <dir with one folder per AAR> <destination class dir>
  local src=$1 dest=$2 aar jar name m
  [ -d "$src" ] || return 0
  mkdir -p "$dest/META-INF"
  for aar in "$src"/*/; do
    name=$(basename "$aar")
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip_tolerant "$jar" -d "$dest" -x 'META-INF/*'
      # Kotlin finds top-level functions (lifecycleScope, ...) through META-INF/*.kotlin_module;
      # the file name does not matter, so prefix it to keep two AARs from overwriting each other.
      for m in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null || true); do
        unzip -p "$jar" "$m" > "$dest/META-INF/${name}__$(basename "$m")"
      done
    done
  done
}
extract_classes "$BUILD_DIR/aar/main" "$BUILD_DIR/classes"
extract_classes "$BUILD_DIR/aar/test" "$BUILD_DIR/test-classes"

# --- 2a. compile resources: each AAR once (kept across builds until mvn clean), the app every time ---
LINK_INPUTS=()
for aar in "$BUILD_DIR"/aar/main/*/; do
  name=$(basename "$aar")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    out="$AAPT_DIR/compiled/$name.zip"
    [ -f "$out" ] || aapt2 compile --dir "$aar/res" -o "$out"
    LINK_INPUTS+=(-R "$out")
  fi
done
aapt2 compile --dir "$APP_RES" -o "$AAPT_DIR/compiled/app.zip"
LINK_INPUTS+=(-R "$AAPT_DIR/compiled/app.zip")   # last overlay wins: the app overrides libraries

# --- 2b. optional stand-in for framework attributes newer than framework-res.apk (API 29) ---
INCLUDES=(-I "$FRAMEWORK_RES")
if [ -d "$FRAMEWORK_EXTRA/res" ]; then
  aapt2 compile --dir "$FRAMEWORK_EXTRA/res" -o "$AAPT_DIR/framework-extra.zip"
  aapt2 link -o "$AAPT_DIR/framework-extra.apk" --manifest "$FRAMEWORK_EXTRA/AndroidManifest.xml" \
    "$AAPT_DIR/framework-extra.zip"
  INCLUDES+=(-I "$AAPT_DIR/framework-extra.apk")
fi

# --- 2c. stable ids from the hand-written R class: "pkg:type/name = 0x..." (its values are written
#     as signed decimal ints, or as hex) ---
if [ -f "$FIXED_R" ]; then
  awk -v pkg="$APP_PACKAGE" '
    function hex(v,   s, d) { if (v < 0) v += 4294967296; s = ""; for (d = 0; d < 8; d++) { s = substr("0123456789abcdef", v % 16 + 1, 1) s; v = int(v / 16) } return "0x" s }
    /^[ \t]*(public[ \t]+)?(static[ \t]+)?(final[ \t]+)?class[ \t]+[A-Za-z_][A-Za-z0-9_]*[ \t]*\{/ { match($0, /class[ \t]+[A-Za-z_][A-Za-z0-9_]*/); t = substr($0, RSTART, RLENGTH); sub(/class[ \t]+/, "", t); type = t }
    /^[ \t]*public static (final )?int[ \t]+[A-Za-z_][A-Za-z0-9_]*[ \t]*=[ \t]*(0x[0-9a-fA-F]+|-?[0-9]+)/ {
      match($0, /int[ \t]+[A-Za-z_][A-Za-z0-9_]*/); n = substr($0, RSTART, RLENGTH); sub(/int[ \t]+/, "", n)
      if (match($0, /=[ \t]*0x[0-9a-fA-F]+/)) { v = substr($0, RSTART, RLENGTH); sub(/=[ \t]*/, "", v); v = tolower(v) }
      else { match($0, /=[ \t]*-?[0-9]+/); v = substr($0, RSTART, RLENGTH); sub(/=[ \t]*/, "", v); v = hex(v + 0) }
      print pkg ":" type "/" n " = " v }
  ' "$FIXED_R" > "$AAPT_DIR/stable-ids.txt"
else
  : > "$AAPT_DIR/stable-ids.txt"
fi

# --- 2d. link (no --java: see 3.) ---
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS+=(-A "$APP_ASSETS")
APK=$AAPT_DIR/resources.ap_
aapt2 link -o "$APK" \
  "${INCLUDES[@]}" \
  --manifest "$MANIFEST" \
  --package-id "$PACKAGE_ID" \
  --stable-ids "$AAPT_DIR/stable-ids.txt" \
  --auto-add-overlay \
  --no-version-vectors \
  --output-text-symbols "$AAPT_DIR/R.raw.txt" \
  "${ASSET_ARGS[@]}" \
  "${LINK_INPUTS[@]}"

JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
ID_TYPE=$(aapt2 dump resources "$APK" | sed -n 's/^  type id id=\([0-9a-f]*\) .*/\1/p')
if [ "$((PACKAGE_ID))" -ge $((0x80)) ] && [ -n "$ID_TYPE" ]; then
  # Debian's aapt2 compiles references to ids wrongly for package ids >= 0x80 (see the tool)
  "$JAVA" "$BASEDIR/tools/AaptIdFix.java" "$APK" "$PACKAGE_ID" "0x$ID_TYPE"
fi

# The same bug puts the wrong values of ids into R.txt (0x7f82EEEE instead of 0x82TTEEEE); the
# table itself is right, so take the values of ids from the table.
aapt2 dump resources "$APK" | awk '$1 == "resource" && $3 ~ /^id\// { sub(/^id\//, "", $3); print $3, $2 }' > "$AAPT_DIR/table-ids.txt"
awk 'NR == FNR { id[$1] = $2; next }
     $1 == "int" && $2 == "id" && ($3 in id) { $4 = id[$3] } { print }' \
  "$AAPT_DIR/table-ids.txt" "$AAPT_DIR/R.raw.txt" > "$AAPT_DIR/R.txt"

# --- 2e. check that every fixed id came out as written ---
awk 'NR == FNR { split($1, a, ":"); split(a[2], tn, "/"); want[tn[1] " " tn[2]] = $3; next }
     { have[$2 " " $3] = tolower($4) }
     END { bad = 0
           for (k in want) if (have[k] != want[k]) { printf "[android-res] fixed id %s = %s, but the table has %s\n", k, want[k], (k in have ? have[k] : "no such resource") > "/dev/stderr"; bad = 1 }
           exit bad }' "$AAPT_DIR/stable-ids.txt" "$AAPT_DIR/R.txt"

# --- 3. R.java: the core package gets every symbol; each AAR package gets the symbols its own
#     R.txt lists (as the Android Gradle plugin does), with the values of the linked table.
#     None for the app package: its hand-written R is the source of truth. ---
gen_r() { # <package> <symbol list: an AAR's R.txt, or ALL>
  local pkg=$1 symbols=$2 out="$GEN_R/${1//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -v verbose="${VERBOSE:-}" -v all="$([ "$symbols" = ALL ] && echo 1 || echo 0)" '
    FNR == 1 { file++ }
    file == 1 { key = $2 " " $3; line = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line); val[key] = line; kind[key] = $1
                if (all) want[++n] = key; next }
    file == 2 { key = $2 " " $3; if (!(key in seen)) { seen[key] = 1; want[++n] = key } }
    END {
      print "// Generated by tools/android-res.sh from the linked resource table. Do not edit."
      print "package " pkg ";"
      print ""
      print "public final class R {"
      print "  private R() {}"
      for (i = 1; i <= n; i++) {
        split(want[i], kt, " "); t = kt[1]
        if (!(want[i] in val)) { missing++; continue }
        if (!(t in body)) order[++ntypes] = t
        body[t] = body[t] "    public static final " kind[want[i]] " " kt[2] " = " val[want[i]] ";\n"
      }
      for (i = 1; i <= ntypes; i++) {
        t = order[i]
        print "  public static final class " t " {"
        print "    private " t "() {}"
        printf "%s", body[t]
        print "  }"
      }
      print "}"
      if (missing && verbose) printf "[android-res] %s: %d symbols of its R.txt are not in the table (older dependency versions)\n", pkg, missing > "/dev/stderr"
    }' "$AAPT_DIR/R.txt" "${symbols/#ALL//dev/null}" > "$out"
}
rm -rf "$GEN_R"; mkdir -p "$GEN_R"
R_PACKAGES=0
declare -A DONE=()
for pkg in $CORE_PACKAGES; do
  [ "$pkg" != "$APP_PACKAGE" ] && { gen_r "$pkg" ALL; DONE[$pkg]=1; R_PACKAGES=$((R_PACKAGES + 1)); }
done
for aar in "$BUILD_DIR"/aar/main/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(manifest_package "$aar/AndroidManifest.xml")
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [ -z "${DONE[$pkg]:-}" ] || continue
  if [ -s "$aar/R.txt" ]; then
    gen_r "$pkg" "$aar/R.txt"
  elif [ -d "$aar/res" ]; then
    gen_r "$pkg" ALL      # no R.txt: give it every symbol
  else
    continue              # no resources, so its code has no R to look up
  fi
  DONE[$pkg]=1; R_PACKAGES=$((R_PACKAGES + 1))
done

# --- 4a. Robolectric 4.18.1 reads package ids >= 0x80 as negative bytes; patch its two spots ---
if [ "$((PACKAGE_ID))" -ge $((0x80)) ]; then
  if [ -n "${ROBOLECTRIC_RESOURCES_JAR:-}" ] && [ -n "${ASM_JAR:-}" ]; then
    "$JAVA" -cp "$ASM_JAR" "$BASEDIR/tools/RobolectricPackageIdPatch.java" "$ROBOLECTRIC_RESOURCES_JAR" "$BUILD_DIR/test-classes"
  else
    log "ROBOLECTRIC_RESOURCES_JAR/ASM_JAR not set: Robolectric will fail on package id $PACKAGE_ID"
  fi
fi

# --- 4b. Robolectric's build-system API ---
mkdir -p "$BUILD_DIR/test-classes/com/android/tools"
cat > "$BUILD_DIR/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$AAPT_DIR/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
log "linked $(grep -c '^int ' "$AAPT_DIR/R.txt") symbols; R.java for $R_PACKAGES packages; $(grep -c '' "$AAPT_DIR/stable-ids.txt") fixed ids kept"
