# Stand-in for the app's transcription servers (AWS S3 upload store, the Whisper and AWS Transcribe
# workers behind it, the Lambda functions, the ipapi-style country lookup), on this machine only.
#
#   python3 stubs/server/transcribe_server.py [port] [storage dir]
#
# Port 0 (the default) takes a free port; the first line printed is "listening <port>".
# - S3, path style (PUT/GET/HEAD /<bucket>/<key>): objects are stored as files under the storage dir;
#   aws-chunked bodies are decoded and the ETag is the content's MD5, as the AWS SDK checks.
# - Whisper worker: a WAV uploaded to bucket "wisperaudiotranscribe" under "wisper_transcribe/..." is
#   transcribed with Debian's pocketsphinx (pocketsphinx_continuous -time yes, 16 kHz mono) and the
#   transcript JSON (text, segments with words, start/end in seconds of the WAV) is stored under the
#   key the app polls: "wisper_transcribe" -> "transcribed", last 4 characters -> "json".
# - Lambda functions (POST /lambda/<functionName>, as the LambdaInvokerFactory stand-in calls them):
#   logUserSession answers the session fields the app reads (new keys for each session); cheackAddUserSignIn answers "0" (no
#   subscription); getAwsTranscribeJob answers, from the same worker, the AWS Transcribe JSON of the
#   uploaded key ("" while it is not done), as the JSON string of a JSON string the app unwraps twice.
# - GET /country_name/ answers "Local" (ipapi-style country lookup).
# - GET /functions/autocaptok (and autocaptokss): the token function, answering a new token for each
#   request, lasting an hour, in the "AccessToken{tokenValue=..., expirationTimeMillis=...}" form
#   GoogleSpeechService reads. Google Speech itself (gRPC Recognize) is stubs/java/speechserver.
import hashlib
import json
import os
import re
import secrets
import subprocess
import sys
import tempfile
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

STORE = None
RESULTS = {}  # (bucket, key) -> list of (word, start, end, confidence); absent while running
LOCK = threading.Lock()


def recognize(wav_path):
    """Runs pocketsphinx on a 16 kHz mono WAV; returns its timed words (fillers and silences left out)."""
    out = subprocess.run(["pocketsphinx_continuous", "-infile", wav_path, "-time", "yes"],
                         stdout=subprocess.PIPE, stderr=subprocess.DEVNULL, text=True).stdout
    words = []
    for line in out.splitlines():
        parts = line.split()
        if len(parts) != 4:
            continue
        try:
            start, end, conf = float(parts[1]), float(parts[2]), float(parts[3])
        except ValueError:
            continue
        word = re.sub(r"\(\d+\)$", "", parts[0])
        if word.startswith("<") or word.startswith("[") or word.startswith("++"):
            continue
        words.append((word, start, end, conf))
    return words


def whisper_json(words):
    """Whisper's shape: segments split where a pause is longer than 0.5 s."""
    segments = []
    for word, start, end, conf in words:
        if not segments or start - segments[-1]["end"] > 0.5:
            segments.append({"start": start, "end": end, "text": "", "words": [], "no_speech_prob": 0.0})
        seg = segments[-1]
        seg["words"].append({"start": start, "end": end, "text": word, "confidence": conf})
        seg["end"] = end
        seg["text"] = " ".join(w["text"] for w in seg["words"])
    return {"language": "en", "text": " ".join(s["text"] for s in segments), "segments": segments}


def aws_json(key, words):
    """AWS Transcribe's shape: results.transcripts, items (times as numbers), audio_segments."""
    items = [{"id": i, "start_time": s, "end_time": e, "type": "pronunciation",
              "alternatives": [{"confidence": c, "content": w}]} for i, (w, s, e, c) in enumerate(words)]
    text = " ".join(w for w, _, _, _ in words)
    segments = [{"id": 0, "transcript": text, "start_time": "%.3f" % words[0][1],
                 "end_time": "%.3f" % words[-1][2], "items": list(range(len(words)))}] if words else []
    return {"accountId": "local", "jobName": key, "status": "COMPLETED",
            "results": {"transcripts": [{"transcript": text}], "items": items, "audio_segments": segments}}


def object_path(bucket, key):
    path = os.path.normpath(os.path.join(STORE, bucket, key))
    if not path.startswith(os.path.normpath(STORE) + os.sep):
        raise ValueError("key outside the store")
    return path


def transcribe(bucket, key, path):
    words = recognize(path)
    if bucket == "wisperaudiotranscribe":
        out_key = key.replace("wisper_transcribe", "transcribed")
        out_key = out_key[:-4] + "json"
        out_path = object_path(bucket, out_key)
        os.makedirs(os.path.dirname(out_path), exist_ok=True)
        tmp = out_path + ".part"
        with open(tmp, "w") as f:
            json.dump(whisper_json(words), f)
        os.replace(tmp, out_path)
    with LOCK:
        RESULTS[(bucket, key)] = words


def decode_aws_chunked(body):
    """aws-chunked: '<hex size>;chunk-signature=...\\r\\n<data>\\r\\n' ... ending with a 0-size chunk."""
    out = bytearray()
    pos = 0
    while pos < len(body):
        eol = body.index(b"\r\n", pos)
        size = int(body[pos:eol].split(b";")[0], 16)
        pos = eol + 2
        if size == 0:
            break
        out += body[pos:pos + size]
        pos += size + 2
    return bytes(out)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def answer(self, status, body=b"", content_type="application/octet-stream", headers=None, head=False):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if not head:
            self.wfile.write(body)

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def split_path(self):
        path = unquote(urlsplit(self.path).path).lstrip("/")
        bucket, _, key = path.partition("/")
        return bucket, key

    def no_such_key(self, head):
        body = b"<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>" \
               b"<Message>The specified key does not exist.</Message></Error>"
        self.answer(404, body if not head else b"", "application/xml", head=head)

    def do_PUT(self):
        bucket, key = self.split_path()
        body = self.read_body()
        if "aws-chunked" in (self.headers.get("Content-Encoding") or "") or \
                (self.headers.get("x-amz-content-sha256") or "").startswith("STREAMING-"):
            body = decode_aws_chunked(body)
        path = object_path(bucket, key)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(body)
        if ".wav" in key and (bucket != "wisperaudiotranscribe" or key.startswith("wisper_transcribe/")):
            threading.Thread(target=transcribe, args=(bucket, key, path), daemon=True).start()
        self.answer(200, headers={"ETag": '"%s"' % hashlib.md5(body).hexdigest()})

    def get_object(self, head):
        bucket, key = self.split_path()
        if bucket == "functions" and key in ("autocaptok", "autocaptokss"):
            token = "AccessToken{tokenValue=%s, expirationTimeMillis=%d}" % (
                secrets.token_urlsafe(24), int((time.time() + 3600) * 1000))
            self.answer(200, token.encode(), "text/plain", head=head)
            return
        if bucket == "country_name":
            self.answer(200, b"Local", "text/plain", head=head)
            return
        try:
            path = object_path(bucket, key)
        except ValueError:
            self.no_such_key(head)
            return
        if not key or not os.path.isfile(path):
            self.no_such_key(head)
            return
        with open(path, "rb") as f:
            body = f.read()
        self.answer(200, body, headers={"ETag": '"%s"' % hashlib.md5(body).hexdigest()}, head=head)

    def do_GET(self):
        self.get_object(False)

    def do_HEAD(self):
        self.get_object(True)

    def do_POST(self):
        prefix, function = self.split_path()
        payload = self.read_body()
        if prefix != "lambda":
            self.answer(404)
            return
        if function == "logUserSession":
            answer = json.dumps({"fatchi": secrets.token_urlsafe(16), "hooli": secrets.token_urlsafe(16), "activeVersions": "", "activeTests": ""})
        elif function == "cheackAddUserSignIn":
            answer = json.dumps("0")
        elif function == "getAwsTranscribeJob":
            request = json.loads(payload or b"{}")
            with LOCK:
                words = RESULTS.get((request.get("bucket"), request.get("s3key")))
            answer = json.dumps("" if words is None else json.dumps(json.dumps(aws_json(request.get("s3key"), words))))
        else:
            self.answer(404, b"no such function", "text/plain")
            return
        self.answer(200, answer.encode(), "application/json")


def main():
    global STORE
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    STORE = sys.argv[2] if len(sys.argv) > 2 else tempfile.mkdtemp(prefix="s3store")
    os.makedirs(STORE, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
