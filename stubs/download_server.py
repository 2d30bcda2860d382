#!/usr/bin/env python3
"""Stand-in for the app's download server: serves the placeholder audio files in stubs/audio over
HTTP on port 8089, where the app's download_url string points."""
import functools, http.server, os

folder = os.path.join(os.path.dirname(os.path.abspath(__file__)), "audio")
handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=folder)
http.server.ThreadingHTTPServer(("127.0.0.1", 8089), handler).serve_forever()
