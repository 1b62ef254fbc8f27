#!/usr/bin/env bash
# Unpacks the AARs that Maven lists (target/aars-*.txt) onto the class path and links the app's
# resources with theirs by Debian's aapt: R classes in target/generated-sources/r, the resource
# package in target/app.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
unpack() { # $1: list file, $2: class folder
  [[ -s $1 ]] || return 0
  tr ":" "\n" < "$1" | while read -r aar || [[ -n $aar ]]; do
    [[ -n $aar ]] || continue
    dir=$t/aars/$(basename "$aar" .aar)
    if [[ ! -d $dir ]]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -qo "$jar" -d "$2"
      done
      # aapt 1 rejects the short form <id name="x"/>
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    echo "$dir"
  done
}
for dir in $(unpack $t/aars-main.txt $t/classes); do
  [[ -d $dir/res && -n $(ls -A "$dir/res") ]] && res+=(-S "$dir/res")
  [[ -s $dir/R.txt ]] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# test-only AARs (Robolectric's androidx.test:monitor): classes only
main=$(tr ':' '\n' < $t/aars-main.txt)
for aar in $(tr ':' '\n' < $t/aars-test.txt); do
  grep -qxF "$aar" <<< "$main" || echo "$aar"
done | paste -sd: > $t/aars-testonly.txt
unpack $t/aars-testonly.txt $t/test-classes > /dev/null
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/app.ap_
