package com.fenvilia.services.posprinter;

import android.util.Log;

import com.fenvilia.BXLConst;
import com.fenvilia.config.util.BXLNetwork;
import com.fenvilia.connectivity.ConnectivityManager;
import com.fenvilia.printer.MobileCommand;
import com.fenvilia.printer.MobilePrinter;
import com.fenvilia.printer.POSCommand;
import com.fenvilia.printer.POSPrinter;
import com.fenvilia.printer.Printer;
import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.printer.UnicodePOSPrinter;
import com.fenvilia.printer.builder.BitmapBuilder;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.PrintJob;
import com.fenvilia.services.runnable.EventRunnable;
import com.fenvilia.services.runnable.InputRunnable;
import com.fenvilia.services.runnable.PrintRunnable;
import com.fenvilia.services.runnable.ReaderRunnable;
import com.fenvilia.util.BXLUtility;
import com.fenvilia.util.LogService;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

import org.opencv.android.OpenCVLoader;

public abstract class POSPrinterBaseService extends CommonService {

	private final static String TAG = POSPrinterBaseService.class.getSimpleName();

	private volatile int directIOCommand;

	private boolean chkDeviceResult = false;
	
	private String printerModel = null;
	
	private String codePage = null;
	
	/**
	 * Current transaction print mode.
	 */
	protected int transactionControl = POSPrinterConst.PTR_TP_NORMAL;
	
	private final LinkedBlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<byte[]>();
	
	protected BlockingQueue<byte[]> getResponseQueue() {
		return responseQueue;
	}

	public POSPrinterBaseService() {
		super(new POSPrinterProperties());
	}
	/**
	 * <p>
	 * Connects to the printer, validates the device and starts the worker
	 * threads.
	 * </p>
	 * 
	 * @param timeout
	 *            the timeout to gain exclusive access
	 * @exception JposException
	 *                Thrown when an error occurs.
	 */
	public void claim(int timeout) throws JposException {

		LogService.i(TAG, "claim(" + timeout + ")");
		
		if (getClaimed()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device is already claimed");
		} else {
			this.timeout = timeout;
			JposEntry jposEntry = getJposEntry();

			final String deviceBus = (String) jposEntry.getPropertyValue("deviceBus");
			setDeviceBus(deviceBus);

			final String address = (String) jposEntry.getPropertyValue("address");
			setAddress(address);
			
			String secureStr = (String) jposEntry.getPropertyValue("secure");
			if(secureStr == null || secureStr.length() == 0) {
				secureStr = Boolean.toString(false);
			}
			// Boolean.valueOf is true only for "true" in any letter case. Any other text, or a
			// missing value, means not secure.
			final boolean secure = Boolean.valueOf(secureStr);
			
			String pinCode = (String) jposEntry.getPropertyValue("pincode");
			// A missing pincode falls back to the built-in default. An empty string is passed on
			// as it is.
			if(pinCode == null) {
				// default pin code
				pinCode = "12345678";
			}
			try {
				connectivityManager = new ConnectivityManager();
				
				connectivityManager.connect(this, readQueue, eventQueue, getDeviceBus(), getAddress(), secure, this.timeout, pinCode);
				
				// PAX-specific control command
				if (BXLConst.customService == BXLConst.CUSTOM_SERVICE.PAX) {
					connectivityManager.write(POSCommand.PRINTER_UNLOCK);
				}
				
				// For Wi-Fi Direct, nothing more happens here: there is no validation, no worker
				// threads start and Claimed stays false. executeRunnables performs those steps.
				if(connectivityManager.getConnectionType() != ConnectivityManager.ConnectionType.WIFI_DIRECT) {
					
					if (!validateDevice()) {
						// The connection is dropped and the manager cleared, so a later claim
						// starts from a fresh ConnectivityManager.
						connectivityManager.disconnect();

						connectivityManager = null;

						throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device cannot be claimed for exclusive access.");
					} else {
						Set<CharSequence> addressSet = new HashSet<CharSequence>();
						addressSet.add(getAddress());
						
						BXLNetwork.setSearchedAddress(addressSet);
						
						// The worker threads start only after validateDevice has polled readQueue
						// itself, because the reader thread is given the same queue and would
						// otherwise take the ID replies first.
						final EventRunnable eventRunnable = new EventRunnable(eventQueue);

						getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
						getThreadPoolExecutor().execute(new PrintRunnable(this, printQueue, eventQueue, outputIDQueue, connectivityManager, eventRunnable));
						readerRunnable = new ReaderRunnable(this, readQueue, eventQueue, outputIDQueue, printQueue);
						readerRunnable.setPosPrinterResponseService(responseQueue);
						getThreadPoolExecutor().execute(readerRunnable);
						getThreadPoolExecutor().execute(eventRunnable);
						
						// Status back is turned on only once the reader thread is running, because
						// validateDevice left it off.
						connectivityManager.write(PrinterCommand.AUTOMATIC_STATUS_BACK_ENABLED);
						
						getProperties().setClaimed(true);
						getProperties().setPowerState(JposConst.JPOS_PS_ONLINE);
						setPowerState(JposConst.JPOS_PS_ONLINE, false);

						// Output the SDK version.
						Log.d("", "SDK Version : V1.3.2P07");
					}
				}
		    } catch (Exception e) {
		    	// The JposException thrown above is also caught here and rethrown with its
		    	// message. Every failure of claim reaches the caller as JPOS_E_ILLEGAL.
		    	LogService.e(TAG, e.toString());
		    	
		    	if (e instanceof TimeoutException) {
		    		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Another application has exclusive access to the device, and did not relinquish control before timeout milliseconds expired.");
		    	}
		    	else {
		    		throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
		    	}
		    }
		}
	}
	
	/**
	 * <p>
	 * Checks the health of the POS Printer. The device must be enabled.
	 * </p>
	 * 
	 * @param level
	 *            the type of the required health check
	 * @exception JposException
	 *                Thrown when an error occurs.
	 */
	public void checkHealth(int level) throws JposException {
		if(!getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"The device is not enabled.");
		}
		else {
			
			switch(level) {
				// INTERNAL
				case JposConst.JPOS_CH_INTERNAL:
					executeCheckHealth(JposConst.JPOS_CH_INTERNAL);
					
					break;
				// EXTERNAL
				case JposConst.JPOS_CH_EXTERNAL:
				{
					executeCheckHealth(JposConst.JPOS_CH_EXTERNAL);
					
					// print selfTest
					inputData(getPrinter().getSelfTestData(), false, false);
				}
				break;
				default:
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							"The specified health check level is not supported by the UnifiedPOS Service.");
			}
		}
	}
	
	/**
	 * <p>
	 * Release the printer
	 * </p>
	 * <p>
	 * Disables automatic status back, sets the power state to off-offline,
	 * disconnects, stops the worker threads, disables the device and sets
	 * Claimed to false.
	 * </p>
	 * 
	 * @exception JposException
	 *                Thrown when an error occurs.
	 */
	@Override
	public void release() throws JposException {
	
		LogService.i(TAG,"release()");
		
		if(!getClaimed()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"The application does not have exclusive access to the device.");
		}
		else {
			// PAX-specific control command
			if (BXLConst.customService == BXLConst.CUSTOM_SERVICE.PAX) {
				connectivityManager.write(POSCommand.PRINTER_UNLOCK);
			}
			
			// The connection flag is cleared before the final writes and the disconnect.
			connectivityManager.setConnectionFlag(false);
			
			// Bluetooth LE : Disconnect
			if(connectivityManager.getConnectionType() == ConnectivityManager.ConnectionType.BLUETOOTH_LE) {
				// Bluetooth LE is told to disconnect by command before status back is turned off.
				connectivityManager.write(MobileCommand.BLE_DISCONNECT_BY_CMD);
			}
			
			connectivityManager.write(PrinterCommand.AUTOMATIC_STATUS_BACK_DISABLED);
			
			// The power state is changed only if it is not already off-offline.
			if(getProperties().getPowerState() != JposConst.JPOS_PS_OFF_OFFLINE) {
				setPowerState(JposConst.JPOS_PS_OFF_OFFLINE, false);
			}
			
			// PAX-specific control command
			if (BXLConst.customService == BXLConst.CUSTOM_SERVICE.PAX) {
				connectivityManager.write(POSCommand.PRINTER_LOCK);
			}
			
			// Disconnect comes after the last write, because the manager is cleared right after.
			connectivityManager.disconnect();
			
			connectivityManager = null;
	
			shutdownThreadPool();
			
			setDeviceEnabled(false);
			
			getProperties().setClaimed(false);
		}
	}
	
	/**
	 * DirectIO is a driver specific extension to the UnifiedPOS standard
	 * POS Printer interface.
	 * 
	 * <B>Commands</B><br>
	 * 0 : send the byte array in object<br>
	 * 1 : send the byte array in object and wait for the response<br>
	 * 2 : Battery Status (Mobile Printer)<br>
	 * 3 : Memory switch setting, value in data[0] (0 to 90)<br>
	 * 4 : Battery Power Status<br>
	 * 5 : TPH Temperature (Mobile Printer)<br>
	 *
	 * @param command the command value for this call
	 * @param data additional data used for this call
	 * @param object pointer to an object, specific to this method.  This is null
	 * if no object is needed.  If used, the type will be given in the
	 * definition of the method.
	 * @exception JposException Thrown when an error occurs.
	 */
	@Override
	public void directIO(int command, int[] data, Object object)
			throws JposException {
		
		LogService.i(TAG,"directIO(" + command +", "+ data +", "+ ((object == null || object instanceof byte[]) ? BXLUtility.toHexString((byte[]) object) : object) + ")");
	
		if (!getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"The device is not enabled.");
		} else {
	
			switch (command) {
			case 0: // send data
				if(object == null || !(object instanceof byte[]) || ((byte[]) object).length == 0) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
				}
				else {
					inputData((byte[]) object, false, false);
				}
				break;
			case 1: // send data and wait for the response
				if(object == null || !(object instanceof byte[]) || ((byte[]) object).length == 0) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
				}
				else {
					// Only commands whose reply matters give their job the command, which the print
					// thread records when it writes the job. Case 0 leaves the previous value in place.
					// The caller waits until the reply counts down the latch, unless async or page
					// mode is on.
					inputData((byte[]) object, false, true, command);
				}
				break;

			case 2: // battery status
				inputData(MobileCommand.BATTERY_STATUS, false, false, command);
				break;
				
			case 3: // memory switch
				if(data == null || data.length < 1 || data[0] < 0 || data[0] > 90) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
				}
				else {
					String binaryString = Integer.toBinaryString(data[0]);
					LogService.d(TAG,"binaryString: "+binaryString);
					
					byte[] binary = binaryString.getBytes();
					LogService.d(TAG,"binary: "+ BXLUtility.toHexString(binary));
					
					// Nine bytes are reserved: one for the 0x05 byte and eight for the switch
					// digits. Since data[0] is at most 90 ("1011010", seven characters), the
					// digits never exceed eight, so the buffer ends exactly full and array()
					// returns the whole command.
					int capacity = MobileCommand.MEMORY_SWITCH_START_SETTING.length + MobileCommand.MEMORY_SWITCH_CHANGE.length + 9 + MobileCommand.MEMORY_SWITCH_TERMINATE_SETTING.length;
	
					ByteBuffer commands = ByteBuffer.allocate(capacity);
					commands.put(MobileCommand.MEMORY_SWITCH_START_SETTING);
					commands.put(MobileCommand.MEMORY_SWITCH_CHANGE);
					commands.put((byte) 0x05);
					// pad the binary digits to 8 characters
					for (int i = binary.length; i < 8; i++) {
						commands.put((byte) '0');
					}
					commands.put(binary);
	
					commands.put(MobileCommand.MEMORY_SWITCH_TERMINATE_SETTING);
					inputData(commands.array(), false, false, command);
				}
				break;
				
			case 4: // battery power status
				if(getPrinter() instanceof POSPrinter) {
					inputData(POSCommand.BATTERY_POWER_STATUS, false, false, command);
				}
				else {
					inputData(MobileCommand.BATTERY_POWER_STATUS, false, false, command);
				}
				
				break;
			case 5: // TPH temperature
				if(getPrinter() instanceof MobilePrinter) {
					inputData(MobileCommand.TPH_TEMPERATURE, false, false, command);
				}
				else {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
				}
				break;
			default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Command is invalid");
			}
		}
	}
	
	/**
	 * Increase and return output ID
	 * 
	 * @return output ID
	 */
	private int increaseAndGetOutputID() {
		int outputID = ((POSPrinterProperties) getProperties()).getOutputID();
		outputID++;
		((POSPrinterProperties) getProperties()).setOutputID(outputID);
		
		return outputID;
	}
	
	public int getTransactionControl() {
		return transactionControl;
	}

	protected void setTransactionControl(int transactionControl) throws JposException {
		// Leaving transaction mode sends the whole batch under one new output ID. In transaction
		// mode inputData assigns none. An empty job carries the new ID, so the print thread sends
		// the ID request once the batch is written. It is queued with isCountDown true, so this
		// call waits for the printer's reply unless async or page mode is on.
		if(this.transactionControl == POSPrinterConst.PTR_TP_TRANSACTION && transactionControl == POSPrinterConst.PTR_TP_NORMAL) {
			this.transactionControl = transactionControl;
			inputData(new byte[0], true, true);
		}
		this.transactionControl = transactionControl;
	}
	
	/**
	 * Validates the device and starts the worker threads.
	 *
	 * @throws JposException
	 */
	public void executeRunnables() throws JposException{
		
		if (validateDevice()) {
			
			final EventRunnable eventRunnable = new EventRunnable(eventQueue);

			// This is the same startup as claim, except that status back is enabled through
			// inputData, so it passes through the print queue.
			getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
			getThreadPoolExecutor().execute(new PrintRunnable(this, printQueue, eventQueue, outputIDQueue, connectivityManager, eventRunnable));
			// Create the reader runnable
			readerRunnable = new ReaderRunnable(this, readQueue, eventQueue, outputIDQueue, printQueue);
			readerRunnable.setPosPrinterResponseService(responseQueue);
			getThreadPoolExecutor().execute(readerRunnable);
			getThreadPoolExecutor().execute(eventRunnable);
			
			inputData(PrinterCommand.AUTOMATIC_STATUS_BACK_ENABLED, false, false);
			
			getProperties().setClaimed(true);
			getProperties().setPowerState(JposConst.JPOS_PS_ONLINE);
		}
		else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device cannot be claimed for exclusive access.");
		}
	}
	
	@Override
	protected boolean validateDevice() {
		
		printerModel = null;
		codePage = null;
		
		try {
			
			// Wait before querying the printer.
			Thread.sleep(500);
			
			// Bluetooth Low Energy : Updating Periodic Wait Time
			if(connectivityManager.getConnectionType() == ConnectivityManager.ConnectionType.BLUETOOTH_LE) {
				connectivityManager.write(MobileCommand.BLE_INTERVAL_TIME);
				
				// With a timeout of 0, poll returns at once if no reply is queued, and the default
				// interval is used.
				byte[] interval_data = readQueue.poll(timeout, TimeUnit.MILLISECONDS);
				// Only a reply longer than five bytes counts. Its last byte, read unsigned (0 to
				// 255), is the interval.
				if (interval_data != null && interval_data.length > 5) {
					
					connectivityManager.setBleIntervalTime(interval_data[interval_data.length - 1] & 0xFF);
					
				} else {
					
					// Default interval time : 19
					connectivityManager.setBleIntervalTime(19);
					
				}
				
				LogService.d(TAG, "BluetoothLE interval time : " + connectivityManager.getBleIntervalTime());
			}
			
			// Status back is turned off and readQueue cleared before each query, so the next item
			// polled is the reply to that query.
			connectivityManager.write(PrinterCommand.AUTOMATIC_STATUS_BACK_DISABLED);
			
			int numberOfRetried = 0;
			byte[] data = null;
			readQueue.clear();
			final int READ_TIMEOUT = 2000;
			
			// model name
			numberOfRetried = 2;
			for (int i = 0; i < numberOfRetried; i++) {
				connectivityManager.write(PrinterCommand.TRANSMIT_PRINTER_ID_PRINTER_MODEL);
				
				data = readQueue.poll(READ_TIMEOUT, TimeUnit.MILLISECONDS);
				
				if (data != null) {
					printerModel = new String(data);
					
					break;
				}
			}

			if (printerModel == null) {
				LogService.d(TAG,"[Error] Not read the model name");
				
				return false;
			}
			
			// code page
			numberOfRetried = 2;
			for (int i = 0; i < numberOfRetried; i++) {
				connectivityManager.write(PrinterCommand.TRANSMIT_PRINTER_ID_CODE_PAGE);
				
				data = readQueue.poll(READ_TIMEOUT, TimeUnit.MILLISECONDS);
				
				if (data != null) {
					codePage = new String(data);
					
					break;
				}
			}

			if (codePage == null) {
				LogService.d(TAG,"[Error] Not read the code page");

				return false;
			}

            // The reported model must contain the product name, otherwise the device is rejected.
            if(printerModel.indexOf(getProductName()) >= 0) {
            	String deviceName = connectivityManager.getDeviceName();
				LogService.d(TAG,"deviceName: "+ deviceName +", productName:"+getProductName());
				
            	// A null device name, or one containing "BLUETOOTH PRINTER", is replaced by the
            	// product name.
            	createPrinter(getProductName(), codePage, (deviceName != null && (deviceName.indexOf("BLUETOOTH PRINTER") < 0))? deviceName : getProductName());

				Printer printer = getPrinter();
				
				if(printer instanceof UnicodePOSPrinter) {
					UnicodePOSPrinter unicodePrinter = (UnicodePOSPrinter) printer;
				
					// read the encoding type from the printer
					connectivityManager.write(POSCommand.TRANSMIT_PRINTER_ID_ENCODING_TYPE);
					// Only the first byte of the reply is used. With no reply, the encoding type
					// keeps its previous value.
					data = readQueue.poll(timeout, TimeUnit.MILLISECONDS);
					
					if (data != null) {
						unicodePrinter.setEncodingType(data[0]);
					}		
				}
            }
            else {
            	LogService.d(TAG,"Invalid printer model - "+ printerModel + " : " + getProductName());

            	return false;
            }
		}
		catch (InterruptedException e) {
			// An interrupt during validation counts as a failed validation.
			LogService.e(TAG, e.toString());

			return false;
		}

		return true;
	}
	
	/**
	 * Checks the device using a fixed model name and code page.
	 * @return true:OK / false:NG
	 */
	protected boolean validateDeviceForOther() {
		
		chkDeviceResult = true;
		// The model and code page are fixed, so the replies below only have to arrive. Their
		// content is not compared.
		printerModel= "_SRP-350III";
		codePage= "_PC437";
		
		
		// Wait before querying the printer.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			LogService.e(TAG, e.toString());
		}
		
		connectivityManager.write(PrinterCommand.AUTOMATIC_STATUS_BACK_DISABLED);
			
		//model name
		ByteBuffer printerInfo = ByteBuffer.allocate(128);
		readQueue.clear();
		
		connectivityManager.write(PrinterCommand.TRANSMIT_PRINTER_ID_PRINTER_MODEL);
		
		try {
			byte[] buffer = null;
			
			// A timeout of 0 or less waits for the reply with no limit.
			if (this.timeout > 0) {
				buffer = readQueue.poll(this.timeout, TimeUnit.MILLISECONDS);
			} else {
				buffer = readQueue.take();
			}
			
			if (buffer == null) {
				return false;
			}
		} catch (InterruptedException e) {
			LogService.e(TAG, e.toString());
			chkDeviceResult = false;
			return false;
		}
		
		printerInfo.clear();
		
		// code page
		connectivityManager.write(PrinterCommand.TRANSMIT_PRINTER_ID_CODE_PAGE);
		
		try {
			byte[] buffer = null;
			
			if (this.timeout > 0) {
				buffer = readQueue.poll(this.timeout, TimeUnit.MILLISECONDS);
			} else {
				buffer = readQueue.take();
			}
			
			if (buffer == null) {
				return false;
			}
			else {
				LogService.d(TAG,"readQueue: "+ BXLUtility.toHexString(buffer));
				
				
				// The put throws BufferOverflowException if the reply is longer than the 128-byte
				// buffer.
				printerInfo.put(buffer);
				LogService.d(TAG,"buffer: "+ BXLUtility.toHexString(BXLUtility.copyOfRange(printerInfo.array(), 0, printerInfo.position())));
			}
		} catch (InterruptedException e) {
			LogService.e(TAG, e.toString());
			chkDeviceResult = false;
			return false;
		}
		
		printerInfo.clear();
		
		if(printerModel.indexOf(getProductName()) >= 0) {
        	String deviceName = connectivityManager.getDeviceName();
			LogService.d(TAG,"deviceName: "+ deviceName +", productName:"+getProductName());
			
        	createPrinter(getProductName(), codePage, (deviceName != null && (deviceName.indexOf("BLUETOOTH PRINTER") < 0))? deviceName : getProductName());
			Printer printer = getPrinter();
			
			if(printer instanceof UnicodePOSPrinter) {
				UnicodePOSPrinter unicodePrinter = (UnicodePOSPrinter) printer;
			
				unicodePrinter.setEncodingType(POSCommand.PRINTER_ID_ENCODING_TYPE_CODE_PAGE);
			}
			chkDeviceResult = true;
        }
        else {
        	chkDeviceResult = false;
        }
				
		return chkDeviceResult;
	}
	
	
	/**
	 * Builds the check health text from the current printer status.
	 */
	private void executeCheckHealth(int level) {
		POSPrinterProperties properties = (POSPrinterProperties) getProperties();
		StringBuffer sb = new StringBuffer();
		
		if(properties.isCoverOpen()) {
			sb.append("The printer cover is open.\n");
		}
		if(properties.isRecEmpty()) {
			sb.append("The receipt is out of paper.\n");
		}
		if(properties.isRecNearEnd()) {
			sb.append("The receipt paper is low.\n");
		}
		
		if(level == JposConst.JPOS_CH_INTERNAL) {
			// The status lines are gathered first, and the header is inserted at the start
			// afterwards.
			sb.insert(0, "Internal HCheck: Complete\n");
		}
		else if(level == JposConst.JPOS_CH_EXTERNAL){
			sb.insert(0, "External HCheck: Complete\n");
		}
		getProperties().setCheckHealthText(sb.toString());
	}

	/**
	 * Input any byte array data received
	 *
	 * @param data data that you want to print.
	 *@param useOutputIDQueue increases the Output ID and
	 *              sets the increased ID to PrintJob.
	 *@param isCountDown - if async, do not count down and do not block the
	 *              client program. if not async, count down and clent program waits
	 *              until receive a printer status event from async thread and counted down.
	 *
	 * @throws JposException
	 */
	protected void inputData(byte[] data, boolean useOutputIDQueue, boolean isCountDown) throws JposException {
		inputData(data, useOutputIDQueue, isCountDown, 0);
	}

	/** The same, for a DirectIO command whose reply the job awaits. */
	protected void inputData(byte[] data, boolean useOutputIDQueue, boolean isCountDown, int directIOCommand) throws JposException {
		LogService.d(TAG, " ++ inputData() ++ ");

		// Null data is rejected. An empty array is still queued.
		if(data == null) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
		} else {
			try {				
				int outputID = -1;
				// The output ID stays -1 when no ID is requested, or while in transaction mode.
				if (useOutputIDQueue && transactionControl == POSPrinterConst.PTR_TP_NORMAL) {
					outputID = increaseAndGetOutputID();					
				}
				
				inputQueue.put(new PrintJob(outputID, data, isCountDown && !((POSPrinterProperties) getProperties()).isAsyncMode(), getPrinter().isPageMode(), directIOCommand));
			} catch (InterruptedException e) {
				LogService.e(TAG, e.toString());
				throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
			}
		}
		
		// The wait happens after the job is queued, so the reply that triggers countDown can only
		// belong to this job or an earlier one.
		if(isCountDown) {
			await();
		}
	}
	
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();
	
	static {
	    try {	    	
	    	// If the OpenCV class is missing, the catch leaves isOpenCV at its existing value.
	    	Class.forName("org.opencv.android.OpenCVLoader");

	        if (OpenCVLoader.initDebug()) {
	        	// OpenCV Loader successful.
	        	BitmapBuilder.isOpenCV = true;
	        }
	        else {
	            // Handle initialization error
	        	BitmapBuilder.isOpenCV = false;
	        }
	    } catch (ClassNotFoundException ex) {
	        // OpenCV is not packaged with the app. 
	    }
	}
	
	/**
	 * Let a thread wait for printer status event from async thread.
	 */
	private void await() {
		// The latch is queued before waiting, so countDown releases waiting callers in the order
		// they queued. Async and page mode never block.
		if(!((POSPrinterProperties) getProperties()).isAsyncMode() && !getPrinter().isPageMode()) {
			CountDownLatch latch = new CountDownLatch(1);
			
			try {
				latchQueue.put(latch);
				LogService.d(TAG,"start awaiting: "+latch);
				latch.await();
				
				LogService.d(TAG,"end awaiting: "+latch);
			} catch (InterruptedException e) {
				LogService.e(TAG, e.toString());
			}
		}
	}
	
	/**
	 * Allow a thread(client program) to stop wait for printer status event from async thread
	 * and make the thread count down.
	 */
	public void countDown() {
		POSPrinterProperties properties = (POSPrinterProperties) getProperties();
		if(!properties.isAsyncMode()) {
			try {
				// take blocks until a caller has queued a latch. In async mode nothing is taken.
				CountDownLatch latch = latchQueue.take();
				latch.countDown();
				LogService.d(TAG,"counted down: "+latch);
			} catch (InterruptedException e) {
				LogService.e(TAG, e.toString());
			}
		}
	}

	public void setDirectIOCommand(int directIOCommand) {
		this.directIOCommand = directIOCommand;
	}

	public int getDirectIOCommand() {
		return directIOCommand;
	}
}
