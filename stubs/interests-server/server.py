# Stand-in for the interests service (the real one cannot be had): suggests the interests listed in a file on this machine.
"""Answers the requests of com.fenriro.sdk.veui.data.HttpInterestLoader.

    python3 server.py --file INTERESTS_TXT [--port 8092] [--host 127.0.0.1]

INTERESTS_TXT holds one interest a line. Request:

    GET /interests?query=<text>   {"interests": [...]}: the interests that contain the text
                                  (any case), in the file's order, at most 20

Point the app's interests address (Koin property interestsUrl) at http://<host>:<port>/interests.
Python 3 standard library only.
"""
import argparse
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

MAX_INTERESTS = 20


class Handler(BaseHTTPRequestHandler):
    path_to_file = ""

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/interests":
            return self.send_error(404)
        query = parse_qs(url.query).get("query", [""])[0].strip().lower()
        with open(self.path_to_file, encoding="utf-8") as f:
            interests = [line.strip() for line in f if line.strip()]
        found = [i for i in interests if query in i.lower()][:MAX_INTERESTS]
        data = json.dumps({"interests": found}).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description="Stand-in interests service")
    parser.add_argument("--file", required=True, help="text file with one interest a line")
    parser.add_argument("--port", type=int, default=8092)
    parser.add_argument("--host", default="127.0.0.1")
    args = parser.parse_args()
    if not os.path.isfile(args.file):
        sys.exit("not a file: " + args.file)
    Handler.path_to_file = os.path.abspath(args.file)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("Interests stand-in on http://%s:%d/ serving %s" % (args.host, args.port, Handler.path_to_file), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
