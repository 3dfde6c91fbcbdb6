/*
 * Converts text to an Integer, treating null or whitespace-only input as null.
 */
package ua.com.calvanor.commons.web.facelets.convert;

public final class ConvertFunctions {

    private ConvertFunctions() {
    }

    public static Integer stringToInteger(String value) {
        if(value != null) {
            String trimmedValue = value.trim();
            if(!trimmedValue.isEmpty()) {
                // Non-numeric text such as "12a" throws NumberFormatException here.
                return Integer.valueOf(trimmedValue);
            }
        }
        return null;
    }
}
