# Stand-in for the captions (speech recognition) service, which cannot be had and which no served package does here: answers in the shape the app parses, with lines timed over the audio it is sent; it recognizes no words.
"""Answers the requests of com.fenriro.sdk.veui.data.captions.FenriroCaptionsLoader.

    python3 server.py [--port 8093] [--host 127.0.0.1] [--line-seconds 2]

Request:

    POST /captions   multipart form: "language" (a code such as "en") and "audio" (an MP4/M4A
                     or WAV file)
                     {"captions": [{"text", "start", "end"}, ...]}: one line for each
                     --line-seconds of the audio, the last one ending with it, times in seconds;
                     none for audio of no length

Point the app's captions address (Koin property captionsUrl) at http://<host>:<port>/captions.
Python 3 standard library only.
"""
import io
import os
import struct
import sys
import wave
from email.parser import BytesParser
from email.policy import HTTP

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from standin import StandInHandler, parser, serve  # noqa: E402


def mp4_duration(data):
    """Seconds of an MP4/M4A file, from its movie header (moov/mvhd)."""
    def boxes(start, end):
        pos = start
        while pos + 8 <= end:
            size, kind = struct.unpack(">I4s", data[pos:pos + 8])
            header = 8
            if size == 1:
                size = struct.unpack(">Q", data[pos + 8:pos + 16])[0]
                header = 16
            elif size == 0:
                size = end - pos
            if size < header:
                return
            yield kind, pos + header, pos + size
            pos += size

    for kind, start, end in boxes(0, len(data)):
        if kind == b"moov":
            for inner, body, _ in boxes(start, end):
                if inner == b"mvhd":
                    if data[body] == 1:
                        timescale, duration = struct.unpack(">IQ", data[body + 20:body + 32])
                    else:
                        timescale, duration = struct.unpack(">II", data[body + 12:body + 20])
                    return duration / timescale if timescale else 0.0
    return None


def audio_duration(data):
    if data[:4] == b"RIFF":
        with wave.open(io.BytesIO(data)) as w:
            return w.getnframes() / float(w.getframerate())
    return mp4_duration(data)


def captions_for(duration, line_seconds):
    lines = []
    start = 0.0
    while start < duration:
        end = min(start + line_seconds, duration)
        lines.append({"text": "Line %d" % (len(lines) + 1), "start": round(start, 3), "end": round(end, 3)})
        start = end
    return lines


class Handler(StandInHandler):
    line_seconds = 2.0

    def do_POST(self):
        if self.path.split("?")[0] != "/captions":
            return self.send_error(404)
        length = int(self.headers.get("Content-Length", "0"))
        body = self.rfile.read(length)
        message = BytesParser(policy=HTTP).parsebytes(
            b"Content-Type: " + self.headers.get("Content-Type", "").encode("latin-1") + b"\r\n\r\n" + body)
        audio = None
        for part in message.iter_parts() if message.is_multipart() else []:
            if part.get_param("name", header="content-disposition") == "audio":
                audio = part.get_payload(decode=True)
        if audio is None:
            return self.send_error(400, "no audio part")
        duration = audio_duration(audio)
        if duration is None:
            return self.send_error(415, "unknown audio format")
        self.send_json(200, {"captions": captions_for(duration, self.line_seconds)})


def main():
    arguments = parser("Stand-in captions service", 8093)
    arguments.add_argument("--line-seconds", type=float, default=2.0)
    args = arguments.parse_args()
    Handler.line_seconds = args.line_seconds
    serve(Handler, args, "Captions")


if __name__ == "__main__":
    main()
