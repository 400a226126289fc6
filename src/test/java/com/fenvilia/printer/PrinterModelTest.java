package com.fenvilia.printer;

import static org.junit.Assert.assertEquals;

import com.fenvilia.services.posprinter.POSPrinterProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterModelTest {

	@Test
	public void smoke() {
		POSPrinterProperties p = new POSPrinterProperties();
		new SRP_Q302(p, "_WPC1252", "SRP-Q302");
		assertEquals(1252, p.getCharacterSet());
	}
}
