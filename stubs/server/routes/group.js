// The group chat room (GroupActivity) over socket.io: entering with the session token, the last
// messages, live messages with replies, the sender's own deletions, the members online, leaving,
// and the ban of a sender whose message holds a banned word (lifted by the penalty request).
module.exports = function (api) {
  const db = api.db;
  const online = new Map(); // socket id -> user id, the sockets in the room
  const num = (id) => Number(id) || 0;
  const timeText = (t) => new Date(t).toTimeString().slice(0, 5);

  const members = () => {
    const m = {};
    for (const id of online.values()) {
      const u = api.userById(id);
      if (u) m[id] = { name: u.name, profile: u.profile };
    }
    return m;
  };
  const leave = (socket) => {
    if (!online.delete(socket.id)) return;
    socket.leave('group');
    api.io.to('group').emit('changeMember2', members());
  };

  api.onSocket((socket) => {
    socket.on('setSocket2', (token) => {
      const me = api.userByToken(token);
      if (!me) return;
      if (me.kicked) return socket.emit('kickedUser2', true);
      const last = db.group.slice(-50);
      const user = (m) => api.userById(m.user) || { name: '', profile: '' };
      socket.emit('gmessages', num(me.id), me.profile, last.map((m) => num(m.id)), last.map((m) => num(m.user)),
        last.map((m) => user(m).profile), last.map((m) => m.text), last.map((m) => timeText(m.time)),
        last.length, me.name, last.map((m) => user(m).name), last.map((m) => num(m.repid)),
        last.map((m) => m.repname), last.map((m) => m.reptext));
      online.set(socket.id, me.id);
      socket.join('group');
      api.io.to('group').emit('changeMember2', members());
    });

    // (my id, my profile, text, my name, reply id, reply name, reply text); the sender is the
    // socket's signed-in user.
    socket.on('sendMsg2', (myid, myprof, text, myname, repid, repname, reptext) => {
      const me = api.userById(online.get(socket.id));
      if (!me || me.kicked || !text) return;
      const low = String(text).toLowerCase();
      if (db.banned.some((w) => low.includes(w))) {
        me.kicked = true;
        socket.emit('kickedUser2', true);
        return leave(socket);
      }
      const m = { id: api.newId(), user: me.id, text: String(text), time: api.now(),
        repid: num(repid) ? String(repid) : '', repname: num(repid) ? repname || '' : '', reptext: num(repid) ? reptext || '' : '' };
      db.group.push(m);
      api.io.to('group').emit('sendMsg2', num(m.id), num(me.id), me.profile, m.text, timeText(m.time), me.name,
        num(m.repid), m.repname, m.reptext);
      socket.emit('UpdateMsg2', num(m.id));
    });

    // (message id): the sender deletes an own message, every screen drops it.
    socket.on('deleteMsg2', (id) => {
      const i = db.group.findIndex((m) => m.id === String(id) && m.user === online.get(socket.id));
      if (i < 0) return;
      db.group.splice(i, 1);
      api.io.to('group').emit('gdmessages', num(id));
    });

    socket.on('leaveChat2', () => leave(socket));
    socket.on('disconnect', () => leave(socket));
  });
};
