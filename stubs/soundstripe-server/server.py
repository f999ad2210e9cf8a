# Stand-in for the Soundstripe proxy (the real one cannot be had): serves the audio files of a folder.
"""Answers the requests of com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeApi, in JSON:API form.

    python3 server.py --dir MUSIC_DIR [--port 8092] [--host 127.0.0.1]

Every audio file under MUSIC_DIR is a song; "Artist - Title.mp3" gives its artist and title. A
first-level folder is a playlist and a tag of the "genre" category ("Rock/Artist - Title.mp3").
A WAV's duration is read from it, others are taken as 128 kbit/s. Requests:

    GET /v1/songs?page[number]=N&page[size]=S[&filter[q]=TEXT][&filter[tags]=TAG]
    GET /v1/songs/<id>
    GET /v1/playlists?page[size]=S
    GET /v1/playlists/<id>               the playlist, its songs in "included"
    GET /v1/tags?filter[category]=genre
    GET /files/<path>                    the audio file

Songs "include" their artist ("artists") and audio file ("audio_files", with versions.mp3).
Point the app's Soundstripe address (Koin property "soundstripeUrl") at http://<host>:<port>/.
Requests without an x-authorization header are refused (401). Python 3 standard library only.
"""
import operator
import os
import sys
from urllib.parse import parse_qs, quote, unquote, urlsplit

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from standin import StandInHandler, audio_files, duration, parser, serve  # noqa: E402

def scan(root):
    """(id, relative path, folder, artist, title, seconds) of every audio file, sorted."""
    return [(str(number), rel, rel.split("/")[0] if "/" in rel else "", artist, title, duration(path, 1, operator.truediv))
            for number, (path, rel, artist, title) in enumerate(audio_files(root), 1)]


def song(track, base):
    sid, rel, folder, artist, title, seconds = track
    return (
        {"id": sid, "type": "songs",
         "attributes": {"title": title, "tags": [folder] if folder else [], "bpm": None, "description": None,
                        "energy": None, "explicit": False, "key": None, "lyrics": None, "playlist_ids": None},
         "relationships": {"artists": {"data": [{"id": "artist-" + artist, "type": "artists"}] if artist else []},
                           "audio_files": {"data": [{"id": "file-" + sid, "type": "audio_files"}]}}},
        ([{"id": "artist-" + artist, "type": "artists", "attributes": {"name": artist, "image": None}}] if artist else [])
        + [{"id": "file-" + sid, "type": "audio_files",
            "attributes": {"duration": seconds, "song_id": sid, "instrumental": False, "description": None,
                           "versions": {"mp3": base + "files/" + quote(rel), "wav": None}}}],
    )


def songs_document(tracks, base, next_link=None):
    data, included = [], []
    for track in tracks:
        item, extra = song(track, base)
        data.append(item)
        included.extend(e for e in extra if e not in included)
    links = {"self": base}
    if next_link:
        links["next"] = next_link
    return {"data": data, "included": included, "links": links}


def playlist(name, tracks):
    return {"id": name, "type": "playlists", "attributes": {"name": name, "description": None, "image": None},
            "relationships": {"playlist_categories": {"data": []},
                              "songs": {"data": [{"id": t[0], "type": "songs"} for t in tracks if t[2] == name]}}}


class Handler(StandInHandler):
    log_name = "soundstripe-server"
    json_type = "application/vnd.api+json"

    def do_GET(self):
        url = urlsplit(self.path)
        path, query = unquote(url.path), parse_qs(url.query)
        arg = lambda key, default=None: query.get(key, [default])[0]
        base = "http://%s/" % self.headers.get("Host", "127.0.0.1")
        if path.startswith("/files/"):
            file = self.file_below_root(path[len("/files/"):])
            return self.send_file(file) if file else self.send_json(404, {"errors": [{"title": "not found"}]})
        if self.headers.get("x-authorization") is None:
            return self.send_json(401, {"errors": [{"title": "missing x-authorization"}]})
        tracks = scan(self.root)
        folders = sorted({t[2] for t in tracks if t[2]})
        if path == "/v1/songs":
            number, size = int(arg("page[number]", "1")), int(arg("page[size]", "20"))
            text, tag = (arg("filter[q]") or "").lower(), arg("filter[tags]")
            found = [t for t in tracks if text in t[4].lower() and (tag is None or t[2] == tag)]
            page = found[(number - 1) * size:number * size]
            more = number * size < len(found)
            self.send_json(200, songs_document(page, base, base + "v1/songs?page[number]=%d" % (number + 1) if more else None))
        elif path.startswith("/v1/songs/"):
            match = [t for t in tracks if t[0] == path.rsplit("/", 1)[1]]
            if not match:
                return self.send_json(404, {"errors": [{"title": "not found"}]})
            item, extra = song(match[0], base)
            self.send_json(200, {"data": item, "included": extra})
        elif path == "/v1/playlists":
            size = int(arg("page[size]", "20"))
            self.send_json(200, {"data": [playlist(f, tracks) for f in folders[:size]], "links": {"self": base}})
        elif path.startswith("/v1/playlists/"):
            name = path.rsplit("/", 1)[1]
            if name not in folders:
                return self.send_json(404, {"errors": [{"title": "not found"}]})
            document = songs_document([t for t in tracks if t[2] == name], base)
            self.send_json(200, {"data": playlist(name, tracks), "included": document["data"] + document["included"]})
        elif path == "/v1/tags":
            tags = folders if arg("filter[category]") == "genre" else []
            self.send_json(200, {"data": [{"id": f, "type": "tags", "attributes": {"name": f}} for f in tags], "links": {"self": base}})
        else:
            self.send_json(404, {"errors": [{"title": "not found"}]})


def main():
    arguments = parser(__doc__.splitlines()[0], 8092)
    arguments.add_argument("--dir", required=True)
    args = arguments.parse_args()
    Handler.root = args.dir
    serve(Handler, args, "Soundstripe", args.dir)


if __name__ == "__main__":
    main()
