// The one-to-one chat (NewChatActivity). Over socket.io: entering a chat (setSocket), live
// messages with replies, seen marks, typing, online, block, deleting the conversation and
// reloading. Over HTTP, for polling mode and uploads: chat (send and fetch), delmsg, delconv,
// block, chatimage and chatvoice (stored as image and voice messages, served under chat/).
// A message's type is per viewer: 1 = sent by the viewer, 2 = received.
// stnum: 60 blocked, 61 not your message, 62 image sent, 63 voice sent, 64 no such user.
module.exports = function (api) {
  const db = api.db;
  const num = (id) => Number(id) || 0;
  const timeText = (t) => new Date(t).toTimeString().slice(0, 5);
  const secs = (t) => Math.max(0, Math.floor((api.now() - t) / 1000));
  const profileOf = (u) => (u.profile ? 'profiles/' + u.profile : '');
  const between = (a, b) => db.messages.filter((m) => !m.deleted && ((m.from === a && m.to === b) || (m.from === b && m.to === a)));
  const blocked = (a, b) => db.blocks.some((x) => (x.from === a && x.to === b) || (x.from === b && x.to === a));
  // the sockets of user `who` that are in the chat with `other`
  const socketsOf = (who, other) => [...api.io.sockets.sockets.values()].filter((s) => s.data.me === who && s.data.other === other);

  // The app's last-seen wording (5-minute steps, English plurals).
  const seenText = (s) => {
    const t = Math.floor(s / 300);
    const n = (k, w) => k + ' ' + w + (k > 1 ? 's' : '') + ' ago';
    if (t < 1) return 'Online';
    if (t < 12) return t * 5 + ' minutes ago';
    if (t < 288) return n(Math.floor(t / 12), 'hour');
    if (t < 8640) return n(Math.floor(t / 288), 'day');
    if (t < 103680) return n(Math.floor(t / 8640), 'month');
    return 'A long time ago';
  };

  const lists = (me, list) => ({
    ids: list.map((m) => num(m.id)), texts: list.map((m) => m.text), images: list.map((m) => m.image),
    types: list.map((m) => (m.from === me ? 1 : 2)), times: list.map((m) => timeText(m.time)),
    seens: list.map((m) => (m.seen ? 1 : 0)), audios: list.map((m) => m.audio), repids: list.map((m) => num(m.reply)),
  });
  // messages(ids, texts, images, types, times, seens, settotop, audios, reply ids), oldest first
  const sendMessages = (socket, settotop) => {
    const a = lists(socket.data.me, between(socket.data.me, socket.data.other));
    socket.emit('messages', a.ids, a.texts, a.images, a.types, a.times, a.seens, settotop, a.audios, a.repids);
  };
  const reload = (a, b) => socketsOf(a, b).concat(socketsOf(b, a)).forEach((s) => sendMessages(s, false));

  // Marks what `other` sent to `me` as seen and tells other's screens.
  const seen = (me, other) => {
    const fresh = between(me, other).filter((m) => m.from === other && !m.seen);
    fresh.forEach((m) => { m.seen = true; });
    if (fresh.length) socketsOf(other, me).forEach((s) => s.emit('seen response'));
  };

  const add = (from, to, fields) => {
    const m = { id: api.newId(), from, to, text: '', image: '', audio: '', time: api.now(), seen: false, reply: '', deleted: false, ...fields };
    db.messages.push(m);
    return m;
  };
  // chat message(text, image, type, id, time, audio, reply id as a String)
  const emitNew = (m, sockets, type, id) => sockets.forEach((s) => s.emit('chat message', m.text, m.image, type, id,
    timeText(m.time), m.audio, String(num(m.reply))));

  api.onSocket((socket) => {
    socket.on('setSocket', (token, user2) => {
      const me = api.userByToken(token);
      const u = api.userById(String(user2));
      if (!me) return socket.emit('basic info', null, '', '', false, 0.5);
      if (!u || u.deleted || u.id === me.id || blocked(me.id, u.id)) return socket.emit('close chat');
      socket.data.me = me.id;
      socket.data.other = u.id;
      me.lastseen = api.now();
      const s = secs(u.lastseen);
      socket.emit('basic info', u.name || null, profileOf(u), seenText(s), true, s + 0.5);
      sendMessages(socket, true);
      seen(me.id, u.id);
      socketsOf(u.id, me.id).forEach((x) => x.emit('set online'));
    });

    // "<me>_<user2>#_*_#<text>#_*_#<reply id>"; sender and peer are the socket's chat.
    socket.on('chat message', (str) => {
      const { me, other } = socket.data;
      const parts = String(str).split('#_*_#');
      const text = (parts[1] || '').trim();
      if (!me || !text) return;
      if (blocked(me, other)) return socket.emit('close chat');
      const rep = between(me, other).find((m) => m.id === String(num(parts[2])));
      const m = add(me, other, { text, reply: rep ? rep.id : '' });
      // the sender's echo goes out at once; its id follows once the message is stored
      emitNew(m, [socket], 1, 0);
      socket.emit('update message', num(m.id));
      emitNew(m, socketsOf(other, me), 2, num(m.id));
    });

    socket.on('seen message', () => socket.data.me && seen(socket.data.me, socket.data.other));
    socket.on('load messages', () => socket.data.me && sendMessages(socket, true));

    socket.on('set typing', (a, b, typing) => {
      if (socket.data.me) socketsOf(socket.data.other, socket.data.me).forEach((s) => s.emit('set typing', !!typing));
    });

    socket.on('set online', () => {
      const { me, other } = socket.data;
      if (!me) return;
      api.userById(me).lastseen = api.now();
      socketsOf(other, me).forEach((s) => s.emit('set online'));
    });

    socket.on('block user', () => {
      const { me, other } = socket.data;
      if (!me) return;
      if (!blocked(me, other)) db.blocks.push({ from: me, to: other });
      socket.emit('block response', 'The user was blocked.');
      socketsOf(other, me).forEach((s) => s.emit('close chat'));
    });

    socket.on('delete conversation', () => {
      const { me, other } = socket.data;
      if (!me) return;
      between(me, other).forEach((m) => { m.deleted = true; });
      reload(me, other);
    });

    socket.on('disconnect', () => {
      const u = api.userById(socket.data.me);
      if (u) u.lastseen = api.now();
    });
  });

  // Checks the session and user2: [0, user2] when both are fine, else [stnum of the refusal].
  const check = (p, me) => {
    const u = api.userById(p.user2);
    if (!me) return [3];
    if (!u || u.deleted || u.id === me.id) return [64];
    return [0, u];
  };

  api.post('chat', (p, me) => {
    const [bad, u] = check(p, me);
    if (bad) {
      return { status1: false, stnum1: bad, status2: false, stnum2: bad, name: '', profile: '', onseconds: 0, messages: [],
        images: [], audios: [], messageids: [], types: [], times: [], seens: [], repids: [], allowed: !!me };
    }
    let status1 = true;
    let stnum1 = 1;
    const text = (p.message || '').trim();
    if (text && blocked(me.id, u.id)) {
      status1 = false;
      stnum1 = 60;
    } else if (text) {
      const m = add(me.id, u.id, { text });
      emitNew(m, socketsOf(u.id, me.id), 2, num(m.id));
    }
    seen(me.id, u.id);
    me.lastseen = api.now();
    const a = lists(me.id, between(me.id, u.id).reverse()); // newest first: polling lays the list out reversed
    return { status1, stnum1, status2: true, stnum2: 1, name: u.name, profile: profileOf(u), onseconds: secs(u.lastseen),
      messages: a.texts, images: a.images, audios: a.audios, messageids: a.ids, types: a.types, times: a.times,
      seens: a.seens, repids: a.repids, allowed: true };
  });

  api.post('delmsg', (p, me) => {
    if (!me) return { status: false, stnum: 3, allowed: false };
    const m = db.messages.find((x) => x.id === p.messageid && !x.deleted);
    if (!m || m.from !== me.id) return { status: false, stnum: 61, allowed: true };
    m.deleted = true;
    socketsOf(m.to, me.id).forEach((s) => sendMessages(s, false));
    return { status: true, stnum: 1, allowed: true };
  });

  api.post('delconv', (p, me) => {
    const [bad, u] = check(p, me);
    if (bad) return { status: false, stnum: bad, allowed: !!me };
    between(me.id, u.id).forEach((m) => { m.deleted = true; });
    reload(me.id, u.id);
    return { status: true, stnum: 1, allowed: true };
  });

  api.post('block', (p, me) => {
    const [bad, u] = check(p, me);
    if (bad) return { status: false, allowed: !!me };
    if (!blocked(me.id, u.id)) db.blocks.push({ from: me.id, to: u.id });
    socketsOf(u.id, me.id).forEach((s) => s.emit('close chat'));
    return { status: true, allowed: true };
  });

  // Stores the Base64 value `key` as a chat/ file and a message holding it.
  const upload = (p, me, key, ext, okNum) => {
    const [bad, u] = check(p, me);
    if (bad) return { status: false, stnum: bad, allowed: !!me };
    if (blocked(me.id, u.id)) return { status: false, stnum: 60, allowed: true };
    const data = Buffer.from(p[key] || '', 'base64');
    if (!data.length) return { status: false, stnum: 2, allowed: true };
    const name = 'c' + db.nextId + ext;
    api.saveMedia('chat', name, data);
    const m = add(me.id, u.id, key === 'image' ? { image: name } : { audio: name });
    emitNew(m, socketsOf(u.id, me.id), 2, num(m.id));
    return { status: true, stnum: okNum, allowed: true };
  };
  api.post('chatimage', (p, me) => upload(p, me, 'image', '.jpg', 62));
  api.post('chatvoice', (p, me) => upload(p, me, 'audio', '.m4a', 63));
};
