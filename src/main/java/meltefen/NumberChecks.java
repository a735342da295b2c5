package meltefen;

/**
 * JSON has no NaN or infinity, so such values are refused before writing.
 */
public class NumberChecks {

    public static void checkValid(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException(value + " is not a valid double value as per JSON specification.");
        }
    }
}
