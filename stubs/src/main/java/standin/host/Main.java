// Stand-in host (not the game): the program's start. Boots the mod with the game directory given as
// the first argument (default: the working directory), then runs console commands read from
// standard input until quit or end of input.
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    public static void main(String[] args) throws IOException {
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : "").toAbsolutePath());
        host.log().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            host.run(line).forEach(System.out::println);
            if (line.trim().equals("quit")) break;
        }
    }
}
