#!/usr/bin/env python3
"""Stand-in for the event server that the app's server events talk to. The real server is not on
these machines and is not rebuilt; this one answers the three requests the app makes, from the
teams in teams.json beside it, and listens on 127.0.0.1 only.

    python3 stubs/event_server.py PORT [TEAMS_FILE]

GET /qr/qrpass/{password}/{course code}                 the team's event, as JSON
GET /qr/qrpunch/{password}/{course code}/{code}/{time}  records a punch (the same code and time once)
GET /qr/results/{course code}                           each team's recorded punches, as HTML
"""
import html
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote


def load_teams(path):
    with open(path, encoding="utf-8") as data:
        teams = json.load(data)["teams"]
    for team in teams:
        team["punches"] = []
    return teams


class EventHandler(BaseHTTPRequestHandler):
    teams = []

    def find_team(self, password, course_code):
        for team in self.teams:
            if team["password"] == password and team["course_code"] == course_code:
                return team
        return None

    def answer(self, status, body, content_type="application/json"):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        parts = [unquote(part) for part in self.path.split("?")[0].strip("/").split("/")]
        if parts[:2] == ["qr", "qrpass"] and len(parts) == 4:
            self.qrpass(*parts[2:])
        elif parts[:2] == ["qr", "qrpunch"] and len(parts) == 6:
            self.qrpunch(*parts[2:])
        elif parts[:2] == ["qr", "results"] and len(parts) == 3:
            self.results(parts[2])
        else:
            self.answer(404, json.dumps({"error": "not found"}))

    def qrpass(self, password, course_code):
        team = self.find_team(password, course_code)
        if team is None:
            # The app reads an unknown password and code pair as the text "null".
            self.answer(200, json.dumps({"teamname": "null"}))
            return
        host, port = self.server.server_address[:2]
        self.answer(200, json.dumps({
            "teamname": team["team_name"],
            "allcourse": team["course"] or "null",
            "allcourse_gps": team["gps"],
            "allcourse_quiz": team["quiz"],
            "allcourse_descr": team["descriptions"],
            "mass_start": team["mass_start"],
            "show_corr": team["show_corr"],
            "results_url": "http://%s:%d/qr/results/%s" % (host, port, course_code),
            "results_show": team["results_show"],
        }))

    def qrpunch(self, password, course_code, code, time):
        team = self.find_team(password, course_code)
        if team is None:
            self.answer(404, json.dumps({"error": "no such team"}))
            return
        if [code, time] not in team["punches"]:
            team["punches"].append([code, time])
        self.answer(200, json.dumps({"saved": "1", "control": code, "time": time}))

    def results(self, course_code):
        rows = []
        for team in self.teams:
            if team["course_code"] == course_code:
                punches = "".join("<li>%s %s</li>" % (html.escape(code), html.escape(time))
                                  for code, time in team["punches"])
                rows.append("<h2>%s</h2><ul>%s</ul>" % (html.escape(team["team_name"]), punches))
        self.answer(200, "<html><body><h1>Results %s</h1>%s</body></html>"
                    % (html.escape(course_code), "".join(rows)), "text/html")


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: event_server.py PORT [TEAMS_FILE]")
    port = int(sys.argv[1])
    teams_file = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "teams.json")
    EventHandler.teams = load_teams(teams_file)
    server = ThreadingHTTPServer(("127.0.0.1", port), EventHandler)
    print("event server stand-in on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
