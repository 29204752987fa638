// The signed-in user's own profile (UserFragment): the basic info with its posts paged by nlimit,
// the media address (cdnurl) and the server's own ads; and the group ban lift after the penalty
// purchase. stnum: none of its own (1 done, 3 session ended).
const PAGE = 30;

module.exports = function (api) {
  const db = api.db;
  const secs = (t) => Math.max(0, Math.floor((api.now() - t) / 1000));
  const ads = () => ({
    myads_img: db.myads.img.map((x) => db.cdnurl + x), myads_dsc: db.myads.dsc,
    myads_btn: db.myads.btn, myads_lnk: db.myads.lnk, myads_plc: db.myads.plc,
  });

  api.post('basicinfo', (p, me) => {
    if (!me) {
      // No account: nothing to show, and no tutorial (rgseconds of an hour).
      return { uid: '', name: '', age: '', city: '', btick: 0, profile: '', followings: '',
        followers: '', images: [], preurl: '', videos: [], work: '', education: '', about: '',
        height: '', weight: '', rgseconds: 3600, onseconds: 0, hasnotif: false, allowed: false,
        nposts: '0', cdnurl: db.cdnurl, ...ads() };
    }
    const posts = me.posts.slice(0, (Number(p.nlimit || 0) + 1) * PAGE);
    return {
      uid: me.uid, name: me.name, age: me.age, city: me.city, btick: me.btick, profile: me.profile,
      followings: String(me.followings.length), followers: String(me.followers.length),
      images: posts.map((x) => x.img), preurl: db.cdnurl + 'posts/', videos: posts.map((x) => x.video),
      work: me.work, education: me.education, about: me.about, height: me.height, weight: me.weight,
      rgseconds: secs(me.registered), onseconds: secs(me.lastseen), hasnotif: me.notifs > 0,
      allowed: true, nposts: String(me.posts.length), cdnurl: db.cdnurl, ...ads(),
    };
  });

  // DelGreps: the penalty is paid, so the group ban is lifted.
  api.post('penalty', (p, me) => {
    if (!me) return { status: false, stnum: 3, allowed: false };
    me.kicked = false;
    return { status: true, stnum: 1, allowed: true };
  });
};
