/*
 * Checks the patterns with full-string matches: a MINDO device name matches while a muse name does
 * not, and a Bluetooth address needs all six hex pairs in either letter case.
 */
package common.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegularExpressionTest {

	@Test
	public void classifiesDeviceNamesAndBluetoothAddresses() {
		assertTrue(RegularExpression.mindo.matcher("us.sccn.MINDO.A0").matches());
		assertFalse(RegularExpression.mindo.matcher("us.sccn.muse").matches());
		assertTrue(RegularExpression.bodydyn.matcher("BodyDyn-2").matches());
		assertTrue(RegularExpression.BLUETOOTH_ADDRESS_FORMAT.matcher("00:1a:7D:DA:71:13").matches());
		assertFalse(RegularExpression.BLUETOOTH_ADDRESS_FORMAT.matcher("00:1A:7D:DA:71").matches());
	}
}
