#!/bin/sh
# Run by exec-maven-plugin (phase generate-sources) from the project folder, after
# maven-dependency-plugin copied the AARs to target/aar/main (compile scope) and
# target/aar/test (test scope). It
#  1. unzips every AAR and extracts its classes.jar into target/classes (main) or
#     target/test-classes (test), so javac and surefire see those classes;
#  2. compiles app + library res/ with aapt into target/app.ap_, writing R.java for
#     the app and for every library package whose R.txt is non-empty;
#  3. writes com/android/tools/test_config.properties for Robolectric.
set -e
T=$PWD/target
res= pkgs=
for scope in main test; do
  if [ $scope = main ]; then out=$T/classes; else out=$T/test-classes; fi
  mkdir -p "$out"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    if [ -f "$d/classes.jar" ]; then (cd "$out" && jar xf "$d/classes.jar"); fi
    if [ $scope = main ] && [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    if [ $scope = main ] && [ -s "$d/R.txt" ]; then
      pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
  done
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
EOT
