# Run by Maven: unpacks the AARs copied to target/aars into target/classes, and makes R and the
# resource apk (read by Robolectric) with Debian's aapt.
set -e
cd target && rm -rf aar gen && mkdir -p aar gen classes
res=() pkgs=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar) && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res") pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F resources.apk
javac -nowarn -d classes $(find gen -name R.java)
