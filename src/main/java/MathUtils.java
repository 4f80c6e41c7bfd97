/**
 * Integer helpers.
 */
final class MathUtils {

    /**
     * Greatest common divisor by Euclid's algorithm: gcd(22050, 44100) is 22050.
     */
    static int gcd(int a, int b) {
        // A zero b returns a at once, so gcd(a, 0) is a and gcd(0, 0) is 0.
        while (b != 0) {
            int rest = a % b;
            a = b;
            b = rest;
        }

        return a;
    }

    /**
     * The smallest power of two that is not below value, for values from 1 to 2^30.
     */
    static int nextPowerOfTwo(int value) {
        int power = 1;
        // Values of 0 or below return 1 without looping.
        while (power < value) {
            power <<= 1;
        }

        return power;
    }
}
