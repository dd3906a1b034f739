#!/usr/bin/env python3
"""Stand-in for the app's backend servers, which can't be had here: the four endpoints the app
calls (news, application status, applying for a visa, sending the documents asked for), on
127.0.0.1. Its data is read from backend_data.json beside it at start; what a run adds stays in
memory, so the file stays as it is.

    python3 stubs/backend.py [PORT]      # PORT 0 or none: a free port; prints "PORT <n>"

Point the app at it with -Dmyuaevisa.server=http://127.0.0.1:PORT.
"""
import datetime
import email.parser
import email.policy
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DOCUMENTS = ["passport_1", "passport_2", "passport_3", "passport_4", "passport_5", "passport_6",
             "personal_photo", "ticket_copy"]
APPLY_FIELDS = ["device_type", "id", "fullname", "email", "number", "entry_date", "nationality", "country_code"]
APPLY_FILES = ["passport_1", "passport_2", "personal_photo"]
OPTIONAL_FILES = ["passport_3", "ticket_copy"]
WEEKDAYS = ["Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"]

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "backend_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
NEWS = DATA["news"]
APPLICATIONS = DATA["applications"]


def names(documents):
    return ", ".join(name.replace("_", " ") for name in documents)


def add_status(application, status, message, needed):
    now = datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")
    application["statuses"].append({"status": status, "message": message, "status_date": now, "needed": needed})


def status_rows(application):
    """The status history, newest first, in the form the app reads."""
    rows = []
    for number, entry in enumerate(application["statuses"], 1):
        day = datetime.datetime.strptime(entry["status_date"], "%Y-%m-%d %H:%M:%S")
        rows.append({"id": str(number), "status": entry["status"], "message": entry["message"],
                     "status_date": entry["status_date"], "day_name": WEEKDAYS[day.weekday()],
                     "day_val": str(day.day),
                     "needed_copies": {doc: "1" if doc in entry["needed"] else "0" for doc in DOCUMENTS}})
    return rows[::-1]


def parse_multipart(content_type, body):
    """Form fields as text and files as bytes, each keyed by its part name."""
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
    fields, files = {}, {}
    for part in message.iter_parts():
        name = part.get_param("name", header="content-disposition")
        payload = part.get_payload(decode=True)
        if part.get_filename() is None:
            fields[name] = payload.decode("utf-8")
        elif payload:
            files[name] = payload
    return fields, files


def news(request):
    items = [item for item in NEWS if "id" not in request or item["id"] == str(request["id"])]
    return 200, {"data": sorted(items, key=lambda item: item["date"], reverse=True)}


def status(request):
    application = APPLICATIONS.get(request.get("app_no"))
    if application is None:
        return 200, {"status": "404", "info": "No application with that number"}
    return 200, {"data": status_rows(application)}


def apply(fields, files):
    missing = [name for name in APPLY_FIELDS if not fields.get(name)] + [name for name in APPLY_FILES if name not in files]
    if missing:
        return 400, {"status": "400", "info": "Missing: " + ", ".join(missing)}
    app_no = "UAE-%d" % (max(int(number.split("-")[1]) for number in APPLICATIONS) + 1 if APPLICATIONS else 100001)
    application = {"statuses": [], "fields": fields, "files": dict(files)}
    not_sent = [name for name in OPTIONAL_FILES if name not in files]
    add_status(application, "Application received",
               "We have received your application, %s." % fields["fullname"]
               + (" Please also send: " + names(not_sent) + "." if not_sent else ""), not_sent)
    APPLICATIONS[app_no] = application
    return 200, {"status": "200", "info": "Your application %s has been received" % app_no, "data": {"app_no": app_no}}


def update(fields, files):
    application = APPLICATIONS.get(fields.get("app_no"))
    if application is None:
        return 404, {"status": "404", "info": "No application with that number"}
    needed = application["statuses"][-1]["needed"]
    if not needed:
        return 409, {"status": "409", "info": "No documents are asked for"}
    sent = [name for name in needed if name in files]
    if not sent:
        return 400, {"status": "400", "info": "None of the documents asked for was sent: " + names(needed)}
    application.setdefault("files", {}).update({name: files[name] for name in sent})
    still_needed = [name for name in needed if name not in sent]
    if still_needed:
        add_status(application, "Documents needed", "Thank you. Please still send: " + names(still_needed) + ".", still_needed)
    else:
        add_status(application, "Documents received", "Thank you, we have received all the documents asked for.", [])
    return 200, {"status": "200", "info": "Documents received: " + names(sent)}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        content_type = self.headers.get("Content-Type", "")
        try:
            if self.path == "/api/v1/notifications/detail":
                code, reply = news(json.loads(body))
            elif self.path == "/api/v1/products/status":
                code, reply = status(json.loads(body))
            elif self.path == "/api/v1/products/apply":
                code, reply = apply(*parse_multipart(content_type, body))
            elif self.path == "/api/v1/products/updateme":
                code, reply = update(*parse_multipart(content_type, body))
            else:
                code, reply = 404, {"status": "404", "info": "Unknown path " + self.path}
        except (ValueError, AttributeError) as error:
            code, reply = 400, {"status": "400", "info": "Unreadable request: %s" % error}
        out = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print("PORT %d" % server.server_address[1], flush=True)
    server.serve_forever()
