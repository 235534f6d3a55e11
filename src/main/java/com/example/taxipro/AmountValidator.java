package com.example.taxipro;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class AmountValidator {
    /**
     * Both limits are inclusive upper bounds.
     */
    public static final BigDecimal MAX_FIRST_AMOUNT = new BigDecimal("2.00");

    public static final BigDecimal MAX_SECOND_AMOUNT = new BigDecimal("3.00");

    /**
     * Разбира неотрицателна сума с точка или запетая и до две цифри след нея, например 0, 0.0, 0,2, 2 и 2.50.
     * При невалиден вход връща null.
     */
    public static BigDecimal parseAmount(String value) {
        if (value == null) return null;
        String normalized = value.trim().replace(',', '.');
        // Only ASCII digits with an optional one- or two-digit fraction pass, so signs, exponents
        // and empty input are rejected and setScale never has to round; e.g. "1,5" gives 1.50.
        if (!normalized.matches("[0-9]+(?:\\.[0-9]{1,2})?")) return null;
        try {
            return new BigDecimal(normalized)
                    .setScale(2, RoundingMode.UNNECESSARY);
        } catch (ArithmeticException | NumberFormatException exception) {
            return null;
        }
    }

    /**
     * True when the first amount is above zero and at most MAX_FIRST_AMOUNT, and the second amount is
     * between zero and MAX_SECOND_AMOUNT.
     */
    public static boolean isValidAmountPair(String firstAmount, String secondAmount) {
        BigDecimal firstValue = parseAmount(firstAmount);
        // The first amount must be above zero, so "0" and "0,00" fail, while a zero second amount
        // is allowed.
        if (firstValue == null || firstValue.signum() <= 0 || firstValue.compareTo(MAX_FIRST_AMOUNT) > 0) {
            return false;
        }
        BigDecimal secondValue = parseAmount(secondAmount);
        return secondValue != null
                && secondValue.signum() >= 0
                && secondValue.compareTo(MAX_SECOND_AMOUNT) <= 0;
    }
}
