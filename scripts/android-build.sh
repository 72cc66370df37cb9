#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin listed, compiles the app's and the libraries' resources
# with Debian's aapt into one resource APK, writes R classes, and tells
# Robolectric where the manifest and the resource APK are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt
rm -rf "$T/aars" "$GEN" && mkdir -p "$T/aars" "$GEN" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"

# ── Unpack: classes into target/classes (test-only AARs into test-classes) ──
lib_dirs=()
res_dirs=()
unpack() { # $1 list file, $2 classes dir
  [ -s "$1" ] || return 0
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    d=$T/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    echo "$d"
  done
}
mapfile -t lib_dirs < <(unpack $T/aars-main.txt $T/classes)
unpack $T/aars-test.txt $T/test-classes > /dev/null

# ── Make the AAPT2-era library resources readable by aapt v1 ──
for d in "${lib_dirs[@]}"; do
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v3[0-9]*
  find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" name="$1" format="fraction">$2</item>}g;
    s{(<declare-styleable.*?</declare-styleable>)}{ my $s = $1; $s =~ s{(<attr\b[^>]*>)}{ my $t = $1; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t }ge; $s }gse;
  ' {} +
  find "$d/res" \( -path '*/layout*' -o -path '*/xml*' -o -path '*/menu*' \) -name '*.xml' \
    -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
  res_dirs+=("$d/res")
done

# material's <macro>s: write each definition in at its @macro/ uses
export MACROS=$(cat "${res_dirs[@]/%//values/values.xml}" 2>/dev/null | perl -ne 'print "$1\t$2\n" if /<macro name="([^"]+)">([^<]*)<\/macro>/')
grep -rl --include='*.xml' '@macro/\|<macro ' "${res_dirs[@]}" | xargs -r perl -pi -e '
  BEGIN { %m = map { split /\t/ } split /\n/, $ENV{MACROS} }
  s{\@macro/([\w.]+)}{$m{$1}}g; s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;' || true

# ── android:attr/lStar (API 31) is missing from the API 29 framework: a stub package declares it ──
S=$T/lstar-stub
mkdir -p $S/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $S/AndroidManifest.xml
cat > $S/res/values/attrs.xml <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M $S/AndroidManifest.xml -S $S/res -I $FRAMEWORK -F $S/stub.apk 2>&1 | grep -v "ResourceType W" || true

# ── The resource APK and the app's R ──
res_args=(-S src/main/res)
for r in "${res_dirs[@]}"; do res_args+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I $FRAMEWORK -I $S/stub.apk -J "$GEN" -F $T/resources.ap_ 2>&1 | grep -v 'ResourceType W' || true
[ -f $T/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }
APP_R=$GEN/com/ralravex/pixelforge/R.java
perl -pi -e 's/public static final class/public static class/' "$APP_R"

# ── Each library's R: its inner classes extend the app's, which hold the merged ids ──
for d in "${lib_dirs[@]}"; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")
  f=$GEN/${pkg//.//}/R.java
  [ -f "$f" ] && continue
  mkdir -p "$(dirname "$f")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    awk '{print $2}' "$d/R.txt" | sort -u | while read -r type; do
      echo "  public static final class $type extends com.ralravex.pixelforge.R.$type {}"
    done
    echo "}"
  } > "$f"
done

# ── Where Robolectric finds the manifest, the resource APK and the assets ──
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
EOF
