# Stand-in for a custom music library server (the host's own, which cannot be had): serves the audio files of a folder.
"""Answers the requests of com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryApi.

    python3 server.py --dir MUSIC_DIR [--port 8093] [--host 127.0.0.1] [--auth-header NAME]

Every audio file under MUSIC_DIR is a track; "Artist - Title.mp3" gives its artist and title. A
first-level folder is a genre; the tracks of one artist form a collection. Durations (in
nanoseconds, as the app expects) are read from WAVs, others are taken as 128 kbit/s.

All lists are POSTs with {"page": {"number", "size"}} (search adds "title") and answer
{"result": {"<list>": [...], "next_page": {"number", "size"}}} (no next_page on the last page):

    POST /home                          popular_tracks, genre_playlists, collections
    POST /tracks                        all tracks
    POST /collections  POST /genres     the collections / genres
    POST /collections/<title>/tracks    POST /genres/<title>/tracks
    POST /search                        tracks whose title contains "title"
    POST /favorites                     the favourite tracks
    POST /favorites/add/<id>            POST /favorites/remove/<id>
    POST /recent                        tracks downloaded lately, newest first
    GET  /files/<path>                  the audio file (noted as recent)

Favourites and recent tracks need the auth header (default "Authorization", any value) and are
kept per value while the server runs. Give the app a MusicLibraryConfig whose addresses are
these, e.g. homeUrl = http://<host>:<port>/home, genreTracksUrl = http://<host>:<port>/genres/%s/tracks,
addFavoriteTrackUrl = http://<host>:<port>/favorites/add/%s. Python 3 standard library only.
"""
import json
import os
import sys
from urllib.parse import quote, unquote, urlsplit

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from standin import StandInHandler, audio_files, duration, parser, serve  # noqa: E402

def scan(root, base):
    return [{
        "external_id": "t%d" % number, "title": title, "subtitle": artist,
        "artist": artist, "album": "", "duration": duration(path, 1_000_000_000),
        "url": base + "files/" + quote(rel), "genre": rel.split("/")[0] if "/" in rel else None,
        "mood": None, "image_url": None, "path": rel,
    } for number, (path, rel, artist, title) in enumerate(audio_files(root), 1)]


def page_of(items, key, body):
    page = body.get("page") or {}
    number, size = int(page.get("number", 1)), int(page.get("size", 20))
    result = {key: items[(number - 1) * size:number * size]}
    if number * size < len(items):
        result["next_page"] = {"number": number + 1, "size": size}
    return {"result": result}


class Handler(StandInHandler):
    log_name = "musiclibrary-server"
    auth_header = "Authorization"
    favorites = {}
    recent = {}

    def base(self):
        return "http://%s/" % self.headers.get("Host", "127.0.0.1")

    def user(self):
        return self.headers.get(self.auth_header)

    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        rel = path[len("/files/"):] if path.startswith("/files/") else ""
        file = self.file_below_root(rel)
        if not rel or not file:
            return self.send_json(404, {"error": "not found"})
        if self.user() is not None:
            done = self.recent.setdefault(self.user(), [])
            if rel in done:
                done.remove(rel)
            done.insert(0, rel)
        self.send_file(file)

    def do_POST(self):
        path = unquote(urlsplit(self.path).path).rstrip("/")
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}") if length else {}
        tracks = scan(self.root, self.base())
        genres = sorted({t["genre"] for t in tracks if t["genre"]})
        artists = sorted({t["artist"] for t in tracks if t["artist"]})
        playlist = lambda title: {"playlist_id": title, "title": title, "image_url": None}
        public = lambda items: [{k: v for k, v in t.items() if k != "path"} for t in items]
        if path == "/home":
            return self.send_json(200, {"result": {"popular_tracks": public(tracks[:10]),
                                                   "genre_playlists": [playlist(g) for g in genres],
                                                   "collections": [playlist(a) for a in artists]}})
        if path == "/tracks":
            return self.send_json(200, page_of(public(tracks), "tracks", body))
        if path == "/genres":
            return self.send_json(200, page_of([playlist(g) for g in genres], "genres", body))
        if path == "/collections":
            return self.send_json(200, page_of([playlist(a) for a in artists], "collections", body))
        parts = path.split("/")
        if len(parts) == 4 and parts[1] in ("genres", "collections") and parts[3] == "tracks":
            field = "genre" if parts[1] == "genres" else "artist"
            return self.send_json(200, page_of(public([t for t in tracks if t[field] == parts[2]]), "tracks", body))
        if path == "/search":
            text = (body.get("title") or "").lower()
            return self.send_json(200, page_of(public([t for t in tracks if text in t["title"].lower()]), "tracks", body))
        if path.startswith("/favorites") or path == "/recent":
            if not self.user():
                return self.send_json(401, {"error": "missing " + self.auth_header})
            liked = self.favorites.setdefault(self.user(), [])
            if path == "/favorites":
                return self.send_json(200, page_of(public([t for t in tracks if t["external_id"] in liked]), "tracks", body))
            if path == "/recent":
                order = self.recent.get(self.user(), [])
                done = sorted((t for t in tracks if t["path"] in order), key=lambda t: order.index(t["path"]))
                return self.send_json(200, page_of(public(done), "tracks", body))
            if len(parts) == 4 and parts[2] in ("add", "remove"):
                if parts[2] == "add" and parts[3] not in liked:
                    liked.insert(0, parts[3])
                if parts[2] == "remove" and parts[3] in liked:
                    liked.remove(parts[3])
                return self.send_json(200, {"result": {}})
        self.send_json(404, {"error": "not found"})


def main():
    arguments = parser(__doc__.splitlines()[0], 8093)
    arguments.add_argument("--dir", required=True)
    arguments.add_argument("--auth-header", default="Authorization")
    args = arguments.parse_args()
    Handler.root, Handler.auth_header = args.dir, args.auth_header
    serve(Handler, args, "Music library", args.dir)


if __name__ == "__main__":
    main()
