# Stand-in for the interests service (the real one cannot be had): suggests the interests listed in a file on this machine.
"""Answers the requests of com.fenriro.sdk.veui.data.HttpInterestLoader.

    python3 server.py --file INTERESTS_TXT [--port 8092] [--host 127.0.0.1]

INTERESTS_TXT holds one interest a line. Request:

    GET /interests?query=<text>   {"interests": [...]}: the interests that contain the text
                                  (any case), in the file's order, at most 20

Point the app's interests address (Koin property interestsUrl) at http://<host>:<port>/interests.
Python 3 standard library only.
"""
import os
import sys
from urllib.parse import parse_qs, urlsplit

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from standin import StandInHandler, parser, serve  # noqa: E402

MAX_INTERESTS = 20


class Handler(StandInHandler):
    path_to_file = ""

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/interests":
            return self.send_error(404)
        query = parse_qs(url.query).get("query", [""])[0].strip().lower()
        with open(self.path_to_file, encoding="utf-8") as f:
            interests = [line.strip() for line in f if line.strip()]
        found = [i for i in interests if query in i.lower()][:MAX_INTERESTS]
        self.send_json(200, {"interests": found})


def main():
    arguments = parser("Stand-in interests service", 8092)
    arguments.add_argument("--file", required=True, help="text file with one interest a line")
    args = arguments.parse_args()
    if not os.path.isfile(args.file):
        sys.exit("not a file: " + args.file)
    Handler.path_to_file = os.path.abspath(args.file)
    serve(Handler, args, "Interests", Handler.path_to_file)


if __name__ == "__main__":
    main()
