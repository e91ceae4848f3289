package lorlara.tresos.rte2.helpers.methods;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.model.ICallingContext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

/**
 * Helpers for sender/receiver communication with the COM stack.
 */
public class SenderReceiverHelpers {

    private SenderReceiverHelpers() {
    }

    /**
     * Generates the COM sends (plain and transformed signals and signal groups) of the given write
     * requests.
     *
     * @param context the calling context of the generated code
     * @param output where the sends are generated
     * @param writeRequests the write requests
     * @param statusVariable receives the COM return codes, null if the caller needs none
     * @param feedbackBufferVariable receives the transmission feedback, may be null
     * @param function the function the code is generated into
     */
    public static void generateExternalSend(ICallingContext context, CStatements output,
            Collection<RteSendWriteRequest> writeRequests, CPrimitiveVariable statusVariable,
            CVariable feedbackBufferVariable, CFunctionBlock function) {
        for (RteSendWriteRequest writeRequest : writeRequests) {
            final ExternalSendGenerator generator = new ExternalSendGenerator(writeRequest);
            if (generator.isExternalSendRequired()) {
                generator.generate(context, output, function, statusVariable, feedbackBufferVariable);
            }
        }
    }

    /**
     * Converts the invalid value of a COM signal from the ECU configuration into a C value of the
     * signal type. Integers may be decimal or hexadecimal ("0x") with an optional "U" suffix;
     * byte arrays are given as a list of byte values separated by blanks or commas.
     *
     * @param value the configured invalid value
     * @param type the signal type
     * @return the C value, or null if the text is no valid value of the signal type
     */
    public static CValue generateSignalInvalidValue(String value, SignalContainer.SignalType type) {
        // The value must not be null. Trimming keeps blanks around the configured text from
        // failing the parse.
        final String text = value.trim();
        try {
            switch (type) {
            case BOOLEAN:
                return parseBoolean(text);
            case FLOAT32:
                return CPrimitiveValue.floatValue(new BigDecimal(text));
            case FLOAT64:
                return CPrimitiveValue.doubleValue(new BigDecimal(text));
            case UINT8_N:
            case UINT8_DYN:
                return parseByteArray(text);
            case SINT8:
            case SINT16:
            case SINT32:
            case SINT64:
                return parseSigned(text, type.getBaseTypeSize());
            default:
                // All other signal types are read as unsigned integers of their base type size.
                return parseUnsigned(text, type.getBaseTypeSize());
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static CValue parseBoolean(String text) {
        // Only the words are compared without regard to case; digits must be exactly "1" or "0",
        // so "2" or "0x1" give null.
        if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
            return CDefine.TRUE;
        }
        if ("0".equals(text) || "false".equalsIgnoreCase(text)) {
            return CDefine.FALSE;
        }
        return null;
    }

    private static CValue parseUnsigned(String text, int bits) {
        final BigInteger number = parseInteger(text);
        // A value fits when it is not negative and has at most the given number of bits. For 8
        // bits, 255 (bit length 8) fits and 256 (bit length 9) gives null.
        return number.signum() >= 0 && number.bitLength() <= bits ? CPrimitiveValue.unsignedValue(number) : null;
    }

    /**
     * For 8 bits, 127 and -128 both have bit length 7 and fit, while 128 has bit length 8 and
     * gives null.
     */
    private static CValue parseSigned(String text, int bits) {
        final BigInteger number = parseInteger(text);
        // bitLength excludes the sign bit
        return number.bitLength() < bits ? CPrimitiveValue.signedValue(number) : null;
    }

    private static CValue parseByteArray(String text) {
        final CArrayValue bytes = new CArrayValue();
        // Runs of blanks and commas separate the bytes, so "0x01, 0x02" gives two bytes. A leading
        // separator yields an empty first element, which is skipped. Each byte may be hex and
        // carry the U suffix.
        for (String element : text.split("[\\s,]+")) {
            if (!element.isEmpty()) {
                final CValue byteValue = parseUnsigned(element, 8);
                if (byteValue == null) {
                    return null;
                }
                bytes.addCValue(byteValue);
            }
        }
        // Text made only of separators, or empty text, gives null rather than an empty array.
        return bytes.size() > 0 ? bytes : null;
    }

    private static BigInteger parseInteger(String text) {
        // The suffix is removed before the hex check, so "0xFFU" is read as 255. Only one trailing
        // U is removed.
        String digits = text.endsWith("U") || text.endsWith("u") ? text.substring(0, text.length() - 1) : text;
        if (digits.startsWith("0x") || digits.startsWith("0X")) {
            return new BigInteger(digits.substring(2), 16);
        }
        return new BigInteger(digits);
    }
}
