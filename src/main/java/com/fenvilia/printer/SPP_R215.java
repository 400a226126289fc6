/*
 * Configures a MobilePrinter with a two-inch receipt width and the line and page values derived
 * from it. It can also attach a LocalSmartCardRW properties object and fill that object's
 * description strings from this printer's inherited deviceName and codePage fields.
 */
package com.fenvilia.printer;

import com.fenvilia.BXLConst;
import com.fenvilia.services.localsmartcardrw.LocalSmartCardRWProperties;
import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SPP_R215 extends MobilePrinter {
	/**
	 * Assigned only by addLocalSmartCardRW, so it is null until that call and is replaced if the
	 * method is called again.
	 */
	LocalSmartCardRWProperties	localSmartCardRWProperties;
	public SPP_R215(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SPP-R215", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(BXLConst.LINE_WIDTH_2INCH);
		properties.setRecLineChars(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH);
		properties.setRecLineCharsList(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_B_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_C_WIDTH);
		// The page-mode area joins the two-inch width and a fixed second value with a comma.
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 2400);
	}
	/**
	 * LocalSmartCardRW Property 추가 초기화
	 * 
	 * @param localsmartCardRWProperties LocalSmartCardRW 의 Properties 클래스
	 */
	public void addLocalSmartCardRW(LocalSmartCardRWProperties localsmartCardRWProperties) {
		// localSmartCardRW Properties 등록
		localSmartCardRWProperties = localsmartCardRWProperties;
		
		// The control description embeds a literal service name, while the three strings below
		// embed the inherited deviceName and codePage as they stand when this method runs.
		localSmartCardRWProperties.setDeviceControlDescription(String.format("%s UnifiedPOS compatible Control, (C) 2014 EXAMPLECO", "LocalSmartCardRW"));
		localSmartCardRWProperties.setDeviceServiceDescription(String.format("%s Printer UnifiedPOS Compatible Service Driver, (c) 2014 EXAMPLECO", deviceName));
		localSmartCardRWProperties.setPhysicalDeviceDescription(String.format("EXAMPLECO %s Printer, %s Version", deviceName, codePage));
		localSmartCardRWProperties.setPhysicalDeviceName(String.format("EXAMPLECO %s Printer, %s", deviceName, codePage));
	}
	@Override
	public byte[] getSCReadData(byte[] data) {
		return null;
	}
	@Override
	public byte[] getSCSlotsData(int scSlot) {
		return null;
	}
	@Override
	public byte[] getSCPowerUpData() {
		return null;
	}
	@Override
	public byte[] getSCPowerDownData() {
		return null;
	}
	@Override
	public byte[] getSCStatusData() {
		return null;
	}
	@Override
	public byte[] getSCIsoEmvModeData(int isoEmvMode) {
		return null;
	}

	
}
