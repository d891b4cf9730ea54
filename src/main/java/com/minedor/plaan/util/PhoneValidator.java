package com.minedor.plaan.util;

/**
 * A mobile number as the login expects it: 09 and nine more digits.
 */
public class PhoneValidator {

    public static boolean isValid(String phone) {
        return phone != null && phone.trim().matches("09\\d{9}");
    }
}
