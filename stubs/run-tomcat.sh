#!/usr/bin/env bash
# Builds the updater war and the stand-ins, lays out a fresh Tomcat 9 (from Maven Central) under
# target/tomcat and runs it in the foreground on 127.0.0.1 only; Ctrl-C stops it.
#   webapps: rms-integration-updater.war (the updater), rms.war and transport.war (stand-ins),
#            rms-integration.war (the plugin stand-in, version 1.0.0); the transport stand-in
#            holds versions 1.0.0 and 1.1.0 in plugin-wars/.
# Environment: PORT (HTTP port, default 8080), RMS_STARTED (default true: what the RMS stand-in
# publishes as Started), RMS_PASSWORD (the password it publishes; it accepts only "resto").
set -euo pipefail
cd "$(dirname "$0")/.."
TOMCAT_VERSION=9.0.117
PORT=${PORT:-8080}
ROOT=$(pwd)
BASE=$ROOT/target/tomcat/apache-tomcat-$TOMCAT_VERSION

mvn -B -q package -DskipTests
for artifact in org.apache.tomcat:tomcat:$TOMCAT_VERSION:tar.gz javax.servlet:javax.servlet-api:4.0.1; do
    mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
        -Dartifact=$artifact -DoutputDirectory=target/tomcat
done
rm -rf "$BASE"
tar -xzf target/tomcat/tomcat-$TOMCAT_VERSION.tar.gz -C target/tomcat
rm -rf "$BASE"/webapps/*
sed -i -e 's/<Server port="8005"/<Server address="127.0.0.1" port="8005"/' \
    -e "s/<Connector port=\"8080\"/<Connector address=\"127.0.0.1\" port=\"$PORT\"/" "$BASE/conf/server.xml"

# stand-in wars: javac against the servlet API, then jar
SERVLET_API=target/tomcat/javax.servlet-api-4.0.1.jar
build() { # war name, source, [version.txt text]
    local dir=target/stubs/$1
    rm -rf "$dir" && mkdir -p "$dir/WEB-INF/classes"
    javac --release 17 -nowarn -cp "$SERVLET_API" -d "$dir/WEB-INF/classes" "$2"
    if [ -n "${3:-}" ]; then printf '%s' "$3" > "$dir/WEB-INF/classes/version.txt"; fi
    jar cf "target/stubs/$1.war" -C "$dir" .
}
build rms stubs/rms/RmsServer.java
build transport stubs/transport/TransportService.java
build rms-integration-1.0.0 stubs/rms-integration/PluginWebapp.java 1.0.0
build rms-integration-1.1.0 stubs/rms-integration/PluginWebapp.java 1.1.0

mkdir -p "$BASE/plugin-wars" "$BASE/conf/Catalina/localhost"
cp target/stubs/rms-integration-1.0.0.war target/stubs/rms-integration-1.1.0.war "$BASE/plugin-wars/"
cp target/stubs/rms-integration-1.0.0.war "$BASE/webapps/rms-integration.war"
cp target/stubs/rms.war target/stubs/transport.war "$BASE/webapps/"
cp target/resto-1.0.0.war "$BASE/webapps/rms-integration-updater.war"

cat > "$BASE/conf/Catalina/localhost/rms.xml" <<XML
<Context>
    <Parameter name="started" value="${RMS_STARTED:-true}"/>
    <Parameter name="url" value="http://127.0.0.1:$PORT/rms"/>
    <Parameter name="userName" value="admin"/>
    <Parameter name="userPassword" value="${RMS_PASSWORD:-resto}"/>
    <Parameter name="login" value="admin"/>
    <Parameter name="password" value="resto"/>
    <Parameter name="rmsVersion" value="8.4.6021.0"/>
    <Parameter name="crmId" value="1001"/>
</Context>
XML
cat > "$BASE/conf/Catalina/localhost/transport.xml" <<XML
<Context>
    <Parameter name="warFolder" value="$BASE/plugin-wars"/>
</Context>
XML

echo "Status: http://127.0.0.1:$PORT/rms-integration-updater/"
unset CATALINA_HOME CATALINA_BASE
exec "$BASE/bin/catalina.sh" run
