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
import argparse
import io
import os
import sys
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit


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


class Handler(BaseHTTPRequestHandler):
    root = "."

    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        if path == "/data.zip":
            data = os.path.join(self.root, "data")
            if os.path.isdir(data):
                return self.send_bytes(zip_of(data), "application/zip")
        if path.startswith("/tracks/"):
            name = path[len("/tracks/"):]
            track = os.path.join(self.root, "tracks", name)
            if name and "/" not in name and "\\" not in name and not name.startswith(".") and os.path.isfile(track):
                with open(track, "rb") as f:
                    return self.send_bytes(f.read(), "application/octet-stream")
        self.send_error(404)

    def send_bytes(self, data, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description="Stand-in AutoCut data server")
    parser.add_argument("--dir", required=True, help="folder with data/ and tracks/")
    parser.add_argument("--port", type=int, default=8091)
    parser.add_argument("--host", default="127.0.0.1")
    args = parser.parse_args()
    if not os.path.isdir(args.dir):
        sys.exit("not a folder: " + args.dir)
    Handler.root = os.path.abspath(args.dir)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("AutoCut stand-in on http://%s:%d/ serving %s" % (args.host, args.port, Handler.root), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
