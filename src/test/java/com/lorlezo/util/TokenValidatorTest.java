/*
 * Plain JUnit tests of TokenValidator: the md5 of the register data, or of the user plus today's
 * date, validates. A mismatch throws AuthorizationException.
 */
package com.lorlezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TokenValidatorTest {

    @Test
    public void registerAndUserTokensValidateAndWrongOnesAreRefused() throws Exception {
        String register = TokenValidator.md5(TokenValidator.buildRegisterToken("080193", 1, 631152000000L));
        TokenValidator.validateRegisterToken("080193", 1, 631152000000L, register);
        // The upper-case hash is accepted too, so the comparison ignores letter case.
        TokenValidator.validateRegisterToken("080193", 1, 631152000000L, register.toUpperCase());

        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        // The day is formatted as yyyyMMdd from the local clock, matching the token that
        // validateToken expects for today.
        TokenValidator.validateToken("user42", TokenValidator.md5("user42" + today));

        try {
            TokenValidator.validateToken("user42", TokenValidator.md5("user43" + today));
            fail("a token of another user was accepted");
        } catch (AuthorizationException expected) {
        }
        try {
            // Only the second argument changes, from 1 to 2, and that alone makes the same hash
            // fail.
            TokenValidator.validateRegisterToken("080193", 2, 631152000000L, register);
            fail("a register token of other data was accepted");
        } catch (AuthorizationException expected) {
        }
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", TokenValidator.md5("abc"));
    }
}
