#!/usr/bin/env python3
# Writes the example's solid placeholder PNGs into www/ (run once; no fetching).
import struct, zlib, os

def png(path, w, h, rgb):
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "wb").write(data)

here = os.path.join(os.path.dirname(os.path.abspath(__file__)), "www")
png(os.path.join(here, "media/photo1.png"), 480, 270, (30, 80, 160))   # playlist photo
png(os.path.join(here, "img/promo.png"), 240, 320, (230, 120, 30))     # image widget
png(os.path.join(here, "img/logo.png"), 300, 100, (212, 166, 74))     # brand logo
png(os.path.join(here, "img/home.png"), 128, 128, (200, 20, 30))      # big card, home crest
png(os.path.join(here, "img/away.png"), 128, 128, (20, 40, 140))      # big card, away crest
png(os.path.join(here, "logo/l-18.png"), 128, 128, (230, 230, 230))   # big card, league logo
