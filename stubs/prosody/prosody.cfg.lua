-- The XMPP server the chat service talks to: Debian's prosody on loopback, for local runs and CI (see README).
-- Started by stubs/prosody/start (data under /tmp/belnelor-prosody).
pidfile = "/tmp/belnelor-prosody/prosody.pid"
data_path = "/tmp/belnelor-prosody/data"
log = { info = "/tmp/belnelor-prosody/prosody.log" }
daemonize = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
modules_enabled = { "roster", "saslauth", "disco", "presence", "message", "iq", "ping", "register", "legacyauth" }
modules_disabled = { "tls", "s2s" }
VirtualHost "localhost"
Component "conference.localhost" "muc"
    muc_room_locking = false
    muc_room_default_public = true
    muc_room_default_persistent = true
