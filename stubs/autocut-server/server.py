# Stand-in for the AutoCut data server (the real one cannot be had): serves the AutoCut data and track audio found in a folder on this machine.
"""Answers the requests of com.fenriro.sdk.ve.data.autocut.AutoCutDataSource.

    python3 server.py --dir DATA_DIR [--port 8091] [--host 127.0.0.1]

DATA_DIR holds:

    data/segments/...    the segments data of the theme engine
    data/templates/...   the effect templates of the theme engine
    tracks/<name>        track audio files

Requests:

    GET /data.zip        data/ as a zip whose entries are "segments/..." and "templates/..."
    GET /tracks/<name>   tracks/<name>, with its length, so the app can report progress

Point the app's AutoCut data address (Koin property autoCutDataUrl) at
http://<host>:<port>/data.zip. Python 3 standard library only.
"""
import io
import os
import sys
import zipfile
from urllib.parse import unquote, urlsplit

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from standin import StandInHandler, parser, serve  # noqa: E402


def zip_of(folder):
    buffer = io.BytesIO()
    with zipfile.ZipFile(buffer, "w", zipfile.ZIP_DEFLATED) as archive:
        for base, dirs, files in os.walk(folder):
            dirs.sort()
            rel_base = os.path.relpath(base, folder).replace(os.sep, "/")
            if rel_base != ".":
                archive.writestr(rel_base + "/", b"")
            for name in sorted(files):
                path = os.path.join(base, name)
                archive.write(path, os.path.relpath(path, folder).replace(os.sep, "/"))
    return buffer.getvalue()


class Handler(StandInHandler):
    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        if path == "/data.zip":
            data = os.path.join(self.root, "data")
            if os.path.isdir(data):
                return self.send(200, "application/zip", zip_of(data))
        if path.startswith("/tracks/"):
            name = path[len("/tracks/"):]
            track = os.path.join(self.root, "tracks", name)
            if name and "/" not in name and "\\" not in name and not name.startswith(".") and os.path.isfile(track):
                return self.send_file(track)
        self.send_error(404)


def main():
    arguments = parser("Stand-in AutoCut data server", 8091)
    arguments.add_argument("--dir", required=True, help="folder with data/ and tracks/")
    args = arguments.parse_args()
    if not os.path.isdir(args.dir):
        sys.exit("not a folder: " + args.dir)
    Handler.root = os.path.abspath(args.dir)
    serve(Handler, args, "AutoCut", Handler.root)


if __name__ == "__main__":
    main()
