#!/usr/bin/env python3
"""Stand-in for the two online services that the app talks to, for runs and tests on this machine.

- Lyrics service: GET /api/search?track_name=T[&artist_name=A] answers a JSON array of the entries of
  the lyrics data file whose trackName (and artistName, when given) contain the query, ignoring case.
- Release service: GET /releases/latest answers the release data file's object, or 404 when it holds none.

Usage: python3 stubs/services.py [--port 8765] [--lyrics stubs/lyrics.json] [--release stubs/release.json]
"""
import argparse, json, os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

here = os.path.dirname(os.path.abspath(__file__))
parser = argparse.ArgumentParser()
parser.add_argument("--port", type=int, default=8765)
parser.add_argument("--lyrics", default=os.path.join(here, "lyrics.json"))
parser.add_argument("--release", default=os.path.join(here, "release.json"))
args = parser.parse_args()


def load(path):
    with open(path, encoding="utf-8") as f:
        return json.load(f)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0].lower() for k, v in parse_qs(url.query).items()}
        if url.path == "/api/search" and "track_name" in query:
            body = [e for e in load(args.lyrics)
                    if query["track_name"] in e["trackName"].lower()
                    and query.get("artist_name", "") in e["artistName"].lower()]
        elif url.path == "/releases/latest" and load(args.release):
            body = load(args.release)
        else:
            return self.send_error(404)
        data = json.dumps(body).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()
