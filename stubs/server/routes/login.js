// Sign-in by phone (LoginActivity): the account with that phone, or a new one when there is none,
// gets a fresh session token. Reply: {status, userid, token, phone}.
const crypto = require('crypto');

module.exports = function (api) {
  api.post('login', (p) => {
    const phone = (p.phone || '').trim();
    if (!phone) return { status: false, userid: '', token: '', phone: '' };
    let u = Object.values(api.db.users).find((x) => x.phone === phone && !x.deleted);
    if (!u) {
      const id = api.newId();
      const t = api.now();
      u = api.db.users[id] = {
        id, uid: 'user' + id, name: '', phone, token: '', gender: '', age: '', city: '',
        height: '', weight: '', education: '', work: '', about: '', profile: '',
        registered: t, lastseen: t, private: false, btick: 0, sublevel: 0, notifs: 0,
        followers: [], followings: [], requests: [], posts: [], gallery: [], starts: 0,
        kicked: false, deleted: false,
      };
    }
    u.token = 'token' + u.id + '_' + crypto.randomBytes(8).toString('hex');
    u.lastseen = api.now();
    return { status: true, userid: u.id, token: u.token, phone: u.phone };
  });
};
