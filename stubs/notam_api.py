#!/usr/bin/env python3
"""Stand-in for the FAA NOTAM web API (GET .../notams), which can't be reached from here.

Serves the NOTAMs of notams.json beside this file, in the JSON that the app's NotamResponse reads:
- by icaoLocation, or
- by locationLatitude, locationLongitude and locationRadius (nautical miles, great-circle
  distance to the NOTAM's first point),
paged by pageSize (default 50) and pageNum (default 1). Missing parameters answer HTTP 400.

Usage: python3 stubs/notam_api.py [PORT]   (default 8080; base address http://127.0.0.1:PORT/)
"""
import json
import math
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

EARTH_RADIUS_NM = 3440.065

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "notams.json"), encoding="utf-8") as f:
    NOTAMS = json.load(f)["items"]


def distance_nm(lat1, lon1, lat2, lon2):
    lat1, lon1, lat2, lon2 = map(math.radians, (lat1, lon1, lat2, lon2))
    h = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lon2 - lon1) / 2) ** 2
    return 2 * EARTH_RADIUS_NM * math.asin(math.sqrt(h))


def first_point(item):
    lon, lat = item["geometry"]["geometries"][0]["coordinates"]
    return lat, lon


def select(query):
    """The matching NOTAMs, or None when the query names no location."""
    if "icaoLocation" in query:
        icao = query["icaoLocation"].upper()
        return [n for n in NOTAMS if n["properties"]["coreNOTAMData"]["notam"]["icaoLocation"] == icao]
    if all(k in query for k in ("locationLatitude", "locationLongitude", "locationRadius")):
        lat, lon, radius = (float(query[k]) for k in ("locationLatitude", "locationLongitude", "locationRadius"))
        return [n for n in NOTAMS if distance_nm(lat, lon, *first_point(n)) <= radius]
    return None


class Handler(BaseHTTPRequestHandler):
    def send(self, status, content_type, body):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        if not url.path.rstrip("/").endswith("/notams"):
            return self.send(404, "text/plain", "Not found")
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            found = select(query)
            page_size = int(query.get("pageSize", 50))
            page_num = int(query.get("pageNum", 1))
        except ValueError as e:
            return self.send(400, "text/plain", f"Invalid parameter: {e}")
        if found is None:
            return self.send(400, "text/plain",
                             "Missing parameters: icaoLocation, or locationLatitude, locationLongitude and locationRadius")
        if page_size < 1 or page_num < 1:
            return self.send(400, "text/plain", "pageSize and pageNum must be at least 1")
        start = (page_num - 1) * page_size
        body = {
            "pageSize": page_size,
            "pageNum": page_num,
            "totalCount": len(found),
            "totalPages": math.ceil(len(found) / page_size),
            "items": found[start:start + page_size],
        }
        self.send(200, "application/json", json.dumps(body, ensure_ascii=False))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"NOTAM API stand-in on http://127.0.0.1:{port}/", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
