# Stand-in for the AR cloud server (the real one cannot be had): serves the AR effects found in a folder on this machine.
"""Answers the requests of com.fenriro.sdk.arcloud.data.source.ArEffectsRepository.

    python3 server.py --dir EFFECTS_DIR [--port 8090] [--host 127.0.0.1]

Every subfolder of EFFECTS_DIR is one effect, named like the folder (its preview, if any, is
preview.png inside it). Requests:

    GET /effects               {"effects": [{"name", "url", "preview", "etag"}, ...]}
    GET /effects/<name>.zip    the folder as a zip whose entries start with "<name>/"
    GET /previews/<name>.png   <name>/preview.png

Addresses in the list are relative to the server root, as the app resolves them against its AR
cloud address (point that at http://<host>:<port>/). Python 3 standard library only.
"""
import hashlib
import io
import os
import sys
import zipfile
from urllib.parse import quote, unquote, urlsplit

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from standin import StandInHandler, parser, serve  # noqa: E402


def effect_names(root):
    return sorted(n for n in os.listdir(root)
                  if os.path.isdir(os.path.join(root, n)) and not n.startswith("."))


def effect_files(folder):
    for base, dirs, files in os.walk(folder):
        dirs.sort()
        for name in sorted(files):
            path = os.path.join(base, name)
            yield path, os.path.relpath(path, folder).replace(os.sep, "/")


def etag_of(folder):
    digest = hashlib.sha1()
    for path, rel in effect_files(folder):
        st = os.stat(path)
        digest.update(("%s:%d:%d\n" % (rel, st.st_size, int(st.st_mtime))).encode("utf-8"))
    return digest.hexdigest()


def zip_of(name, folder):
    buffer = io.BytesIO()
    with zipfile.ZipFile(buffer, "w", zipfile.ZIP_DEFLATED) as archive:
        archive.writestr(name + "/", b"")
        for path, rel in effect_files(folder):
            archive.write(path, name + "/" + rel)
    return buffer.getvalue()


class Handler(StandInHandler):
    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        if path in ("/effects", "/effects/"):
            return self.send_list()
        if path.startswith("/effects/") and path.endswith(".zip"):
            name = path[len("/effects/"):-len(".zip")]
            folder = self.effect_folder(name)
            if folder:
                return self.send(200, "application/zip", zip_of(name, folder))
        if path.startswith("/previews/") and path.endswith(".png"):
            folder = self.effect_folder(path[len("/previews/"):-len(".png")])
            preview = folder and os.path.join(folder, "preview.png")
            if preview and os.path.isfile(preview):
                return self.send_file(preview, "image/png")
        self.send_error(404)

    def effect_folder(self, name):
        if not name or "/" in name or "\\" in name or name in (".", "..") or name.startswith("."):
            return None
        folder = os.path.join(self.root, name)
        return folder if os.path.isdir(folder) else None

    def send_list(self):
        effects = []
        for name in effect_names(self.root):
            folder = os.path.join(self.root, name)
            item = {"name": name, "url": "effects/%s.zip" % quote(name), "etag": etag_of(folder)}
            if os.path.isfile(os.path.join(folder, "preview.png")):
                item["preview"] = "previews/%s.png" % quote(name)
            effects.append(item)
        self.send_json(200, {"effects": effects})


def main():
    arguments = parser("Stand-in AR cloud server", 8090)
    arguments.add_argument("--dir", required=True, help="folder with one subfolder per effect")
    args = arguments.parse_args()
    if not os.path.isdir(args.dir):
        sys.exit("not a folder: " + args.dir)
    Handler.root = os.path.abspath(args.dir)
    serve(Handler, args, "AR cloud", Handler.root)


if __name__ == "__main__":
    main()
