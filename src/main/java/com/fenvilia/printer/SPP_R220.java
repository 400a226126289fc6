package com.fenvilia.printer;

import com.fenvilia.BXLConst;
import com.fenvilia.services.posprinter.POSPrinterProperties;
import com.fenvilia.services.smartcardrw.SmartCardRWProperties;

import java.nio.ByteBuffer;

import jpos.SmartCardRWConst;

/**
 * Mobile printer with a 384-dot line that also builds smart card commands.
 */
public class SPP_R220 extends MobilePrinter {

	public SPP_R220(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SPP-R220", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(BXLConst.LINE_WIDTH_2INCH);
		properties.setRecLineChars(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH);
		// 384/12 = 32 and 384/9 = 42 (42.67 truncated), giving "32,42,42".
		properties.setRecLineCharsList(properties.getRecLineWidth() / BXLConst.FONT_A_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_B_WIDTH + "," + properties.getRecLineWidth() / BXLConst.FONT_C_WIDTH);
		properties.setPageModeArea(properties.getRecLineWidth() + "," + 2400);
	}
	/**
	 * SmartCardRW Property 추가 초기화
	 * 
	 * @param smartCardRWProperties SmartCardRW 의 Properties 클래스
	 */
	public void addSmartCardRW(SmartCardRWProperties smartCardRWProperties) {
		// The field is inherited. It is null until this method runs, and the setters below need it
		// set first.
		this.smartCardRWProperties = smartCardRWProperties;
		this.smartCardRWProperties.setDeviceControlDescription(String.format("%s UnifiedPOS compatible Control, (C) 2014 EXAMPLECO", "SmartCardRW"));
		this.smartCardRWProperties.setDeviceServiceDescription(String.format("%s Printer UnifiedPOS Compatible Service Driver, (c) 2014 EXAMPLECO", deviceName));
		this.smartCardRWProperties.setPhysicalDeviceDescription(String.format("EXAMPLECO %s Printer, %s Version", deviceName, codePage));
		this.smartCardRWProperties.setPhysicalDeviceName(String.format("EXAMPLECO %s Printer, %s", deviceName, codePage));
	}
	/**
	 * Layout is SCR_EXCHANGE_APDU, one length byte, then data. A null data throws
	 * NullPointerException.
	 */
	@Override
	public byte[] getSCReadData(byte[] data) {
		ByteBuffer cmdData = null;
			// smartcard read 명령 구성
			cmdData = ByteBuffer.allocate(SCR_EXCHANGE_APDU.length + 1 + data.length);
			cmdData.put(SCR_EXCHANGE_APDU);
			// 데이터 길이 추가
			cmdData.put((byte) data.length );			
			// read data 추가
			cmdData.put(data);
		// The length is one byte, so data must be at most 255 bytes. Longer input wraps: 300 is
		// sent as 44 while all 300 bytes follow.
		return cmdData.array();
	}
	@Override
	public byte[] getSCSlotsData(int scSlot) {
		// The highest bit wins when several are set. SMART_CARD_SLOT1 is the sign bit, so any negative
		// scSlot selects the smart card. Values with none of these bits return null.
		if ((scSlot & BXLConst.SMART_CARD_SLOT1) == BXLConst.SMART_CARD_SLOT1) {
			return SCR_SELECT_SMART_CARD;
		} else if ((scSlot & BXLConst.SMART_CARD_SLOT2) == BXLConst.SMART_CARD_SLOT2) {
			return SCR_SELECT_SAM1;
		} else if ((scSlot & BXLConst.SMART_CARD_SLOT3) == BXLConst.SMART_CARD_SLOT3) {
			return SCR_SELECT_SAM2;
		} else {
			return null;
		}
	}
	@Override
	public byte[] getSCPowerUpData() {
		return SCR_POWER_UP;
	}
	@Override
	public byte[] getSCPowerDownData() {
		return SCR_POWER_DOWN;
	}
	@Override
	public byte[] getSCStatusData() {
		return SCR_CARD_STATUS;
	}
	@Override
	public byte[] getSCIsoEmvModeData(int isoEmvMode) {
		// Only ISO and EMV map to commands; any other mode returns null.
		switch (isoEmvMode) {
		case SmartCardRWConst.SC_CMODE_ISO: return SCR_SET_TPDU_MODE;
		case SmartCardRWConst.SC_CMODE_EMV: return SCR_SET_APDU_MODE;
		default: return null;
		}
	}	
	
	
}
