// Another user's profile (ProfileActivity): the profile with its posts paged by nlimit, follow
// (a request on a private account) and unfollow, the chat starts and their reset after an
// "extrachat" purchase, and reports. stnum: 40 follow yourself, 41 message yourself, 42 no such user.
const PAGE = 30;

module.exports = function (api) {
  const db = api.db;
  const secs = (t) => Math.max(0, Math.floor((api.now() - t) / 1000));
  const drop = (list, id) => { const i = list.indexOf(id); if (i >= 0) list.splice(i, 1); };

  // A private account hides its posts, followers and followings from all but its followers.
  api.post('profile', (p, me) => {
    const u = api.userById(p.user2);
    if (!me || !u || u.deleted) {
      return { uid: '', name: '', gender: '', age: '', city: '', work: '', education: '', about: '',
        height: '', weight: '', rgseconds: 0, onseconds: 0, gallery: [], profile: '', followings: '',
        followers: '', posts: [], preurl: '', videos: [], followed: -1, isprivate: 0, starts: 0,
        allowed: !!me, nposts: '0', usesocket: true };
    }
    const followed = u.followers.includes(me.id) ? 1 : u.requests.includes(me.id) ? 0 : -1;
    const hidden = u.private && followed !== 1 && u.id !== me.id;
    const posts = hidden ? [] : u.posts.slice(0, (Number(p.nlimit || 0) + 1) * PAGE);
    return {
      uid: u.uid, name: u.name, gender: u.gender, age: u.age, city: u.city, work: u.work,
      education: u.education, about: u.about, height: u.height, weight: u.weight,
      rgseconds: secs(u.registered), onseconds: secs(u.lastseen),
      gallery: u.gallery.map((g) => 'gallery/' + g), profile: u.profile ? 'profiles/' + u.profile : '',
      followings: String(u.followings.length), followers: String(u.followers.length),
      posts: posts.map((x) => x.img), preurl: db.cdnurl + 'posts/', videos: posts.map((x) => x.video),
      followed, isprivate: hidden ? 1 : 0, starts: me.starts, allowed: true,
      nposts: String(u.posts.length), usesocket: true,
    };
  });

  // Checks the session and user2; returns [reply for a refusal] or [null, me, user2].
  const check = (p, me, selfNum) => {
    const u = api.userById(p.user2);
    if (!me) return [{ status: false, stnum: 3, allowed: false }];
    if (!u || u.deleted) return [{ status: false, stnum: 42, allowed: true }];
    if (u.id === me.id) return [{ status: false, stnum: selfNum, allowed: true }];
    return [null, me, u];
  };

  api.post('follow', (p, user) => {
    const [bad, me, u] = check(p, user, 40);
    if (bad) return bad;
    if (!u.followers.includes(me.id)) {
      if (!u.private) {
        u.followers.push(me.id);
        me.followings.push(u.id);
      } else if (!u.requests.includes(me.id)) {
        u.requests.push(me.id);
      }
    }
    return { status: true, stnum: 1, allowed: true };
  });

  api.post('unfollow', (p, user) => {
    const [bad, me, u] = check(p, user, 40);
    if (bad) return bad;
    drop(u.followers, me.id);
    drop(u.requests, me.id);
    drop(me.followings, u.id);
    return { status: true, stnum: 1, allowed: true };
  });

  api.post('chatstart', (p, user) => {
    const [bad, me] = check(p, user, 41);
    if (bad) return bad;
    me.starts++;
    return { status: true, stnum: 1, allowed: true };
  });

  api.post('resetstarts', (p, me) => {
    if (!me) return { status: false, allowed: false };
    if (p.sku !== 'extrachat') return { status: false, allowed: true };
    me.starts = 0;
    return { status: true, allowed: true };
  });

  api.post('report', (p, user) => {
    const [bad, me, u] = check(p, user, 2);
    if (bad) return { status: false, allowed: bad.allowed };
    db.reports.push({ from: me.id, user: u.id, reason: p.reason || '', time: api.now() });
    return { status: true, allowed: true };
  });
};
