// Stand-in network path: a SOCKS 4/5 server that connects every CONNECT to the same port on 127.0.0.1,
// so the fixed addresses the apps name reach the local stand-in servers and nothing leaves the machine.
package stubs.backend;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;

final class Socks implements Runnable {
	private final Socket client;

	private Socks(Socket client) {
		this.client = client;
	}

	static void start(int port) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Backend.daemons().newThread(new Socks(server.accept())).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "stubs-socks");
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		Socket target = null;
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			int ver = in.readUnsignedByte();
			int port;
			if (ver == 5) {
				// Method 0 is always chosen, even when not offered; a SOCKS 5 server would answer
				// that no method is acceptable.
				int n = in.readUnsignedByte();
				in.readFully(new byte[n]);
				out.write(new byte[] {5, 0}); // no authentication
				in.readUnsignedByte();
				int cmd = in.readUnsignedByte();
				in.readUnsignedByte();
				int atyp = in.readUnsignedByte();
				if (atyp == 1) in.readFully(new byte[4]);
				else if (atyp == 4) in.readFully(new byte[16]);
				else in.readFully(new byte[in.readUnsignedByte()]);
				port = in.readUnsignedShort();
				if (cmd != 1) {
					out.write(new byte[] {5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
					close(client);
					return;
				}
				target = connect(port);
				out.write(new byte[] {5, (byte) (target == null ? 5 : 0), 0, 1, 127, 0, 0, 1, (byte) (port >> 8), (byte) port});
			} else if (ver == 4) {
				// The command byte is ignored, so a SOCKS 4 BIND is connected like CONNECT instead
				// of awaiting an inbound connection.
				in.readUnsignedByte();
				port = in.readUnsignedShort();
				byte[] ip = new byte[4];
				in.readFully(ip);
				while (in.readUnsignedByte() != 0) { } // user id
				if (ip[0] == 0 && ip[1] == 0 && ip[2] == 0 && ip[3] != 0) while (in.readUnsignedByte() != 0) { } // 4a host name
				target = connect(port);
				out.write(new byte[] {0, (byte) (target == null ? 91 : 90), (byte) (port >> 8), (byte) port, 127, 0, 0, 1});
			} else {
				close(client);
				return;
			}
			out.flush();
			if (target == null) {
				close(client);
				return;
			}
			java.util.concurrent.atomic.AtomicInteger open = new java.util.concurrent.atomic.AtomicInteger(2);
			pipe(target.getInputStream(), out, client, target, open);
			pipe(in, target.getOutputStream(), target, client, open);
		} catch (IOException e) {
			close(client);
			close(target);
		}
	}

	private static Socket connect(int port) {
		try {
			Socket s = new Socket(Proxy.NO_PROXY);
			s.connect(new InetSocketAddress("127.0.0.1", port), 5000);
			return s;
		} catch (IOException e) {
			return null;
		}
	}

	/** Copies in to out on its own thread, then shuts the output side; the last of the two closes both sockets. */
	private static void pipe(final InputStream in, final OutputStream out, final Socket outSocket, final Socket inSocket,
			final java.util.concurrent.atomic.AtomicInteger open) {
		Backend.daemons().newThread(new Runnable() {
			public void run() {
				byte[] buf = new byte[16384];
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						out.flush();
					}
					outSocket.shutdownOutput();
				} catch (IOException e) {
					close(outSocket);
					close(inSocket);
				}
				if (open.decrementAndGet() == 0) {
					close(outSocket);
					close(inSocket);
				}
			}
		}).start();
	}

	private static void close(Socket s) {
		try {
			if (s != null) s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
