#!/usr/bin/env python3
"""Stand-in for the app's PHP back end, which can't be had here.

One HTTPS server on 127.0.0.1:443 answers the six host names the app calls (stubs/hosts maps them
to this machine); the call is chosen by the last part of the path. State is loaded from
stubs/seed.json at start and kept in memory while the process runs. At start it makes a key and
certificate for the six names, and a PKCS12 trust store holding that certificate, in the folder
given as its first argument (the test JVM trusts it through -Djavax.net.ssl.trustStore).
Usage: python3 stubs/server.py TLS_DIR
"""
import base64
import json
import os
import ssl
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
HOSTS = ["server.example", "complaints-portal.example", "backend.example", "images.example",
         "api.example", "transport.example"]
STORE_PASSWORD = "changeit"
OPEN, PROGRESS, DONE = ["Open"], ["In Progress"], ["Done", "Cannot be Done"]

lock = threading.Lock()
state = json.load(open(os.path.join(HERE, "seed.json")))
state["notifications"] = []


def make_tls(folder):
    os.makedirs(folder, exist_ok=True)
    key, cert, store = (os.path.join(folder, n) for n in ("key.pem", "cert.pem", "truststore.p12"))
    for path in (key, cert, store):
        if os.path.exists(path):
            os.remove(path)
    san = ",".join("DNS:" + h for h in HOSTS)
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
                    "-subj", "/CN=server.example", "-addext", "subjectAltName=" + san,
                    "-keyout", key, "-out", cert], check=True, capture_output=True)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", cert,
                    "-keystore", store, "-storetype", "PKCS12", "-storepass", STORE_PASSWORD],
                   check=True, capture_output=True)
    return cert, key


def rows(items):
    return json.dumps({"result": items})


def controller(f):
    """The controller login that sent the request, or None."""
    return next((u for u in state["logins"] if u["username"] == f.get("username")
                 and u["organizationID"] == f.get("organizationID")), None)


def complaints(f, statuses):
    user = controller(f)
    if user is None:
        return []
    return [c for c in state["complaints"] if c["organizationID"] == user["organizationID"]
            and c["departmentName"] == user["userDept"] and c["status"] in statuses]


def find_route(org, name):
    return next((r for r in state["routes"] if r["organizationID"] == org and r["routeName"] == name), None)


def joined(value):
    """',A,B' as the app joins lists -> ['A', 'B']."""
    return [v for v in value.split(",") if v.strip()]


def hhmmss(value):
    if len(value) != 6 or not value.isdigit():
        raise ValueError(value)
    return value[0:2] + ":" + value[2:4] + ":" + value[4:6]


def login(f):
    user = next((u for u in state["logins"] if u["username"] == f.get("username")), None)
    if user is None or user["password"] != f.get("password"):
        return "unsuccessful"
    org = next((o for o in state["organizations"] if o["organizationID"] == user["organizationID"]),
               {"organizationUsername": "", "organizationName": ""})
    return rows([{"usertype": user["usertype"], "organizationID": user["organizationID"],
                  "organizationUsername": org["organizationUsername"],
                  "organizationName": org["organizationName"], "controllerID": user["controllerID"],
                  "userDept": user["userDept"], "userkaname": user["userkaname"]}])


def complaints_size(f):
    return rows([{"issueCount": str(len(complaints(f, OPEN))),
                  "progressCount": str(len(complaints(f, PROGRESS))),
                  "doneCount": str(len(complaints(f, DONE)))}])


def get_routes(f):
    out = []
    for r in state["routes"]:
        if r["organizationID"] == f.get("organizationID") and r["areaName"] == f.get("areaName"):
            for s in r["stops"]:
                out.append({"routeName": r["routeName"], "startPlace": r["startPlace"],
                            "startTime": r["startTime"], "destination": r["destination"],
                            "destinationTime": r["destinationTime"], "stops": s["stop"],
                            "stopsTime": s["time"]})
    return rows(out)


def add_routes(f):
    names = ["organizationID", "areaName", "routeName", "startPlace", "startTime", "destination",
             "destinationTime", "stops", "stopsTime"]
    if any(not f.get(n) for n in names):
        return "All fields are required."
    stops, times = joined(f["stops"]), joined(f["stopsTime"])
    if not stops or len(stops) != len(times):
        return "Every stop needs one time."
    if any(r["organizationID"] == f["organizationID"] and r["areaName"] == f["areaName"]
           and r["routeName"].lower() == f["routeName"].lower() for r in state["routes"]):
        return "Route name already exists in this area."
    try:
        route = {"organizationID": f["organizationID"], "areaName": f["areaName"],
                 "routeName": f["routeName"], "startPlace": f["startPlace"],
                 "startTime": hhmmss(f["startTime"]), "destination": f["destination"],
                 "destinationTime": hhmmss(f["destinationTime"]),
                 "stops": [{"stop": s, "time": hhmmss(t)} for s, t in zip(stops, times)]}
    except ValueError:
        return "Times must be HHmmss."
    state["routes"].append(route)
    return "done"


def delete_route(f):
    route = find_route(f.get("organizationID"), f.get("routeName"))
    if route is None:
        return "Route not found."
    state["routes"].remove(route)
    state["transportUsers"] = [t for t in state["transportUsers"] if not (
        t["organizationID"] == route["organizationID"] and t["routeName"] == route["routeName"])]
    return "success"


def get_batches(f):
    return rows([{"batchName": b["batchName"]} for b in state["batches"]
                 if b["organizationID"] == f.get("organizationID") and b["areaName"] == f.get("areaName")])


def send_notification(f):
    if not f.get("title", "").strip() or not f.get("message", "").strip():
        return "Title and message are required."
    files = {}
    for name, data in zip(joined(f.get("name", "")), joined(f.get("oLogo", ""))):
        try:
            files[name] = base64.b64decode(data)
        except ValueError:
            return "File " + name + " could not be read."
    state["notifications"].append({k: f.get(k, "") for k in (
        "organizationID", "username", "departmentName", "type", "title", "message", "route", "batch")})
    state["notifications"][-1]["files"] = files
    return "done"


def get_route_stop(f):
    route = next((r for r in state["routes"] if r["routeName"] == f.get("routeName")), None)
    return rows([{"stop": s["stop"]} for s in route["stops"]] if route else [])


def get_transport_user(f):
    out = []
    for t in state["transportUsers"]:
        if t["organizationID"] == f.get("organizationID"):
            u = next(u for u in state["users"] if u["userID"] == t["userID"])
            out.append({"userID": u["userID"], "userName": u["userName"], "userMobile": u["userMobile"],
                        "routeName": t["routeName"], "userStop": t["userStop"]})
    return rows(out)


def add_transport_user(f):
    org = f.get("organizationID")
    if not any(u["organizationID"] == org and u["userID"] == f.get("userID") for u in state["users"]):
        return "Unknown user ID."
    route = find_route(org, f.get("routeName"))
    if route is None:
        return "Unknown route."
    if f.get("stopName") not in [s["stop"] for s in route["stops"]]:
        return "Unknown stop on this route."
    if any(t["organizationID"] == org and t["userID"] == f["userID"] and t["routeName"] == route["routeName"]
           for t in state["transportUsers"]):
        return "User is already on this route."
    state["transportUsers"].append({"organizationID": org, "userID": f["userID"],
                                    "routeName": route["routeName"], "userStop": f["stopName"]})
    return "done"


def delete_transport_user(f):
    match = [t for t in state["transportUsers"] if t["organizationID"] == f.get("organizationID")
             and t["userID"] == f.get("name") and t["routeName"] == f.get("routeName")]
    if not match:
        return "User is not on this route."
    state["transportUsers"].remove(match[0])
    return "done"


CALLS = {
    "login.php": login,
    "controllerGetComplaints.php": lambda f: rows(complaints(f, OPEN)),
    "controllerGetComplaintsProgress.php": lambda f: rows(complaints(f, PROGRESS)),
    "controllerGetComplaintsDone.php": lambda f: rows(complaints(f, DONE)),
    "complaintsSize.php": complaints_size,
    "getRoutes.php": get_routes,
    "addRoutes.php": add_routes,
    "deleteRoute.php": delete_route,
    "getBatches.php": get_batches,
    "sendNotification.php": send_notification,
    "getRouteStop.php": get_route_stop,
    "getTransportUser.php": get_transport_user,
    "addTransportUser.php": add_transport_user,
    "deleteTransportUser.php": delete_transport_user,
}


def cut(value, most=60):
    return value if len(value) <= most else value[:most] + "...(" + str(len(value)) + ")"


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def answer(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        fields = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        name = self.path.rsplit("/", 1)[-1]
        call = CALLS.get(name)
        with lock:
            out = call(fields) if call else None
        if out is None:
            print("POST", self.path, "-> 404", flush=True)
            return self.answer(404, b"not found", "text/plain")
        print("POST", name, {k: cut(v) for k, v in fields.items()}, "->", cut(out, 200), flush=True)
        self.answer(200, out.encode("utf-8"), "text/plain" if not out.startswith("{") else "application/json")

    def do_GET(self):
        path = unquote(self.path)
        if "/pic/" in path and path.endswith(".jpg"):
            image = os.path.join(HERE, "pic", path.split("/pic/", 1)[1][:-4] + ".png")
            if os.path.isfile(image):
                print("GET", path, "-> image", flush=True)
                return self.answer(200, open(image, "rb").read(), "image/png")
        print("GET", path, "-> 404", flush=True)
        self.answer(404, b"not found", "text/plain")


if __name__ == "__main__":
    cert, key = make_tls(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, "..", "target", "stub-tls"))
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    server.daemon_threads = True
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("stub back end listening on https://127.0.0.1:443", flush=True)
    server.serve_forever()
