/*
 * Checks an 11-character string of digits: every character must be a digit, not all digits may be
 * equal, and the last two digits must equal two check digits computed from weighted sums of the
 * preceding digits.
 */
package com.selvoro.globoidsdk.view.userdata;

class CPFValidator {

    public boolean isValid(String _cpf) {
        if (_cpf == null) return false;

        final int length = _cpf.length();

        if (length != 11) return false;

        int[] cpf = new int[length];
        char[] chars = _cpf.toCharArray();

        for (int i = 0; i < length; i++) {
            // Non-digit characters give values outside 0 to 9 and are rejected in the next loop.
            cpf[i] = chars[i] - '0';
        }

        int d1 = 0, d2 = 0;
        boolean hasDifferentDigits = false;
        for (int i = 0; i < cpf.length; i++) {
            int digit = cpf[i];
            if (digit < 0 || digit > 9) {
                return false;
            } else if (i > 0 && !hasDifferentDigits) {
                hasDifferentDigits = cpf[i-1] != cpf[i];
            }
            // d1 weights the first nine digits 10 down to 2; d2 weights the first ten digits 11
            // down to 2.
            if (i < 9) d1 += digit * (10 - i);
            if (i < 10) d2 += digit * (11 - i);
        }
        // A CPF made of one repeated digit is rejected
        if (!hasDifferentDigits) return false;

        // Each check digit is (sum * 10) % 11, with 10 mapped to 0 below; e.g. d1 = 162 gives 1620
        // % 11 = 3, so the tenth digit must be 3.
        int[] d = new int[] {
                ((d1*10)%11),
                ((d2*10)%11)
        };

        for (int i = 0; i < d.length; i++) {
            if( d[i] > 9) d[i] = 0;
        }
        return (cpf[9] == d[0] && cpf[10] == d[1]);
    }
}
