// The signed-in user's account: the private flag (PrivateFragment), account deletion behind a
// code (DeleteAccountActivity) and paid post promotion (PromoteActivity).
// The deletion code stands in for the SMS gateway: it is printed on the console and kept in
// db.codes under the phone. A first request "sends it by SMS" (veriftype 1); asking again while a
// code is pending answers veriftype 2: the app dials the operator's USSD code to get the same code.
// stnum: 20 bad setting, 21 not the account's mobile, 22 code sent, 23 dial USSD, 24 code right,
// 25 code wrong, 26 account deleted.
const SKUS = ['promote10', 'promote20', 'promote30'];

module.exports = function (api) {
  const db = api.db;

  // set "" reads the flag, "1" / "0" sets it.
  api.post('private', (p, me) => {
    if (!me) return { status: false, stnum: 3, allowed: false, ispv: false };
    const set = p.set || '';
    if (set !== '' && set !== '1' && set !== '0') return { status: false, stnum: 20, allowed: true, ispv: me.private };
    if (set) me.private = set === '1';
    return { status: true, stnum: 1, allowed: true, ispv: me.private };
  });

  api.post('deletecode', (p, me) => {
    if (!me) return { status: false, stnum: 3, veriftype: 0, allowed: false };
    if ((p.mobile || '').trim() !== me.phone) return { status: false, stnum: 21, veriftype: 0 };
    const again = !!db.codes[me.phone];
    if (!again) db.codes[me.phone] = String(10000 + Math.floor(Math.random() * 90000));
    api.log('deletion code for ' + me.phone + ': ' + db.codes[me.phone]);
    return again ? { status: true, stnum: 23, veriftype: 2 } : { status: true, stnum: 22, veriftype: 1 };
  });

  // type "check" answers whether the code is right; "delete" also deletes the account.
  api.post('deleteaccount', (p, me) => {
    const action = p.type === 'delete' ? 'delete' : 'check';
    if (!me) return { status: false, stnum: 3, action, allowed: false };
    if ((p.mobile || '').trim() !== me.phone) return { status: false, stnum: 21, action };
    if (!db.codes[me.phone] || p.code !== db.codes[me.phone]) return { status: false, stnum: 25, action };
    if (action === 'check') return { status: true, stnum: 24, action };
    delete db.codes[me.phone];
    me.deleted = true;
    return { status: true, stnum: 26, action };
  });

  // post: the image (or video preview) file name of one of the signed-in user's posts.
  api.post('promote', (p, me) => {
    if (!me) return { status: false, allowed: false };
    const own = me.posts.some((x) => p.post && (x.img === p.post || x.video === p.post));
    if (!own || !SKUS.includes(p.sku)) return { status: false, allowed: true };
    db.promotions.push({ user: me.id, post: p.post, sku: p.sku, time: api.now() });
    return { status: true, allowed: true };
  });
};
