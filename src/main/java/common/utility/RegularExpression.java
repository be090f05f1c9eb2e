/*
 * Holds precompiled case-insensitive patterns for device names, six-pair colon addresses,
 * IP-and-port strings and four-segment topics.
 */
package common.utility;

import java.util.regex.Pattern;

public class RegularExpression {

    /**
     * With leading and trailing .*, matches() accepts any name containing mindo.
     */
    public static Pattern mindo = Pattern.compile(".*(M|m)indo.*", Pattern.CASE_INSENSITIVE);
    public static Pattern bodydyn = Pattern.compile(".*(b|B)ody(D|d)yn.*", Pattern.CASE_INSENSITIVE);
    public static Pattern BLUETOOTH_ADDRESS_FORMAT = Pattern.compile("([a-z|A-Z|0-9][a-z|A-Z|0-9]):([a-z|A-Z|0-9][a-z|A-Z|0-9]):([a-z|A-Z|0-9][a-z|A-Z|0-9]):([a-z|A-Z|0-9][a-z|A-Z|0-9]):([a-z|A-Z|0-9][a-z|A-Z|0-9]):([a-z|A-Z|0-9][a-z|A-Z|0-9])", Pattern.CASE_INSENSITIVE);
    public static Pattern IP_PORT_ADDRESS_FORMAT = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+):(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Four path segments; captures the last two, each of which must be all digits.
     */
    public static Pattern MQTT_LSL_TOPIC = Pattern.compile("[^/]*/[^/]*/(\\d+)/(\\d+)", Pattern.CASE_INSENSITIVE);


}
