// Stand-in for the game's web server that the applet's page and jars come from (it is not rebuilt
// here). It serves the files of a folder and answers the applet's error reports (clienterror.ws),
// printing each one. Usage: java PageServer <folder> <port>
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PageServer {
	public static void main(String[] args) throws IOException {
		Path root = Paths.get(args[0]).toAbsolutePath().normalize();
		ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("page server: serving " + root + " on 127.0.0.1:" + args[1]);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> {
				try (Socket s = socket) {
					answer(s, root);
				} catch (Exception e) {
					System.out.println("page server: " + e);
				}
			}).start();
		}
	}

	// The request line is read raw: the error report's query carries spaces and '|' characters.
	private static void answer(Socket socket, Path root) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		String line = in.readLine();
		for (String header = line; header != null && !header.isEmpty(); header = in.readLine()) {
		}
		OutputStream out = socket.getOutputStream();
		int end = line == null ? -1 : line.lastIndexOf(" HTTP/");
		if (line == null || !line.startsWith("GET ") || end < 4) {
			send(out, "400 Bad Request", "text/plain", new byte[0]);
			return;
		}
		String path = line.substring(4, end);
		int query = path.indexOf('?');
		String name = query < 0 ? path : path.substring(0, query);
		if (name.equals("/clienterror.ws")) {
			System.out.println("clienterror.ws: " + (query < 0 ? "" : path.substring(query + 1)));
			send(out, "200 OK", "text/plain", new byte[] { 0 });
			return;
		}
		Path file = root.resolve(name.replaceFirst("^/+", "")).normalize();
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			send(out, "404 Not Found", "text/plain", new byte[0]);
			return;
		}
		String type = name.endsWith(".jnlp") ? "application/x-java-jnlp-file"
				: name.endsWith(".jar") ? "application/java-archive" : "application/octet-stream";
		send(out, "200 OK", type, Files.readAllBytes(file));
	}

	private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
