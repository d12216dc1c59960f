#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, resources into aapt) and runs Debian's aapt
# to write R.java for the app, every AAR package and the framework stand-in, plus the resource apk
# that Robolectric loads. Run by Maven at generate-sources (see pom.xml).
set -euo pipefail
T=target
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar
res_args=() pkgs=(com.mappkit.flowapp)
for scope in main test; do
  out=$T/classes; [[ $scope == test ]] && out=$T/test-classes
  for aar in $T/aar-files/$scope/*.aar; do
    [[ -e $aar ]] || continue
    dir=$T/aar/$(basename "$aar" .aar)
    if [[ ! -d $dir ]]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [[ $? == 11 ]]; }
    done
    if [[ $scope == main ]]; then
      [[ -d $dir/res && -n $(ls -A "$dir/res") ]] && res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      [[ -n $pkg ]] && pkgs+=("$pkg")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK_RES \
  -S src/main/res -S stubs/res "${res_args[@]}" -A src/main/assets \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.evtetor.wdeg
PROPS
