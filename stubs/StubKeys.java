import java.math.BigInteger;

/**
 * Part of the stand-in server (not the game's server): its own RSA key. The keys built into the
 * client belong to servers that are not here, so the client is pointed at this modulus by the
 * settings in stubs/client.args (login.rsa.modulus, services.rsa.modulus). One modulus serves both
 * public exponents that the client uses.
 */
final class StubKeys {

	static final BigInteger P = new BigInteger("d76269cf42dc4bf002b2cdd1da70438278f797311dd4f956c83b3f6baedc13d1", 16);
	static final BigInteger Q = new BigInteger("c86825a19aecd2fd92a2cf28bb6870b14b7864d4e5b5cb9f9dc46fe870711cf5", 16);
	static final BigInteger MODULUS = P.multiply(Q);

	/** Deciphers a block that the client enciphered with this modulus and the given public exponent. */
	static byte[] decrypt(byte[] block, BigInteger publicExponent) {
		BigInteger phi = P.subtract(BigInteger.ONE).multiply(Q.subtract(BigInteger.ONE));
		return new BigInteger(1, block).modPow(publicExponent.modInverse(phi), MODULUS).toByteArray();
	}
}
