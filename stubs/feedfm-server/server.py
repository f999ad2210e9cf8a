# Stand-in for the feed.fm content service (the real one cannot be had): serves the audio files of a folder.
"""Answers the requests of com.fenriro.sdk.audiobrowser.feedfm.FeedFmApi.

    python3 server.py --dir MUSIC_DIR [--port 8091] [--host 127.0.0.1]

Every audio file (.mp3, .m4a, .aac, .wav, .ogg) under MUSIC_DIR is a track. "Artist - Title.mp3"
gives the artist and title; the first-level folder a file is in is its genre, the second-level
one its mood ("Rock/Calm/Artist - Title.mp3"); a file directly in MUSIC_DIR belongs to the
"others" genre. A WAV's duration is read from it, others are taken as 128 kbit/s. Requests:

    GET /content        {"tracks", "popular_tracks", "moods", "genres", "styles", "artists"}
    GET /files/<path>   the audio file

Files are named by absolute addresses on the host the request came to. Point the app's feed.fm
address (Koin property "feedFmUrl") at http://<host>:<port>/. The first tracks (up to 8) are
popular.
Python 3 standard library only.
"""
import os
import sys
from urllib.parse import quote, unquote, urlsplit

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from standin import StandInHandler, audio_files, duration, parser, serve  # noqa: E402

def scan(root):
    """(relative path, folders, artist, title, duration in ms) of every audio file, sorted."""
    return [(rel, rel.split("/")[:-1], artist, title, duration(path, 1000)) for path, rel, artist, title in audio_files(root)]


def categories(names, others):
    return [{"name": n, "id": i + 1, "others": n == others} for i, n in enumerate(names)]


def content(root, base):
    tracks = scan(root)
    genres = sorted({f[0] if f else "Others" for _, f, _, _, _ in tracks})
    moods = sorted({f[1] for _, f, _, _, _ in tracks if len(f) > 1})
    artists = sorted({a for _, _, a, _, _ in tracks if a})
    items = []
    for index, (rel, folders, artist, title, duration) in enumerate(tracks):
        items.append({
            "id": "track-%d" % (index + 1),
            "title": title,
            "subtitle": artist,
            "artistId": artists.index(artist) + 1 if artist else None,
            "downloadUrl": base + "files/" + quote(rel),
            "imageUrl": "",
            "duration": duration,
            "genre": [genres.index(folders[0] if folders else "Others") + 1],
            "moods": [moods.index(folders[1]) + 1] if len(folders) > 1 else [],
            "styles": [],
        })
    return {
        "tracks": items,
        "popular_tracks": [t["id"] for t in items[:8]],
        "moods": categories(moods, None),
        "genres": categories(genres, "Others"),
        "styles": [],
        "artists": [dict(c, imageUrl=None) for c in categories(artists, None)],
    }


class Handler(StandInHandler):
    log_name = "feedfm-server"

    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        if path == "/content":
            self.send_json(200, content(self.root, "http://%s/" % self.headers.get("Host", "127.0.0.1")))
        elif path.startswith("/files/"):
            file = self.file_below_root(path[len("/files/"):])
            if not file:
                self.send(404, "text/plain", b"not found")
            else:
                self.send_file(file)
        else:
            self.send(404, "text/plain", b"not found")



def main():
    arguments = parser(__doc__.splitlines()[0], 8091)
    arguments.add_argument("--dir", required=True)
    args = arguments.parse_args()
    Handler.root = args.dir
    serve(Handler, args, "feed.fm", args.dir)


if __name__ == "__main__":
    main()
