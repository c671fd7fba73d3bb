#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks each AAR that target/aars.txt lists, puts its classes in
# target/classes, and compiles the app's resources with theirs through Debian's aapt into target/xsocial.ap_
# (read by Robolectric) and the libraries' R classes. aapt's copy of the app's R is left out: R.java is checked in.
set -e
t=$PWD/target; rm -rf "$t/aar" "$t/gen"; mkdir -p "$t/gen" "$t/classes"
res=(); pkgs=()
for a in $(tr ':' ' ' < "$t/aars.txt"); do
  d=$t/aar/$(basename "$a" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/gen" -F "$t/xsocial.ap_"
find "$t/gen" -name R.java ! -path '*/com/obvaria/xsocial/*' > "$t/r.txt"
javac -nowarn -d "$t/classes" @"$t/r.txt"
