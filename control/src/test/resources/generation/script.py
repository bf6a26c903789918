# Writes <className>_<controller>.txt for each controller, holding the arguments it was called with.
import os
import sys

args = sys.argv[1:]
if "fail" in args:
    sys.exit("asked to fail")
rest = args[3:] if args[0] == "--overwrite" else args[2:]
output = args[-len(rest) - 1]
controllers, params, i = [], {}, 0
while i < len(rest):
    if rest[i] == "-p":
        key, value = rest[i + 1].split("=", 1)
        params[key] = value
    if rest[i] in ("-p", "-a", "--context"):
        i += 2
    else:
        controllers.append(rest[i])
        i += 1
for controller in controllers:
    with open(os.path.join(output, params["className"] + "_" + controller + ".txt"), "w") as out:
        out.write(" ".join(args))
