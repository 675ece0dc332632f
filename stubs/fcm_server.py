#!/usr/bin/env python3
"""Stand-in for the real-name verification service, which can't be had here.

python3 stubs/fcm_server.py [port] serves POST /box/fcm on 127.0.0.1 (port 8380 by default, the
manifest's FN_CGI_PREFIX). It checks no identity: it reads the birth date from the posted id and
answers as an adult or a minor by the age it gives today.
"""
import datetime
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


def birth_date(card):
    digits = card[6:14] if len(card) == 18 else '19' + card[6:12] if len(card) == 15 else ''
    try:
        return datetime.datetime.strptime(digits, '%Y%m%d').date()
    except ValueError:
        return None


def answer(request):
    born = birth_date(str(request.get('id') or ''))
    if not request.get('name') or born is None:
        return {'ret': 1, 'msg': '身份信息有误'}
    today = datetime.date.today()
    age = today.year - born.year - ((today.month, today.day) < (born.month, born.day))
    adult = age >= 18
    return {'ret': 0, 'data': {'minor_level': 0 if adult else 1, 'isRealNamed': True, 'needRealName': True,
                               'fcmStich': 1, 'canLogin': adult, 'cutdown': -1 if adult else 0}}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != '/box/fcm':
            self.send_error(404)
            return
        try:
            request = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        except ValueError:
            request = {}
        body = json.dumps(answer(request), ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8380
    print('verification stand-in on http://127.0.0.1:%d/box/fcm' % port, flush=True)
    HTTPServer(('127.0.0.1', port), Handler).serve_forever()
