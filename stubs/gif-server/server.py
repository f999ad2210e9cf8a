# Stand-in for the GIF sticker service (the real one cannot be had here): serves the GIFs found in a folder on this machine.
"""Answers the sticker calls of com.fenriro.sdk.veui.di.GiphyApiServiceImpl.

    python3 server.py --dir GIF_DIR [--port 8091] [--host 127.0.0.1]

Every NAME.gif in GIF_DIR is one sticker: its id is NAME, its title NAME with '_' and '-' as
spaces. Requests (api_key, offset, limit and rating are taken; rating is not filtered on):

    GET /v1/stickers/trending?offset=&limit=        every sticker, by name
    GET /v1/stickers/search?q=&offset=&limit=       stickers whose title holds every word of q
    GET /gifs/NAME.gif                              the file

Answers: {"data": [{"id", "title", "images": {"fixed_height_small": {"url"}, "original": {"url"}}}],
"pagination": {"offset", "total_count", "count"}}. Point the program's Koin string giphyApiUrl at
http://<host>:<port>/. Python 3 standard library only.
"""
import argparse
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit


def stickers(root):
    return sorted(n[:-4] for n in os.listdir(root) if n.lower().endswith(".gif"))


def title_of(name):
    return name.replace("_", " ").replace("-", " ")


def number(params, key, default):
    try:
        return max(0, int(params.get(key, [default])[0]))
    except ValueError:
        return default


class Handler(BaseHTTPRequestHandler):
    root = "."

    def send(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        params = parse_qs(url.query)
        if url.path in ("/v1/stickers/trending", "/v1/stickers/search"):
            names = stickers(self.root)
            if url.path.endswith("search"):
                words = params.get("q", [""])[0].lower().split()
                names = [n for n in names if all(w in title_of(n).lower() for w in words)]
            offset, limit = number(params, "offset", 0), number(params, "limit", 25)
            page = names[offset:offset + limit]
            base = "http://%s/gifs/" % self.headers.get("Host", "%s:%d" % self.server.server_address[:2])
            data = [{"id": n, "title": title_of(n),
                     "images": {"fixed_height_small": {"url": base + quote(n) + ".gif"},
                                "original": {"url": base + quote(n) + ".gif"}}} for n in page]
            body = json.dumps({"data": data, "pagination": {
                "offset": offset, "total_count": len(names), "count": len(page)}}).encode("utf-8")
            self.send(200, body, "application/json")
        elif url.path.startswith("/gifs/") and url.path.endswith(".gif"):
            name = os.path.basename(unquote(url.path[len("/gifs/"):]))
            path = os.path.join(self.root, name)
            if not os.path.isfile(path):
                self.send(404, b"not found", "text/plain")
                return
            with open(path, "rb") as f:
                self.send(200, f.read(), "image/gif")
        else:
            self.send(404, b"not found", "text/plain")

    def log_message(self, fmt, *args):
        sys.stderr.write("gif-server: " + (fmt % args) + "\n")


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--dir", required=True)
    parser.add_argument("--port", type=int, default=8091)
    parser.add_argument("--host", default="127.0.0.1")
    args = parser.parse_args()
    Handler.root = os.path.abspath(args.dir)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("GIF stand-in on http://%s:%d/" % (args.host, args.port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
