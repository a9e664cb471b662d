// Helpers the application defines in a mongo shell (mongosh) when it starts one for IntelliShell.
// begin/end frame the output of each statement; end reports the shell's connection state and the
// statement's value as JSON on one line.
var __t3 = {
  begin: function (n) {
    print('\u0002' + n);
  },
  status: function () {
    var s = { ok: false, host: '', db: '', version: '', kind: '', user: '' };
    try {
      var m = db.getMongo();
      var uri = String(typeof m.getURI === 'function' ? m.getURI() : m.host);
      s.host = uri.replace(/^mongodb(\+srv)?:\/\//, '').replace(/[\/?].*$/, '').replace(/^.*@/, '');
      s.db = db.getName();
      var info = db.serverBuildInfo();
      s.version = String(info.version || '');
      s.kind = (info.modules || []).join(' ');
      s.ok = true;
      try {
        var users = db.runCommand({ connectionStatus: 1 }).authInfo.authenticatedUsers;
        s.user = users.length ? users[0].user : '';
      } catch (e) {
        s.user = '';
      }
    } catch (e) {
      s.error = String(e);
    }
    return s;
  },
  result: function (v) {
    var r = { kind: 'none' };
    try {
      if (v === undefined) {
        return r;
      }
      r.kind = 'other';
      if (Array.isArray(v)) {
        r.kind = 'array';
        r.json = EJSON.stringify(v, { relaxed: false });
      } else if (v !== null && typeof v === 'object' && v.constructor && v.constructor.name === 'Object') {
        r.kind = 'document';
        r.json = EJSON.stringify(v, { relaxed: false });
      }
      r.value = EJSON.stringify(v, { relaxed: true, legacy: true });
    } catch (e) {
      r.error = String(e);
    }
    return r;
  },
  end: function (n, v) {
    print('\u0001' + n + '\u0001' + JSON.stringify(__t3.status()) + '\u0001' + JSON.stringify(__t3.result(v)));
  }
};
