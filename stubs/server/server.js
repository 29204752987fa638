// Stands in for the app's backend server: form POSTs answered with JSON, socket.io events, and
// static media, all from the in-memory store (store.js). Usage: node server.js [port]
// (default 3000, 0 = a free port); prints "listening <port>" once it listens.
// Each file in routes/ is a module `function (api)` that registers its requests and events.
const http = require('http');
const fs = require('fs');
const path = require('path');
const { Server } = require('socket.io');
const store = require('./store');

const handlers = {};
const socketFns = [];
const uploads = {}; // "<folder>/<name>" -> Buffer, media saved by handlers
const png = fs.readFileSync(path.join(__dirname, 'media', 'placeholder.png'));
const mp3 = fs.readFileSync(path.join(__dirname, 'media', 'silence.mp3'));

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const body = Buffer.concat(chunks);
    const name = decodeURIComponent(url.pathname.slice(1));
    const send = (code, type, data) => { res.writeHead(code, { 'Content-Type': type }); res.end(data); };
    if (req.method === 'GET' && name === '_state') return send(200, 'application/json', JSON.stringify(store.db));
    if (req.method === 'GET' && uploads[name]) return send(200, 'application/octet-stream', uploads[name]);
    if (req.method === 'GET' && /^(profiles|posts|gallery|ads|chat)\/[^/]+$/.test(name)) return send(200, 'image/png', png);
    if (req.method === 'GET' && /^musics\/m\d\.mp3$/.test(name)) return send(200, 'audio/mpeg', mp3);
    const fn = handlers[name];
    if (!fn) return send(404, 'application/json', JSON.stringify({ error: 'not found' }));
    const p = Object.fromEntries(url.searchParams);
    if ((req.headers['content-type'] || '').startsWith('application/x-www-form-urlencoded')) {
      Object.assign(p, Object.fromEntries(new URLSearchParams(body.toString('utf8'))));
    } else if (body.length) {
      p._body = body; // any other body (e.g. multipart) is handed on raw
    }
    Promise.resolve()
      .then(() => fn(p, store.userByToken(p.token)))
      .then((reply) => send(200, 'application/json', JSON.stringify(reply === undefined ? {} : reply)))
      .catch((e) => { console.error(e); send(500, 'application/json', JSON.stringify({ error: String(e) })); });
  });
});

const io = new Server(server);
io.on('connection', (socket) => socketFns.forEach((fn) => fn(socket)));

const api = {
  db: store.db,
  io,
  post: (name, fn) => { handlers[name] = fn; },
  onSocket: (fn) => socketFns.push(fn),
  userByToken: store.userByToken,
  userById: store.userById,
  now: store.now,
  newId: store.newId,
  saveMedia: (folder, name, buffer) => { uploads[folder + '/' + name] = buffer; },
  log: (...args) => console.log(...args),
};

const routes = path.join(__dirname, 'routes');
if (fs.existsSync(routes)) {
  for (const f of fs.readdirSync(routes).sort()) if (f.endsWith('.js')) require(path.join(routes, f))(api);
}

// Started by a test through a pipe: leave when that pipe closes.
if (fs.fstatSync(0).isFIFO()) { process.stdin.on('end', () => process.exit(0)); process.stdin.resume(); }

server.listen(Number(process.argv[2] || 3000), '127.0.0.1', () => {
  const port = server.address().port;
  store.db.cdnurl = 'http://127.0.0.1:' + port + '/';
  console.log('listening ' + port);
});
