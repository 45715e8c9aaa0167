#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Called by the poms through exec-maven-plugin.
#
#   android-build.sh unpack-aars AAR_FILES_DIR AAR_DIR CLASSES_DIR
#       AAR_FILES_DIR/*.aar (from dependency:copy-dependencies) are unpacked to AAR_DIR/NAME/;
#       every classes.jar and libs/*.jar is unzipped into CLASSES_DIR.
#
#   android-build.sh stage SRC_DIR LIST STAGED_DIR
#       Mirrors SRC_DIR into STAGED_DIR as symlinks, less the files LIST names (paths relative
#       to SRC_DIR, one a line): the files that do not compile yet stay out of the build.
#
#   android-build.sh aapt MANIFEST APP_RES_DIR AAR_DIR FRAMEWORK_RES_APK R_OUT_DIR RES_APK WORK_DIR
#       Copies each AAR's res/ to WORK_DIR/aar-res/NAME (rewriting the few aapt2-only forms that
#       aapt 1 rejects), then runs aapt once: R.java for the app package and, with
#       --extra-packages, for every library package that has resources (same ids), into
#       R_OUT_DIR, and the linked resource package RES_APK that Robolectric loads, with the
#       app's assets (APP_RES_DIR/../assets) in it.
set -euo pipefail

cmd=${1:?command}; shift

unpack_aars() {
  local files=$1 aars=$2 classes=$3
  rm -rf "$aars"; mkdir -p "$aars" "$classes"
  local f name dest j n=0
  for f in "$files"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    dest="$aars/$name"
    mkdir -p "$dest"
    unzip -q -o "$f" -d "$dest"
    for j in "$dest/classes.jar" "$dest"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$classes"; fi
    done
    n=$((n+1))
  done
  echo "android-build: unpacked $n AARs into $aars"
}

# aapt 1 (Debian's 1:10.0.0) predates some forms that aapt2 accepts and AARs now carry.
sanitise_res() {
  local dir=$1 f
  # <id name="x"/>                  -> <item type="id" name="x"/>
  # <attr name="android:x" format=".."/> inside a styleable -> drop the format (aapt 1: "already defined")
  # <dimen name="x">30%</dimen>     -> <item name="x" type="dimen">30%</item> (aapt 1: fraction not allowed)
  grep -rlE '<id |<attr [^>]*name="android:[^>]*format=|<attr [^>]*format="[^"]*" name="android:|%</dimen>' "$dir" --include='*.xml' 2>/dev/null |
  while read -r f; do
    sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr )format="[^"]*" (name="android:[^"]*")#\1\2#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g' "$f"
  done || true
  # a layout that uses @id/x before the view that declares @+id/x: aapt 1 does not look ahead
  grep -rl '"@id/' "$dir" --include='*.xml' 2>/dev/null | while read -r f; do
    sed -i -e 's#"@id/#"@+id/#g' "$f"
  done || true
  # resources for API 30+ cannot link against API 29's framework-res (e.g. @android:color/system_*)
  find "$dir" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]$' -exec rm -rf {} +
}

run_aapt() {
  local manifest=$1 appres=$2 aars=$3 framework=$4 rdir=$5 apk=$6 work=$7
  rm -rf "$rdir" "$work/aar-res" "$apk"
  mkdir -p "$rdir" "$work/aar-res" "$(dirname "$apk")"
  local -a sargs=() pkgs=()
  local d name pkg
  for d in "$aars"/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    name=$(basename "$d")
    cp -r "$d/res" "$work/aar-res/$name"
    sanitise_res "$work/aar-res/$name"
    sargs+=(-S "$work/aar-res/$name")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  done
  local extra
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  # -S order = precedence: the app's res first, then the libraries'
  aapt package -f -m --auto-add-overlay \
    -M "$manifest" -S "$appres" "${sargs[@]}" \
    -A "$(dirname "$appres")/assets" -I "$framework" \
    -J "$rdir" --extra-packages "$extra" \
    -F "$apk"
  echo "android-build: R.java for $(find "$rdir" -name R.java | wc -l) packages, $(basename "$apk") $(stat -c %s "$apk") bytes"
}

stage() {
  local src=$1 list=$2 staged=$3 f
  rm -rf "$staged"; mkdir -p "$staged"
  (cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) |
    grep -vxF -f <(grep -v '^#' "$list" | sed '/^$/d'; echo /nothing/) |
    while read -r f; do
      mkdir -p "$staged/$(dirname "$f")"
      ln -s "$src/$f" "$staged/$f"
    done
  echo "android-build: staged $(find "$staged" -type l | wc -l) sources, $(grep -vc '^#' "$list") listed out"
}

case "$cmd" in
  unpack-aars) unpack_aars "$@" ;;
  aapt) run_aapt "$@" ;;
  stage) stage "$@" ;;
  *) echo "unknown command $cmd" >&2; exit 2 ;;
esac
