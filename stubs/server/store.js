// Stands in for the app server's database: an in-memory store, filled from seed.json at start.
//
// SCHEMA of `db` (every id is a string; times are ms since the epoch; in seed.json a NEGATIVE time
// means "that many ms before the server started" and is turned into an absolute time on load):
//   cdnurl      base address of all media = the server's own address "http://127.0.0.1:<port>/",
//               set when it listens. Media URLs: cdnurl + "profiles/"|"posts/"|"gallery/"|"chat/"|"ads/" + file.
//   nextId      counter for new ids: use newId() (messages, group messages, new users).
//   users       { "<id>": user }  "0" is the support account; "1".."4" ordinary users.
//     id, uid (handle, shown as "@uid"), name, phone ("0912000000<id>"), token ("token<id>"),
//     gender ("m" | "f" | ""), age, city, height, weight, education, work, about (strings, "" = empty),
//     profile (avatar file name under profiles/, "" = none), registered, lastseen (ms),
//     private (bool), btick (0 | 1 blue tick), sublevel (subscription level 0..5), notifs (count of
//     unread notifications), followers, followings, requests (id lists; requests = users asking
//     to follow this private account), posts ([{img, video}], newest first: img = image file under
//     posts/, or "" and video = a video's preview image file under posts/), gallery (image file
//     names under gallery/), starts (chat starts used), kicked (banned from the group room),
//     deleted (account deleted: userByToken no longer finds it).
//     Seed: "1" public, 40 posts (every 10th a video), 3 gallery images, followed by 2 and 3;
//     "2" public, level 1; "3" private, level 2; "4" registered 10 minutes ago, empty profile.
//   messages    [{id, from, to, text, image (file under chat/ or ""), audio (file under chat/ or ""),
//               time, seen (bool), reply (id of the message answered or ""), deleted (bool)}]
//               one-to-one; seed: a chat between "1" and "2", one support message to "1".
//   group       [{id, user (sender id), text, time, repid, repname, reptext}] the group room.
//   banned      [word]  a group message containing one of these bans its sender.
//   promotions  [{user, post, sku, time}]  paid post promotions.
//   codes       {"<phone>": "<code>"}  account deletion codes "sent by SMS" (printed on the console).
//   reports     [{from, user, reason, time}]
//   blocks      [{from, to}]
//   myads       {img: [path under cdnurl], dsc: [...], btn: [...], lnk: [url], plc: ["user"|"profile"|"chat"]}
//               parallel arrays of the server's own ads (reply keys myads_img … myads_plc).
const fs = require('fs');
const path = require('path');

const db = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const start = Date.now();
const abs = (t) => (t < 0 ? start + t : t);
for (const u of Object.values(db.users)) { u.registered = abs(u.registered); u.lastseen = abs(u.lastseen); }
for (const m of db.messages.concat(db.group)) m.time = abs(m.time);

module.exports = {
  db,
  now: () => Date.now(),
  newId: () => String(db.nextId++),
  userById: (id) => db.users[id],
  userByToken: (token) => Object.values(db.users).find((u) => token && u.token === token && !u.deleted),
};
