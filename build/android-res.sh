#!/usr/bin/env bash
# Android build steps that Maven cannot do by itself; run by exec-maven-plugin at generate-sources.
#   1. Jetifier: AARs outside androidx/material that still use android.support.* (all SmartRefreshLayout
#      releases on Maven Central do) are rewritten to androidx, as AGP's android.enableJetifier=true does.
#   2. The classes of every AAR (classes.jar + libs/*.jar) are unpacked into target/classes, which is on
#      Maven's compile and test class path. (kotlinc therefore writes elsewhere, see the pom.)
#   3. aapt (Debian's aapt 10) compiles the app's res/ plus every AAR's res/ into one resource table
#      (target/resources.ap_) and writes R.java for the app package, the extra app packages and every
#      library package, all with the same ids.
#   4. target/test-classes/com/android/tools/test_config.properties tells Robolectric where they are.
#   5. kotlin-parcelize: its compiler plugin jar is relocated for kotlin-maven-plugin (see BuildTools.java).
# Usage: android-res.sh <basedir> <build dir> <app package> <extra app R packages, ':'-separated> <class path>
#   (the class path is exec-maven-plugin's: it includes the plugin's dependencies, jetifier and parcelize)
# Needs: aapt and framework-res.apk (Debian: apt-get install aapt android-framework-res).
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3; EXTRA_APP_PKGS=$4; TOOLS_CP=$5
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "android-res.sh: needs aapt and $FRAMEWORK_RES (apt-get install aapt android-framework-res)" >&2; exit 1; }

AARS=$OUT/aars                    # the .aar files, copied there by maven-dependency-plugin
WORK=$OUT/android                 # unpacked AARs, merged classes, app res copy
GEN=$OUT/generated-sources/r      # R.java files
APK=$OUT/resources.ap_            # compiled resources + manifest, read by Robolectric
mkdir -p "$OUT/test-classes/com/android/tools"

# aapt 10 predates syntax that AGP's aapt2 accepts: <id name=".."/> in values, and a format on a
# reference to a framework attribute inside <declare-styleable>. Rewrite both to the aapt 10 form.
fix_res() {
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}

# ---- 1 + 2: unpack (jetifying where needed), collect classes, res dirs and R packages -------------------
rm -rf "$WORK"; mkdir -p "$WORK/aar"
manifest_pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -1; }
mapfile -t aars < <(cd "$AARS" && ls *.aar | sed 's/\.aar$//' | sort)
to_jetify=()
for n in "${aars[@]}"; do
  d=$WORK/aar/$n; unzip -qo "$AARS/$n.aar" -d "$d"
  pkg=$(manifest_pkg "$d")
  if [[ $pkg != androidx.* && $pkg != com.google.android.material* ]] && [ -f "$d/classes.jar" ] &&
     [ "$(unzip -p "$d/classes.jar" | grep -ac 'android/support/')" != 0 ]; then to_jetify+=("$n"); fi
done
if [ ${#to_jetify[@]} -gt 0 ]; then
  args=(); for n in "${to_jetify[@]}"; do args+=("$AARS/$n.aar" "$WORK/$n-jetified.aar"); done
  java -cp "$TOOLS_CP" "$BASE/build/BuildTools.java" jetify "${args[@]}"
  for n in "${to_jetify[@]}"; do rm -rf "$WORK/aar/$n"; unzip -qo "$WORK/$n-jetified.aar" -d "$WORK/aar/$n"; done
fi

lib_res=(); pkgs=()
[ -n "$EXTRA_APP_PKGS" ] && pkgs+=(${EXTRA_APP_PKGS//:/ })
for n in "${aars[@]}"; do
  d=$WORK/aar/$n
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$OUT/classes"; done
  [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ] && { fix_res "$d/res"; lib_res+=("$d/res"); }
  [ -s "$d/R.txt" ] && pkgs+=("$(manifest_pkg "$d")")
done

# ---- 3: resources -----------------------------------------------------------------------------------
# aapt 10 has no res/navigation type (aapt2 only): compile the app's navigation graphs as res/xml
# (NavInflater only needs an XML resource) and give each R a 'navigation' class with the same ids.
RES=$WORK/res; rm -rf "$RES"; cp -r "$BASE/src/main/res" "$RES"
nav_names=()
for d in "$RES"/navigation*; do
  [ -d "$d" ] || continue
  x=$RES/xml${d#"$RES"/navigation}; mkdir -p "$x"
  for f in "$d"/*.xml; do nav_names+=("$(basename "$f" .xml)"); mv "$f" "$x/"; done
  rmdir "$d"
done
fix_res "$RES"
grep -rlZ '@navigation/' "$RES" | xargs -0 -r sed -i 's#@navigation/#@xml/#g'

# aapt 10 wants an id declared before a layout refers to it with @id/ (aapt2 does not):
# declare every id that any res/ mentions in one extra values file.
IDS=$WORK/res-ids; rm -rf "$IDS"; mkdir -p "$IDS/values"
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$RES" "${lib_res[@]}" | sed -E 's#@\+?id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/values/ids.xml"

# No manifest merger: the app's manifest is used as it is, except for ${applicationId}.
# (aapt -M insists on a file named AndroidManifest.xml.)
MANIFEST=$WORK/AndroidManifest.xml
sed "s/\${applicationId}/$APP_PKG/g" "$BASE/src/main/AndroidManifest.xml" > "$MANIFEST"

# -S order = precedence (the first directory that defines a resource wins): app, libraries, ids.
res_args=(); for r in "$RES" "${lib_res[@]}" "$IDS"; do res_args+=(-S "$r"); done
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
[ -n "${ANDROID_RES_VERBOSE:-}" ] && set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$GEN" -F "$APK"
{ set +x; } 2>/dev/null

if [ ${#nav_names[@]} -gt 0 ]; then
  find "$GEN" -name R.java -print0 | while IFS= read -r -d '' r; do
    awk -v names="${nav_names[*]}" '
      BEGIN { n = split(names, a, " "); for (i = 1; i <= n; i++) want[a[i]] = 1 }
      /public static final class xml \{/ { inxml = 1 }
      inxml && /public static final int / {
        s = $0; sub(/.*public static final int /, "", s); sub(/;.*/, "", s); split(s, kv, "=")
        if (kv[1] in want) nav = nav "        public static final int " kv[1] "=" kv[2] ";\n"
      }
      inxml && /^    \}/ { inxml = 0 }
      { line[NR] = $0 }
      END {
        for (i = NR; i > 0 && line[i] !~ /^\}/; i--) ; last = i
        for (j = 1; j < last; j++) print line[j]
        printf "    public static final class navigation {\n%s    }\n", nav
        for (j = last; j <= NR; j++) print line[j]
      }' "$r" > "$r.tmp" && mv "$r.tmp" "$r"
  done
fi

# ---- 4: Robolectric ---------------------------------------------------------------------------------
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_merged_assets=$BASE/src/main/assets
android_custom_package=$APP_PKG
PROPS

# ---- 5: kotlin-parcelize for kotlin-maven-plugin ------------------------------------------------------
parcelize=$(tr ':' '\n' <<< "$TOOLS_CP" | grep '/kotlin-parcelize-compiler-[^/]*\.jar$' | head -1)
if [ -n "$parcelize" ]; then
  mkdir -p "$OUT/kotlin-plugins"
  java -cp "$TOOLS_CP" "$BASE/build/BuildTools.java" relocate "$parcelize" "$OUT/kotlin-plugins/kotlin-parcelize-compiler.jar"
fi

# ---- 6: the files of src/main/java that are in the build so far -------------------------------------
# (build/sources.txt, one path under src/main/java a line), linked into target/subset-src for kotlinc and javac.
SUBSET=$OUT/subset-src; rm -rf "$SUBSET"; mkdir -p "$SUBSET"
while read -r f; do
  [ -n "$f" ] || continue
  mkdir -p "$SUBSET/$(dirname "$f")"; ln -s "$BASE/src/main/java/$f" "$SUBSET/$f"
done < "$BASE/build/sources.txt"
