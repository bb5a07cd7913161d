-- Configuration of Debian's prosody as the app's chat server chat.example on this machine,
-- listening on loopback only (stubs/prosody/start runs it; stubs/prosody/hosts points the name here).
local dir = os.getenv("PROSODY_DIR") or "/tmp/prosody-chat"
run_as_root = true
interfaces = { "127.0.0.1" }
pidfile = dir .. "/prosody.pid"
data_path = dir
admin_socket = dir .. "/admin.sock"
certificates = dir
log = { info = dir .. "/prosody.log" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "presence" }
modules_disabled = { "s2s"; "tls" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
VirtualHost "chat.example"
