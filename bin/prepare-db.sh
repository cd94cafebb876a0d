#!/usr/bin/env bash
# Makes the program's database ready: reads server/conf/server.properties (db.url, db.user), starts
# Debian's PostgreSQL 15 cluster when no server answers (installing the package first when missing),
# and creates the database when it is missing. The schema is loaded by the program's start
# (com.adventnet.persistence.PersistenceInitializer.initialize()).
set -e
cd "$(dirname "$0")/.."
props=server/conf/server.properties
prop() { sed -n "s/^$1=//p" "$props" | tail -1 | tr -d '\r'; }
url=$(prop db.url)
user=$(prop db.user)
export PGPASSWORD=$(prop db.password)
# jdbc:postgresql://host:port/name
rest=${url#jdbc:postgresql://}
hostport=${rest%%/*}
name=${rest#*/}; name=${name%%\?*}
host=${hostport%%:*}
port=${hostport#*:}; [ "$port" = "$hostport" ] && port=5432
user=${user:-$(id -un)}

answers() { pg_isready -q -h "$host" -p "$port" 2>/dev/null; }

if ! answers; then
    if ! command -v pg_ctlcluster >/dev/null || [ ! -d /etc/postgresql/15/main ]; then
        echo "Installing PostgreSQL"
        apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
    fi
    echo "Starting the PostgreSQL 15 cluster"
    pg_ctlcluster --skip-systemctl-redirect 15 main start
    for i in $(seq 1 30); do answers && break; sleep 1; done
    # A fresh cluster knows only the postgres role: give the configured user a superuser role.
    if [ "$user" != postgres ] && ! psql -h "$host" -p "$port" -U "$user" -d postgres -Atc 'select 1' >/dev/null 2>&1; then
        echo 'CREATE ROLE :"u" SUPERUSER LOGIN' | su postgres -c "psql -p $port -d postgres -v ON_ERROR_STOP=1 -v u='$user'"
    fi
fi

# psql fills in :'name' and :"name" only in what it reads from its input, not from -c.
exists=$(echo "SELECT 1 FROM pg_database WHERE datname = :'name'" | psql -h "$host" -p "$port" -U "$user" -d postgres -At -v name="$name")
if [ "$exists" != 1 ]; then
    echo "Creating database $name"
    echo 'CREATE DATABASE :"name"' | psql -h "$host" -p "$port" -U "$user" -d postgres -v ON_ERROR_STOP=1 -v name="$name"
fi
echo "Database $name ready on $host:$port"
