// Stand-in for the Paper server's launcher: `java -jar standin-server-all.jar <plugin.jar>` starts the stand-in
// server in the working directory and reads console lines from standard input until `stop` or end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java -jar standin-server-all.jar <plugin.jar or classes directory>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        StandinServer server = StandinServer.start(new File(args[0]), new File("."));
        print(out, server.run());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            print(out, server.run(line));
        }
        server.stop();
        print(out, server.drainOutput());
    }

    private static void print(PrintStream out, List<String> lines) {
        for (String line : lines) {
            out.println(line);
        }
    }
}
