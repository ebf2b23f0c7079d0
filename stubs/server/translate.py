# Stand-in for the outside translation server that TranslationService calls (not served here): a local
# HTTP server translating with Debian's apertium where it has the language pair, refusing other pairs.
#
#   python3 translate.py [port]      (port 0 or none: a free port; the first line printed is "port N")
#
# POST /translate {"source": "en", "target": "es", "q": ["text", ...]}
#   -> 200 {"translations": ["...", ...]} in the same order
#   -> 400 {"error": "..."} for a pair apertium does not have or a request it cannot read
import json
import os
import subprocess
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

# Two-letter codes (as the app sends them) to apertium's three-letter names.
CODES = {"en": "eng", "es": "spa", "fr": "fra", "de": "deu", "it": "ita", "pt": "por", "ca": "cat"}
MODES_DIR = "/usr/share/apertium/modes"


def pair_mode(source, target):
    """The apertium mode for the pair, or None when it is not installed."""
    mode = "%s-%s" % (CODES.get(source, source), CODES.get(target, target))
    return mode if os.path.exists(os.path.join(MODES_DIR, mode + ".mode")) else None


def translate(mode, text):
    # -u: no marks on unknown words
    out = subprocess.run(["apertium", "-u", mode], input=text.encode("utf-8"),
                         stdout=subprocess.PIPE, stderr=subprocess.PIPE, check=True)
    return out.stdout.decode("utf-8").strip()


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path.rstrip("/") != "/translate":
            return self.answer(404, {"error": "unknown path " + self.path})
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
            source, target, texts = request["source"], request["target"], request["q"]
        except (ValueError, KeyError, TypeError):
            return self.answer(400, {"error": "request not understood"})
        mode = pair_mode(source, target)
        if mode is None:
            return self.answer(400, {"error": "Translation from %s to %s is not supported" % (source, target)})
        try:
            return self.answer(200, {"translations": [translate(mode, t) for t in texts]})
        except subprocess.CalledProcessError as e:
            return self.answer(500, {"error": "apertium failed: " + e.stderr.decode("utf-8", "replace").strip()})

    def log_message(self, fmt, *args):
        sys.stderr.write("translate: " + fmt % args + "\n")


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print("port %d" % server.server_address[1], flush=True)
    server.serve_forever()
