# Stand-in for Mubert's track generation API (the real one cannot be had): "generates" tracks from the audio files of a folder.
"""Answers the JSON-RPC calls of com.fenriro.sdk.audiobrowser.mubert.MubertApi.

    python3 server.py --dir MUSIC_DIR [--port 8094] [--host 127.0.0.1]

The folders under MUSIC_DIR are Mubert's categories (nested folders are subcategories); a folder
that holds audio files is a playlist, named by its path. A generated track is one of the
playlist's files, handed out in turn. Calls (POST, {"method", "params": {"pat", ...}}):

    /v2/GetPlayMusic   {"data": {"categories": [{"name", "playlist", "categories": [...]}]}}
    /v2/RecordTrack    params: playlist, tracks_count, ... -> {"data": {"tasks": [...]}}, in progress
    /v2/TrackStatus    {"data": {"tasks": [...]}}: the token's tasks; each is done from its first poll
    GET /files/<path>  the audio file

A task is {"task_id", "task_status_code" (1 in progress, 2 done), "task_status_text",
"download_link"}. A call without a "pat" gets {"error": {"code": 401, "text"}}. Point the app's
Mubert address (Koin property "mubertUrl") at http://<host>:<port>/ and give MubertApiConfig a
token. Python 3 standard library only.
"""
import itertools
import json
import os
import sys
import threading
from urllib.parse import quote, unquote, urlsplit

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from standin import AUDIO, StandInHandler, parser, serve  # noqa: E402


def audio_files(folder):
    return sorted(n for n in os.listdir(folder) if n.lower().endswith(AUDIO) and not n.startswith("."))


def categories(root, rel=""):
    found = []
    folder = os.path.join(root, rel)
    for name in sorted(os.listdir(folder)):
        path = os.path.join(rel, name).replace(os.sep, "/")
        if os.path.isdir(os.path.join(root, path)) and not name.startswith("."):
            found.append({"name": name, "playlist": path if audio_files(os.path.join(root, path)) else None,
                          "categories": categories(root, path)})
    return found


class Handler(StandInHandler):
    log_name = "mubert-server"
    tasks = {}
    counter = itertools.count(1)
    lock = threading.Lock()

    def do_GET(self):
        rel = unquote(urlsplit(self.path).path)[len("/files/"):]
        file = self.file_below_root(rel)
        if not self.path.startswith("/files/") or not file:
            return self.send_json(404, {"error": {"code": 404, "text": "not found"}})
        self.send_file(file)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        call = json.loads(self.rfile.read(length) or b"{}")
        params = call.get("params") or {}
        pat = params.get("pat")
        if not pat:
            return self.send_json(200, {"error": {"code": 401, "text": "no personal access token"}})
        method = urlsplit(self.path).path.rsplit("/", 1)[-1]
        base = "http://%s/" % self.headers.get("Host", "127.0.0.1")
        with self.lock:
            if method == "GetPlayMusic":
                return self.send_json(200, {"data": {"categories": categories(self.root)}})
            mine = self.tasks.setdefault(pat, [])
            if method == "RecordTrack":
                folder = os.path.join(self.root, params.get("playlist", ""))
                files = audio_files(folder) if os.path.isdir(folder) else []
                if not files:
                    return self.send_json(200, {"error": {"code": 404, "text": "no such playlist"}})
                new = []
                for index in range(int(params.get("tracks_count", "1"))):
                    number = next(self.counter)
                    rel = os.path.join(params["playlist"], files[(number - 1) % len(files)]).replace(os.sep, "/")
                    new.append({"task_id": "task-%d" % number, "task_status_code": 1, "task_status_text": "in progress",
                                "download_link": base + "files/" + quote(rel)})
                mine.extend(new)
                return self.send_json(200, {"data": {"tasks": [dict(t) for t in new]}})
            if method == "TrackStatus":
                for task in mine:
                    task["task_status_code"], task["task_status_text"] = 2, "done"
                return self.send_json(200, {"data": {"tasks": [dict(t) for t in mine]}})
        self.send_json(200, {"error": {"code": 400, "text": "unknown method " + method}})



def main():
    arguments = parser(__doc__.splitlines()[0], 8094)
    arguments.add_argument("--dir", required=True)
    args = arguments.parse_args()
    Handler.root = args.dir
    serve(Handler, args, "Mubert", args.dir)


if __name__ == "__main__":
    main()
