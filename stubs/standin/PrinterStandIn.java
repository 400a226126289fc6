/*
 * PrinterStandIn: a stand-in for the printer device, for runs and tests on this machine.
 *
 * It plays one receipt or mobile printer: it reads the ESC/POS-style byte stream the services send
 * (over a TCP port on 127.0.0.1, or over any pair of streams, e.g. behind a shadowed Bluetooth
 * socket), answers the queries from its own state, and writes a readable transcript of what it
 * printed (images also as PBM files). Typed commands change its state (cover, paper, drawer, card
 * swipes). Plain Java, no Android classes, so it runs as an ordinary program:
 *
 *   java -cp target/classes standin.PrinterStandIn [--port 9100] [--model SRP-Q302]
 *        [--code-page PC437] [--encoding 0] [--transcript DIR]
 *
 * Typed commands (standard input, or command(String)):
 *   cover open|close            paper near-end|end|ok        drawer open|close
 *   swipe <track1> <track2> <track3>   ("-" for an absent track)
 *   mode <n>                    MSR tracks to read as the UnifiedPOS bit set 1,2,3,4,6,7; 0 = not used
 *   encrypt on|off              MSR framing: plain, or 3DES with multi-byte sentinels
 *   card in|out                 smart card present or not
 *   reader ok|error|fallback|late   how the local card reader answers a read (see below)
 *   battery <percent>           status                         quit
 *
 * Replies this stand-in chose where the project's code gives no format (the services read them so):
 *   - automatic status back: 4 bytes {0x10 | 0x20 cover open | 0x04 drawer open, 0x00,
 *     0x03 paper near end | 0x0F paper end (its near-end sensor reports too), 0x0F}, sent when
 *     switched on and on every change;
 *   - GS ( E fn 4 a (transmit memory switch a): {0x37, a, eight ASCII digits '0'/'1', 0x00}; for
 *     a = 8 (MSR sentinel mode) the last digit is '1' while the encrypted framing is on;
 *   - BS 'M' 'S' pL pH q ... (q '5' encryption mode, q '4' sentinel value): {0x37, q, flag, 0x00}
 *     with flag '1' while the encrypted (multi-byte sentinel, 3DES) framing is on, else '0'.
 *     MSR_GET_ENCRYPTION_MODE declares two bytes but carries one, so q '5' is complete by itself;
 *   - smart card (US 'S' fn ...): every command answers one frame {0x02, 0x80, length, data...,
 *     0xFF}. Power up: the ATR (no data when no card). Status: {0x01} card present / {0x00} none.
 *     Exchange APDU: the command's data bytes echoed plus 0x90 0x00 (no data when no card or not
 *     powered). Power down, mode and slot: {0x00};
 *   - local card reader (US 'T' 0 len ... frame): {US, 'T', 0, lenL, lenH} then the reader frame
 *     0x02, len (high, low) = data + 6, 0xFF 0xFB 0x11 fnc, data, 0x03, two check bytes (0, 0); a
 *     read (fnc 0x21) answers 0x00, "0000", the last swiped track 2 (reader error: 0xF3 alone, reader
 *     fallback: 0x01 alone, a fallback card; reader late: as ok, 3 s late); US 'T' 3 + 3 bytes answers "OK";
 *   - BLE interval (US US 'g' 'C' 'R'): {US, US, 'g', 'C', 'R', interval}.
 */
package standin;

import com.fenvilia.BXLConst;
import com.fenvilia.printer.MobileCommand;
import com.fenvilia.printer.builder.TripleDes;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PrinterStandIn {
	private static final int HT = 0x09, LF = 0x0A, FF = 0x0C, CR = 0x0D, BS = 0x08, DLE = 0x10,
			CAN = 0x18, ESC = 0x1B, FS = 0x1C, GS = 0x1D, US = 0x1F;
	private static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};
	private static final String DEFAULT_TRACK2 = "5310123456789012=2812";

	private final String model;
	private final String codePage;
	private final int encodingType;

	// printer state; the reader thread and command() both change it, under stateLock
	private final Object stateLock = new Object();
	private boolean coverOpen, drawerOpen, statusBack, encrypted, locked, cardPowered;
	private boolean cardPresent = true;
	private String reader = "ok";
	private int paper; // 0 loaded, 1 near end, 2 end
	private int tracksToRead = 7;
	private int batteryPercent = 100;
	private final int temperature = 30, bleInterval = 19;
	private byte[] lastTrack2 = DEFAULT_TRACK2.getBytes(StandardCharsets.ISO_8859_1);

	// what only the reader thread touches
	private boolean pageMode;
	private int imageCount;
	private final Map<Integer, String> switches = new HashMap<>();
	private final Set<String> nvImages = new HashSet<>();
	private final Set<Integer> displayImages = new HashSet<>();
	private final Map<Integer, byte[]> symbolData = new HashMap<>();

	private final StringBuilder transcript = new StringBuilder();
	private volatile Consumer<String> echo;
	private volatile File transcriptDir;
	private volatile Session current;
	private volatile ServerSocket server;
	private volatile Socket socket;
	private volatile Thread acceptThread;

	public PrinterStandIn(String model, String codePage, int encodingType) {
		this.model = model;
		this.codePage = codePage;
		this.encodingType = encodingType;
	}

	/** Images are saved as PBM files in dir; with none (the default) they are only named. */
	public void setTranscriptDir(File dir) {
		transcriptDir = dir;
	}

	public String transcript() {
		synchronized (transcript) {
			return transcript.toString();
		}
	}

	/**
	 * Opens a server socket on 127.0.0.1 and serves its connections one after another in a daemon
	 * thread.
	 *
	 * @param port the port, 0 for any free one
	 * @return the bound port
	 */
	public int listen(int port) {
		try {
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port));
			server = ss;
			Thread thread = new Thread(() -> acceptLoop(ss), "printer-stand-in");
			acceptThread = thread;
			thread.setDaemon(true);
			thread.start();
			return ss.getLocalPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void acceptLoop(ServerSocket ss) {
		while (!ss.isClosed()) {
			try (Socket s = ss.accept()) {
				socket = s;
				s.setTcpNoDelay(true);
				serve(s.getInputStream(), s.getOutputStream());
			} catch (IOException e) {
				if (!ss.isClosed()) {
					log("ACCEPT failed: " + e.getMessage());
				}
			} finally {
				socket = null;
			}
		}
	}

	/** Serves one stream pair until the input ends. */
	public void serve(InputStream in, OutputStream out) {
		Session s = new Session(in, out);
		current = s;
		log("CONNECTED");
		try {
			for (int b = s.in.read(); b >= 0; b = s.in.read()) {
				try {
					handle(s, b);
				} catch (RuntimeException e) {
					log("ERROR " + e);
				}
			}
		} catch (EOFException e) {
			log("END OF STREAM inside a command");
		} catch (IOException e) {
			log("CONNECTION " + e.getMessage());
		} finally {
			flushText(s);
			if (current == s) {
				current = null;
			}
			log("DISCONNECTED");
		}
	}

	/** Closes the listener and the connection, and returns once the port is free again. */
	public void close() {
		closeQuietly(server);
		closeQuietly(socket);
		try {
			// the listening socket is only released when the thread blocked in accept leaves it
			if (acceptThread != null && acceptThread != Thread.currentThread()) {
				acceptThread.join(1000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	/** Applies one typed command, as main reads them from standard input. */
	public void command(String line) {
		String[] w = line.trim().split("\\s+");
		String cmd = w[0].toLowerCase();
		String arg = w.length > 1 ? w[1].toLowerCase() : "";
		switch (cmd + " " + arg) {
		case "cover open": setStatus(() -> coverOpen = true, "cover open"); return;
		case "cover close": setStatus(() -> coverOpen = false, "cover close"); return;
		case "paper near-end": setStatus(() -> paper = 1, "paper near-end"); return;
		case "paper end": setStatus(() -> paper = 2, "paper end"); return;
		case "paper ok": setStatus(() -> paper = 0, "paper ok"); return;
		case "drawer open": setStatus(() -> drawerOpen = true, "drawer open"); return;
		case "drawer close": setStatus(() -> drawerOpen = false, "drawer close"); return;
		case "encrypt on": case "encrypt off":
			synchronized (stateLock) {
				encrypted = arg.equals("on");
			}
			log("EVENT encrypt " + arg);
			return;
		case "reader ok": case "reader error": case "reader fallback": case "reader late":
			synchronized (stateLock) {
				reader = arg;
			}
			log("EVENT reader " + arg);
			return;
		case "card in": case "card out":
			synchronized (stateLock) {
				cardPresent = arg.equals("in");
				cardPowered &= cardPresent;
			}
			log("EVENT card " + arg);
			return;
		default:
			break;
		}
		switch (cmd) {
		case "":
			return;
		case "swipe":
			swipe(w);
			return;
		case "mode":
			if (arg.matches("[0-4]|6|7")) {
				setTracksToRead(Integer.parseInt(arg), "typed");
				return;
			}
			break;
		case "battery":
			if (arg.matches("\\d{1,3}") && Integer.parseInt(arg) <= 100) {
				synchronized (stateLock) {
					batteryPercent = Integer.parseInt(arg);
				}
				log("EVENT battery " + arg + "%");
				return;
			}
			break;
		case "status":
			synchronized (stateLock) {
				log("STATE cover " + (coverOpen ? "open" : "closed") + ", paper "
						+ new String[] {"ok", "near-end", "end"}[paper] + ", drawer "
						+ (drawerOpen ? "open" : "closed") + ", status back " + onOff(statusBack)
						+ ", tracks " + tracksToRead + ", encrypt " + onOff(encrypted) + ", card "
						+ (cardPresent ? "in" : "out") + ", battery " + batteryPercent + "%");
			}
			return;
		case "quit":
			close();
			return;
		default:
			break;
		}
		log("? unknown command '" + line.trim() + "' (see the top of PrinterStandIn.java)");
	}

	// ---- status ----

	/** Changes cover, paper or drawer and sends a new frame if status back is on and it changed. */
	private void setStatus(Runnable change, String what) {
		synchronized (stateLock) {
			byte[] before = frame();
			change.run();
			log("EVENT " + what);
			Session s = current;
			if (statusBack && s != null && !Arrays.equals(before, frame())) {
				s.send(frame());
			}
		}
	}

	/** Like a printer that stops while its cover is open or its paper is out, the job is not confirmed until then. */
	private void awaitReady() {
		synchronized (stateLock) {
			while (coverOpen || paper == 2) {
				try {
					stateLock.wait(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private byte[] frame() {
		int b0 = 0x10 | (coverOpen ? 0x20 : 0) | (drawerOpen ? 0x04 : 0);
		int b2 = paper == 2 ? 0x0F : paper == 1 ? 0x03 : 0;
		return new byte[] {(byte) b0, 0x00, (byte) b2, 0x0F};
	}

	// ---- the byte stream ----

	/** One connection: its streams, the pending text and whether bytes go to the display. */
	private final class Session {
		final PushbackInputStream in;
		final OutputStream out;
		final ByteArrayOutputStream text = new ByteArrayOutputStream();
		boolean display;
		String displayLine = "";

		Session(InputStream in, OutputStream out) {
			this.in = new PushbackInputStream(in, 2);
			this.out = out;
		}

		int next() throws IOException {
			int b = in.read();
			if (b < 0) {
				throw new EOFException();
			}
			return b;
		}

		byte[] next(int n) throws IOException {
			byte[] data = in.readNBytes(Math.max(n, 0));
			if (data.length < n) {
				throw new EOFException();
			}
			return data;
		}

		int u16() throws IOException {
			int low = next();
			return low | next() << 8;
		}

		/** One write and one flush per reply. */
		void send(byte[] data) {
			synchronized (out) {
				try {
					out.write(data);
					out.flush();
				} catch (IOException e) {
					log("SEND failed: " + e.getMessage());
				}
			}
		}
	}

	private void handle(Session s, int b) throws IOException {
		if (s.display) {
			displayByte(s, b);
			return;
		}
		switch (b) {
		case LF:
			if (s.text.size() > 0) {
				flushText(s);
			} else {
				log("LF");
			}
			break;
		case CR: flushText(s); break;
		case FF:
			flushText(s);
			log(pageMode ? "PAGE PRINT" : "FORM FEED");
			pageMode = false;
			break;
		// CAN is logged as a page cancel and clears pageMode even in standard mode, where ESC/POS
		// acts on CAN only in page mode.
		case CAN: flushText(s); log("PAGE CANCEL"); pageMode = false; break;
		case ESC: flushText(s); esc(s); break;
		case GS: flushText(s); gs(s); break;
		case BS: flushText(s); bs(s); break;
		case US: flushText(s); us(s); break;
		case DLE: flushText(s); dle(s); break;
		case FS: flushText(s); fs(s); break;
		default:
			if (encodingType == 2) {
				// UTF-16BE text: every character is a byte pair, high byte first
				s.text.write(b);
				s.text.write(s.next());
			} else if (b >= 0x20 || b == HT) {
				s.text.write(b);
			} else {
				log(String.format("UNKNOWN 0x%02X", b));
			}
		}
	}

	private void flushText(Session s) {
		if (s.text.size() == 0) {
			return;
		}
		Charset cs = s.display || encodingType == 1 ? StandardCharsets.UTF_8
				: encodingType == 2 ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1;
		String text = new String(s.text.toByteArray(), cs);
		s.text.reset();
		if (s.display) {
			log("DISPLAY " + s.displayLine + "'" + text + "'");
			return;
		}
		String[] lines = text.split("\r\n|\r|\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i < lines.length - 1 || !lines[i].isEmpty()) {
				log("TEXT " + lines[i]);
			}
		}
	}

	private void esc(Session s) throws IOException {
		int c = s.next();
		switch (c) {
		case '@': log("INITIALIZE"); pageMode = false; break;
		case 'a': {
			int n = s.next() & 0x0F;
			log("ALIGN " + (n <= 2 ? new String[] {"left", "center", "right"}[n] : "" + n));
			break;
		}
		case 'E': log("BOLD " + onOff(s.next() & 1)); break;
		case '-': {
			int n = s.next() & 0x0F;
			log("UNDERLINE " + (n == 0 ? "off" : n + " dot" + (n > 1 ? "s" : "")));
			break;
		}
		case 'G': log("DOUBLE STRIKE " + onOff(s.next() & 1)); break;
		case 'M': {
			int n = s.next();
			if (n <= 3 || (n >= '0' && n <= '3')) {
				log("FONT " + (char) ('A' + (n & 3)));
			} else {
				msrMode(s, n);
			}
			break;
		}
		case 't': log("CODE TABLE " + s.next()); break;
		case '!': log(String.format("PRINT MODE 0x%02X", s.next())); break;
		case 'd': log("FEED " + s.next()); break;
		case 'J': log("FEED DOTS " + s.next()); break;
		case 'L': pageMode = true; log("PAGE MODE on"); break;
		case 'S': pageMode = false; log("PAGE MODE off"); break;
		case 'T': log("DIRECTION " + s.next()); break;
		case 'W': log("PRINT AREA " + s.u16() + "," + s.u16() + "," + s.u16() + "," + s.u16()); break;
		case '$': log("POSITION x=" + s.u16()); break;
		case 'p': {
			int m = s.next();
			byte[] t = s.next(2);
			log("DRAWER KICK pin " + ((m & 1) == 0 ? 2 : 5) + " on=" + (t[0] & 0xFF) + " off=" + (t[1] & 0xFF));
			setStatus(() -> drawerOpen = true, "drawer open");
			break;
		}
		case 'B': log("BEEP " + s.next()); break;
		// Only an n whose low two bits are 2 moves the bytes to the display, so ESC = 3 stays on
		// the printer here, where ESC/POS sends the bytes to both printer and customer display.
		case '=': s.display = (s.next() & 0x03) == 2; break;
		case 'i': log("CUT partial (one point left)"); break;
		case 'm': log("CUT partial (three points left)"); break;
		case '*': {
			int m = s.next();
			int n = s.u16();
			s.next(n * (m >= 32 ? 3 : 1));
			log("BIT IMAGE m=" + m + " width=" + n);
			break;
		}
		case '2': log("LINE SPACING default"); break;
		case '3': log("LINE SPACING " + s.next()); break;
		case ' ': log("CHARACTER SPACING " + s.next()); break;
		case 'R': log("INTERNATIONAL SET " + s.next()); break;
		case '{': log("UPSIDE DOWN " + onOff(s.next() & 1)); break;
		case 'V': log("ROTATE " + s.next()); break;
		default: log(String.format("UNKNOWN ESC 0x%02X", c));
		}
	}

	private void gs(Session s) throws IOException {
		int c = s.next();
		switch (c) {
		case 'I': query(s, s.next()); break;
		case 'a': {
			// Any nonzero n turns on the whole status frame here, where ESC/POS enables the
			// drawer, online, error and paper-sensor reports bit by bit.
			boolean on = s.next() != 0;
			synchronized (stateLock) {
				statusBack = on;
				log("STATUS BACK " + onOff(on));
				if (on) {
					s.send(frame());
				}
			}
			break;
		}
		case 'r': {
			int n = s.next();
			// Only n 2 or 50 (drawer) gets a reply here, while ESC/POS also answers n 1 or 49
			// (paper sensor) and n 4 or 52 (ink).
			if ((n & 0x0F) == 2) {
				boolean open;
				synchronized (stateLock) {
					open = drawerOpen;
				}
				s.send(new byte[] {(byte) (open ? 0x01 : 0x00)});
				log("QUERY drawer -> " + (open ? "open" : "closed"));
			} else {
				log("UNKNOWN GS r " + n);
			}
			break;
		}
		case '!': log(String.format("SIZE 0x%02X", s.next())); break;
		case 'B': log("REVERSE " + onOff(s.next() & 1)); break;
		case 'h': log("BARCODE HEIGHT " + s.next()); break;
		case 'w': log("BARCODE WIDTH " + s.next()); break;
		case 'H': log("HRI POSITION " + s.next()); break;
		case 'k': barcode(s); break;
		case 'v': raster(s); break;
		case 'V': {
			int m = s.next();
			String kind = (m == 0 || m == '0' || m == 65) ? "full" : "partial";
			log("CUT " + kind + (m >= 65 ? " after feed " + s.next() : ""));
			break;
		}
		case FF: log("MARK FEED"); break;
		case '$': log("VERTICAL POSITION y=" + s.u16()); break;
		case 'L': log("LEFT MARGIN " + s.u16()); break;
		case 'W': log("PRINT WIDTH " + s.u16()); break;
		case '(': gsParen(s); break;
		default: log(String.format("UNKNOWN GS 0x%02X", c));
		}
	}

	/** GS I n: the printer's identity, encoding and battery. */
	private void query(Session s, int n) {
		int percent;
		synchronized (stateLock) {
			percent = batteryPercent;
		}
		switch (n) {
		case 'C': reply(s, "model", "_" + model); break;
		case 'c': reply(s, "code page", "_" + codePage); break;
		// the job confirmation: sent only here, after everything before it was handled
		case 'B': awaitReady(); reply(s, "manufacturer", BXLConst.MANUFACTURER); break;
		case 0xFA:
			s.send(new byte[] {(byte) encodingType});
			log("QUERY encoding type -> " + encodingType);
			break;
		case 'b': {
			char level = percent >= 75 ? '0' : percent >= 50 ? '1' : percent >= 25 ? '2' : '3';
			s.send(new byte[] {0x37, 'E', (byte) level, 0x00});
			log("QUERY battery -> level " + level);
			break;
		}
		case 'p': case 'r':
			s.send(new byte[] {0x37, (byte) (n == 'p' ? 'F' : 0x45), (byte) percent, 0x00});
			log("QUERY battery power -> " + percent + "%");
			break;
		default: log(String.format("UNKNOWN GS I 0x%02X", n));
		}
	}

	private void reply(Session s, String what, String value) {
		byte[] text = value.getBytes(StandardCharsets.ISO_8859_1);
		s.send(Arrays.copyOf(text, text.length + 1));
		log("QUERY " + what + " -> " + value);
	}

	private void barcode(Session s) throws IOException {
		int m = s.next();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if (m <= 6) {
			for (int b = s.next(); b != 0; b = s.next()) {
				data.write(b);
			}
		} else {
			data.writeBytes(s.next(s.next()));
		}
		log("BARCODE type=" + m + " data=" + new String(data.toByteArray(), StandardCharsets.ISO_8859_1));
	}

	/** GS v 0 m (raster rows) and GS v 1 m (run-length pairs, see RunLengthEncoder). */
	private void raster(Session s) throws IOException {
		int kind = s.next() & 0x0F;
		// The scale is dropped, so the logged size and the PBM stay unscaled, where ESC/POS prints
		// m 1 to 3 (or 49 to 51) at double width, double height or both.
		s.next(); // m, the scale
		int widthBytes = s.u16();
		int height = s.u16();
		byte[] rows;
		String how = "";
		if (kind == 0) {
			rows = s.next(widthBytes * height);
		} else if (kind == 1) {
			int length = s.u16() | s.u16() << 16;
			byte[] pairs = s.next(length);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				for (int k = 0; k < (pairs[i] & 0xFF); k++) {
					out.write(pairs[i + 1]);
				}
			}
			rows = out.toByteArray();
			how = rows.length == widthBytes * height ? " compressed"
					: " compressed (" + rows.length + " of " + widthBytes * height + " bytes)";
		} else {
			log("UNKNOWN GS v " + kind);
			return;
		}
		int w = widthBytes * 8;
		log("IMAGE " + w + "x" + height + how + savePbm("image-" + (++imageCount), w, height, rows));
	}

	private void gsParen(Session s) throws IOException {
		int c = s.next();
		int n = s.u16();
		switch (c) {
		case 'A': {
			byte[] d = s.next(n);
			log("TEST PRINT " + (d.length > 1 ? d[1] : 0));
			break;
		}
		case 'E': memorySwitch(s, n); break;
		case 'L': nvGraphics(s, n); break;
		case 'k': symbol(s, n); break;
		case 'F': log("BLACK MARK SETTING " + hex(s.next(n))); break;
		default:
			s.next(n);
			log(String.format("GS ( 0x%02X skipped %d bytes", c, n));
		}
	}

	/** GS ( E: memory switches (fn 1 start, 2 end, 3 change, 4 transmit). */
	private void memorySwitch(Session s, int n) throws IOException {
		if (n == 0) {
			log("MEMORY SWITCH (empty)");
			return;
		}
		int fn = s.next();
		switch (fn) {
		case 1:
			s.next(n - 1);
			log("MEMORY SWITCH start");
			s.send(MobileCommand.MEMORY_SWITCH_START_SETTING_RESPONSE);
			break;
		case 2: s.next(n - 1); log("MEMORY SWITCH end"); break;
		case 3: changeSwitches(s, n - 1); break;
		case 4: {
			byte[] d = s.next(n - 1);
			int a = d.length > 0 ? d[0] & 0xFF : 0;
			char[] digits = switches.getOrDefault(a, "00000000").toCharArray();
			if (a == 8) {
				synchronized (stateLock) {
					digits[7] = encrypted ? '1' : '0';
				}
			}
			byte[] reply = new byte[11];
			reply[0] = MobileCommand.MEMORY_SWITCH_SETTING_VALUE_HEADER;
			reply[1] = (byte) a;
			for (int i = 0; i < 8; i++) {
				reply[2 + i] = (byte) digits[i];
			}
			s.send(reply);
			log("MEMORY SWITCH " + a + " sent " + new String(digits));
			break;
		}
		default: s.next(n - 1); log("MEMORY SWITCH fn " + fn + " skipped");
		}
	}

	/**
	 * fn 3: groups of a switch number and eight digits. MEMORY_SWITCH_CHANGE declares one byte
	 * more than directIO 3 sends, so the data also ends where the next GS ( command begins.
	 */
	private void changeSwitches(Session s, int count) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++) {
			int b = s.next();
			if (b == GS) {
				int b2 = s.next();
				s.in.unread(b2);
				if (b2 == '(') {
					s.in.unread(b);
					break;
				}
			}
			data.write(b);
		}
		byte[] d = data.toByteArray();
		String shortBy = d.length < count ? " (command " + (count - d.length) + " byte(s) short)" : "";
		for (int i = 0; i + 9 <= d.length; i += 9) {
			StringBuilder digits = new StringBuilder();
			for (int k = i + 1; k < i + 9; k++) {
				digits.append((char) d[k]);
			}
			switches.put(d[i] & 0xFF, digits.toString());
			log("MEMORY SWITCH " + (d[i] & 0xFF) + " = " + digits + shortBy);
		}
	}

	/** GS ( L: m fn; fn 67 defines NV graphics, fn 69 prints them. */
	private void nvGraphics(Session s, int n) throws IOException {
		if (n < 2) {
			s.next(n);
			log("NV GRAPHICS (short)");
			return;
		}
		s.next(); // m
		int fn = s.next();
		if (fn == 67 && n >= 11) {
			byte[] h = s.next(9); // a kc1 kc2 b xL xH yL yH c
			String key = key(h[1], h[2]);
			int w = (h[4] & 0xFF) | (h[5] & 0xFF) << 8;
			int height = (h[6] & 0xFF) | (h[7] & 0xFF) << 8;
			byte[] rows = s.next(n - 11);
			nvImages.add(key);
			log("NV IMAGE " + key + " defined " + w + "x" + height + savePbm("nv-" + key, w, height, rows));
		} else if (fn == 69 && n >= 4) {
			byte[] d = s.next(n - 2); // kc1 kc2 x y
			String key = key(d[0], d[1]);
			log("NV IMAGE " + key + " printed" + (nvImages.contains(key) ? "" : " (not defined)"));
		} else {
			s.next(n - 2);
			log("NV GRAPHICS fn " + fn + " skipped");
		}
	}

	private static String key(byte kc1, byte kc2) {
		boolean plain = Character.isLetterOrDigit(kc1) && Character.isLetterOrDigit(kc2);
		return plain ? "" + (char) kc1 + (char) kc2 : String.format("%02X%02X", kc1, kc2);
	}

	/** GS ( k cn fn ...: fn 80 stores the symbol data, fn 81 prints it. */
	private void symbol(Session s, int n) throws IOException {
		if (n < 2) {
			s.next(n);
			log("2D CODE (short)");
			return;
		}
		int cn = s.next();
		int fn = s.next();
		byte[] rest = s.next(n - 2);
		String name;
		switch (cn) {
		case 48: name = "PDF417"; break;
		case 49: name = "QR"; break;
		case 50: name = "MAXICODE"; break;
		case 51: case 0x3D: name = "DATAMATRIX"; break;
		case 52: name = "GS1 DATABAR"; break;
		case 53: name = "AZTEC"; break;
		default: name = "2D CODE cn=" + cn;
		}
		if (fn == 80) {
			symbolData.put(cn, rest.length > 0 ? Arrays.copyOfRange(rest, 1, rest.length) : rest);
		} else if (fn == 81) {
			byte[] data = symbolData.getOrDefault(cn, new byte[0]);
			log(name + " data=" + new String(data, StandardCharsets.UTF_8));
		} else {
			log(name + " fn " + fn + " " + hex(rest));
		}
	}

	private void bs(Session s) throws IOException {
		int c = s.next();
		switch (c) {
		case 'V': {
			int n = s.next();
			if (n == 'A' || n == 'B') {
				s.next();
				log("CUT " + (n == 'B' ? "full" : "partial") + " after feed");
			} else {
				log("CUT " + ((n & 0x0F) == 1 ? "full" : "partial"));
			}
			break;
		}
		case '9': {
			int n = s.next();
			s.next(); // 0x7F
			log("PATTERN " + n);
			break;
		}
		case '5': {
			s.next(); // 'A'
			int x = s.next();
			if (x == 'L' || x == 'U') {
				synchronized (stateLock) {
					locked = x == 'L';
				}
				log("LOCK " + onOff(x == 'L'));
			} else if (x == 'S') {
				boolean l;
				synchronized (stateLock) {
					l = locked;
				}
				s.send(new byte[] {(byte) (l ? 'L' : 'U')});
				log("QUERY lock -> " + (l ? "locked" : "unlocked"));
			} else {
				log("UNKNOWN BS 5 " + x);
			}
			break;
		}
		case 'D': {
			int t = s.next();
			byte[] d = s.next(9);
			int[] v = new int[4];
			for (int i = 0; i < 4; i++) {
				v[i] = (d[2 * i] & 0xFF) | (d[2 * i + 1] & 0xFF) << 8;
			}
			log((t == 'B' ? "BOX " : "LINE ") + v[0] + "," + v[1] + " - " + v[2] + "," + v[3]
					+ " thickness " + (d[8] & 0xFF));
			break;
		}
		case 'L': {
			int t = s.next();
			log(t == 'A' ? "CALIBRATE" : t == 'L' ? "BLACK MARK MODE" : t == 'R' ? "RECEIPT MODE" : "UNKNOWN BS L " + t);
			break;
		}
		case 'M': {
			int t = s.next();
			if (t == 'S') {
				msrQuery(s);
			} else {
				log("UNKNOWN BS M " + t);
			}
			break;
		}
		default: log(String.format("UNKNOWN BS 0x%02X", c));
		}
	}

	// ---- MSR ----

	/** ESC M F/G/H/D/E/B select the tracks, c cancels, I transmits the setting value. */
	private void msrMode(Session s, int n) {
		switch (n) {
		case 'F': setTracksToRead(1, "ESC M"); break;
		case 'G': setTracksToRead(2, "ESC M"); break;
		case 'H': setTracksToRead(3, "ESC M"); break;
		case 'D': setTracksToRead(4, "ESC M"); break;
		case 'E': setTracksToRead(6, "ESC M"); break;
		case 'B': setTracksToRead(7, "ESC M"); break;
		case 'c': setTracksToRead(0, "ESC M"); break;
		case 'I': {
			int tracks;
			synchronized (stateLock) {
				tracks = tracksToRead;
			}
			s.send(settingValue(tracks));
			log("QUERY MSR setting -> tracks " + tracks);
			break;
		}
		default: log(String.format("UNKNOWN ESC M 0x%02X", n));
		}
	}

	private void setTracksToRead(int tracks, String how) {
		synchronized (stateLock) {
			tracksToRead = tracks;
		}
		log("MSR MODE " + (tracks == 0 ? "not used" : "tracks " + tracks + " auto") + " (" + how + ")");
	}

	private static byte[] settingValue(int tracks) {
		switch (tracks) {
		case 1: return MobileCommand.MSR_SETTING_VALUE_TRACK1_READ_MODE_AUTO;
		case 2: return MobileCommand.MSR_SETTING_VALUE_TRACK2_READ_MODE_AUTO;
		case 3: return MobileCommand.MSR_SETTING_VALUE_TRACK12_READ_MODE_AUTO;
		case 4: return MobileCommand.MSR_SETTING_VALUE_TRACK3_READ_MODE_AUTO;
		case 6: return MobileCommand.MSR_SETTING_VALUE_TRACK23_READ_MODE_AUTO;
		case 7: return MobileCommand.MSR_SETTING_VALUE_TRACK123_READ_MODE_AUTO;
		default: return MobileCommand.MSR_SETTING_VALUE_NOT_USED;
		}
	}

	/** BS M S pL pH q ...: q '5' encryption mode (carries only q), q '4' sentinel value. */
	private void msrQuery(Session s) throws IOException {
		int n = s.u16();
		if (n == 0) {
			log("MSR SETTING (empty)");
			return;
		}
		int q = s.next();
		if (q != '5') {
			s.next(n - 1);
		}
		if (q == '5' || q == '4') {
			boolean enc;
			synchronized (stateLock) {
				enc = encrypted;
			}
			s.send(new byte[] {0x37, (byte) q, (byte) (enc ? '1' : '0'), 0x00});
			log("QUERY MSR " + (q == '5' ? "encryption mode" : "sentinel value") + " -> "
					+ (enc ? "encrypted" : "plain"));
		} else {
			log("MSR SETTING " + (char) q + " skipped");
		}
	}

	private void swipe(String[] w) {
		byte[][] tracks = new byte[3][];
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			String t = w.length > i + 1 ? w[i + 1] : "-";
			tracks[i] = t.equals("-") ? null : t.getBytes(StandardCharsets.ISO_8859_1);
			shown.append(' ').append(t);
		}
		int mode;
		boolean enc;
		synchronized (stateLock) {
			if (tracks[1] != null) {
				lastTrack2 = tracks[1];
			}
			mode = tracksToRead;
			enc = encrypted;
		}
		log("EVENT swipe" + shown + (mode == 0 ? " (card reader not used, nothing sent)" : ""));
		if (mode == 0) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (enc) {
			byte[][] headers = {MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK1_HEADER,
					MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK2_HEADER, MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK3_HEADER};
			byte[][] footers = {MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK1_FOOTER,
					MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK2_FOOTER, MobileCommand.MSR_MULTI_BYTE_SENTINEL_TRACK3_FOOTER};
			for (int i = 0; i < 3; i++) {
				if ((mode & 1 << i) != 0 && tracks[i] != null && tracks[i].length > 0) {
					out.writeBytes(headers[i]);
					out.writeBytes(encrypt(tracks[i]));
					out.writeBytes(footers[i]);
				}
			}
		} else {
			out.writeBytes(normalHeader(mode));
			boolean first = true;
			for (int i = 0; i < 3; i++) {
				if ((mode & 1 << i) != 0) {
					if (!first) {
						out.write(MobileCommand.MSR_NORMAL_SEPARATOR);
					}
					first = false;
					if (tracks[i] != null) {
						out.writeBytes(tracks[i]);
					}
				}
			}
			out.writeBytes(MobileCommand.MSR_NORMAL_END);
		}
		Session s = current;
		if (s == null) {
			log("(no connection, swipe not sent)");
		} else if (out.size() > 0) {
			s.send(out.toByteArray());
		}
	}

	private static byte[] normalHeader(int mode) {
		switch (mode) {
		case 1: return MobileCommand.MSR_NORMAL_TRACK_1_HEADER;
		case 2: return MobileCommand.MSR_NORMAL_TRACK_2_HEADER;
		case 3: return MobileCommand.MSR_NORMAL_TRACK_1_2_HEADER;
		case 4: return MobileCommand.MSR_NORMAL_TRACK_3_HEADER;
		case 6: return MobileCommand.MSR_NORMAL_TRACK_2_3_HEADER;
		default: return MobileCommand.MSR_NORMAL_TRACK_1_2_3_HEADER;
		}
	}

	/** Triple DES as TripleDes.decrypt undoes it: the track zero-padded to a multiple of 8. */
	private static byte[] encrypt(byte[] track) {
		try {
			Cipher cipher = Cipher.getInstance(TripleDes.TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TripleDes.KEY, "DESede"));
			return cipher.doFinal(Arrays.copyOf(track, (track.length + 7) / 8 * 8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- US, DLE and FS commands ----

	private void us(Session s) throws IOException {
		int c = s.next();
		switch (c) {
		case US: {
			int d = s.next();
			if (d == 't') {
				s.send(new byte[] {(byte) temperature});
				log("QUERY temperature -> " + temperature);
			} else if (d == 'g') {
				byte[] cr = s.next(2);
				s.send(new byte[] {US, US, 'g', cr[0], cr[1], (byte) bleInterval});
				log("QUERY BLE interval -> " + bleInterval);
			} else if (d == 'k') {
				log("BLE DISCONNECT " + s.next());
			} else {
				log(String.format("UNKNOWN US US 0x%02X", d));
			}
			break;
		}
		case 'S': smartCard(s); break;
		case 'T': localCardReader(s); break;
		case 'I': displayImage(s); break;
		default: log(String.format("UNKNOWN US 0x%02X", c));
		}
	}

	/** US S fn: answers {0x02, 0x80, length, data, 0xFF}, see the file's header. */
	private void smartCard(Session s) throws IOException {
		int fn = s.next();
		int arg = fn == 0x16 || fn == 0x20 ? s.next() : 0;
		byte[] apdu = fn == 0x15 ? s.next(s.next()) : null;
		byte[] data = {0x00};
		synchronized (stateLock) {
			switch (fn) {
			case 0x11:
				cardPowered = false;
				log("SMART CARD power down");
				break;
			case 0x12:
				cardPowered = cardPresent;
				data = cardPresent ? ATR : new byte[0];
				log("SMART CARD power up -> " + (cardPresent ? "ATR " + hex(ATR) : "no card"));
				break;
			case 0x15: {
				// the response: the command's data bytes (after CLA INS P1 P2 Lc) echoed, then 90 00
				int lc = apdu.length > 5 ? Math.min(apdu[4] & 0xFF, apdu.length - 5) : 0;
				data = new byte[0];
				if (cardPresent && cardPowered) {
					data = Arrays.copyOf(Arrays.copyOfRange(apdu, Math.min(5, apdu.length), Math.min(5, apdu.length) + lc), lc + 2);
					data[lc] = (byte) 0x90;
				}
				log("SMART CARD apdu " + hex(apdu) + " -> " + (data.length > 0 ? hex(data) : "no card"));
				break;
			}
			case 0x16:
				log("SMART CARD mode " + (arg == 0 ? "APDU" : arg == 1 ? "TPDU" : "" + arg));
				break;
			case 0x17:
				data = new byte[] {(byte) (cardPresent ? 0x01 : 0x00)};
				log("SMART CARD status -> " + (cardPresent ? "present" : "absent"));
				break;
			case 0x20:
				log("SMART CARD slot " + (char) arg);
				break;
			default:
				log(String.format("UNKNOWN US S 0x%02X", fn));
				return;
			}
		}
		byte[] frame = new byte[data.length + 4];
		frame[0] = MobileCommand.SCR_RESPONSE_HEADER1;
		frame[1] = MobileCommand.SCR_RESPONSE_HEADER2;
		frame[2] = (byte) data.length;
		System.arraycopy(data, 0, frame, 3, data.length);
		frame[frame.length - 1] = MobileCommand.SCR_RESPONSE_FOOTER;
		s.send(frame);
	}

	/** US T: the local card reader's exchange, as LocalSmartCardRWService18 parses it. */
	private void localCardReader(Session s) throws IOException {
		int m = s.next();
		if (m == 3) {
			s.next(3);
			s.send(new byte[] {'O', 'K'});
			log("LOCAL CARD done");
			return;
		}
		if (m != 0) {
			log("UNKNOWN US T " + m);
			return;
		}
		byte[] request = s.next(s.u16());
		int fnc = request.length > 6 ? request[6] & 0xFF : -1;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		String answer;
		synchronized (stateLock) {
			answer = fnc == 0x21 ? reader : "ok";
		}
		data.write(answer.equals("error") ? 0xF3 : answer.equals("fallback") ? 0x01 : 0x00); // response code
		if (answer.equals("error") || answer.equals("fallback")) {
			log("LOCAL CARD read -> " + answer);
		} else if (fnc == 0x21) {
			byte[] track2;
			synchronized (stateLock) {
				track2 = lastTrack2;
			}
			data.writeBytes("0000".getBytes(StandardCharsets.ISO_8859_1));
			data.writeBytes(track2);
			log("LOCAL CARD read -> " + new String(track2, StandardCharsets.ISO_8859_1) + (answer.equals("late") ? " (3 s late)" : ""));
			if (answer.equals("late")) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		} else {
			log(fnc == 0x50 ? "LOCAL CARD cancel" : String.format("LOCAL CARD fn 0x%02X", fnc));
		}
		byte[] d = data.toByteArray();
		int length = d.length + 6;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.writeBytes(new byte[] {0x02, (byte) (length >> 8), (byte) length, (byte) 0xFF, (byte) 0xFB, 0x11, (byte) fnc});
		body.writeBytes(d);
		body.writeBytes(new byte[] {0x03, 0x00, 0x00});
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.writeBytes(new byte[] {US, 'T', 0x00, (byte) body.size(), (byte) (body.size() >> 8)});
		reply.writeBytes(body.toByteArray());
		s.send(reply.toByteArray());
	}

	private void dle(Session s) throws IOException {
		int c = s.next();
		if (c == 0x14) {
			int fn = s.next();
			int m = s.next();
			if (fn == 1) {
				log("DRAWER KICK pin " + (m == 0 ? 2 : 5) + " (real time)");
				setStatus(() -> drawerOpen = true, "drawer open");
			} else {
				log("DLE DC4 fn " + fn + " " + m);
			}
		} else {
			log(String.format("UNKNOWN DLE 0x%02X", c));
		}
	}

	private void fs(Session s) throws IOException {
		int c = s.next();
		log(c == '&' ? "KANJI on" : c == '.' ? "KANJI off" : String.format("UNKNOWN FS 0x%02X", c));
	}

	// ---- customer display (pass-through from ESC = 2 until ESC = 1) ----

	private void displayByte(Session s, int b) throws IOException {
		switch (b) {
		case FF:
			flushText(s);
			s.displayLine = "";
			log("DISPLAY CLEAR");
			break;
		case CR: case LF: flushText(s); break;
		case ESC: {
			flushText(s);
			int c = s.next();
			if (c == '=') {
				s.display = (s.next() & 0x03) == 2;
			} else if (c == 'Q') {
				int line = s.next();
				s.displayLine = line == 'A' ? "upper " : line == 'B' ? "lower " : "";
			} else if (c == '@') {
				log("DISPLAY INITIALIZE");
			} else {
				log(String.format("UNKNOWN DISPLAY ESC 0x%02X", c));
			}
			break;
		}
		case US: flushText(s); us(s); break;
		default:
			if (b >= 0x20) {
				s.text.write(b);
			} else {
				flushText(s);
				log(String.format("UNKNOWN DISPLAY 0x%02X", b));
			}
		}
	}

	/** US I S n wbytes h rows / D x y n / R n / A b. */
	private void displayImage(Session s) throws IOException {
		int f = s.next();
		switch (f) {
		case 'S': {
			int no = s.next();
			int widthBytes = s.next();
			int height = s.next();
			byte[] rows = s.next(widthBytes * height);
			displayImages.add(no);
			log("DISPLAY IMAGE stored " + no + " " + widthBytes * 8 + "x" + height
					+ savePbm("display-" + no, widthBytes * 8, height, rows));
			break;
		}
		case 'D': {
			int x = s.next();
			int y = s.next();
			int no = s.next();
			log("DISPLAY IMAGE shown " + no + " at " + x + "," + y + (displayImages.contains(no) ? "" : " (not stored)"));
			break;
		}
		case 'R': {
			int no = s.next();
			displayImages.remove(no);
			log("DISPLAY IMAGE removed " + no);
			break;
		}
		case 'A': s.next(); displayImages.clear(); log("DISPLAY IMAGE removed all"); break;
		default: log(String.format("UNKNOWN US I 0x%02X", f));
		}
	}

	// ---- transcript and files ----

	private void log(String line) {
		synchronized (transcript) {
			transcript.append(line).append('\n');
			Consumer<String> e = echo;
			if (e != null) {
				e.accept(line);
			}
		}
	}

	/** Writes rows as a P4 PBM file in the transcript dir; returns " -> name.pbm", or "" if none. */
	private String savePbm(String name, int width, int height, byte[] rows) {
		File dir = transcriptDir;
		if (dir == null || width <= 0 || height <= 0) {
			return "";
		}
		int rowBytes = (width + 7) / 8;
		int stride = rows.length % height == 0 && rows.length / height >= rowBytes ? rows.length / height : rowBytes;
		File file = new File(dir, name + ".pbm");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(("P4\n" + width + " " + height + "\n").getBytes(StandardCharsets.US_ASCII));
			for (int y = 0; y < height; y++) {
				byte[] row = new byte[rowBytes];
				int from = y * stride;
				if (from < rows.length) {
					System.arraycopy(rows, from, row, 0, Math.min(rowBytes, rows.length - from));
				}
				out.write(row);
			}
			return " -> " + file.getName();
		} catch (IOException e) {
			return " (not saved: " + e.getMessage() + ")";
		}
	}

	private static String onOff(int bit) {
		return bit != 0 ? "on" : "off";
	}

	private static String onOff(boolean on) {
		return on ? "on" : "off";
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", b));
		}
		return sb.toString();
	}

	// ---- the program ----

	public static void main(String[] args) throws Exception {
		int port = 9100;
		int encoding = 0;
		String model = "SRP-Q302";
		String codePage = "PC437";
		String dir = ".";
		for (int i = 0; i < args.length; i++) {
			String option = args[i];
			if (i + 1 >= args.length || !option.matches("--(port|model|code-page|encoding|transcript)")) {
				System.err.println("usage: java -cp target/classes standin.PrinterStandIn [--port 9100] "
						+ "[--model SRP-Q302] [--code-page PC437] [--encoding 0|1|2] [--transcript DIR]");
				System.exit(option.equals("--help") ? 0 : 2);
			}
			String value = args[++i];
			switch (option) {
			case "--port": port = Integer.parseInt(value); break;
			case "--model": model = value; break;
			case "--code-page": codePage = value; break;
			case "--encoding": encoding = Integer.parseInt(value); break;
			default: dir = value;
			}
		}
		File transcriptDir = new File(dir);
		transcriptDir.mkdirs();
		PrintWriter file = new PrintWriter(new FileWriter(new File(transcriptDir, "transcript.txt")), true);
		PrinterStandIn printer = new PrinterStandIn(model, codePage, encoding);
		printer.setTranscriptDir(transcriptDir);
		printer.echo = line -> {
			System.out.println(line);
			file.println(line);
		};
		int bound = printer.listen(port);
		System.out.println("LISTENING 127.0.0.1:" + bound + " model " + model + ", code page " + codePage
				+ ", encoding " + encoding + ", transcript " + transcriptDir.getAbsolutePath());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (line.trim().equalsIgnoreCase("quit")) {
				printer.close();
				file.close();
				return;
			}
			printer.command(line);
		}
		// standard input ended (e.g. started in the background): serve until the process is stopped
		Thread.currentThread().join();
	}
}
