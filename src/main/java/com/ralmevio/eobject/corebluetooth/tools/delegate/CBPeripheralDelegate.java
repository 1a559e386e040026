package com.ralmevio.eobject.corebluetooth.tools.delegate;

import ca.weblite.objc.NSObject;
import ca.weblite.objc.Proxy;
import ca.weblite.objc.annotations.Msg;

import com.ralmevio.eobject.corebluetooth.tools.exception.CoreBluetoothException;
import com.ralmevio.eobject.corebluetooth.tools.helper.ByteHelper;
import com.ralmevio.eobject.corebluetooth.tools.model.CBRemoteGATTListener;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBCharacteristicWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBPeripheralExtendedWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBServiceWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.NSErrorWrapper;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CBPeripheralDelegate base implementation
 * 
 * 1) discover all services
 * 2) discover all characteristics
 * 3) discover all descriptors
 * 4) update all characteristic listeners
 * 5) written all characteristic listeners
 * 6) notification upgraded for characteristic listeners
 * 
 */
public class CBPeripheralDelegate extends NSObject {

	/**
	 * Discovery runs in three chained levels: services, then characteristics per service, then
	 * descriptors per characteristic. Each level's pending items are tracked by hex UUID, and a
	 * flag turns true once its set drains.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(CBPeripheralDelegate.class);

	// GATT remote listener
	private CBRemoteGATTListener listener;

	// flags indicating which level of discovery
	private boolean servicesDiscovered;
	private boolean characteristicsDiscovered;
	private boolean descriptorsDiscovered;

	// set helping to detect discovery end
	private Set<String> servicesNotComplete = new HashSet<>();
	/**
	 * Two services or characteristics sharing a UUID share one entry, so the first completion for
	 * that UUID removes it.
	 */
	private Set<String> characteristicsNotComplete = new HashSet<>();

	/**
	 * CBPeripheralDelegate instantiation
	 */
	public CBPeripheralDelegate() {
		// Backed by an Objective-C NSObject. The @Msg methods answer the peripheral delegate
		// selectors.
		super("NSObject");
	}

	public void setRemoteGATTListener(CBRemoteGATTListener listener) {
		this.listener = listener;
	}

	/**
	 * True once the services callback ran without error, even before any characteristic is known.
	 */
	public boolean isServicesDiscovered() {
		return servicesDiscovered;
	}

	public boolean isCharacteristicsDiscovered() {
		return characteristicsDiscovered;
	}

	public boolean isDescriptorsDiscovered() {
		return descriptorsDiscovered;
	}

	/**
	 * Callback invoked when you discover the peripheral's available services.
	 * 
	 * @param cbPeripheral
	 * @param nsError
	 */
	@Msg(selector = "peripheral:didDiscoverServices:", signature = "v@:@@")
	public void onServicesDiscovered(Proxy cbPeripheral, Proxy nsError) {
		try {
			// error description
			NSErrorWrapper error = new NSErrorWrapper(nsError);
			// On error the exception is only logged. The level's flag stays false and no deeper
			// discovery starts.
			if (!error.isNull()) {
				throw new CoreBluetoothException(String.format("description=%s, reason=%s", error.getDescription(), error.getReason()));
			}
			// With zero services, servicesDiscovered becomes true but characteristicsDiscovered
			// never does, since no characteristics callback follows.
			CBPeripheralExtendedWrapper wrapper = new CBPeripheralExtendedWrapper(cbPeripheral);

			// launching discovering for each service
			for (CBServiceWrapper s : wrapper.getServices()) {

				// console logs
				LOGGER.debug("service {} discovered", ByteHelper.toHexString(s.getUuid()));
				// Added before the discovery request so the matching callback finds an entry to
				// remove.
				servicesNotComplete.add(ByteHelper.toHexString(s.getUuid()));
				wrapper.discoverCharacteristicForService(s);

			}

			// services discovered
			servicesDiscovered = true;

		} catch (Throwable t) {
			LOGGER.error("following exception occurred on services discovered", t);
		}
	}

	/**
	 * Callback invoked when you discover the characteristics of a specified service.
	 * 
	 * @param cbPeripheral
	 * @param cbService
	 * @param nsError
	 */
	@Msg(selector = "peripheral:didDiscoverCharacteristicsForService:error:", signature = "v@:@@@")
	public void onCharacteristicsDiscovered(Proxy cbPeripheral, Proxy cbService, Proxy nsError) {
		try {
			// error description
			NSErrorWrapper error = new NSErrorWrapper(nsError);
			if (!error.isNull()) {
				throw new CoreBluetoothException(String.format("description=%s, reason=%s", error.getDescription(), error.getReason()));
			}
			CBPeripheralExtendedWrapper wrapper = new CBPeripheralExtendedWrapper(cbPeripheral);

			// check main discovering status for specified service
			CBServiceWrapper sw = new CBServiceWrapper(cbService);

			// console logs
			LOGGER.debug("characteristics discoverd for service {}", ByteHelper.toHexString(sw.getUuid()));
			servicesNotComplete.remove(ByteHelper.toHexString(sw.getUuid()));
			// Recomputed on each callback: with 3 services pending it turns true only on the
			// third.
			characteristicsDiscovered = servicesNotComplete.isEmpty();

			for (CBCharacteristicWrapper cw : sw.getCharacteristics()) {

				// console logs
				LOGGER.debug("having characteristic {}", ByteHelper.toHexString(cw.getUuid()));
				// Characteristics are registered before their descriptor discovery starts, for the
				// same reason as services.
				characteristicsNotComplete.add(ByteHelper.toHexString(cw.getUuid()));

				// launching discovering for each characteristic
				wrapper.discoverDescriptorForCharacteristic(cw);
			}
			// with no characteristic left to discover, no descriptor callback follows
			if (characteristicsDiscovered && characteristicsNotComplete.isEmpty())
				descriptorsDiscovered = true;
		} catch (Throwable t) {
			LOGGER.error("following exception occurred on characteristics discovered", t);
		}
	}

	/**
	 * Callback invoked when you discover the characteristic descriptors of a specified characteristic.
	 * 
	 * @param cbPeripheral
	 * @param cbCharacteristic
	 * @param nsError
	 */
	@Msg(selector = "peripheral:didDiscoverDescriptorsForCharacteristic:error:", signature = "v@:@@@")
	public void onDescriptorsDiscovered(Proxy cbPeripheral, Proxy cbCharacteristic, Proxy nsError) {
		try {
			// error description
			NSErrorWrapper error = new NSErrorWrapper(nsError);
			if (!error.isNull()) {
				throw new CoreBluetoothException(String.format("description=%s, reason=%s", error.getDescription(), error.getReason()));
			}

			// check main discovering status for specified characteristic
			CBCharacteristicWrapper cw = new CBCharacteristicWrapper(cbCharacteristic);

			// console logs
			LOGGER.debug("descriptors discovered for characteristic {}", ByteHelper.toHexString(cw.getUuid()));
			characteristicsNotComplete.remove(ByteHelper.toHexString(cw.getUuid()));
			// Reflects the pending set as of the latest descriptor callback. A later service
			// adding characteristics makes it false again only at the next descriptor callback.
			descriptorsDiscovered = characteristicsNotComplete.isEmpty();

		} catch (Throwable t) {
			LOGGER.error("following exception occurred on descriptors discovered", t);
		}
	}

	/**
	 * Callback invoked when you retrieve a specified characteristic’s value, or when the peripheral device notifies your app that the characteristic’s value has changed.
	 * 
	 * @param cbPeripheral
	 * @param cbCharacteristic
	 * @param nsError
	 */
	@Msg(selector = "peripheral:didUpdateValueForCharacteristic:error:", signature = "v@:@@@")
	public void onUpdateCharacteristicValue(Proxy cbPeripheral, Proxy cbCharacteristic, Proxy nsError) {
		try {
			// error description
			NSErrorWrapper error = new NSErrorWrapper(nsError);
			if (!error.isNull()) {
				throw new CoreBluetoothException(String.format("description=%s, reason=%s", error.getDescription(), error.getReason()));
			}
			// Called both for read responses and for notifications, so the listener cannot tell
			// them apart.
			CBCharacteristicWrapper characteristicWrapper = new CBCharacteristicWrapper(cbCharacteristic);

			// console logs
			LOGGER.debug("receiving new value {} for characteristic {}", ByteHelper.toHexString(characteristicWrapper.getValue()), ByteHelper.toHexString(characteristicWrapper.getUuid()));

			// send value to listener(s)
			if (listener != null)
				listener.onRemoteCharacteristicChanged(characteristicWrapper.getUuid(), characteristicWrapper.getValue());

		} catch (Throwable t) {
			LOGGER.error("following exception occurred on update characteristic value", t);
		}
	}

	/**
	 * Callback invoked when you write a characteristic’s value to a peripheral.
	 * 
	 * @param cbPeripheral
	 * @param cbCharacteristic
	 * @param nsError
	 */
	@Msg(selector = "peripheral:didWriteValueForCharacteristic:error:", signature = "v@:@@@")
	public void onWriteCharacteristicValue(Proxy cbPeripheral, Proxy cbCharacteristic, Proxy nsError) {
		try {
			// error description
			NSErrorWrapper error = new NSErrorWrapper(nsError);
			if (!error.isNull()) {
				throw new CoreBluetoothException(String.format("description=%s, reason=%s", error.getDescription(), error.getReason()));
			}
			// CoreBluetooth reports writes here only when they were made with response.
			CBCharacteristicWrapper characteristicWrapper = new CBCharacteristicWrapper(cbCharacteristic);

			// console logs
			LOGGER.debug("receiving write response for characteristic {}", ByteHelper.toHexString(characteristicWrapper.getUuid()));

			// send value to listener(s)
			if (listener != null)
				listener.onRemoteCharacteristicWrite(characteristicWrapper.getUuid());

		} catch (Throwable t) {
			LOGGER.error("following exception occurred on write characteristic value", t);
		}
	}

	/**
	 * Callback invoked when you set notifications for the value of a specified characteristic.
	 * 
	 * @param cbPeripheral
	 * @param cbCharacteristic
	 * @param nsError
	 */
	@Msg(selector = "peripheral:didUpdateNotificationStateForCharacteristic:error:", signature = "v@:@@@")
	public void onNotificationStatusChanged(Proxy cbPeripheral, Proxy cbCharacteristic, Proxy nsError) {
		try {
			// error description
			NSErrorWrapper error = new NSErrorWrapper(nsError);
			if (!error.isNull()) {
				throw new CoreBluetoothException(String.format("description=%s, reason=%s", error.getDescription(), error.getReason()));
			}
			CBCharacteristicWrapper characteristicWrapper = new CBCharacteristicWrapper(cbCharacteristic);

			// console logs
			LOGGER.debug("notification status changed for characteristic {}", ByteHelper.toHexString(characteristicWrapper.getUuid()));

		} catch (Throwable t) {
			LOGGER.error("following exception occurred on notification status changed", t);
		}
	}

}
