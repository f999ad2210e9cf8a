# Shared part of the stand-in servers under stubs/ (each NAME-server/server.py imports it): the
# replies of their request handlers and their start on this machine. Python 3 standard library only.
import argparse
import json
import operator
import os
import sys
import wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class StandInHandler(BaseHTTPRequestHandler):
    """A stand-in's handler: root is the folder it serves; log_name, if set, starts its log lines."""
    root = "."
    log_name = None
    json_type = "application/json"

    def send(self, code, kind, body):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, code, document):
        self.send(code, self.json_type, json.dumps(document).encode("utf-8"))

    def send_file(self, path, kind="application/octet-stream"):
        with open(path, "rb") as data:
            self.send(200, kind, data.read())

    def file_below_root(self, rel):
        """The file that rel names below root; None where there is none or rel leads out of root."""
        file = os.path.realpath(os.path.join(self.root, rel))
        if file.startswith(os.path.realpath(self.root) + os.sep) and os.path.isfile(file):
            return file
        return None

    def log_message(self, fmt, *args):
        if self.log_name:
            sys.stderr.write(self.log_name + ": " + fmt % args + "\n")
        else:
            super().log_message(fmt, *args)


AUDIO = (".mp3", ".m4a", ".aac", ".wav", ".ogg")


def audio_files(root):
    """(path, path relative to root, artist, title) of every audio file under root, sorted;
    "Artist - Title.mp3" gives the artist and title."""
    for base, dirs, files in os.walk(root):
        dirs.sort()
        for name in sorted(files):
            if name.lower().endswith(AUDIO) and not name.startswith("."):
                path = os.path.join(base, name)
                stem = os.path.splitext(name)[0]
                artist, _, title = stem.partition(" - ") if " - " in stem else ("", "", stem)
                yield path, os.path.relpath(path, root).replace(os.sep, "/"), artist.strip(), title.strip()


def duration(path, per_second, divide=operator.floordiv):
    """An audio file's length in units of which per_second make a second: a WAV's is read from
    it, others are taken as 128 kbit/s."""
    if path.lower().endswith(".wav"):
        with wave.open(path) as audio:
            return divide(audio.getnframes() * per_second, audio.getframerate())
    return divide(os.path.getsize(path) * 8 * per_second, 128000)


def parser(description, port):
    """The command line of a stand-in: --port (port by default) and --host; each adds its own."""
    arguments = argparse.ArgumentParser(description=description)
    arguments.add_argument("--port", type=int, default=port)
    arguments.add_argument("--host", default="127.0.0.1")
    return arguments


def serve(handler, args, name, shown=""):
    """Serves handler on the address args give, after a line that says so (tests wait for it)."""
    server = ThreadingHTTPServer((args.host, args.port), handler)
    print("%s stand-in on http://%s:%d/%s" % (name, args.host, args.port, shown and " serving " + shown), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
