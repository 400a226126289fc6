package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvilia.BXLConst;
import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.printer.builder.RunLengthEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The printer stand-in over a loopback socket: its replies, a status frame and its transcript. */
public class PrinterStandInTest {
	private PrinterStandIn printer;
	private Socket socket;
	private InputStream in;
	private OutputStream out;

	@Before
	public void connect() throws IOException {
		printer = new PrinterStandIn("SRP-Q302", "PC437", 0);
		socket = new Socket("127.0.0.1", printer.listen(0));
		socket.setSoTimeout(5000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	@After
	public void close() throws IOException {
		socket.close();
		printer.close();
	}

	/** Sends bytes and reads the NUL-terminated reply. */
	private String ask(byte[] bytes) throws IOException {
		out.write(bytes);
		out.flush();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		for (int b = in.read(); b != 0; b = in.read()) {
			assertTrue("reply ended early", b >= 0);
			reply.write(b);
		}
		return reply.toString(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void answersIdsAndConfirmsAfterThePrintedJob() throws IOException {
		assertEquals("_SRP-Q302", ask(PrinterCommand.TRANSMIT_PRINTER_ID_PRINTER_MODEL));
		assertEquals("_PC437", ask(PrinterCommand.TRANSMIT_PRINTER_ID_CODE_PAGE));

		byte[] rows = {(byte) 0xFF, 0x00, (byte) 0xFF, 0x00, 0x00, 0x00};
		ByteArrayOutputStream job = new ByteArrayOutputStream();
		job.writeBytes(PrinterCommand.PRINT_RASTER_BIT_IMAGE_NORMAL);
		job.writeBytes(new byte[] {2, 0, 3, 0});
		job.writeBytes(rows);
		ByteBuffer compressed = ByteBuffer.allocate(64);
		new RunLengthEncoder().encode(rows, 16, 3, compressed);
		job.write(compressed.array(), 0, compressed.position());
		job.writeBytes("Hello\n".getBytes(StandardCharsets.ISO_8859_1));
		job.writeBytes(PrinterCommand.TRANSMIT_PRINTER_ID_MANUFACTURER);
		assertEquals(BXLConst.MANUFACTURER, ask(job.toByteArray()));

		String transcript = printer.transcript();
		assertTrue(transcript, transcript.contains("IMAGE 16x3\nIMAGE 16x3 compressed\nTEXT Hello\n"));
	}

	@Test
	public void sendsAStatusFrameWhenTheCoverOpens() throws IOException {
		out.write(PrinterCommand.AUTOMATIC_STATUS_BACK_ENABLED);
		out.flush();
		assertArrayEquals(PrinterCommand.AUTOMATIC_STATUS_BACK_INITIAL_VALUE, in.readNBytes(4));
		printer.command("cover open");
		assertArrayEquals(new byte[] {0x30, 0x00, 0x00, 0x0F}, in.readNBytes(4));
	}
}
