#!/usr/bin/env python3
"""Stand-in for the vendor's download and statistics servers, for tries on this machine.

Serves each file of FOLDER under any path that ends in its name, with its length; a missing
file is a 404. A GET with a `p` parameter (the statistics upload) is answered 200 and its
decoded fields are printed one to a line. Given a CERT (a PEM file with the certificate and its
key), it speaks HTTPS, as the app's download, page and statistics addresses need.

    python3 stubs/server.py FOLDER [PORT [CERT]]     (PORT defaults to 80)

The app's fixed host names reach it through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
"""
import os
import re
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit


class Handler(BaseHTTPRequestHandler):
    def parse_request(self):
        # Java's HttpURLConnection sends a URL's non-ASCII characters as raw UTF-8: encode them.
        self.raw_requestline = re.sub(rb'[\x80-\xff]', lambda m: b'%%%02X' % m.group()[0], self.raw_requestline)
        return super().parse_request()

    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        if 'p' in query:
            for field in query['p'][0].split('|'):
                print(field, flush=True)
            self.send_response(200)
            self.send_header('Content-Length', '0')
            self.end_headers()
            return
        path = os.path.join(FOLDER, os.path.basename(unquote(url.path)))
        if not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, 'rb') as f:
            data = f.read()
        self.send_response(200)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    FOLDER = sys.argv[1]
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 80
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    if len(sys.argv) > 3:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(sys.argv[3])
        server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
