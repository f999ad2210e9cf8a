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
import os
import sys
from urllib.parse import parse_qs, quote, unquote, urlsplit

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from standin import StandInHandler, parser, serve  # noqa: E402


def stickers(root):
    return sorted(n[:-4] for n in os.listdir(root) if n.lower().endswith(".gif"))


def title_of(name):
    return name.replace("_", " ").replace("-", " ")


def number(params, key, default):
    try:
        return max(0, int(params.get(key, [default])[0]))
    except ValueError:
        return default


class Handler(StandInHandler):
    log_name = "gif-server"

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
            self.send_json(200, {"data": data, "pagination": {
                "offset": offset, "total_count": len(names), "count": len(page)}})
        elif url.path.startswith("/gifs/") and url.path.endswith(".gif"):
            name = os.path.basename(unquote(url.path[len("/gifs/"):]))
            path = os.path.join(self.root, name)
            if not os.path.isfile(path):
                self.send(404, "text/plain", b"not found")
                return
            self.send_file(path, "image/gif")
        else:
            self.send(404, "text/plain", b"not found")


def main():
    arguments = parser(None, 8091)
    arguments.add_argument("--dir", required=True)
    args = arguments.parse_args()
    Handler.root = os.path.abspath(args.dir)
    serve(Handler, args, "GIF")


if __name__ == "__main__":
    main()
