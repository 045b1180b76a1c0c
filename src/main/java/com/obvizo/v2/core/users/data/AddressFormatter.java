package com.obvizo.v2.core.users.data;

/**
 * Writes an address as lines for display.
 */
public class AddressFormatter {

    public static String getFormattedAddress(GBCustomerAddress address) {
        return getFormattedAddress(address, null);
    }

    /**
     * Name, company, street lines, "zipcode city", state and country, one a line, leaving out the
     * missing parts; the VAT number given (or the address's) ends it.
     */
    public static String getFormattedAddress(GBCustomerAddress address, String vatNumber) {
        if (address == null) return "";
        StringBuilder sb = new StringBuilder();
        appendLine(sb, join(address.firstName, address.lastName, " "));
        appendLine(sb, address.company);
        appendLine(sb, address.street);
        appendLine(sb, address.extra);
        appendLine(sb, join(address.zipcode, address.city, " "));
        // The label wins over the code, for the state as for the country.
        appendLine(sb, isSet(address.stateLabel) ? address.stateLabel : address.state);
        appendLine(sb, isSet(address.countryLabel) ? address.countryLabel : address.country);
        // A VAT number given replaces the address's own; a blank one counts as not given.
        appendLine(sb, isSet(vatNumber) ? vatNumber : address.vatNumber);
        return sb.toString();
    }

    private static String join(String first, String second, String separator) {
        // With one part missing, the other stands alone with no separator: zipcode "75001" and no
        // city give "75001".
        if (!isSet(first)) return second;
        if (!isSet(second)) return first;
        return first + separator + second;
    }

    private static void appendLine(StringBuilder sb, String line) {
        if (!isSet(line)) return;
        // Newlines go only between lines, so the text never starts or ends with one.
        if (sb.length() > 0) sb.append("\n");
        sb.append(line);
    }

    private static boolean isSet(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
